/*
 * Full-screen host for the live monitor fragment of a single device. newIntent puts the device id
 * under "device_id", and onCreate reads it back. When the id is empty, onCreate shows a toast and
 * finishes. Otherwise it places an IpcMonitorFragment into the fragment_monitor container of
 * activity_ipc_single.
 */
package com.cydalin.ui.ipc.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;

import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;

public class IPCSingleActivity extends BaseActivity {

    /**
     * The "device_id" key must stay the same as the one onCreate reads. Otherwise every launch
     * ends at the invalid-device toast.
     */
    public static Intent newIntent(Context context, String devId) {
        Intent intent = new Intent(context, IPCSingleActivity.class);
        intent.putExtra("device_id", devId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity at once instead of running the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String devId = intent.getStringExtra("device_id");
        if (TextUtils.isEmpty(devId)) {
            Toast.makeText(this, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            finish();
            // The return keeps the code from building a fragment for an activity that is already
            // finishing.
            return;
        }

        IpcMonitorFragment ipcMonitorFragment = IpcMonitorFragment.newInstance(-1, devId, 2, true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // replace removes whatever fragment is already in the container. When onCreate runs again
        // after recreation, the new monitor fragment takes the old one's place rather than
        // stacking on top of it.
        fragmentTransaction.replace(R.id.fragment_monitor, ipcMonitorFragment);

        fragmentTransaction.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_single;
    }

    @Override
    public void bindViews() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
