/*
 * Lays out four camera item views, which a subclass creates, either one at a time filling the
 * whole view or as a 2x2 grid with a transparent highlight overlay above the focused cell. A mode
 * change goes through setMode and then requestLayout, so onMeasure and onLayout take the single or
 * grid path. The layout pass posts a handler message carrying the mode it laid out. When that mode
 * differs from the last one seen, the callback sets each item's stream quality and pause state and
 * tells the change listener. Focus moves through setCurrentFocusIndex, while a gesture detector in
 * onInterceptTouchEvent resolves taps to an item index; items are found by their Integer tags 0 to
 * 3.
 */
package com.cydalin.ui.ipc.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ipc.monitor2.MonitorSplitManager;
import com.cydalin.ui.ipc.monitor2.MonitorSplitItemViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 该画面分割显示布局为 2x2 的网格布局 或 以1:1 大小显示的自定义画面和操作。<br>
 */

public abstract class BaseMonitorSplitView extends ViewGroup {
    public static final String TAG = "WsIPCV" + BaseMonitorSplitView.class.getSimpleName();

    /**
     * Callbacks for gestures on the items, where index is the item's tag from 0 to 3;
     * onFocusChanged is raised only in grid mode, and only when the newly tapped item has a
     * controller.
     */
    public interface MonitorSplitViewControlListener {
        void onSingleTap(BaseMonitorSplitView monitorSplitView, int index);

        void onDoubleTap(BaseMonitorSplitView monitorSplitView, int index);

        void onFocusChanged(BaseMonitorSplitView monitorSplitView, int oldFocusIndex, int newFocusIndex);
    }

    /**
     * Raised from the handler callback after a layout pass whose mode differs from the one last
     * reported, with 0 for single and 1 for grid.
     */
    public interface MonitorSplitViewChangeListener {
        void onModeChanged(BaseMonitorSplitView monitorSplitView, int mode);
    }

    /**
     * Holds the four items in tag order; init fills it once and getMonitorSplitItemViewList
     * returns this same list.
     */
    List<MonitorSplitItem> monitorSplitItemViewList = new ArrayList<>();

    // 0: single view, 1: 2x2 grid
    private int mode = 0;

    private GestureDetector gestureDetector;

    private MonitorSplitViewControlListener controlListener;

    private MonitorSplitViewChangeListener changeListener;

    private ImageView selectedImageView;
    private MonitorSplitManager splitViewController;
    /**
     * Tag of the focused item, starting at 0; in single mode it is the only item shown, and in
     * grid mode it is the cell under the highlight overlay.
     */
    private int currentFocusIndex;
    /**
     * When false, setMode ignores requests, so toggleMode also does nothing.
     */
    private boolean changeModeAble = true;

    /**
     * Grid bounds of each item keyed by tag, written by layoutGrid and read by the tap hit test;
     * entries stay after a switch to single mode, where they are not consulted.
     */
    private HashMap<Integer, Rect> childRects = new HashMap<>();

    /**
     * Set through setActive; updateActiveState combines it with the mode and the focus to decide
     * each item's active flag.
     */
    private boolean active = false;

    /**
     * Mode last handled by the handler callback, kept apart from mode so the callback acts once
     * per real change; it starts equal to mode, so the first single-mode layout sends no
     * notification.
     */
    private int currentMode = mode;

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int mode = msg.arg1;
                    // Layout runs many times, so this guard keeps updateMonitors and the listener
                    // from firing on every pass; for example, two grid layouts in a row both post
                    // 1, but only the first one acts.
                    if (currentMode != mode) {
                        SpLogger.logDebug(TAG, "current mode =" + mode);
                        currentMode = mode;
                        updateMonitors();
                        if (changeListener != null)
                            changeListener.onModeChanged(BaseMonitorSplitView.this, mode);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };

    /**
     * The constructor without a Looper binds the handler to the constructing thread's Looper; this
     * field is initialized before the constructor body runs init.
     */
    private Handler handler = new Handler(messageCallback);

    public BaseMonitorSplitView(Context context) {
        super(context);
        init(context, null);
    }

    public BaseMonitorSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseMonitorSplitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Only single mode allows stepping back, so in grid mode this is always false.
     */
    public boolean canFocusPrevious() {
        return (mode == 0 && currentFocusIndex > 0);
    }

    /**
     * Pauses the stream of every item.
     */
    public void stop() {
        if (splitViewController != null) {
            splitViewController.resumeAll();
        }
    }

    /**
     * Destroys every item's controller and drops this view's listeners.
     */
    public void release() {
        if (splitViewController != null) {
            splitViewController.pauseAll();
        }
        clearChangeListener();
        clearControlListener();
    }

    public void clearChangeListener() {
        changeListener = null;
    }

    public void clearControlListener(){
        controlListener = null;
    }

    public void focusFirst() {
        setCurrentFocusIndex(0);
        // setCurrentFocusIndex does not relayout, so this call is needed for single mode to show
        // the new item.
        requestLayout();
    }

    public void focusLast() {
        // Jumps to the last of the four tags whether or not that item has a device bound.
        setCurrentFocusIndex(3);
        requestLayout();
    }

    public void focusNext() {
        // Steps forward by exactly one index even when hasNextDevice found a bound item further
        // on; for example, focus 1 with only item 3 bound moves focus to 2.
        if (hasNextDevice()) {
            setCurrentFocusIndex(currentFocusIndex + 1);
            requestLayout();
        }
    }

    public void focusPrevious() {
        if (canFocusPrevious()) {
            setCurrentFocusIndex(currentFocusIndex - 1);
            requestLayout();
        }
    }

    public void toggleMode() {
        int mode = getMode();
        // Flips between the two modes: 0 becomes 1 and 1 becomes 0.
        mode = (mode + 1) % 2;
        setMode(mode);
    }

    private void init(final Context context, AttributeSet attrs) {
        // gestureListener is already assigned here although it is declared further down, because
        // instance field initializers run before the constructor body.
        gestureDetector = new GestureDetector(context, gestureListener);

        LayoutParams params = null;
        View itemView;
        // Exactly four items are created; getTotalCount, hasNextDevice, focusLast and setDevices
        // all assume this count.
        for (int i = 0; i < 4; i++) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // This runs from the constructor, so a subclass override runs before the subclass's
            // own field initializers; the returned view must implement MonitorSplitItem, or the
            // cast below throws ClassCastException.
            itemView = createItemView();
            addView(itemView, params);
            // The tag is an autoboxed Integer, which is what findViewWithTag(int) and
            // getTag().equals(currentFocusIndex) match against elsewhere.
            itemView.setTag(i);
            monitorSplitItemViewList.add((MonitorSplitItem) itemView);
        }

        // Added after the items so it draws above them; it has no tag, so tag lookups never return
        // it.
        selectedImageView = new ImageView(context, attrs);
        selectedImageView.setBackgroundColor(Color.TRANSPARENT);
        selectedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(selectedImageView);

        splitViewController = new MonitorSplitManager(this);
    }

    private void layoutGrid() {
        View view;
        int itemRow = 0;
        int itemCol = 0;
        int eleftPosition = 0;
        int etopPosition = 0;
        int eRight = 0;
        int eBottom = 0;
        Rect childRect;
        // getChildCount is five because it includes the overlay, so index 4 finds no item view and
        // is skipped.
        for (int itemIndex = 0; itemIndex < getChildCount(); itemIndex++) {
            view = findViewWithTag(itemIndex);
            if (view instanceof MonitorSplitItem) {
                // 2x2 grid: indexes 0 and 1 on the top row, 2 and 3 on the bottom row
                itemCol = itemIndex % 2;
                itemRow = itemIndex / 2;
                // Cell origin: with a width of 1080 and a height of 720, index 3 is column 1, row
                // 1, giving left 540 and top 360; right and bottom add the half size set in
                // measureGrid.
                eleftPosition = getWidth() / 2 * itemCol;
                etopPosition = getHeight() / 2 * itemRow;
                eRight = eleftPosition + view.getMeasuredWidth();
                eBottom = etopPosition + view.getMeasuredHeight();
                view.layout(eleftPosition, etopPosition, eRight, eBottom);
                childRect = new Rect(eleftPosition, etopPosition, eRight, eBottom);
                childRects.put(itemIndex, childRect);
                view.setVisibility(VISIBLE);
                // One-pixel padding goes only on inner edges to leave gaps between cells; for
                // example, index 1 gets left 1, top 0, right 0 and bottom 1, so the outer border
                // has no padding.
                Rect borderRect = new Rect(itemCol == 0 ? 0 : 1,
                        itemRow == 0 ? 0 : 1,
                        itemCol == 1 ? 0 : 1,
                        itemRow == 1 ? 0 : 1);
                view.setPadding(borderRect.left, borderRect.top, borderRect.right, borderRect.bottom);
                ((MonitorSplitItem) view).setStyle(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0);
            }
        }
        selectedImageView.setVisibility(VISIBLE);
        // Places the highlight over the focused cell with the same half-size arithmetic the items
        // use.
        setSelectedImageViewLayout(currentFocusIndex);

        // Removing any pending message first means only the latest layout's mode is handled when
        // several layouts run before the queue does.
        handler.removeMessages(1);

        // arg1 carries the mode just laid out, here 1 for grid; deferring to the handler moves the
        // controller changes and the listener call out of the layout pass.
        handler.sendMessage(Message.obtain(handler, 1, 1, 0));
    }

    /**
     * In single mode every controller gets restoreQuality and all but the focused one are paused;
     * in grid mode every controller gets switchToLowLevel and the unfocused ones are resumed,
     * while the focused one is left as it was.
     */
    private void updateMonitors() {
        updateActiveState();
        int currentIndex = 0;
        View view;
        for (int i = 0; i < getChildCount(); i++) {
            currentIndex = i;
            view = findViewWithTag(currentIndex);
            if (view instanceof MonitorSplitItem) {
                MonitorSplitItemViewController monitorViewController = ((MonitorSplitItem) view).getMonitorController();
                if (monitorViewController != null) {
                    if (mode == 0) {
                        monitorViewController.restoreQuality();
                        if (!view.getTag().equals(currentFocusIndex)) {
                            monitorViewController.onPaused();
                        }
                    } else {
                        monitorViewController.switchToLowLevel();
                        if (!view.getTag().equals(currentFocusIndex)) {
                            monitorViewController.onResume();
                        }
                    }
                }
            }
        }
    }

    private void updateActiveState() {
        for (int i = 0; i < getChildCount(); i++) {
            MonitorSplitItem item = getSplitItemView(i);
            if (item != null) {
                if (mode == 0) {
                    // In single mode only the focused item can be active; for example, active set
                    // to true with focus 2 leaves items 0, 1 and 3 inactive.
                    item.setActive(active && item.getTag().equals(currentFocusIndex));
                } else {
                    item.setActive(active);
                }
            }
        }
    }

    /**
     * Computes the cell for a tag: index 2 gives column 0, row 1, so the rectangle covers the left
     * half of the bottom row.
     */
    private void setSelectedImageViewLayout(int index) {
        int col = index % 2;
        int row = index / 2;
        int left = col * (getWidth() / 2);
        int top = row * (getHeight() / 2);
        int right = getWidth() / 2 + left;
        int bottom = getHeight() / 2 + top;
        selectedImageView.layout(left, top, right, bottom);
    }

    private void layoutSingle() {
        int orientation = getResources().getConfiguration().orientation;
        boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        for (int i = 0; i < getChildCount(); i++) {
            View view = findViewWithTag(i);
            if (view instanceof MonitorSplitItem) {
                if (view.getTag().equals(currentFocusIndex)) {
                    view.setVisibility(VISIBLE);

                    // The focused item takes the full size set in measureSingle, and its padding
                    // is removed so no grid gap shows.
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    view.setPadding(0, 0, 0, 0);
                    ((MonitorSplitItem) view).setStyle(landscape ? 2 : 1);
                } else {
                    view.layout(getWidth(), getHeight(), 0, 0);
                    view.setVisibility(GONE);
                }
            }
        }
        // The highlight is used only in grid mode.
        selectedImageView.setVisibility(GONE);

        handler.removeMessages(1);
        // Sends mode 0 to the handler, the single-mode counterpart of the grid message.
        handler.sendMessage(Message.obtain(handler, 1, 0, 0));
    }

    private void measureGrid(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View view = findViewWithTag(i);
            if (view != null) {
                // Every item gets exactly half the parent's width and height; the overlay has no
                // tag, so it is not measured here.
                view.measure(MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY));
            }
        }
    }

    private void measureSingle(final int widthMeasureSpec, final int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = findViewWithTag(i);
            if (view instanceof MonitorSplitItem) {
                if (view.getTag().equals(currentFocusIndex)) {
                    // The focused item receives the parent's own specs unchanged, so it fills the
                    // view.
                    view.measure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    // Hiding unfocused items here as well as in layoutSingle keeps them hidden
                    // from the start of the pass.
                    view.setVisibility(GONE);
                }
            }
        }
    }

    private void notifyFocusChanged(int currentFocusIndex, int newFocusIndex) {
        // The same index means a tap on the cell that is already focused, so nothing is reported.
        if (currentFocusIndex == newFocusIndex) {
            return;
        }
        // Focus notification happens only in grid mode, and this method never changes
        // currentFocusIndex itself.
        if (getMode() == 1) {
            splitViewController.switchFocus(currentFocusIndex, newFocusIndex);
            MonitorSplitItem itemView = getSplitItemView(newFocusIndex);
            // The listener hears of the change only if the newly tapped item has a bound
            // controller.
            if (itemView != null && itemView.getMonitorController() != null && controlListener != null) {
                controlListener.onFocusChanged(this, currentFocusIndex, newFocusIndex);
            }
        }
    }

    abstract protected View createItemView();

    public int getCurrentFocusIndex() {
        return currentFocusIndex;
    }

    public MonitorSplitItem getCurrentSplitItemView() {
        MonitorSplitItem item = getSplitItemView(currentFocusIndex);
        return item;
    }

    public int getLastHasDeviceIndex() {
        for (int i = getChildCount(); i > 0; i--) {
            View tagView = findViewWithTag(i);
            if (tagView instanceof MonitorSplitItem) {
                if (((MonitorSplitItem) tagView).getMonitorController() != null) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getMode() {
        return mode;
    }

    public List<MonitorSplitItem> getMonitorSplitItemViewList() {
        return monitorSplitItemViewList;
    }

    public MonitorSplitManager getMonitorSplitViewController() {
        return splitViewController;
    }

    public ImageView getSelectedImageView() {
        return selectedImageView;
    }

    /**
     * Returns null for any index that is not one of the item tags 0 to 3.
     */
    public MonitorSplitItem getSplitItemView(int index) {
        View view = findViewWithTag(index);
        if (view instanceof MonitorSplitItem) {
            return (MonitorSplitItem) view;
        }
        return null;
    }

    /**
     * 获取总共可显示的摄像头数量。
     */
    public int getTotalCount() {
        return 4;
    }

    public boolean hasNextDevice() {
        if (mode == 0) {
            // Looks only at later tags, up to 3, for an item whose controller is set; in grid mode
            // the answer is always false.
            for (int i = currentFocusIndex + 1; i < 4; i++) {
                MonitorSplitItem item = getSplitItemView(i);
                if (item != null && item.getMonitorController() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {

        }
        // The detector sees every event passing down to the items; when it reports an event as
        // handled, the event is intercepted from the children.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mode == 0) {
            layoutSingle();
        } else {
            layoutGrid();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs before the children are
        // measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mode == 0) {
            measureSingle(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureGrid(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        // Applies the active flags at once, without waiting for a mode change.
        updateActiveState();
    }

    public void setChangeModeAble(boolean changeModeAble) {
        this.changeModeAble = changeModeAble;
    }

    public void setCurrentFocusIndex(int currentFocusIndex) {
        // Returning early on the same index keeps the controllers from being paused and resumed
        // for no change.
        if (currentFocusIndex == this.currentFocusIndex) {
            return;
        }
        int oldFocusIndex = this.currentFocusIndex;
        this.currentFocusIndex = currentFocusIndex;
        // Neither a relayout nor a listener call happens here; the focus helpers call
        // requestLayout afterwards.
        setSelectedImageViewLayout(this.currentFocusIndex);
        updateActiveState();
        // In single mode the old item's stream is paused and the new one's is resumed; both items
        // are dereferenced, so both indexes must be tags 0 to 3.
        if (mode == 0) {
            MonitorSplitItem lastItem = getSplitItemView(oldFocusIndex);
            if (lastItem.getMonitorController() != null) {
                lastItem.getMonitorController().onPaused();
            }

            MonitorSplitItem newItem = getSplitItemView(currentFocusIndex);
            if (newItem.getMonitorController() != null) {
                newItem.getMonitorController().onResume();
            }
        }
    }

    /**
     * 设置画面分割监听事件状态改变
     */
    public void setOnMonitorSplitViewChangeListener(MonitorSplitViewChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 设置画面分割视图操作监听事件
     */
    public void setOnMonitorSplitViewControlListener(MonitorSplitViewControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * Any int is stored, and onMeasure and onLayout treat every nonzero value as grid.
     */
    public void setMode(int mode) {
        if (!changeModeAble) {
            return;
        }
        this.mode = mode;
        // The layout pass that follows posts the mode message, which updates the monitors and the
        // listener.
        requestLayout();
    }

    public void setDevices(List<DeviceBase> list) {
        // A null or empty list leaves every item as it is, and entries after the fourth are
        // ignored.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < Math.min(list.size(), 4); i++) {
                Object device = list.get(i);
                View view = findViewWithTag(i);
                if (view != null && view instanceof MonitorSplitItem) {
                    MonitorSplitItem item = (MonitorSplitItem) view;
                    // Each entry is cast to BaseIPC, so a device of any other type throws
                    // ClassCastException.
                    item.bindIpc((BaseIPC) device);
                    // Registers the manager as the listener of the controller, fetched right after
                    // bindIpc.
                    item.getMonitorController().setListener(splitViewController);
                }
            }
        }
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        private int findTouchedIndex(MotionEvent event) {
            int index = -1;
            // Grid mode tests the touch point against the stored cell rectangles; single mode
            // always resolves to the focused item wherever the touch lands.
            if (mode == 1) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    Rect rect = childRects.get(i);
                    if (rect != null && rect.contains(x, y)) {
                        index = i;
                        break;
                    }
                }
            } else {
                index = currentFocusIndex;
            }
            return index;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = findTouchedIndex(e);
            if (index != -1) {
                if (controlListener != null) {
                    controlListener.onSingleTap(BaseMonitorSplitView.this, index);
                }
                // The tap is reported to the listener first, and focus notification then acts only
                // in grid mode.
                notifyFocusChanged(currentFocusIndex, index);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            SpLogger.logDebug(TAG, "onDoubleTap x=" + e.getX() + ",y=" + e.getY());
            int index = findTouchedIndex(e);
            // A double tap reports the index but never touches focus.
            if (index != -1 && controlListener != null) {
                controlListener.onDoubleTap(BaseMonitorSplitView.this, index);
            }
            return super.onDoubleTap(e);
        }
    };
}
