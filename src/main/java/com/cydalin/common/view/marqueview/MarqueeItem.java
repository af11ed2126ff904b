package com.cydalin.common.view.marqueview;

/**
 * One line of text shown by MarqueView.
 */
public class MarqueeItem {
    public String text;

    public MarqueeItem(String text) {
        this.text = text;
    }
}
