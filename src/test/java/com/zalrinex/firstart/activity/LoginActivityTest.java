package com.zalrinex.firstart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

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

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void wrongPasswordIsToldThenLoginStoresTheUserAndReturns() throws Exception {
        oneart.ServerReady.await();
        String phone = TestUtil.newUser(Constant.ID_GALLERY);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText etPhone = a.findViewById(R.id.et_login_phone);
        EditText etPassword = a.findViewById(R.id.et_login_password);
        etPhone.setText(phone);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        etPassword.setText("wrong");
        a.findViewById(R.id.btn_login).performClick();
        TestUtil.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        etPassword.setText(TestUtil.PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        TestUtil.waitFor(a::isFinishing);
        assertNotEquals("", SPUtil.get(a, Constant.SP_TOKEN, ""));
        assertNotEquals(0, SPUtil.get(a, Constant.SP_USER_ID, 0));
        assertEquals(Constant.ID_GALLERY, SPUtil.get(a, Constant.SP_IDENTITY, ""));
        assertEquals(phone, SPUtil.get(a, Constant.SP_PHONE_NUMBER, ""));
        assertEquals(1, SPUtil.get(a, Constant.SP_ISMENBER, 0));
        assertEquals(0, SPUtil.get(a, Constant.SP_REDAYS, -1));
    }
}
