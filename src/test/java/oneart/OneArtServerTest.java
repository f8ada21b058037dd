package oneart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** The backend stand-in's rules that the app's jobs rest on, through its HTTP API. */
public class OneArtServerTest {

    private static final Random RANDOM = new Random();
    private static JsonObject gallery, artist;

    @BeforeClass
    public static void users() throws Exception {
        ServerReady.await();
        gallery = newUser("画廊");
        artist = newUser("艺术家");
    }

    @Test
    public void registerNeedsACheckedCode() throws Exception {
        String phone = phone();
        assertEquals(200, status(post("checkRegister", "phoneNum", phone, "type", "0")));
        assertNotEquals(200, status(post("register", "phoneNum", phone, "password", "pw", "identity", "画展")));
        assertEquals(200, status(post("getValidateCode", "phoneNum", phone, "type", "0")));
        String code = ServerReady.smsCode(phone);
        assertNotEquals(200, status(post("checkValidateCode", "phoneNum", phone, "validateCode", code + "1", "type", "0")));
        assertEquals(200, status(post("checkValidateCode", "phoneNum", phone, "validateCode", code, "type", "0")));
        assertEquals(200, status(post("register", "phoneNum", phone, "password", "pw", "identity", "画展")));
        assertNotEquals(200, status(post("checkRegister", "phoneNum", phone, "type", "0")));
    }

    @Test
    public void aNewLoginInvalidatesTheOldToken() throws Exception {
        JsonObject user = newUser("拍卖");
        assertEquals("拍卖", user.get("identity").getAsString());
        assertEquals(1, user.get("isNotMember").getAsInt());
        JsonObject again = data(post("login", "phoneNum", user.get("phoneNum").getAsString(), "password", "pw"));
        assertEquals(user.get("userId"), again.get("userId"));
        assertEquals(10004, status(post("mySelf", "userId", id(user), "token", user.get("token").getAsString())));
        assertEquals(200, status(post("mySelf", "userId", id(again), "token", again.get("token").getAsString())));
        assertNotEquals(200, status(post("login", "phoneNum", user.get("phoneNum").getAsString(), "password", "x")));
    }

    @Test
    public void releasesAreListedByTypeCityAndPageAndUpdatesDropImages() throws Exception {
        String city = "测试市" + RANDOM.nextInt(1000000), name = "画家" + RANDOM.nextInt(1000000);
        for (int i = 1; i <= 8; i++) {
            assertEquals(200, status(upload("gaRelease", new String[] {"vividPhoto", "fileUp", "fileUp"}, as(gallery,
                    "gaName", "画廊" + i, "gaAddress", city + "路" + i, "opusName", "[\"a\",\"b\"]", "opusSize", "[\"1\",\"2\"]"))));
        }
        JsonArray page1 = data(post("getGaByCondition", "gaAddress", city, "page", "1", "size", "7")).getAsJsonArray("gaList");
        JsonArray page2 = data(post("getGaByCondition", "gaAddress", city, "page", "2", "size", "7")).getAsJsonArray("gaList");
        assertEquals(7, page1.size());
        assertEquals("画廊1", page2.get(0).getAsJsonObject().get("gaName").getAsString());
        assertEquals(1, page2.size());

        assertEquals(200, status(upload("artRelease", new String[] {"artPhoto", "fileUp"}, as(artist,
                "artType", "版画", "artName", name, "telephone", "010-1", "opusName", "[\"山水\"]"))));
        JsonArray found = data(post("getArtByCondition", "artType", "版画", "artName", name, "page", "1", "size", "7"))
                .getAsJsonArray("artList");
        assertEquals("010-1", found.get(0).getAsJsonObject().get("telphone").getAsString());
        assertEquals(0, data(post("getArtByCondition", "artType", "油画", "artName", name, "page", "1", "size", "7"))
                .getAsJsonArray("artList").size());

        JsonObject ga = page1.get(0).getAsJsonObject();
        JsonArray images = ga.getAsJsonArray("imageList");
        String dropped = file(images.get(0)), kept = file(images.get(1));
        assertEquals(200, status(upload("gaUpdateAndroid", new String[] {"fileUp"}, as(gallery, "gaId", ga.get("gaId").getAsString(),
                "deleteFileName", dropped + ",", "retainFileName", kept + ",", "opusName", "[\"b\",\"c\"]"))));
        JsonObject mine = data(post("gaMyRelease", as(gallery, "gaId", ga.get("gaId").getAsString())))
                .getAsJsonArray("releaseList").get(0).getAsJsonObject();
        images = mine.getAsJsonArray("imageList");
        assertEquals(2, images.size());
        assertEquals(kept, file(images.get(0)));
        assertEquals("c", images.get(1).getAsJsonObject().get("opusName").getAsString());
        assertEquals(200, ((HttpURLConnection) new URL("http://127.0.0.1/api/"
                + images.get(1).getAsJsonObject().get("url").getAsString()).openConnection()).getResponseCode());
    }

    @Test
    public void followThenListThenUnfollow() throws Exception {
        assertEquals(200, status(upload("auRelease", new String[] {"fileUp"}, as(gallery, "auName", "春拍"))));
        String auId = data(post("mySelf", as(gallery))).getAsJsonArray("auList").get(0).getAsJsonObject().get("auId").getAsString();
        String[] follow = as(artist, "attUserId", id(gallery), "attType", "拍卖", "opusId", auId);
        assertEquals(200, status(post("addAttention", follow)));
        assertNotEquals(200, status(post("addAttention", follow)));
        String[] list = as(artist, "type", "拍卖", "page", "1", "size", "7");
        JsonObject followed = data(post("attentionShowList", list)).getAsJsonArray("attentionList").get(0).getAsJsonObject();
        assertEquals("春拍", followed.get("auctionTitle").getAsString());
        assertEquals(200, status(post("delAttention", as(artist, "attentionId", followed.get("auctionId").getAsString()))));
        assertEquals(0, data(post("attentionShowList", list)).getAsJsonArray("attentionList").size());
    }

    @Test
    public void messagesAreUnreadUntilTheDetailIsOpened() throws Exception {
        assertEquals(200, status(post("checkMsg", as(artist, "msgUserId", id(gallery)))));
        assertEquals(200, status(post("sendMsg", "userId", id(artist), "comUserId", id(gallery), "content", "你好")));
        assertEquals(200, status(post("sendMsg", "userId", id(artist), "comUserId", id(gallery), "content", "在吗")));
        String[] list = as(gallery, "page", "1", "size", "7");
        JsonObject row = data(post("msgShowList", list)).getAsJsonArray("comList").get(0).getAsJsonObject();
        assertEquals(artist.get("phoneNum"), row.get("phoneNum"));
        assertEquals(gallery.get("userId"), row.get("comUserId"));
        assertEquals(0, row.get("status").getAsInt());
        JsonArray detail = data(post("msgDetailShowList", as(gallery, "comUserId", id(artist), "page", "1", "size", "7")))
                .getAsJsonArray("msgDetailList");
        assertEquals("在吗", detail.get(0).getAsJsonObject().get("content").getAsString());
        post("changeStatus", as(gallery, "comUserId", id(artist)));
        row = data(post("msgShowList", list)).getAsJsonArray("comList").get(0).getAsJsonObject();
        assertEquals(1, row.get("status").getAsInt());
    }

    @Test
    public void vipRegisterMakesAMemberWhoMayUpload() throws Exception {
        JsonObject user = newUser("画展");
        assertNotEquals(200, status(post("checkUploadCount", as(user, "type", "0"))));
        JsonObject plan = data(post("vipList")).getAsJsonArray("vipList").get(0).getAsJsonObject();
        assertEquals(200, status(post("vipRegister", as(user, "month", plan.get("month").getAsString()))));
        JsonObject me = data(post("mySelf", as(user)));
        assertEquals(2, me.get("isNotMember").getAsInt());
        assertEquals(30 * plan.get("month").getAsInt(), me.get("days").getAsInt());
        assertEquals(200, status(post("checkUploadCount", "userId", id(user), "type", "0")));
    }

    private static JsonObject newUser(String identity) throws Exception {
        String phone = phone();
        post("getValidateCode", "phoneNum", phone, "type", "0");
        post("checkValidateCode", "phoneNum", phone, "validateCode", ServerReady.smsCode(phone), "type", "0");
        post("register", "phoneNum", phone, "password", "pw", "identity", identity);
        return data(post("login", "phoneNum", phone, "password", "pw"));
    }

    private static String phone() {
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** userId and token of the user, then the pairs given. */
    private static String[] as(JsonObject user, String... pairs) {
        String[] all = new String[pairs.length + 4];
        all[0] = "userId";
        all[1] = id(user);
        all[2] = "token";
        all[3] = user.get("token").getAsString();
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return all;
    }

    private static String id(JsonObject user) {
        return user.get("userId").getAsString();
    }

    private static String file(JsonElement image) {
        String url = ((JsonObject) image).get("url").getAsString();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static int status(JsonObject answer) {
        return answer.get("status").getAsInt();
    }

    private static JsonObject data(JsonObject answer) {
        assertEquals(answer.toString(), 200, status(answer));
        return answer.getAsJsonObject("data");
    }

    private static JsonObject post(String api, String... pairs) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return send(api, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A multipart request with the text pairs and one small PNG per file part name given. */
    private static JsonObject upload(String api, String[] fileParts, String... pairs) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < pairs.length; i += 2) {
            body.write(("--b0\r\nContent-Disposition: form-data; name=\"" + pairs[i] + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + pairs[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (String part : fileParts) {
            body.write(("--b0\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"p.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n\u0089PNG\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        body.write("--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        return send(api, "multipart/form-data; boundary=b0", body.toByteArray());
    }

    private static JsonObject send(String api, String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/OneArt/" + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
