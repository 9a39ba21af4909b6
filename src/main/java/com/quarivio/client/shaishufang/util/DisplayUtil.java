/*
 * Reads sizes from the context's display metrics and converts density-independent sizes to whole
 * pixels.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;

public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before the cast so the value rounds to nearest: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
