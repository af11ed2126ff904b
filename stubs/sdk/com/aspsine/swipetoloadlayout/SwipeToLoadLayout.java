/*
 * Stand-in for the SwipeToLoadLayout widget library (com.aspsine.swipetoloadlayout, not served by
 * Maven Central). A ViewGroup holding a refresh header (a SwipeRefreshTrigger), the scrolling
 * target and a load-more footer (a SwipeLoadMoreTrigger), told apart by type. Pulling down at
 * the top of the target reveals the header, pulling up at its end reveals the footer; released
 * past their height they refresh / load more and call the listeners.
 */
package com.aspsine.swipetoloadlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    /**
     * The drag ratio is fixed at one half in this stub, while the library lets it be changed with
     * setDragRatio or a layout attribute. Example: a finger moved 120 pixels moves the target 60.
     */
    private static final float DRAG_RATIO = 0.5f;
    private static final int SCROLL_DURATION = 200;

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 3;
    private static final int STATUS_LOADING_MORE = 4;

    private View headerView;
    private View targetView;
    private View footerView;

    /** Distance the target is moved down (header shown, > 0) or up (footer shown, < 0). */
    private int offset;
    private int status = STATUS_DEFAULT;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private final int touchSlop;
    private float downY;
    private ValueAnimator animator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    public boolean isLoadingMore() {
        return status == STATUS_LOADING_MORE;
    }

    /**
     * true shows the header and starts a refresh (the listener is called); false ends a running
     * refresh and hides the header.
     */
    public void setRefreshing(boolean refreshing) {
        findChildren();
        if (refreshing) {
            if (!refreshEnabled || headerView == null || status == STATUS_REFRESHING
                    || status == STATUS_LOADING_MORE) {
                return;
            }
            if (status == STATUS_DEFAULT) {
                header().onPrepare();
            }
            startRefreshing(true);
        } else if (status == STATUS_REFRESHING) {
            header().onComplete();
            status = STATUS_DEFAULT;
            scrollBackTo(headerView);
        }
    }

    /**
     * true shows the footer and starts loading more (the listener is called); false ends it.
     */
    public void setLoadingMore(boolean loadingMore) {
        findChildren();
        if (loadingMore) {
            if (!loadMoreEnabled || footerView == null || status == STATUS_LOADING_MORE
                    || status == STATUS_REFRESHING) {
                return;
            }
            if (status == STATUS_DEFAULT) {
                footer().onPrepare();
            }
            startLoadingMore(true);
        } else if (status == STATUS_LOADING_MORE) {
            footer().onComplete();
            status = STATUS_DEFAULT;
            scrollBackTo(footerView);
        }
    }

    private void startRefreshing(boolean automatic) {
        status = STATUS_REFRESHING;
        int height = headerView.getMeasuredHeight();
        header().onMove(height, true, automatic);
        animateOffsetTo(height, null);
        ((SwipeRefreshTrigger) headerView).onRefresh();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadingMore(boolean automatic) {
        status = STATUS_LOADING_MORE;
        int height = footerView.getMeasuredHeight();
        footer().onMove(-height, true, automatic);
        animateOffsetTo(-height, null);
        ((SwipeLoadMoreTrigger) footerView).onLoadMore();
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private void scrollBackTo(final View trigger) {
        animateOffsetTo(0, new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_DEFAULT) {
                    ((SwipeTrigger) trigger).onReset();
                }
            }
        });
    }

    private SwipeTrigger header() {
        return (SwipeTrigger) headerView;
    }

    private SwipeTrigger footer() {
        return (SwipeTrigger) footerView;
    }

    /**
     * This stub tells the children apart by the trigger interfaces they implement and takes the
     * first other child as the target. The library instead looks them up by the ids
     * swipe_refresh_header, swipe_target and swipe_load_more_footer.
     */
    private void findChildren() {
        headerView = null;
        footerView = null;
        targetView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeRefreshTrigger && child instanceof SwipeTrigger) {
                headerView = child;
            } else if (child instanceof SwipeLoadMoreTrigger && child instanceof SwipeTrigger) {
                footerView = child;
            } else if (targetView == null) {
                targetView = child;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findChildren();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (targetView != null) {
            targetView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
        if (footerView != null) {
            measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A refresh started before the header was measured is shown once it is.
        if (animator == null || !animator.isRunning()) {
            if (status == STATUS_REFRESHING && headerView != null) {
                offset = headerView.getMeasuredHeight();
            } else if (status == STATUS_LOADING_MORE && footerView != null) {
                offset = -footerView.getMeasuredHeight();
            }
        }
        layoutChildren();
    }

    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int targetBottom = top + offset;
        if (targetView != null) {
            targetView.layout(left, top + offset, left + targetView.getMeasuredWidth(),
                    top + offset + targetView.getMeasuredHeight());
            targetBottom = targetView.getBottom();
        }
        if (headerView != null) {
            // The header is always laid out directly above the target and moves with it, like the
            // library's classic style. The stub ignores the library's other swipe styles.
            headerView.layout(left, top + offset - headerView.getMeasuredHeight(),
                    left + headerView.getMeasuredWidth(), top + offset);
        }
        if (footerView != null) {
            footerView.layout(left, targetBottom, left + footerView.getMeasuredWidth(),
                    targetBottom + footerView.getMeasuredHeight());
        }
    }

    private void setOffset(int value) {
        offset = value;
        layoutChildren();
        invalidate();
    }

    private void animateOffsetTo(int target, final Runnable end) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (offset == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(SCROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    private boolean startSwipe(float y) {
        float dy = y - downY;
        if (dy > touchSlop && refreshEnabled && headerView != null
                && (targetView == null || !targetView.canScrollVertically(-1))) {
            status = STATUS_SWIPING_TO_REFRESH;
            header().onPrepare();
            downY = y;
            return true;
        }
        if (dy < -touchSlop && loadMoreEnabled && footerView != null
                && (targetView == null || !targetView.canScrollVertically(1))) {
            status = STATUS_SWIPING_TO_LOAD_MORE;
            footer().onPrepare();
            downY = y;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return status == STATUS_DEFAULT && startSwipe(ev.getY());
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
                if (status == STATUS_DEFAULT) {
                    startSwipe(ev.getY());
                }
                int pulled = (int) ((ev.getY() - downY) * DRAG_RATIO);
                if (status == STATUS_SWIPING_TO_REFRESH) {
                    int y = Math.max(0, pulled);
                    setOffset(y);
                    header().onMove(y, false, false);
                } else if (status == STATUS_SWIPING_TO_LOAD_MORE) {
                    int y = Math.min(0, pulled);
                    setOffset(y);
                    footer().onMove(y, false, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishSwipe();
                return true;
            default:
                return true;
        }
    }

    private void finishSwipe() {
        if (status == STATUS_SWIPING_TO_REFRESH) {
            // The release threshold is always the header's measured height here. The library lets
            // a separate refresh trigger offset be set, which defaults to that height.
            if (offset >= headerView.getMeasuredHeight() && offset > 0) {
                header().onRelease();
                startRefreshing(false);
            } else {
                status = STATUS_DEFAULT;
                scrollBackTo(headerView);
            }
        } else if (status == STATUS_SWIPING_TO_LOAD_MORE) {
            if (-offset >= footerView.getMeasuredHeight() && offset < 0) {
                footer().onRelease();
                startLoadingMore(false);
            } else {
                status = STATUS_DEFAULT;
                scrollBackTo(footerView);
            }
        }
    }
}
