package com.cydalin.common;

import android.view.View;

/**
 * A fragment that wants to hear about clicks on its host activity's title bar buttons.
 * Implementers override one of the two; onTitlebarClick passes the click on to onClick.
 */
public interface ActivityCallback {

    default void onTitlebarClick(View view) {
        onClick(view);
    }

    default void onClick(View view) {
    }
}
