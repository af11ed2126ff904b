package com.cydalin.common.view.marqueview;

/**
 * Switches a MarqueView to its next line, then runs again after INTERVAL ms until removed from
 * the view's handler.
 */
class MarqueSwitchTask implements Runnable {
    static final long INTERVAL = 2000;
    private final MarqueView view;

    MarqueSwitchTask(MarqueView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.switchContent();
        view.handler.postDelayed(this, INTERVAL);
    }
}
