package com.cydalin.common.view.marqueview;

/**
 * Switches a MarqueConditionView to its next device, then runs again after INTERVAL ms until
 * removed from the view's handler.
 */
class ConditionSwitchTask implements Runnable {
    static final long INTERVAL = 5000;
    private final MarqueConditionView view;

    ConditionSwitchTask(MarqueConditionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.switchContent();
        view.handler.postDelayed(this, INTERVAL);
    }
}
