/*
 * Supplies wheel items by position, their count, and the position of a given item.
 */
package com.cydalin.ui.cloudstore.view.wheelview;

public interface WheelAdapter<T> {
    T getItem(int index);

    int getItemCount();

    int indexOf(T object);
}
