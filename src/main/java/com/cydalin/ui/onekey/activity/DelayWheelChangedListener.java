/*
 * Copies each new wheel position into the delay editor's selectedIndex, which saveDelay and
 * onResume later read to turn the index back into seconds; the old position is ignored.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelView;

class DelayWheelChangedListener
        implements OnWheelChangedListener {

    final OnekeyDelayEditActivity activity;

    DelayWheelChangedListener(OnekeyDelayEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(WheelView wheelView, int oldValue, int newValue) {
        activity.selectedIndex = newValue;
    }
}
