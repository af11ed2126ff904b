/*
 * Outside edit mode touches go to the normal GridView handling. In edit mode this view consumes
 * every touch itself: a down picks the drag cell, each move onto another cell calls the adapter's
 * reorderItems(old, new) and makes that cell the drag cell, and an up that moved less than a
 * twentieth of the view's width and height counts as a tap. Reordering needs an adapter that
 * implements DynamicGridAdapterInterface. Listeners hear drag start and position changes, edit
 * mode changes and taps.
 */
package com.cydalin.common.view.dynamicgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose items can be reordered: startEditMode(position) picks the item up, moving the
 * finger over other cells moves it there (through the adapter's reorderItems), stopEditMode ends
 * editing. In edit mode a tap on a cell goes to the ItemClickedAndEditedListener instead of the
 * normal item click.
 */
public class DynamicGridView extends GridView {
    private boolean editMode;
    private boolean wobbleInEditMode = true;
    /**
     * Adapter index of the item being moved; INVALID_POSITION when no item is picked up.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * True while an item is held; a down only chooses a new drag cell when this is false.
     */
    private boolean dragging;
    /**
     * Where the last down happened; the up compares against it to tell a tap from a drag.
     */
    private float downX;
    private float downY;

    private OnDragListener dragListener;
    private OnEditModeChangeListener editModeChangeListener;
    private ItemClickedAndEditedListener clickedAndEditedListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        this.editModeChangeListener = listener;
    }

    public void setItemClickedAndEditedListener(ItemClickedAndEditedListener listener) {
        this.clickedAndEditedListener = listener;
    }

    public void setWobbleInEditMode(boolean wobble) {
        this.wobbleInEditMode = wobble;
    }

    public boolean isWobbleInEditMode() {
        return wobbleInEditMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Enters edit mode with the item at position picked up for dragging.
     */
    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        // With INVALID_POSITION, edit mode starts with nothing picked up and onDragStarted is not
        // called.
        dragging = position != INVALID_POSITION;
        if (dragging && dragListener != null) {
            dragListener.onDragStarted(position);
        }
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChanged(true, position);
        }
    }

    public void stopEditMode(int position) {
        editMode = false;
        dragging = false;
        // Cleared so the next edit mode starts without a held item.
        dragPosition = INVALID_POSITION;
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChanged(false, position);
        }
    }

    private DynamicGridAdapterInterface reorderAdapter() {
        ListAdapter adapter = getAdapter();
        // Any other adapter gives null, and moves then change nothing.
        return adapter instanceof DynamicGridAdapterInterface ? (DynamicGridAdapterInterface) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode) {
            return super.onTouchEvent(ev);
        }
        // The cell under the finger, INVALID_POSITION between or outside cells.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // An item picked up by startEditMode is kept; otherwise the touched cell becomes
                // the drag cell.
                if (!dragging && position != INVALID_POSITION) {
                    dragPosition = position;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reorders only when the finger enters a different, valid cell.
                if (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition) {
                    DynamicGridAdapterInterface adapter = reorderAdapter();
                    if (adapter != null && adapter.canReorder(dragPosition) && adapter.canReorder(position)) {
                        // Example: dragging cell 2 onto cell 5 calls reorderItems(2, 5); the item
                        // now sits at 5, so dragPosition becomes 5 and the next move is measured
                        // from there.
                        int old = dragPosition;
                        adapter.reorderItems(old, position);
                        dragPosition = position;
                        dragging = true;
                        if (dragListener != null) {
                            dragListener.onDragPositionsChanged(old, position);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Float division: a 400 by 800 view allows under 20 px across and under 40 px down
                // for a tap.
                boolean tap = Math.abs(ev.getX() - downX) < getWidth() / 20f
                        && Math.abs(ev.getY() - downY) < getHeight() / 20f;
                // Lets go of the item; dragPosition keeps its value until the next down on a cell
                // replaces it.
                dragging = false;
                if (tap && position != INVALID_POSITION && clickedAndEditedListener != null) {
                    // In edit mode taps arrive here only, since super.onTouchEvent is skipped and
                    // the normal item click never fires.
                    clickedAndEditedListener.clickedItem(position);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            // Other actions are consumed too, so the whole gesture stays with this view.
            default:
                return true;
        }
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnEditModeChangeListener {
        /**
         * inEditMode is true when editing starts, false when it ends.
         */
        void onEditModeChanged(boolean inEditMode, int position);
    }

    public interface ItemClickedAndEditedListener {
        void clickedItem(int position);
    }
}
