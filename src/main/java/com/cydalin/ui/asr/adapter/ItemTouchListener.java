/*
 * Turns taps and long presses on a nested list into clicks that carry two positions. A
 * GestureDetector watches the nested list's touches and finds the inner row under the touch. It
 * then finds the outer row under the raw screen point shifted up by asr_voice_hint_margin_top,
 * logs both adapter positions and calls OnItemClickListener. The two lists, the margin and the
 * callback are captured once in the constructor's listener.
 */
package com.cydalin.ui.asr.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class ItemTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    
    public ItemTouchListener(Context context, RecyclerView recyclerView, RecyclerView nestedRecyclerView, OnItemClickListener onItemClickListener) {
        // Read once; every later lookup in the outer list subtracts this from the raw y.
        float topMargin = ResourceUtils.getDimension(R.dimen.asr_voice_hint_margin_top);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                // 嵌套的控件
                View childView = nestedRecyclerView.findChildViewUnder(e.getX(), e.getY());
                // In DialogueAdapter this listener is added to the nested list itself, so the
                // event's x and y are relative to that list and fit its findChildViewUnder
                // directly.
                if (childView != null) {
                    int childPosition = nestedRecyclerView.getChildAdapterPosition(childView);
                    // 主容器，按顶部边距修正触点坐标
                    View parent = recyclerView.findChildViewUnder(e.getRawX(), e.getRawY() - topMargin);
                    // Returning true only when both rows are found marks the tap as handled, which
                    // lets onInterceptTouchEvent claim it; otherwise the touch reaches the nested
                    // row as usual.
                    if (parent != null) {
                        int parentPosition = recyclerView.getChildAdapterPosition(parent);
                        SpLogger.logError("1718", "onItemClick parentIndex == " + parentPosition + ", childIndex == " + childPosition);
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(parent, childView, parentPosition, childPosition);
                        }
                        return true;
                    }
                }
                return false;
            }
            
            // As with the tap, the outer lookup is offset by the top margin, and nothing is
            // intercepted because this returns nothing.
            @Override public void onLongPress(@NonNull MotionEvent e) {
                // 嵌套的控件
                View childView = nestedRecyclerView.findChildViewUnder(e.getX(), e.getY());
                // A long press with no row under it in either list is dropped without a callback.
                if (childView != null) {
                    int childPosition = nestedRecyclerView.getChildAdapterPosition(childView);
                    // 主容器
                    View parent = recyclerView.findChildViewUnder(e.getRawX(), e.getRawY() - topMargin);
                    if (parent != null) {
                        int parentPosition = recyclerView.getChildAdapterPosition(parent);
                        SpLogger.logError("1718", "onItemLongClick parentIndex == " + parentPosition + ", childIndex == " + childPosition);
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemLongClick(parent, childView, parentPosition, childPosition);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Returns whatever the detector reports as handled, such as a tap up that resolved both rows;
     * once intercepted, the remaining events go to the empty onTouchEvent below.
     */
    @Override public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    
    }
    
    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    
    }
    
    /**
     * Callback for nested row clicks; view is the inner row and parent the outer row, each with
     * its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View parent, View view, int parentIndex, int childIndex);
        
        void onItemLongClick(View parent, View view, int parentIndex, int childIndex);
    }
}
