/*
 * Contract for views that switch between content and error states and report whether they are
 * visible.
 */
package com.cydalin.ui.x.loadstate;

public interface LoadStateView {
    /**
     * 展示内容
     */
    void showContent();

    /**
     * 展示错误
     */
    void showError();

    /**
     * @return 是否可见
     */
    boolean isVisible();
}
