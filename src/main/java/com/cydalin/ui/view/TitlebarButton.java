package com.cydalin.ui.view;

/**
 * The buttons of a CustomTitlebar, as TitlebarClickListener names them; one constant for each
 * CustomTitlebar.ButtonType, under the same name.
 */
public enum TitlebarButton {
    LeftimgBtn,
    TitleBtn,
    RighttvBtn,
    RightimgBtn,
    AlRightimgBtn,
    LeftTab,
    RightTab,
    TRightimgBtn;

    public static TitlebarButton of(CustomTitlebar.ButtonType type) {
        return valueOf(type.name());
    }
}
