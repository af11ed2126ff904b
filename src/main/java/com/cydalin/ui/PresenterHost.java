package com.cydalin.ui;

import app.base.BaseView;

/**
 * The screen that hosts a presenter; BaseActivity is one.
 */
public interface PresenterHost extends BaseView {
}
