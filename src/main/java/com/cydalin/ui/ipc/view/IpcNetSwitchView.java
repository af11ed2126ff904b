/*
 * A text view that offers to switch the network setting to all types. A tap notifies an optional
 * listener, then stores NetType.All through SettingsProvider. Visibility drives its lifecycle:
 * becoming visible schedules a message that hides the view after 5 seconds and registers a
 * connectivity receiver, and becoming hidden cancels the message and unregisters. Attach and
 * detach repeat this for a visible view. Only the two-argument constructor, which XML inflation
 * uses, sets the size and the click handling.
 */
package com.cydalin.ui.ipc.view;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.business.settings.SettingsProvider;
import com.cydalin.spotmau.settings.bean.NetType;

/**
 * 网络类型切换提示，点击切换
 */
public class IpcNetSwitchView extends TextView {

    private IntentFilter connectivityFilter;
    private NetChangeReceiver netChangeReceiver;
    private boolean receiverRegistered;
    NetTypeSwitchListener netTypeSwitchListener;

    /**
     * The handler is bound to the looper of the thread that builds the view, so the hide runs
     * there. The hide goes through the overridden setVisibility, which also unregisters the
     * receiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11111:
                    //5秒以后不再展示
                    setVisibility(View.GONE);
                    break;
            }
        }
    };

    public IpcNetSwitchView(Context context) {
        super(context);
    }

    public IpcNetSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSize();
        initClickListener();
    }

    /**
     * 根据屏幕尺寸设置控件的宽高
     */
    private void initSize() {
        // Example: a 1080 px wide screen gives 702 x 315 (702 * 0.45 = 315.9, truncated by the int
        // cast).
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        double screenWidth = displayMetrics.widthPixels;
        double width = screenWidth * 0.65d;
        double height = width * 0.45d;

        setWidth((int) width);
        setHeight((int) height);
        setGravity(Gravity.CENTER);
    }

    private void initClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called first. Then the setting is written and a toast is shown,
                // whether or not a listener is set.
                if (null != netTypeSwitchListener) {
                    netTypeSwitchListener.switchToAllNetTypes();
                }
                switchToAllNetTypes();
            }
        });
    }

    /**
     * 切换为支持所有网络类型
     */
    final void switchToAllNetTypes() {
        // Stores the enum's ordinal, so the saved value depends on the declaration order of
        // NetType.
        SettingsProvider.getInstance().setNetType(NetType.All.ordinal());
        Toast.makeText(getContext(), "切换成功！", Toast.LENGTH_SHORT).show();
    }

    private void registerNetReceiver() {
        if (netChangeReceiver == null) {
            // The receiver is built with a reference to this view and reused on later
            // registrations.
            netChangeReceiver = new NetChangeReceiver(this);
        }
        if (connectivityFilter == null) {
            connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        // This runs when the view turns visible or is reattached while visible. The receiver
        // object is created once and reused.
        getContext().registerReceiver(netChangeReceiver, connectivityFilter);
        receiverRegistered = true;
    }


    private void unregisterNetReceiver() {
        if (netChangeReceiver != null && receiverRegistered) {
            // unregisterReceiver throws if the receiver is not registered, so it is only called
            // after an earlier register.
            getContext().unregisterReceiver(netChangeReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver null test means this branch registers only after the view has been shown
        // once before, such as on reattach after a detach. A first showing relies on setVisibility
        // instead.
        if (getVisibility() == View.VISIBLE && netChangeReceiver != null && !receiverRegistered) {
            registerNetReceiver();
            handler.sendEmptyMessageDelayed(11111, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending message keeps the delayed hide from running on a view that has left
        // its window.
        handler.removeMessages(11111);
        unregisterNetReceiver();
        super.onDetachedFromWindow();
    }

    public void setOnNetTypeSwitchListenter(NetTypeSwitchListener listener) {
        this.netTypeSwitchListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);

        // Hidden to visible starts the timer and registers. Visible to visible restarts the
        // 5-second timer. Visible to hidden or gone cancels the timer and unregisters. A change
        // between two hidden states does nothing.
        if (oldVisibility != View.VISIBLE && visibility == View.VISIBLE) {
            handler.sendEmptyMessageDelayed(11111, 5000);
            registerNetReceiver();
        } else if (oldVisibility == View.VISIBLE) {
            if (visibility == View.VISIBLE) {
                handler.removeMessages(11111);
                handler.sendEmptyMessageDelayed(11111, 5000);
            }else{
                handler.removeMessages(11111);
                unregisterNetReceiver();
            }
        }

    }
}
