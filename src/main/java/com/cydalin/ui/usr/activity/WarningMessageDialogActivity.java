/*
 * Shows a warning message with cancel and confirm buttons, taking its title, text and level from
 * intent extras. If an AlarmDialogActivity is the top activity, it finishes itself instead,
 * checked in both onCreate and onStart. Confirm navigates through DoorlockNavigator by the message
 * level and then closes; cancel just closes. While shown, it listens for the DIALOG_CLOSE
 * broadcast so it can be closed from elsewhere. A new intent sent to a running instance replaces
 * the title and text. The receiver is registered only on the shown path and released in onDestroy.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.DoorlockNavigator;
import com.cydalin.ui.home.activity.AlarmDialogActivity;
import com.cydalin.spotmau.R;

public class WarningMessageDialogActivity extends BaseSpotmauActivity {

	private TextView titleView = null;
	private TextView messageView = null;

	private View footerDivider = null;
	private View titleIconView = null;

	private TextView leftButtonText;
	private LinearLayout leftButton;
	private TextView rightButtonText;
	private LinearLayout rightButton;

	private String messageTitle;
	private String messageText;
	/**
	 * Defaults to 3 when the intent has no msg_level extra; read only by handleWarningAction.
	 */
	private int messageLevel;

	private CloseWarningNoticeReceiver closeReceiver;

	/**
	 * Also called from onNewIntent, so an existing dialog shows the latest message, and
	 * messageLevel is updated too.
	 */
	private void applyIntent(Intent intent) {
		parseIntent(intent);

		showTitle(messageTitle);
		showMessageText(messageText);
	}

	private void parseIntent(Intent intent) {
		messageTitle = intent.getStringExtra("key_msg_title");
		messageText = intent.getStringExtra("key_msg_text");
		messageLevel = intent.getIntExtra("msg_level", 3);

		Logger.info("WarningMessageDialog", "parseIntent:mMsgText=" + messageText
				+ " mMsgText=" + messageText);
	}

	/**
	 * Centres the view within its parent and the text inside it, replacing the default alarm title
	 * set in initViews.
	 */
	private void showTitle(String messageTitle) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView
				.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER;
		this.titleView.setGravity(Gravity.CENTER);
		this.titleView.setText(messageTitle);
	}

	private void showMessageText(String messageText) {
		this.messageView.setText(messageText);
	}

	/**
	 * Any exception while looking up the top activity is logged and treated as allowed to show.
	 */
	private boolean shouldShow() {
		boolean shouldAlarm = true;
		try {
			Activity top = ActivityTracker.getInstance().getTopActivity();
			if (top != null && top instanceof AlarmDialogActivity) {
				shouldAlarm = false;
			}
		} catch (Exception e) {
			Logger.info("WarningMessageDialog",
					"isShouldShow:error=" + Log.getStackTraceString(e));
		}
		return shouldAlarm;
	}
	
	final void handleWarningAction() {
		DoorlockNavigator.navigateByLevel(this, messageLevel, -1);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_warning_message;
	}

	@Override
	public void initViews() {
		messageView = (TextView) findViewById(R.id.msgTextLabel);
		this.messageView.setGravity(Gravity.CENTER);

		titleView = (TextView) findViewById(R.id.msgTitleLabel);
		if (titleView != null) {
			titleView.setVisibility(View.VISIBLE);

			titleView.setTextColor(ResourceUtils.getColor(R.color.c0_5));
			// Default title, overwritten by applyIntent when the dialog is shown.
			titleView.setText(R.string.alarm_alarm);
		}

		footerDivider = findViewById(R.id.msgFooterDivider);
		footerDivider.setVisibility(View.VISIBLE);

		titleIconView = findViewById(R.id.msgTitleIcon);
		titleIconView.setVisibility(View.VISIBLE);

		leftButtonText = (TextView) findViewById(R.id.leftButtonText);
		leftButtonText.setText(R.string.cancle);
		leftButtonText.setTextColor(ResourceUtils.getColor(R.color.f3));
		leftButton = (LinearLayout) findViewById(R.id.btn_cancel);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButtonText = (TextView) findViewById(R.id.rightButtonText);
		rightButtonText.setText(R.string.sure);
		rightButtonText.setTextColor(ResourceUtils.getColor(R.color.c0_0));

		rightButton = (LinearLayout) findViewById(R.id.btn_sure);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm acts on the current messageLevel and then closes.
				handleWarningAction();
				finish();
			}
		});
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	public void registerCloseReceiver() {
		closeReceiver = new CloseWarningNoticeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.spotmau.msg.warning.DIALOG_CLOSE");
		registerReceiver(closeReceiver, filter);
	}

	public void unregisterCloseReceiver() {
		// The null check matters because onCreate skips registration when the dialog finishes
		// early, yet onDestroy still calls this.
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!shouldShow()) {
			Logger.info("WarningMessageDialog",
					"onCreate:finish:alarm dialog is on top!");
			finish();
		} else {
			// Touches outside the window do not close it; only the buttons or the close broadcast
			// do.
			setFinishOnTouchOutside(false);
			applyIntent(getIntent());

			registerCloseReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterCloseReceiver();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		applyIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked again on each start, since an alarm dialog may have come to the top while this
		// one was hidden.
		if (!shouldShow()) {
			Logger.info("WarningMessageDialog",
					"onStart:finish:alarm dialog is on top!");
			finish();
		}
	}

	/**
	 * Closes this dialog when the close broadcast is received.
	 */
	public class CloseWarningNoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case, and other actions are ignored. As an inner
			// class, its finish call closes the enclosing activity.
			if ("com.spotmau.msg.warning.DIALOG_CLOSE"
					.equalsIgnoreCase(intent.getAction())) {
				finish();
			}
		}
	}
}
