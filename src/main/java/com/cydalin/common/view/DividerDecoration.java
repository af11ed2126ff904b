package com.cydalin.common.view;

/**
 * Divider lines for a RecyclerView: orientation 1 draws them right of each item, any other value
 * below each item; size is the thickness in pixels. Same as DividerItemDecoration.
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(int orientation, int dividerColor, int dividerSize) {
        super(orientation, dividerColor, dividerSize);
    }
}
