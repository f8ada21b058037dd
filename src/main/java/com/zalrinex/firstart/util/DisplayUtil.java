/*
 * Converts dp to pixels with rounding: 50dp at density 1.33 gives 66.5, plus 0.5, which truncates
 * to 67.
 */
package com.zalrinex.firstart.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    public static int dip2Px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
