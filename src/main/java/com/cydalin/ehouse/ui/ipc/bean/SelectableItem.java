/*
 * Pairs one list row's data with the selection flag that edit mode toggles.
 */
package com.cydalin.ehouse.ui.ipc.bean;

public class SelectableItem<T> {
    public boolean isSelected = false;

    public T     dataBean;
}
