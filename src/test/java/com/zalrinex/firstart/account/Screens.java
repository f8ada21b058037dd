package com.zalrinex.firstart.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.TestUtil;
import com.zalrinex.firstart.activity.LoginActivity;

import org.robolectric.Robolectric;

/** Steps the account tests share: the screen the app started last, a tap, a login as the user types it. */
final class Screens {

    /** Asserts that the screen started last is a {@code type} and returns its intent. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Asserts that the screen started last is a {@code type} and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Runs what the main looper has queued (a tab switch), then taps the view. */
    static void tap(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
    }

    /** Types the phone and the password into the login screen and logs in. */
    static void logIn(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(TestUtil.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        TestUtil.waitFor(login::isFinishing);
    }
}
