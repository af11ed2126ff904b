package com.cydalin.ui.view;

import android.view.View;

/**
 * A CustomTitlebar click callback that hears the button as a TitlebarButton.
 */
public interface TitlebarClickListener extends CustomTitlebar.ButtonClickCallback {

    void onButtonClick(TitlebarButton button, View view);

    @Override
    default void onButtonClick(CustomTitlebar.ButtonType type, View view) {
        onButtonClick(TitlebarButton.of(type), view);
    }
}
