package com.cydalin.ui.view;

import android.view.View;

/**
 * A CustomTitlebar click callback that hears the left and right buttons as a ButtonPosition.
 * Subclasses override onButtonClick(ButtonPosition) for the buttons they handle.
 */
public class TitleBarButtonOnClickAdapter implements CustomTitlebar.ButtonClickCallback {

    public void onButtonClick(CustomTitlebar.ButtonPosition buttonPosition) {
    }

    @Override
    public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
        if (type == CustomTitlebar.ButtonType.LeftimgBtn) {
            onButtonClick(CustomTitlebar.ButtonPosition.LEFT);
        } else if (type == CustomTitlebar.ButtonType.RighttvBtn || type == CustomTitlebar.ButtonType.RightimgBtn) {
            onButtonClick(CustomTitlebar.ButtonPosition.RIGHT);
        }
    }
}
