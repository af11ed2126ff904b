/*
 * Door bell notice shown in a dialog-style window with a grey centred message, a notice text whose
 * tail is coloured red, and two buttons that call the inherited answerAndClose and closeDialog.
 * initView binds and styles the views. onCreate then centres the message and builds the coloured
 * notice, so both steps rely on the views being bound by the time super.onCreate returns.
 */
package com.cydalin.ui.device.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class DoorBellDialogActivity extends BaseDoorBellNoticeActivity {

	private TextView messageView = null;
	private TextView contentView = null;
	private View leftPanel = null;
	private View rightPanel = null;
	private TextView positiveButton;
	private TextView negativeButton;

	private void parseIntent() {

		// Centres the message view inside its parent and centres its own text; the cast requires
		// the parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) messageView.getLayoutParams();
		lp.gravity = Gravity.CENTER;
		messageView.setGravity(Gravity.CENTER);
	}

	private void startTimeout() {
		
		// Fills the notice string resource with the inherited messageText, then colours everything
		// from the first occurrence of the marker phrase found by indexOf to the end in red.
		// SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end take the same colour.
		String content = ResourceUtils.getString(R.string.doorbell_dialog_activity_notice,
				messageText);
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		int start = content.indexOf("请注意");
		
		ForegroundColorSpan pan = new ForegroundColorSpan(ResourceUtils
				.getColor(R.color.red_btn));
		builder.setSpan(pan, start, content.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		contentView.setText(builder);
	}

	@Override
	public int getLayoutId() {
		return R.layout.doorbell_layout_dialog_activity;
	}

	@Override
	public void initView() {

		contentView = (TextView) findViewById(R.id.doorbell_dialog_automatic_content);
		contentView.setGravity(Gravity.LEFT);
		messageView = (TextView) findViewById(R.id.doorbell_dialog_automatic_message);
		// Only the message view is null-checked, so a layout without it still gets the rest bound;
		// the other views are used directly.
		if (messageView != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setTextColor(ResourceUtils.getColor(R.color.gray_889291));
			messageView.setText(R.string.doorbell_dialog_activity_nack_message);
		}

		leftPanel = findViewById(R.id.doorbell_dialog_left_panel);
		leftPanel.setVisibility(View.VISIBLE);
		rightPanel = findViewById(R.id.doorbell_dialog_right_panel);
		rightPanel.setVisibility(View.VISIBLE);

		positiveButton = (TextView) findViewById(R.id.doorbell_dialog_positive_button);
		positiveButton.setText(R.string.doorbell_dialog_activity_left_button);
		positiveButton.setTextColor(ResourceUtils.getColor(R.color.doorbell_green_34b6aa));
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answerAndClose();
			}
		});
		negativeButton = (TextView) findViewById(R.id.doorbell_dialog_negative_button);
		negativeButton.setText(R.string.no);
		negativeButton.setTextColor(ResourceUtils.getColor(R.color.red_f15353));
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window do not dismiss the notice, so a stray tap cannot close it
		// before a button is chosen.
		this.setFinishOnTouchOutside(false);
		parseIntent();
		startTimeout();
	}
}
