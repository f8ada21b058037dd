package com.zalrinex.firstart.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {

    @Test
    public void keepsIntAndString() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("0", SPUtil.get(ctx, "userId", 0).toString());
        assertEquals("", SPUtil.get(ctx, "token", "").toString());
        SPUtil.put(ctx, "userId", 7);
        SPUtil.put(ctx, "token", "abc");
        assertEquals(7, Integer.parseInt(SPUtil.get(ctx, "userId", 0).toString()));
        assertEquals("abc", SPUtil.get(ctx, "token", "").toString());
    }
}
