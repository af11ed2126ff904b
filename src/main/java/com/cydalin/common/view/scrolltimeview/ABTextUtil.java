package com.cydalin.common.view.scrolltimeview;

import android.content.Context;

/**
 * Size conversion for the scrolling time views.
 */
final class ABTextUtil {

    private ABTextUtil() {
    }

    /**
     * Pixels for a size in dp on this screen, rounded.
     */
    static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
