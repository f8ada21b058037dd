package com.zalrinex.firstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.VipRegisterActivity;
import com.zalrinex.firstart.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import billing.BillingClient;
import oneart.ServerReady;

import org.robolectric.Robolectric;

/** Shared test helpers: waiting for Volley's main-thread delivery, fresh users and releases on the server, logging in and paying as a user does. */
public class TestUtil {
    public static final String PASSWORD = "123456";

    /** Runs the main looper (where Volley delivers) until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 20 s from now.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle runs the tasks already posted to the main looper. The sleep gives Volley's
            // network threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** POSTs a form to the server's endpoint over https and returns the response body. */
    public static String post(String endpoint, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Arguments alternate key and value, and an odd count throws. Only values are
            // URL-encoded; keys go in as they are.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            return send(endpoint, "application/x-www-form-urlencoded; charset=UTF-8",
                    body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** POSTs a multipart form: the text parts, then a file part named fileParts[i] holding files[i]; returns the body. */
    public static String upload(String endpoint, String[] fileParts, byte[][] files, String... keysAndValues) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // The boundary is fixed to "b". Text parts carry no Content-Type.
                body.write(("--b\r\nContent-Disposition: form-data; name=\"" + keysAndValues[i] + "\"\r\n\r\n"
                        + keysAndValues[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (int i = 0; i < fileParts.length; i++) {
                // File names are p0.png, p1.png and so on, by index.
                body.write(("--b\r\nContent-Disposition: form-data; name=\"" + fileParts[i] + "\"; filename=\"p" + i
                        + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(files[i]);
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write("--b--\r\n".getBytes(StandardCharsets.UTF_8));
            return send(endpoint, "multipart/form-data; boundary=b", body.toByteArray());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String send(String endpoint, String type, byte[] body) throws IOException {
        // endpoint is relative to the server's base path.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/OneArt/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // getInputStream throws IOException for an HTTP error status, and post and upload turn
        // that into an AssertionError.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A number no earlier test used. */
    public static String newPhone() {
        // "139" plus the last eight digits of a microsecond clock makes 11 digits starting with 1,
        // which isPhoneNumberValid accepts. The number repeats every 100 s.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** Registers a fresh phone with the identity through the server's HTTP; returns the phone. */
    public static String newUser(String identity) {
        String phone = newPhone();
        // Type "0" is used for both requesting and checking the code, ahead of register.
        post("getValidateCode", "phoneNum", phone, "type", "0");
        try {
            post("checkValidateCode", "phoneNum", phone, "validateCode", ServerReady.smsCode(phone), "type", "0");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        String r = post("register", "phoneNum", phone, "password", PASSWORD, "identity", identity);
        // Registration must answer status "200"; anything else fails with the full response.
        if (!"200".equals(JsonUtil.getJsonValueByKey(r, "status"))) {
            throw new AssertionError(r);
        }
        return phone;
    }

    /**
     * The same bytes are sent for every file part in publish.
     */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** A fresh user with the identity publishes at endpoint: files are part names (each a PNG), kv the text parts; returns {phone, userId, token}. */
    public static String[] publish(String identity, String endpoint, String files, String... kv) throws Exception {
        String phone = newUser(identity);
        // Logging in yields the userId and token that the upload must carry.
        String data = JsonUtil.getJsonValueByKey(post("login", "phoneNum", phone, "password", PASSWORD), "data");
        String[] owner = {phone, JsonUtil.getJsonValueByKey(data, "userId"), JsonUtil.getJsonValueByKey(data, "token")};
        // userId and token go first, ahead of the caller's text parts.
        List<String> parts = new ArrayList<String>(List.of("userId", owner[1], "token", owner[2]));
        parts.addAll(List.of(kv));
        // Part names are separated by spaces, and each gets one copy of PNG.
        String[] names = files.split(" ");
        byte[][] pngs = new byte[names.length][];
        Arrays.fill(pngs, PNG);
        String r = upload(endpoint, names, pngs, parts.toArray(new String[0]));
        // The match is on the raw text, so status must be the number 200, not the string "200".
        assertTrue(r, r.contains("\"status\":200"));
        return owner;
    }

    /** Types the phone and the password into the login screen and logs in. */
    public static void logIn(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // A successful login finishes LoginActivity; a failed one leaves it open until the
        // timeout.
        waitFor(login::isFinishing);
    }

    /** A fresh user with the identity, logged in through LoginActivity; returns the phone. */
    public static String loginAs(String identity) {
        String phone = newUser(identity);
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
        return phone;
    }

    /** Pays for a membership as a user does: in the VipRegisterActivity that `from` started, the billing stand-in answers paid for this one purchase and the first plan is tapped. */
    public static void payMembership(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // from must have just started VipRegisterActivity, or this fails.
        assertEquals(VipRegisterActivity.class.getName(), intent.getComponent().getClassName());
        VipRegisterActivity vip = Robolectric.buildActivity(VipRegisterActivity.class, intent).setup().get();
        ListView plans = vip.findViewById(R.id.lv_vip_list);
        waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getCount() > 0);
        // Paid is set only around this one click; finally resets it so later purchases are unpaid
        // again.
        BillingClient.setPaid(true);
        try {
            // Position 0 is the first plan.
            plans.performItemClick(null, 0, 0);
        } finally {
            BillingClient.setPaid(false);
        }
        waitFor(vip::isFinishing);
    }
}
