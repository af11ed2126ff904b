/*
 * Shows an on or off icon inside a clickable container, and during a pending operation shows a
 * rotating loading icon on a plain background. A click either hands the toggled value to a
 * registered SwitchClickListener or, with no listener, flips the state itself through updateState.
 * activate starts the loading look and queues message 111 for one minute later. deactivate clears
 * that look and cancels the queued message, and message 110 switches to the on look.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

/**
 * 自定义开关按钮（两个图标切换）
 */
public class CustomSwitchButton extends LinearLayout {

    private LinearLayout switchContainer;
    private ImageView switchIcon;

    SwitchClickListener switchClickListener;
    /**
     * Message 110 and updateState set this.
     */
    boolean isChecked;

    public CustomSwitchButton(Context context){
        // Passes null attributes, so every constructor runs initViews through the two-argument
        // constructor.
        this(context,null);
    }

    public CustomSwitchButton(Context context, int style){
        // The style argument is ignored; the result is the same as the one-argument constructor.
        this(context);
    }

    public CustomSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void clearViewAnimation(View view){
        view.clearAnimation();
    }

    private void playSwitchAnimation(ImageView view){
        // Replaces the on/off icon with the loading drawable before starting the repeating
        // rotation, so the spinner is what turns.
        view.setImageResource(R.drawable.icon_loading);
        Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_repeat);
        view.startAnimation(loadingAnimation);
    }


    private void initViews(){
        // Inflating with this as root attaches the layout directly, so contentView is the button
        // itself and the lookups search its new children.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_view_switch_button, this);
        switchContainer = (LinearLayout)contentView.findViewById(R.id.switch_btn_container);
        switchIcon = (ImageView)contentView.findViewById(R.id.switch_btn_icon);

        switchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(switchClickListener != null){
                    // With a listener the button only reports the proposed value; isChecked and
                    // the icon keep their old values until updateState or message 110 changes
                    // them.
                    switchClickListener.onClick(!isChecked);
                }else {
                    // Without a listener the icon and isChecked flip together.
                    updateState(!isChecked);
                }
            }
        });
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 110 switches to the on look and marks the button checked; 111 clears the
            // loading look and shows the current state.
            if(msg.what == 110){
                //开启
                switchContainer.setBackgroundResource(R.drawable.switch_background_on);
                isChecked = true;
                clearViewAnimation(switchIcon);
                switchIcon.setImageResource(R.drawable.device_list_icon_on);
            }
            else if(msg.what == 111){
                // Resource 0 removes the background set by activate.
                switchContainer.setBackgroundResource(0);
                clearViewAnimation(switchIcon);
                updateState(isChecked);
            }
        }
    };

    public void activate(){
        // 60000 ms means that if deactivate is not called within one minute, message 111 drops the
        // loading look and redraws the icon from isChecked.
        handler.sendEmptyMessageDelayed(111,60000L);
        switchContainer.setBackgroundResource(R.drawable.switch_background);
        playSwitchAnimation(switchIcon);
    }

    public void updateState(boolean newState){
        isChecked = newState;
        int iconId = newState ? R.drawable.device_list_icon_on : R.drawable.device_list_icon_off;
        switchIcon.setImageResource(iconId);
    }

    public void deactivate(){
        switchContainer.setBackgroundResource(0);
        clearViewAnimation(switchIcon);
        // Removing the queued 111 keeps the timeout from firing after the loading look has already
        // been cleared here.
        handler.removeMessages(111);
    }

    public void setOnSwitchClickListener(SwitchClickListener listener){
        switchClickListener = listener;
    }

}
