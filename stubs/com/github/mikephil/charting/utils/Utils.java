// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, which no registry here serves):
// the dp-to-pixel conversion, from the device's display metrics.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
