package com.cydalin.ui.doorlock.interfaces;

/**
 * Receives the choice made in a door lock popup menu, with the request code or role it was opened for.
 */
public interface OnPopwindowClickListener {

    enum DoWhat {
        go2ThreadPwd, go2Disable, go2SetPwd, go2EditUser, go2DeletUser
    }

    void onPopwindowClick(DoWhat doWhat, int position);
}
