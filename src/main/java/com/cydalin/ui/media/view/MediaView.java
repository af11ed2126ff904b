/*
 * Basic display operations shared by media screens: status text, visibility of loading, play icon
 * and controls, and the Context.
 */
package com.cydalin.ui.media.view;

import android.content.Context;

public interface MediaView {

    void showPlayState(int text);

    void setLoadingVisible(boolean visible);

    void setPlayIconVisible(boolean visible);

    void setControlsVisible(boolean visible);

    Context getContext();

}
