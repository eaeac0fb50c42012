/*
 * Converts density-independent pixels to screen pixels by scaling with densityDpi / 160; for
 * example 10 dp at 480 dpi gives 30 px.
 */
package com.dallefen.splitter.utils;

import android.content.Context;

public class DimensionUtils {

    public static float dpToPx(float dp, Context context){
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
