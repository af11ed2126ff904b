package com.cydalin.common.view.wheelselection;

/**
 * Look of a WheelView, applied with WheelView.applyConfig. Sizes are in dp (text in sp). Several
 * fields name the same setting (the screens use different names); see applyConfig for how they
 * combine.
 */
public class WheelConfig {
    /** Text size of the rows and of the selected row. */
    public int textSize = 14;
    public int selectedTextSize = 18;
    /** Rows shown above and below the selected one (the largest of the three counts). */
    public int offset = 0;
    public int itemOffset = 0;
    public int visibleOffset = 0;
    /** All rows shown; wins over the offsets when set. */
    public int visibleItems = 0;
    /** Least row height. */
    public int itemHeight = 0;
    /** Space above and below each row's text (the largest of the three). */
    public int itemPadding = 0;
    public int paddingItems = 0;
    public int lineSpacing = 0;
    /** Lines above and below the selected row: drawn when both flags are true. */
    public boolean showDivider = true;
    public boolean showLine = true;
    /** Thickness of those lines (the larger of the two). */
    public int dividerHeight = 0;
    public int lineWidth = 0;
    /** The rows wrap around (either flag). */
    public boolean cyclic = false;
    public boolean loop = false;
    /** Rows away from the selected one fade out. */
    public boolean drawShadows = false;
}
