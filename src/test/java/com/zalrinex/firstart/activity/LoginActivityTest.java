/*
 * Tries to log in a fresh gallery user's phone first with an empty password and then with a wrong
 * one. It checks each refusal's toast, that the screen stays open, and that no token is stored.
 */
package com.zalrinex.firstart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The refused logins; a successful one is account.LoginRegisterTest's. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyPasswordAndWrongPasswordAreToldAndStoreNothing() throws Exception {
        oneart.ServerReady.await();
        String phone = TestUtil.newUser(Constant.ID_GALLERY);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_login_phone)).setText(phone);
        // The empty password is refused locally, so its toast is read without waiting.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_login_password)).setText("wrong");
        a.findViewById(R.id.btn_login).performClick();
        // The wrong password is refused by the server, so that toast arrives later and is polled
        // for.
        TestUtil.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("", SPUtil.get(a, Constant.SP_TOKEN, ""));
    }
}
