/*
 * Keeps its parent from intercepting touches while the list can still scroll, and lets the parent
 * take over once a drag pushes past the top or bottom. ACTION_DOWN claims the gesture. Each
 * ACTION_MOVE recomputes the edge state through updateScrollBlock by comparing the current y with
 * lastTouchY. UP and CANCEL hand interception back to the parent. Scroll range and extent are
 * cached in fields, refreshed at layout and again on every move.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.log.SpLogger;

/**
 * RecyclerView that lets its parent intercept touch events once it cannot scroll further
 * in the drag direction.
 */
public class NestRecyclerView extends RecyclerView {

  /**
   * Y of the previous DOWN or MOVE; a move's direction is judged against it, so it is updated only
   * after updateScrollBlock has used it.
   */
  private float lastTouchY = 0;
  private int lastVisiblePosition;
  private int firstVisiblePosition;

  private int scrollRange;
  private int scrollExtent;
  private boolean scrollDownBlocked = false;
  private boolean scrollUpBlocked = false;

  public NestRecyclerView(Context context) {
    this(context, null);
  }

  public NestRecyclerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NestRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Marks the drag direction as blocked when the list is already at its top or bottom.
   */
  private void updateScrollBlock(float y) {
    // Both flags are reset on each call, so a block lasts only for the move that detected it.
    scrollDownBlocked = false;
    scrollUpBlocked = false;
    RecyclerView.LayoutManager rvLayoutManager = getLayoutManager();
    if (rvLayoutManager == null) {
      return;
    }
    if (rvLayoutManager instanceof LinearLayoutManager) {
      LinearLayoutManager llm = (LinearLayoutManager) rvLayoutManager;
      // Visible positions are refreshed only when the layout manager is a LinearLayoutManager or a
      // subclass.
      lastVisiblePosition = llm.findLastVisibleItemPosition();
      firstVisiblePosition = llm.findFirstVisibleItemPosition();
    }
    final int scrollY = computeVerticalScrollOffset();
    scrollRange = computeVerticalScrollRange();
    scrollExtent = computeVerticalScrollExtent();

    final int childCount = rvLayoutManager.getChildCount();
    final int itemCount = rvLayoutManager.getItemCount();

    // With no children attached, neither flag is set and the move keeps the parent blocked.
    if (childCount > 0) {
      // Finger moving up (smaller y) with the last item visible. The +1 allows a one-pixel gap.
      // Example: offset 900, extent 100, range 1000 gives 1001 >= 1000, so the move is blocked.
      if (lastVisiblePosition == (itemCount-1) && y < lastTouchY) {
        if (scrollY+scrollExtent+1 >= scrollRange) {
          SpLogger.logError("1718", "不能向上滑动");
          scrollUpBlocked = true;
        }
      } else if (firstVisiblePosition == 0 && y > lastTouchY) {
        if (scrollY == 0) {
          SpLogger.logError("1718", "不能向下滑动");
          scrollDownBlocked = true;
        }
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Cached at layout; refreshed again on every move, since the range can change while scrolling.
    scrollRange = computeVerticalScrollRange();
    scrollExtent = computeVerticalScrollExtent();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final int action = event.getAction();
    SpLogger.logError("1718", "NestRecyclerView == " + action);
    switch (action) {
      case MotionEvent.ACTION_UP:
        getParent().requestDisallowInterceptTouchEvent(false);
        break;
      case MotionEvent.ACTION_DOWN:
        lastTouchY = event.getY();

        // Claims the gesture so the parent's interceptor does not take the moves that follow.
        getParent().requestDisallowInterceptTouchEvent(true);
        break;
      case MotionEvent.ACTION_MOVE:
        float curY = event.getY();
        updateScrollBlock(curY);
        // At an edge the parent may intercept. Otherwise the claim is renewed on every move.
        if (scrollUpBlocked || scrollDownBlocked) {
          getParent().requestDisallowInterceptTouchEvent(false);
        } else {
          getParent().requestDisallowInterceptTouchEvent(true);
        }
        lastTouchY = curY;

        break;
      case MotionEvent.ACTION_CANCEL:
        getParent().requestDisallowInterceptTouchEvent(false);
        break;
    }
    // RecyclerView still performs the scrolling for every action.
    return super.onTouchEvent(event);
  }
}
