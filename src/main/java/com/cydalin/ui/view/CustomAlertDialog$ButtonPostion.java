package com.cydalin.ui.view;

/**
 * Where a dialog button is placed: left, centered or right.
 */
public enum CustomAlertDialog$ButtonPostion {
    /** 左侧按钮 */
    Left,
    /** 居中的按钮 */
    Center,
    /** 右侧按钮 */
    Right
    }
