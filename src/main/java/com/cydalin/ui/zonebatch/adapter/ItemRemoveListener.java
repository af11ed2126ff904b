package com.cydalin.ui.zonebatch.adapter;

/**
 * Callback for dropping a device or scene from a list.
 */
public interface ItemRemoveListener {
    /**
     * 移除列表中指定的设备或场景对象
     * @param item      设备或场景对象
     */
    void onItemRemoved(Object item);
}
