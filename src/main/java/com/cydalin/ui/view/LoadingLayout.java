/*
 * Holds three state views of its own beside whatever children the app adds, and switches between
 * them through show. Any child that is not one of the three counts as content and is visible only
 * in the content state. The layout starts in the content state.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * A container that shows one of four states: loading (a progress spinner), error (a text that
 * retries when tapped), empty (a text), or content (its own children).
 */
public class LoadingLayout extends FrameLayout {

    private final ProgressBar loadingView;
    private final TextView errorView;
    private final TextView emptyView;
    private OnClickListener retryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        errorView = new TextView(context);
        errorView.setText(R.string.loading_layout_error);
        errorView.setGravity(Gravity.CENTER);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no retry listener, a tap does nothing; the layout never leaves the error
                // state by itself.
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
        emptyView = new TextView(context);
        emptyView.setText(R.string.loading_layout_empty);
        emptyView.setGravity(Gravity.CENTER);
        // Added in the constructor, so children from a layout file are attached after these.
        addStateView(loadingView);
        addStateView(errorView);
        addStateView(emptyView);
        showContent();
    }

    private void addStateView(View view) {
        // Wrapped and centred, so each state view sits in the middle of the layout over the
        // content area.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Index -1 appends the view after any existing children.
        super.addView(view, -1, params);
    }

    /**
     * Returns this so the call can be chained.
     */
    public LoadingLayout setEmptyText(int resId) {
        emptyView.setText(resId);
        return this;
    }

    public void setOnRetryListener(OnClickListener listener) {
        this.retryListener = listener;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showError() {
        show(errorView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * A null state means content: every state view is hidden and every other child is shown. A
     * child added after the last call keeps its own visibility until show runs again.
     */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == loadingView || child == errorView || child == emptyView;
            if (isState) {
                child.setVisibility(child == state ? VISIBLE : GONE);
            } else {
                child.setVisibility(state == null ? VISIBLE : GONE);
            }
        }
    }
}
