package com.zalrinex.firstart.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/** Steps the account tests share: the screen the app started last, and a tap. */
final class Screens {

    /** Asserts that the screen started last is a {@code type} and returns its intent. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        // The intent is removed as it is read, so each start can be checked only once. If nothing
        // was started, this fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Asserts that the screen started last is a {@code type} and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The screen is built from the very intent that was started, so it gets that intent's
        // extras.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Runs what the main looper has queued (a tab switch), then taps the view. */
    static void tap(Activity a, int id) {
        // Without idling first, a pending tab switch would not have run yet, and the view found
        // could belong to the previous tab or be missing.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
    }
}
