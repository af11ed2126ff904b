/*
 * Load-more footer for the swipe-to-load layout that spins a loading image while more data loads.
 * The animation is loaded once in the constructor, and the child views are looked up once
 * inflation finishes. onPrepare then starts the animation and shows the container, while onReset
 * and onComplete only stop the animation.
 */
package com.cydalin.ui.view.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout;
import com.cydalin.spotmau.R;

public class ClassicRefreshFooterView extends SwipeLoadMoreFooterLayout {
    private ImageView loadingImage;
    private View loadingContainer;
    private Animation loadingAnimation;

    public ClassicRefreshFooterView(Context context) {
        this(context, null);
    }

    public ClassicRefreshFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One Animation instance is reused for every load cycle rather than reloaded each time.
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onPrepare, onReset and onComplete use these fields, so they must not run before inflation
        // finishes.
        loadingImage = (ImageView) findViewById(R.id.imv_loading);
        loadingContainer = findViewById(R.id.layout_loading_container);
    }

    @Override
    public void onPrepare() {
        loadingImage.startAnimation(loadingAnimation);
        // The container is made visible here but never hidden in this class, so it stays shown
        // after the animation is cleared.
        loadingContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onReset() {
        loadingImage.clearAnimation();
    }

    @Override
    public void onComplete() {
        loadingImage.clearAnimation();
    }
}
