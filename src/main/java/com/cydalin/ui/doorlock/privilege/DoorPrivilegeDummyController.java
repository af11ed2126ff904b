/*
 * Presenter whose lifecycle hooks do nothing. The constructor passes the fragment's host activity
 * to the base presenter, cast to DeviceBaseActivity, so any other host type throws
 * ClassCastException.
 */
package com.cydalin.ui.doorlock.privilege;

import app.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.ui.smartDoor.activity.DeviceBaseActivity;
import com.cydalin.ui.smartdoor.fragment.DoorOpenMethodFragment;

public class DoorPrivilegeDummyController extends BasePresenter {

    public DoorPrivilegeDummyController(DoorOpenMethodFragment view , SmartDoorDevice device) {
        super((DeviceBaseActivity)view.getActivity());
    }

    @Override
    public void attach(BaseActivity activity) {
    }

    @Override
    public void init() {
    }
}
