/*
 * Declares what a grid adapter must supply: a column count, whether a position may move, and how
 * to move an item.
 */
package com.cydalin.common.view.dynamicgridview;

public interface DynamicGridAdapterInterface {
	int getColumnCount();
	public boolean canReorder(int position);
	public void reorderItems(int originalPosition, int newPosition);
}
