/*
 * Covers two account flows against the server. In the first, a new gallery user logs in from the
 * me tab. The same phone then logs in again through a direct server request, and the me screen
 * opened next reports the login elsewhere and clears the stored session. In the second, the user
 * goes from the login screen through phone validation, the SMS code check and registration as an
 * artist, then logs in, and the test checks the stored phone and identity.
 */
package com.zalrinex.firstart.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.CheckUserActivity;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MainActivity;
import com.zalrinex.firstart.activity.MeActivity;
import com.zalrinex.firstart.activity.RegisterActivity;
import com.zalrinex.firstart.util.SPUtil;

import oneart.ServerReady;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    @Test
    public void logInFromATabThenALoginElsewhereForcesLogout() {
        ServerReady.await();
        // newUser creates an account on the server and returns its phone, which is then used to
        // log in through the UI.
        String phone = TestUtil.newUser(Constant.ID_GALLERY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(main, R.id.tv_me);
        TestUtil.logIn(Screens.next(main, LoginActivity.class), phone);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        Screens.tap(main, R.id.tv_me);
        // The second login is made outside the app, so the token the app holds goes stale. The me
        // screen opened next is expected to report this by toast.
        TestUtil.post("login", "phoneNum", phone, "password", TestUtil.PASSWORD);
        MeActivity me = Screens.next(main, MeActivity.class);
        TestUtil.waitFor(() -> "该帐号在别处登录,您被迫下线".equals(ShadowToast.getTextOfLatestToast()));
        Context app = RuntimeEnvironment.getApplication();
        // Each cleared key is read with a default that differs from the value the forced logout
        // should write. An absent key therefore fails the assertion instead of passing on its
        // default.
        assertEquals("", SPUtil.get(app, Constant.SP_TOKEN, "-"));
        assertEquals(0, SPUtil.get(app, Constant.SP_USER_ID, -1));
        assertEquals("", SPUtil.get(app, Constant.SP_PHONE_NUMBER, "-"));
        assertEquals("", SPUtil.get(app, Constant.SP_IDENTITY, "-"));
        // The forced logout is expected to start both the login screen and the main screen, and
        // they are checked in this order.
        Screens.started(me, LoginActivity.class);
        Screens.started(me, MainActivity.class);
    }

    @Test
    public void registerFromTheLoginScreenThenLogIn() throws Exception {
        ServerReady.await();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        CheckUserActivity check = Screens.next(login, CheckUserActivity.class);
        EditText etPhone = check.findViewById(R.id.et_your_phone);
        check.findViewById(R.id.btn_get_authcode).performClick();
        // An empty phone is refused locally and at once, so the toast is read without waiting.
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        String phone = TestUtil.newPhone();
        // Replacing the first digit with 2 keeps the length but fails the app's number format
        // check.
        etPhone.setText("2" + phone.substring(1));
        check.findViewById(R.id.btn_get_authcode).performClick();
        assertEquals("号码格式不正确", ShadowToast.getTextOfLatestToast());

        etPhone.setText(phone);
        check.findViewById(R.id.btn_get_authcode).performClick();
        TestUtil.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) check.findViewById(R.id.et_your_authcode)).setText(ServerReady.smsCode(phone));
        check.findViewById(R.id.btn_send_authcode).performClick();
        // The check screen finishes once the code is accepted. Only then is the register screen it
        // started opened.
        TestUtil.waitFor(check::isFinishing);
        RegisterActivity register = Screens.next(check, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_register_password)).setText(TestUtil.PASSWORD);
        // The artist radio button sets the identity that is asserted after login.
        register.findViewById(R.id.rb_id_artist).performClick();
        register.findViewById(R.id.btn_register_submit).performClick();
        TestUtil.waitFor(register::isFinishing);

        // The login screen built at the start is reused to log in with the new account.
        TestUtil.logIn(login, phone);
        assertEquals(phone, SPUtil.get(login, Constant.SP_PHONE_NUMBER, ""));
        assertEquals(Constant.ID_ARTIST, SPUtil.get(login, Constant.SP_IDENTITY, ""));
    }
}
