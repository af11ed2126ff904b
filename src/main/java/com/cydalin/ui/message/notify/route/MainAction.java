/*
 * The default route, which opens MainActivity with clear-top and single-top flags. It counts as
 * active only while an activity with MainActivity's simple name is tracked, so BaseGoAction uses
 * it only when the main screen is alive and the family matches.
 */
package com.cydalin.ui.message.notify.route;

import android.content.Context;
import android.content.Intent;

import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

public class MainAction extends GoAction {
    @Override
    public Intent createIntent(Context context, GoMessage notifyData) {
        return buildMainIntent(context);
    }

    @Override
    protected boolean isActive() {
        // Matching by simple name means any tracked activity named MainActivity satisfies this.
        return ActivityTracker.getInstance().hasActivityNamed(MainActivity.class.getSimpleName());
    }

    protected Intent buildMainIntent(Context context) {
        Intent intent = null;
        intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
