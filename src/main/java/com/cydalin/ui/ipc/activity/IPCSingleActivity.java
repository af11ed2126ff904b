/*
 * Hosts the camera view for one device on a screen of its own. createIntent puts the device id
 * under "device_id", and onCreate reads it back. When the id is null or empty, onCreate shows a
 * toast and finishes; otherwise it inflates the layout and places an IpcFragment built for that id
 * into the container.
 */
package com.cydalin.ui.ipc.activity;

import com.cydalin.spotmau.R;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.cydalin.ui.ipc.fragment.IpcFragment;

/**
 * IPC 画面单独一个Activity
 */
public class IPCSingleActivity extends Activity {

	public static Intent createIntent(Context context, String deviceUuid) {
		Intent intent = new Intent(context, IPCSingleActivity.class);
		intent.putExtra("device_id", deviceUuid);
		return intent;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String deviceId = intent.getStringExtra("device_id");
		// finish() does not return from onCreate, so return after it to skip the layout and
		// fragment set up below.
		if (TextUtils.isEmpty(deviceId)) {
			Toast.makeText(this, R.string.tips_invalid_device, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// ws ipc 展示视频的 layout
		setContentView(R.layout.activity_ipc_single);

		IpcFragment mIpcFragment = IpcFragment.newInstance(deviceId);

		// replace swaps out any fragment already in the container rather than stacking a second
		// one.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_ipc_container, mIpcFragment);
		transaction.commit();
	}
}
