/*
 * Stand-in for DensityUtil of the signature-pad library (com.github.gcacace.signaturepad.utils), whose
 * served releases lack it: converts between density-independent pixels and pixels.
 */
package com.github.gcacace.signaturepad.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
