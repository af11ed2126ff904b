/*
 * Caches screen measurements in static fields and converts between dp and px. initScreen stores
 * the short and long screen sides regardless of orientation, along with the density, a scale
 * factor and the status bar height. dpToPxScaled reads the cached density and scale, which stay 1
 * until initScreen has run. dpToPx reads the density from the given context but still uses the
 * cached scale.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cydalin.spotmau.R;

import java.lang.reflect.Field;

@Deprecated
public class ScreenUtil {

    public static int screenShortSide;
    public static int screenLongSide;
    public static int statusBarHeight;
    public static float density = 1;

    /**
     * Set to the size_scale dimension in pixels divided by density, which is that dimension in dp.
     * For example, 3 px at density 3 gives a scale of 1.
     */
    public static float scale = 1;


    private static int getStatusBarHeight(Context context) {
        // Once a positive height is cached, it is returned without measuring again.
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int sbar = 0;
        try {
            // The height is looked up through reflection on an internal resource class. Any
            // failure is swallowed and leaves sbar at 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
        }
        // When the lookup gives no positive size, the intrinsic height of a system drawable is
        // used instead.
        statusBarHeight = sbar > 0 ? sbar : context.getResources().getDrawable(android.R.drawable.stat_sys_phone_call).getIntrinsicHeight();
        return statusBarHeight;
    }


    public static void initScreen(Context context) {
        // The sides, density and scale are measured only once. Later calls only refresh the status
        // bar height, which is cached as well.
        if (screenShortSide == 0 || screenLongSide == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (metrics.widthPixels < metrics.heightPixels) {
                screenShortSide = metrics.widthPixels;
                screenLongSide = metrics.heightPixels;

            } else {
                screenShortSide = metrics.heightPixels;
                screenLongSide = metrics.widthPixels;
            }
            density = metrics.density;
            scale = context.getResources().getDimension(R.dimen.size_scale) / density;
        }

        statusBarHeight = getStatusBarHeight(context);
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 with scale 1 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * density*scale + 0.5f);
    }
    public static int pxToDp( float px) {
        // This ignores scale and uses the system density, so pxToDp(dpToPx(x)) returns about x
        // only when scale is 1.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static int dpToPxScaled( float dp) {
        // Before initScreen, density and scale are both 1, so 10 dp gives 10 px.
        return (int) (dp * density*scale + 0.5f);
    }
}
