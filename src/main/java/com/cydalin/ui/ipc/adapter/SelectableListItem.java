/*
 * Base cell for selectable lists. It holds the bound SelectableItem, the edit-mode flag and the
 * selection icon, which subclasses fill in through bind and onFinishInflate. onItemClick sends a
 * tap to toggleSelection in edit mode and to onNormalClick otherwise. startEditMode turns edit
 * mode on and selects that item. Listeners get the position only after the state has changed.
 */
package com.cydalin.ui.ipc.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydalin.common.util.DensityUtils;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;

public class SelectableListItem<T> extends RelativeLayout {

    protected ImageView selectIcon;
    protected SelectableItem<T> item;
    protected boolean editMode;
    protected int layoutMode = 0;
    private OnListItemClickedListener itemClickListener;
    private OnListItemLongClickedListener itemLongClickListener;

    public SelectableListItem(Context context) {
        super(context);
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;

        // With a 1080 px screen, mode 1 gives 1080/4 - 20 = 250 and mode 2 gives 1080/10 - 10 =
        // 98. Any other mode returns early and keeps the current size. The params are edited in
        // place, so the view must already have layout params.
        int width = 0;
        if (1 == layoutMode) {
            width = (DensityUtils.screenWidth / 4) - 20 ;
        }else if (2 == layoutMode){
            width = (DensityUtils.screenWidth / 10) - 10 ;
        }else{
            return;
        }

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = width;
        lp.height = width;
    }

    public SelectableListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onNormalClick() {
    }

    public void onItemClick(int position) {
        if (editMode) {
            toggleSelection(position);
        } else {
            onNormalClick();
        }
    }

    protected void toggleSelection(int position) {
        // Flips both the data flag and the icon together, so they match until the next bind.
        if (item.isSelected) {
            selectIcon.setVisibility(GONE);
            item.isSelected = false;
        } else {
            selectIcon.setVisibility(VISIBLE);
            item.isSelected = true;
        }
        if (itemClickListener != null) {
            itemClickListener.onListItemClicked(position);
        }
    }

    public void startEditMode(int position) {
        // Only the first call acts. Later long presses while already editing do nothing, and the
        // listener is not called.
        if (!editMode) {
            editMode = true;
            item.isSelected = true;
            selectIcon.setVisibility(VISIBLE);
            if (itemLongClickListener != null) {
                itemLongClickListener.onListItemLongClicked(position);
            }
        }
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Only the flag changes here. The icon follows it on the next bind or click.
        this.editMode = editMode;
    }

    public void setOnListItemClickedListener(OnListItemClickedListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnListItemLongClickedListener(OnListItemLongClickedListener listener) {
        this.itemLongClickListener = listener;
    }
}
