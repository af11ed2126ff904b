package com.cydalin.ui.device.view;

/**
 * Told by the password views when the password reaches its full length. The view calls
 * onPasswordChange(String); the two other forms are what the screens implement.
 */
public interface PasswordChangeListener {

    default void onPasswordChange(String pwd) {
        onPasswordChange(pwd, true);
    }

    /**
     * @param enough true when the password has its full length (the views only report then)
     */
    default void onPasswordChange(String pwd, boolean enough) {
        onPasswordChanged(pwd);
    }

    default void onPasswordChanged(String password) {
    }
}
