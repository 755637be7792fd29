/*
 * Screen-size helpers for layout: the side of the square stage and conversion from dp to pixels.
 */
package net.daum.android.pix2.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {

    /**
     * The side of the square stage: the screen width in portrait, i.e. the shorter screen side.
     */
    public static int getSquareSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080x1920 in portrait and 1920x1080 in landscape both give 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * dp to px, rounded. For example, 14dp at density 3 gives 42px.
     */
    public static int convertDipToPx(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
