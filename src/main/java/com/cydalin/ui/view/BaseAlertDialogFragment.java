package com.cydalin.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.common.util.ScreenUtils;

import java.lang.reflect.Field;

/**
 * 基本的DialogFragment基类.
 * </p>
 * 1. 提供全局样式;</br>
 * 2. 设置Dialog的宽高、位置和背景变黑的比例{@link BaseAlertDialogFragment#getDimAmount()}</br>
 * </p>
 */

public abstract class BaseAlertDialogFragment extends DialogFragment {

    // Dialog关闭时回调这个listener
    public interface DismissListener {
        void onDialogDismissed(BaseAlertDialogFragment dialog);
    }

    private float dimAmount;
    private BaseAlertDialogFragment.DismissListener dismissListener;

    /**
     * 通过反射设置父类的{@code mDismissed}和{@code mShownByMe}标识位
     */
    private void resetFragmentFlags() {
        // Sets mDismissed to false and mShownByMe to true on DialogFragment before the fragment is
        // added. If either field is
        // absent, only the error is logged and the add still goes ahead.
        try {
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.setBoolean(this, false);
            Field mShownField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownField.setAccessible(true);
            mShownField.setBoolean(this, true);
        } catch (NoSuchFieldException e) {
            SpLogger.logError(e.getMessage());
        } catch (IllegalAccessException e) {
            SpLogger.logError(e.getMessage());
        }
    }

    /**
     * 在Dialog显示之前调用
     */
    protected void loadArguments() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizing needs the window from getDialog(). With no window, the dim, size and gravity below are
        // all skipped.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        // 背景变黑
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = window.getAttributes();

        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();

        // width
        if (getWidthRatio() > 0) {
            // A positive ratio scales the screen size and rounds it, e.g. 1080 px × 0.453 + 0.5 =
            // 489.74, stored as 489.
            width = (int) (width * getWidthRatio() + 0.5);
        } else {
            // Ratios in (-2, 0] keep the full screen size. Ratios of -2 or less, such as
            // WRAP_CONTENT, make the window wrap its content, so MATCH_PARENT (-1) yields the
            // screen width in pixels.
            if (!(getWidthRatio() > -2.0)) {
                width = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }

        // height
        if (getHeightRatio() > 0) {
            // Same rule as the width, applied to the screen height.
            height = (int) (height * getHeightRatio() + 0.5);
        } else {
            if (!(getHeightRatio() > -2.0)) {
                height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }

        lp.width = width;
        lp.height = height;
        lp.gravity = getGravity();
        dimAmount = getDimAmount();
        lp.dimAmount = dimAmount;
        window.setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = 1,theme = R.style.MyDialog;
        // Style 1 with the MyDialog theme is set before anything else here.
        setStyle(style, theme);
        // loadArguments runs after setCancelable(false), so a subclass that calls setCancelable
        // inside it overrides this default.
        setCancelable(false);
        loadArguments();
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * True while this dialog's window is shown.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is notified only after super.onDismiss has run, and never if none was set.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    /**
     * 打开Dialog并立即执行挂起的事务
     */
    public void showDialog(FragmentManager manager, String tag) {
        // A null manager shows nothing and throws nothing.
        if (manager == null) {
            return;
        }
        showDialog(manager.beginTransaction(), tag);
        // Any exception from executePendingTransactions() is logged and swallowed, so callers never see it. The
        // transaction from showDialog has already been handed over by then.
        try {
            manager.executePendingTransactions();
        } catch (Exception e) {
            SpLogger.logError("BaseAlertDialogFragment", "manager.executePendingTransactions err == " + Log.getStackTraceString(e));
        }
    }

    public int showDialog(FragmentTransaction transaction, String tag) {
        // The flag reset runs on every call, before the fragment is passed to the transaction.
        resetFragmentFlags();
        transaction.add(this, tag);
        return transaction.commit();
    }

    //************************* 抽象方法 - start *************************

    /**
     * 初始化UI相关
     */
    protected abstract void initViews(View view);

    /**
     * 获取布局资源id
     * @return resource id
     */
    protected abstract int getLayoutId();

    /**
     * 宽的比例
     * 大于0，则按照屏幕比值计算；
     * 小于或等于-2，显示默认widthContent; 大于-2，则无效
     */
    protected abstract double getWidthRatio();

    /**
     * 高的比例
     * 大于0，则按照屏幕比值计算；
     * 小于或等于-2，显示默认heightContent; 大于-2，则无效
     */
    protected abstract double getHeightRatio();

    /**
     * 设置Dialog在屏幕的位置
     */
    protected abstract int getGravity();

    /**
     * 获得窗口背景变黑的比例，默认为40%透明度
     */
    protected float getDimAmount() {
        return 0.6f;
    }

    //************************* 抽象方法 - end *************************

    //************************* 公共方法 - begin *************************

    /**
     * 设置Dialog关闭的监听器
     * @param listener
     */
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
