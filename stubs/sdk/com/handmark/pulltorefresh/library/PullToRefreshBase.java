/*
 * Stand-in for the PullToRefresh widget library (com.handmark.pulltorefresh.library, not served
 * by Maven Central). A vertical LinearLayout around a refreshable view with a loading strip
 * hidden above it (and one below for Mode.BOTH). Pulling down at the top of the view (or up at
 * its end) reveals the strip; released past its height it refreshes and calls the listener
 * until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the strips out of sight by setting its top and bottom padding to minus their measured
 * heights, then reveals them by scrolling: a negative scrollY shows the header, a positive one the
 * footer. A move past the touch slop is taken from the child only when the child can scroll no
 * further that way, and the scroll follows half the finger travel. Releasing at or past a strip's
 * height calls the listener at once and holds the strip in view, with onLayout re-applying that
 * offset, until onRefreshComplete animates back to zero; a shorter release animates back unless a
 * refresh is running.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * This stub has only two modes; the library's Mode also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        /** Only pulling down at the top refreshes. */
        PULL_FROM_START,
        /** Pulling down at the top and pulling up at the end both refresh. */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 200;
    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private boolean refreshing;
    private boolean refreshingFromStart;
    private boolean resetWhileRefreshingAgain = true;
    private int pull = PULL_NONE;
    private float downY;
    private ValueAnimator animator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    /** With false, a new pull is not started while a refresh is still running. */
    public void setResetWhileRefreshingAgainEnabled(boolean enabled) {
        this.resetWhileRefreshingAgain = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the top strip refreshing and calls onPullDownToRefresh. */
    public void setRefreshing() {
        if (!refreshing) {
            startRefreshing(true);
        }
    }

    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerLayout.reset();
            footerLayout.reset();
            smoothScrollTo(0);
        }
    }

    /** Labels of both strips. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** Labels of the top strip (start) and / or the bottom strip (end). */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<ILoadingLayout> layouts = new ArrayList<ILoadingLayout>(2);
        if (includeStart) {
            layouts.add(headerLayout);
        }
        if (includeEnd) {
            layouts.add(footerLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) {
                    l.setLastUpdatedLabel(label);
                }
            }

            @Override
            public void setPullLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) {
                    l.setPullLabel(label);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) {
                    l.setRefreshingLabel(label);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) {
                    l.setReleaseLabel(label);
                }
            }
        };
    }

    private void startRefreshing(boolean fromStart) {
        refreshing = true;
        refreshingFromStart = fromStart;
        pull = PULL_NONE;
        if (fromStart) {
            headerLayout.refreshing();
            smoothScrollTo(-headerLayout.getMeasuredHeight());
            if (refreshListener != null) {
                refreshListener.onPullDownToRefresh(this);
            }
        } else {
            footerLayout.refreshing();
            smoothScrollTo(footerLayout.getMeasuredHeight());
            if (refreshListener != null) {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerLayout.measure(widthMeasureSpec, spec);
        footerLayout.measure(widthMeasureSpec, spec);
        int top = -headerLayout.getMeasuredHeight();
        int bottom = -footerLayout.getMeasuredHeight();
        if (getPaddingTop() != top || getPaddingBottom() != bottom) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A refresh started before the strips were measured is shown once they are.
        if (refreshing && pull == PULL_NONE && (animator == null || !animator.isRunning())) {
            scrollTo(0, refreshingFromStart ? -headerLayout.getMeasuredHeight() : footerLayout.getMeasuredHeight());
        }
    }

    private void smoothScrollTo(int y) {
        if (animator != null) {
            animator.cancel();
        }
        if (getScrollY() == y) {
            return;
        }
        animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private boolean startPull(float y) {
        if (refreshing && !resetWhileRefreshingAgain) {
            return false;
        }
        float dy = y - downY;
        if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
            pull = PULL_START;
        } else if (dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
            pull = PULL_END;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        downY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = PULL_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return pull != PULL_NONE || startPull(ev.getY());
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == PULL_NONE) {
                    startPull(ev.getY());
                }
                int pulled = Math.round((ev.getY() - downY) / FRICTION);
                if (pull == PULL_START) {
                    int y = Math.max(0, pulled);
                    scrollTo(0, -y);
                    headerLayout.pulling(y >= headerLayout.getMeasuredHeight());
                } else if (pull == PULL_END) {
                    int y = Math.max(0, -pulled);
                    scrollTo(0, y);
                    footerLayout.pulling(y >= footerLayout.getMeasuredHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull == PULL_START && -getScrollY() >= headerLayout.getMeasuredHeight()) {
                    startRefreshing(true);
                } else if (pull == PULL_END && getScrollY() >= footerLayout.getMeasuredHeight()) {
                    startRefreshing(false);
                } else if (pull != PULL_NONE) {
                    pull = PULL_NONE;
                    if (!refreshing) {
                        headerLayout.reset();
                        footerLayout.reset();
                        smoothScrollTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
