package com.cydalin.ui.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 根据屏幕宽度计算每列宽度
     *
     * @param columns 列数
     * @param divide  total width subtracted from the screen width before dividing
     */
    public static int getColumnWidth(Context context, int columns, int divide) {
        Point point = new Point();
        // A null context or zero columns returns 0 rather than dividing by zero.
        if (context == null || columns == 0)
            return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);

        // Example: width 1080, divide 30 and 3 columns give (1080 - 30) / 3 = 350.
        point.x = (point.x - divide) / columns;
        return point.x;
    }

    /**
     * 获取屏幕最小数值的分数
     */
    public static int getScreenMinSizeDivided(Context context, int divide) {

        Point point = new Point();
        if (context == null || divide == 0)
            return 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        // Uses the shorter side, so the result is the same in portrait and landscape. Example:
        // 1080x1920 with divide 4 gives 270.
        int min = Math.min(point.x, point.y);
        return min / divide;
    }

    /**
     * 是否长屏幕: the long side is more than 16:9 of the short side (18:9 screens and longer).
     */
    public static boolean isLongScreen() {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int min = Math.min(width, height);
        return min > 0 && Math.max(width, height) * 9 > min * 16;
    }
}
