/*
 * Pull-to-refresh header for the swipe-to-load layout that spins a loading image during a refresh
 * and can host a caller-supplied view. Views are found after inflation. onPrepare and onRefresh
 * both call startLoading, which acts only once per cycle because of the loading flag. onReset and
 * onComplete call stopLoading, which clears the flag so the next cycle can start again. onRelease
 * and onMove do nothing.
 */
package com.cydalin.ui.view.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.cydalin.spotmau.R;

public class ClassicRefreshHeaderView extends SwipeRefreshHeaderLayout {
    private View loadingContainer;
    private ImageView loadingImage;
    private Animation loadingAnimation;
    private ViewGroup customContainer;
    private boolean loading=false;//是否正在加载中

    public ClassicRefreshHeaderView(Context context) {
        this(context, null);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loaded once and shared by every refresh cycle.
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);

    }


    /**
     * The loading flag stops the repeated calls from onPrepare and onRefresh from restarting the animation
     * partway through.
     */
    private void startLoading(){
        if(loading)
            return;
        loading=true;
        loadingContainer.setVisibility(VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * Unlike startLoading, this has no guard, so calling it twice is harmless. The container is
     * left visible.
     */
    private void stopLoading(){
        loading=false;
        loadingImage.clearAnimation();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingContainer = findViewById(R.id.layout_loading_container);
        loadingImage = (ImageView) findViewById(R.id.imv_loading);
        customContainer = (ViewGroup) findViewById(R.id.layout_custom_container);
    }

    /**
     * Must be called after inflation, since customContainer is only set in onFinishInflate. Any
     * previous custom view is removed first. Null leaves the container empty and GONE, so it takes
     * no space.
     */
    public void setCustomView(View customView){
        customContainer.removeAllViews();
        if(customView!=null){
            this.customContainer.addView(customView);
            customContainer.setVisibility(View.VISIBLE);
        }
        else
            customContainer.setVisibility(View.GONE);
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    @Override
    public void onRefresh() {
        startLoading();
    }

    @Override
    public void onReset() {
        stopLoading();

    }

    @Override
    public void onPrepare() {
        startLoading();
    }


    @Override
    public void onComplete() {
        stopLoading();
    }


}
