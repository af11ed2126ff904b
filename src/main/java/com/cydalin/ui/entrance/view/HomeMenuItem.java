package com.cydalin.ui.entrance.view;

/**
 * One entry of the home menu: its icon and its name, as a HomeMenuListItem shows them.
 */
public class HomeMenuItem {
    public int iconResId;
    public String name;

    public HomeMenuItem(int iconResId, String name) {
        this.iconResId = iconResId;
        this.name = name;
    }
}
