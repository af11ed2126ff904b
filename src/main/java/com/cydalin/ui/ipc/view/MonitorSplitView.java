/*
 * Supplies the concrete split view whose item factory builds MonitorSplitItemView tiles, and adds
 * methods that pass play-button and name settings to every tile of that type.
 */
package com.cydalin.ui.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class MonitorSplitView extends BaseMonitorSplitView {

    static {
        String tag = "WsIPCV" + BaseMonitorSplitView.class.getSimpleName();
    }

    public MonitorSplitView(Context context) {
        super(context.getApplicationContext());
    }

    public MonitorSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorSplitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Tiles get the application context and a reference back to this view, which isCurrentFocus
     * uses.
     */
    @Override
    protected View createItemView() {
        return new MonitorSplitItemView(getContext().getApplicationContext(), this);
    }

    /**
     * 设置MonitorSplitItem是否显示开始播放按钮
     *
     * @param index    当canShow为true时，指定哪个MonitorSplitItemView显示播放按钮
     * @param canShow false表示隐藏Item的播放按钮
     */
    public void setCanShowSplitItemViewPlayButton(int index, boolean canShow) {
        // Only the tile at index gets true, and only when canShow holds; every other tile gets
        // false, as do all tiles when index is out of range. Example: index 1 with three tiles
        // gives false, true, false.
        List<MonitorSplitItem> monitorSplitItemViewList = getMonitorSplitItemViewList();
        for (int i = 0; i < monitorSplitItemViewList.size(); i++) {
            MonitorSplitItem item = monitorSplitItemViewList.get(i);
            if (item != null && item instanceof MonitorSplitItemView) {
                ((MonitorSplitItemView) item).setCanShowPlayButton(canShow && (index == i));
            }
        }
    }

    public void setIsHasPlayButton(boolean hasPlayButton) {
        for (MonitorSplitItem item : getMonitorSplitItemViewList()) {
            if (item instanceof MonitorSplitItemView) {
                ((MonitorSplitItemView) item).setIsHasPlayButton(hasPlayButton);
            }
        }
    }

    /**
     * Only tiles with a controller, meaning a bound device, are changed.
     */
    public void setNameTextViewVisible(boolean isVisible) {
        for (MonitorSplitItem item : getMonitorSplitItemViewList()) {
            if (item instanceof MonitorSplitItemView) {
                if (item.getMonitorController() != null) {
                    ((MonitorSplitItemView) item).setNameTextViewVisible(isVisible);
                }
            }
        }
    }

}
