/*
 * On start the screen shows a spinning status image and the rebooting text, with the done button
 * hidden. onCreate registers a receiver for ACTION_CBOX_ONLINE, and onDestroy unregisters it. Only
 * a broadcast whose cbox_isonline extra is true switches the screen to its finished state through
 * showFinished. A false or missing extra is only logged.
 */
package com.cydalin.ui.device.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.Logger;
import com.cydalin.spotmau.R;

/**
 * Shown while the CBox restarts into its new firmware. It waits for the CBox online broadcast;
 * once the CBox is back the upgrade is reported finished and the button closes the screen.
 */
public class CBoxUpdateActivity extends Activity implements View.OnClickListener {

	/**
	 * The receiver matches only this exact action string, so the sender must use the same one.
	 */
	static final String ACTION_CBOX_ONLINE = "com.cydalin.com.cbox.upgrade.connected";

	private TextView stateText;
	private ImageView statusImage;
	private Button doneButton;
	private BroadcastReceiver onlineReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cbox_update);
		stateText = (TextView) findViewById(R.id.cbox_update_state);
		statusImage = (ImageView) findViewById(R.id.cbox_update_status_iv);
		doneButton = (Button) findViewById(R.id.cbox_update_done);
		doneButton.setOnClickListener(this);
		// The button stays hidden until the CBox is back, so it cannot close the screen during the
		// reboot.
		doneButton.setVisibility(View.GONE);
		stateText.setText(R.string.cbox_update_rebooting);
		statusImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_update));

		onlineReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean isOnline = intent.getBooleanExtra("cbox_isonline", false);
				Logger.info("CBoxUpdateActivity", "cbox online:" + isOnline);
				if (isOnline) {
					showFinished();
				}
			}
		};
		registerReceiver(onlineReceiver, new IntentFilter(ACTION_CBOX_ONLINE));
	}

	final void showFinished() {
		// The rotation is stopped before the image is hidden. A repeated online broadcast runs
		// these steps again with the same result.
		statusImage.clearAnimation();
		statusImage.setVisibility(View.GONE);
		stateText.setText(R.string.cbox_update_finished);
		doneButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// The null check and the reset keep this from unregistering a receiver that is no longer
		// registered, which would throw IllegalArgumentException.
		if (onlineReceiver != null) {
			unregisterReceiver(onlineReceiver);
			onlineReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cbox_update_done) {
			finish();
		}
	}
}
