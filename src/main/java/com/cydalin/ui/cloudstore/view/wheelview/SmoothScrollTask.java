/*
 * Eases a wheel toward its snapped position from a timer. Each run moves the wheel's totalScrollY
 * by one step, posts message 1000 to the wheel's handler and shrinks the remaining distance. At
 * the target, or at the first or last item when the wheel does not loop, it cancels the scroll and
 * posts message 3000.
 */
package com.cydalin.ui.cloudstore.view.wheelview;

import java.util.TimerTask;

final class SmoothScrollTask extends TimerTask {

    final WheelView wheelView;
    int remaining;
    int startDistance;
    int step ;

    SmoothScrollTask(final WheelView wheelView, int startDistance) {
        this.wheelView = wheelView;
        this.startDistance = startDistance;
        // Integer.MAX_VALUE marks "not started yet"; the first run replaces it with startDistance.
        this.remaining = 2147483647;
        step = 0;
    }

    // Each tick moves a tenth of the remaining distance, at least one pixel.
    @Override
    public final void run()
    {
        if (remaining == 2147483647)
        {
            remaining = startDistance;
        }
        // For example, remaining 37 gives a step of 3, while remaining -4 truncates to 0 and
        // becomes -1.
        step = (int) (0.1F * (float) remaining);
        if (step == 0)
        {
            if (remaining < 0)
            {
                step = -1;
            } else
            {
                step = 1;
            }
        }
        if (Math.abs(remaining) <= 1)
        {
            wheelView.cancelScroll();
            wheelView.handler.sendEmptyMessageDelayed(3000, 200);
            return;
        }
        wheelView.totalScrollY = step + wheelView.totalScrollY;
        if (!wheelView.isLoop)
        {
            float f = wheelView.itemHeight;
            float f1 = (float) (-wheelView.initPosition) * f;
            float f2 = (float) (wheelView.getItemsCount() - 1 - wheelView.initPosition) * f;
            // Past either end the step is undone, so the wheel stops on the edge item instead of
            // overshooting it.
            if (wheelView.totalScrollY <= f1 || wheelView.totalScrollY >= f2)
            {
                wheelView.totalScrollY = wheelView.totalScrollY - (float) step;
                wheelView.cancelScroll();
                wheelView.handler.sendEmptyMessage(3000);
                return;
            }
        }
        wheelView.handler.sendEmptyMessage(1000);
        remaining = remaining - step;
    }
}
