package com.cydalin.ui.family.apply;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.ActivityTracker;

public class ListPopupMenu {
    private Context context;
    private PopupWindow popupWindow = null;
    private LinearLayout contentView;
    private ListView listView;
    private ResultCallback<Integer> callback;
    private PopupListAdapter adapter;
    private boolean dimBackground = false;
    private boolean showMask = false;
    private Window window;
    private LinearLayout maskView;
    private PopupWindow.OnDismissListener dismissListener;

    public ListPopupMenu(Context context) {
        this(context, R.layout.view_custom_popwindow_listview);
    }

    public ListPopupMenu(Context context, int layout) {
        this.context = context;
        inflateView(layout);
    }

    /**
     * Drops the reference after hiding it, so the next showMask builds a new mask view.
     */
    private void hideMask() {
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
            maskView = null;
        }
    }

    private void showMask() {
        if (maskView == null) {
            createMaskView();
        }
        maskView.setVisibility(View.VISIBLE);
    }

    public void setCallback(ResultCallback<Integer> callback) {
        // A null argument is ignored and the previous callback stays, so a callback cannot be
        // cleared this way.
        if (callback != null) {
            this.callback = callback;
        }
    }

    private void inflateView(int layout) {
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(layout, null);
        listView = contentView.findViewById(R.id.popwindow_listview_layout);
    }

    public void setItems(String[] texts, int[] nums, int resource,
                         int popupMenuLayout, int[] colors, int itemWidth) {
        // A size of 1 makes setItemsAndSize use a wrap-content height.
        setItemsAndSize(texts, nums, resource, popupMenuLayout, colors, itemWidth, 1);
    }

    public void setItemsAndSize(String[] texts, int[] nums, int resource,
                                int popupMenuLayout, int[] colors, int itemWidth, int size) {
        // Replaces the contentView and listView that the constructor inflated.
        inflateView(popupMenuLayout);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // items without a state, or with a true state, are reported
                    SparseArray<Boolean> states = adapter.getSelectedStates();
                    // SparseArray.get returns null for a position that was never given a state. A
                    // missing or true state reports the position with code 0, and only a false
                    // state suppresses it.
                    if (states.get(position) == null || states.get(position)) {
                        callback.onResultCallback(0, position);
                    }
                }
                // The popup closes only when the adapter marks the clicked row as selected;
                // otherwise it stays open.
                if (adapter.isSelected(position))
                    popupWindow.dismiss();
            }
        });
        adapter = new PopupListAdapter(context, texts, nums, resource);
        if (colors != null) {
            adapter.setTextColors(colors);
        }
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(context);
        // itemWidth is only compared with 0. For example, 0 gives MATCH_PARENT and 120 gives
        // WRAP_CONTENT; the value itself is never used as a width.
        if (itemWidth == 0) {
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // size works the same way: 0 fills the parent's height, and any other value wraps the
        // content.
        if (size == 0) {
            popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        // A background is set together with outside-touchable and focusable so that a tap outside
        // the popup closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dimBackground) {
                    setWindowAlpha(window, 1.0f);
                }
                if (showMask) {
                    hideMask();
                }
                // Forwards to the external listener only after the dimming and the mask have been
                // reset.
                if (popupWindow != null && dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void showAt(View anchor, int xoff, int yoff) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
            if (dimBackground) {
                // Dims the host window to 40% opacity; the dismiss listener sets it back to 1.0.
                setWindowAlpha(window, 0.4f);
            }
            if (showMask) {
                showMask();
            }
        }
    }

    private void setWindowAlpha(Window window, float alpha) {
        // With no window set, dimming does nothing at all.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    private void createMaskView() {
        maskView = new LinearLayout(context);
        maskView.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_black_transparent_60));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(params);
        // The mask is attached to whichever activity ActivityTracker reports as resumed. If none
        // is resumed, the mask is created but never added to a window.
        Activity activity = ActivityTracker.getInstance().getResumedActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            window.addContentView(maskView, params);
        }
    }
}
