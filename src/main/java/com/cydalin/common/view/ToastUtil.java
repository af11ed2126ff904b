/*
 * Static helpers that show a toast with a string, a string resource or a custom view. The short
 * and long variants and the show, showToast and showShortText aliases all reach one of the
 * showToast overloads. Those overloads return without doing anything when the context is null, and
 * build the toast on the application context.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * @description 消息提示<br>
 */
public class ToastUtil {

    /**
     * toast 长显示
     *
     * @param resId  字符串资源Id
     */
    public static void showLong(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * Toast 短显示
     *
     * @param resId  字符串资源Id
     */
    public static void showShort(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        showToast(context,message,Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, String message) {
        showToast(context,message,Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        if (context == null) {
            return;
        }

        // Using the application context lets callers pass an activity or a service without the
        // toast holding on to it.
        Toast toast = Toast.makeText(context.getApplicationContext(),message, duration);

        toast.setText(message);
        toast.show();
    }

    public static void showToast(Context context, int resId) {
        // Defaults to the short duration.
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }

        Toast toast = Toast.makeText(context.getApplicationContext(),resId, duration);

        toast.setText(resId);
        toast.show();
    }

    public static void showCustomToast(Context context, View contentView, int gravity, int duration){
        if (context == null) {
            return;
        }
        Toast toast = new Toast(context.getApplicationContext());
        // Zero offsets place the custom view exactly where the gravity puts it.
        toast.setGravity(gravity, 0, 0);
        toast.setView(contentView);
        toast.setDuration(duration);
        toast.show();
    }

    public static void show(Context context, String message) {
        // Alias of showShort.
        showShort(context, message);
    }

    public static void show(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showShortText(Context context, String message) {
        showShort(context, message);
    }
}
