/*
 * Holds an inflated microphone layout and uses a microphone drawable as its own background.
 * startVoiceAnimation runs a preloaded wave animation on the wave image and stopVoiceAnimation
 * clears it, with isAnimating recording which of the two ran last.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalin.spotmau.R;

/**
 * 语音模式
 */
public class MicrophoneView extends FrameLayout {

    private static final int[] LEVEL_IMAGES = {2130838618, 2130838619, 2130838620, 2130838621, 2130838622};

    private ImageView micImage;
    private ImageView waveImage;

    private boolean isAnimating = false;

    private Animation waveAnimation;

    public MicrophoneView(Context context) {
        super(context);
        initViews();
    }

    public MicrophoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MicrophoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // attachToRoot is false, so the layout params are built for this FrameLayout and addView
        // then attaches the content as a child.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_microphone,this,false);
        addView(contentView);

        micImage = (ImageView)contentView.findViewById(R.id.btn_microphone);
        waveImage = (ImageView)contentView.findViewById(R.id.img_wave);
        // Loaded once here and reused by every startVoiceAnimation call instead of being reloaded
        // each time.
        waveAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.wave_rect);


        // This background is set on the FrameLayout itself, behind the inflated content.
        setBackgroundResource(R.drawable.icon_microphone);
    }

    /**
     * 开始语音动画
     */
    public void startVoiceAnimation(){
        waveImage.startAnimation(waveAnimation);
        isAnimating = true;
    }

    public void stopVoiceAnimation(){
        waveImage.clearAnimation();
        isAnimating = false;
    }
}
