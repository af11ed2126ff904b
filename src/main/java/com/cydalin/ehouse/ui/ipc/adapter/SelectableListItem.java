/*
 * Base row view for lists whose entries can be picked in edit mode. A click goes through
 * onItemClick: in edit mode it flips the bound item's isSelected flag and its check mark, then
 * notifies the listener with the position; otherwise it calls the onItemOpened hook. Subclasses
 * must set item and checkBox before any click arrives.
 */
package com.cydalin.ehouse.ui.ipc.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;

public class SelectableListItem<T> extends RelativeLayout {

    protected ImageView checkBox;

    protected boolean editMode;

    protected SelectableItem<T> item;

    private OnListItemClickedListener listener;

    public SelectableListItem(Context context) {

        super(context);
    }

    public SelectableListItem(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    protected void onItemOpened() {
    }

    public void onItemClick(int position) {
        if (editMode) {
            toggleSelection(position);
        } else {

            onItemOpened();
        }
    }

    protected void toggleSelection(int position) {
        // Toggle check box status
        if (item.isSelected) {
            checkBox.setVisibility(View.GONE);
            item.isSelected = false;
        } else {

            checkBox.setVisibility(View.VISIBLE);
            item.isSelected = true;
        }

        // The listener runs after the flag has changed, so it reads the new selection.
        if (listener != null)
            listener.onListItemClicked(position);
    }

    public boolean getEditMode() {

        return editMode;
    }

    /**
     * This only stores the flag; a row shows the new mode on its next bind.
     */
    public void setEditMode(boolean editMode) {

        this.editMode = editMode;
    }

    public void setOnListItemClickedListener(OnListItemClickedListener listener) {

        this.listener = listener;
    }
}
