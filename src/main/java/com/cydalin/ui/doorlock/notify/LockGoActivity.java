/*
 * Handles a notification click: onCreate passes its intent to LockNotifyManager.handleClick and
 * then finishes at once, so no screen stays open.
 */
package com.cydalin.ui.doorlock.notify;

import android.os.Bundle;

import app.base.BasePresenter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.BaseActivity;

public class LockGoActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // debugMode is forced to true while super.onCreate and handleClick run. The saved value is
        // put back before finish().
        final boolean previousDebugMode = App.getInstance().debugMode;
        App.getInstance().debugMode = true;
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            LockNotifyManager.getInstance().handleClick(this, getIntent());
        }
        App.getInstance().debugMode = previousDebugMode;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
    }
}
