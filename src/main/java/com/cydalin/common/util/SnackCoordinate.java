/*
 * Computes positions for 18 icons on three rings around an origin: three points 120 degrees apart
 * at radius radiusInit, six 60 degrees apart at twice that, and nine 30 degrees apart at three
 * times it. createCoordinate stores the origin, then appends each computed Point to pointList and
 * returns it.
 */
package com.cydalin.common.util;

import android.util.Log;

import com.cydalin.common.view.radiusview.Point;

import java.util.ArrayList;
import java.util.List;

public class SnackCoordinate {

    private static final String TAG = "SnackCoordinate";

    /**
     * Static, so every instance shares the origin X, while yODot is per instance.
     */
    private static int xODot = 600; // 原点X
    private int yODot = 800; // 原点Y

    float angleInit = 0;// 初始角度
    int radiusInitDp = 60;// 半径
    int radiusInit = 120;
    double angleStepF;// 步长角度

    private final int ANGLE_STEP_A = 120;// 步长角度
    private final int ANGLE_STEP_C = 30;// 步长角度
    private final int ANGLE_STEP_B = 60;// 步长角度
    int radius = 20;
    int radiusStep = 40;
    int radiusStepA = 40;
    int radiusStepB = 28;
    int radiusStepC = 30;

    int offSetIconDP = 20;
    int offSetIconX = 20;
    int offSetIconY = 20;

    List<Point> pointList = new ArrayList<>();

    /**
     * Converts the dp sizes to pixels with ScreenUtils.dip2px, replacing the pixel defaults; the Y
     * offset uses 5 dp more than X.
     */
    public SnackCoordinate() {
        offSetIconX = ScreenUtils.dip2px(offSetIconDP);
        offSetIconY = ScreenUtils.dip2px(offSetIconDP+5);
        radiusInit = ScreenUtils.dip2px(radiusInitDp);
    }

    public List<Point> createCoordinate(Point pointZero) {

        angleStepF = Math.PI * 2 / 3;
        Log.i(TAG, "angleStepF: " + angleStepF);

        xODot = pointZero.getX();
        yODot = pointZero.getY();

        // pointList is never cleared, so each call appends 18 more points to the same list.
        for (int i = 0; i < 18; i++) {
            Point point = calculateAnnularPoint(i);
            pointList.add(point);
        }

        return pointList;
    }

    public void setPointZero(Point pointZero) {
        xODot = pointZero.getX();
        yODot = pointZero.getY();

        Log.i(TAG, xODot + " ## " + yODot);
    }

    private Point calculateAnnularPoint(int i) {
        double x;
        double y;

        int r;

        float angle;

        if (i <= 2) {
            // 第一圈
            angleStepF = Math.PI * 2 / 3;
            angle = (float) (angleStepF * i);
            r = radiusInit;

        } else if (i <= 8) {
            // 第2圈
            angleStepF = Math.PI / 3;
            angle = (float) (angleStepF * (i - 3));
            r = radiusInit * 2;
        } else {
            // 第3圈
            angleStepF = Math.PI / 6;
            // Third-ring steps start at i - 8 = 1, so its nine points run from 30 to 270 degrees,
            // not from 0.
            angle = (float) (angleStepF * (i - 8));
            r = radiusInit * 3;
        }

        // With radiusInit 100 and zero offsets, i = 4 gives angle pi/3 and r = 200, so x = origin
        // + 100 and y = origin + 173 after truncation.
        x = xODot + r * Math.cos(angle) - offSetIconX;
        y = yODot + r * Math.sin(angle) - offSetIconY;

        Log.i(TAG, i + " # " + x + " ### " + y + "   ###  "
                + angleInit + "  ###   " + r + "  ####  " + xODot + " ## " + yODot + " # " + angleStepF);

        return new Point((int) x, (int) y);
    }
}
