package com.cydalin.common.view;

/**
 * Clicks on the buttons of a CustomTitlebar. Implementers override the ones they handle.
 */
public interface TitlebarCallback {

    /** The back icon or the back text. */
    default void onBackClick() {
    }

    /** The right text. */
    default void onRightClick() {
    }

    /** The first right icon. */
    default void onRight1Click() {
    }

    /** The second right icon. */
    default void onRight2Click() {
    }
}
