package com.cydalin.ui.usr.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * 底部弹出的列表菜单: a list of texts that slides up from the bottom of the screen, with a cancel
 * row below it. Taps reach the item click listener; the owner dismisses the menu.
 */
public class BottomListPopupWindow extends PopupWindow {

    protected Activity mActivity;
    private final ArrayAdapter<String> adapter;
    private final ListView listView;
    private int unavailablePosition = -1;

    public BottomListPopupWindow(Context context) {
        this(context, null);
    }

    public BottomListPopupWindow(Context context, String[] items) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_bottom_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        View content = getContentView();
        listView = content.findViewById(R.id.lv_bottom_popup);
        adapter = new ArrayAdapter<String>(context, R.layout.item_bottom_popup, R.id.tv_bottom_popup_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                item.setEnabled(position != unavailablePosition);
                return item;
            }
        };
        listView.setAdapter(adapter);
        TextView cancel = content.findViewById(R.id.tv_bottom_popup_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(R.style.BottomPopupAnimation);
        setData(items);
    }

    public void setData(String[] items) {
        setData(items, -1);
    }

    /**
     * Shows every item, the one at unavailablePosition marked as not available (drawn disabled);
     * its taps still reach the item click listener, which answers them.
     */
    public void setData(String[] items, int unavailablePosition) {
        this.unavailablePosition = unavailablePosition;
        adapter.clear();
        if (items != null) {
            adapter.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Shows the menu at the bottom of the window that holds the given view.
     */
    public void showAtBottom(View anchor) {
        showAtLocation(anchor.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
