/*
 * Test screen that shows a time wheel popup. Tapping the title bar's right button opens a
 * ShowTimeScrollViewPop anchored at the bottom of the title bar, and the hour and minute the user
 * picks are written into the time label.
 */
package com.cydalin.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.common.view.scrolltimeview.ShowTimeScrollViewPop;
import com.cydalin.spotmau.R;

public class TestTimeScrollView extends Activity implements View.OnClickListener {

	protected static final String TAG = "TestNetHu";
	Button btRequest;
	TextView tvResponse;
	TextView tvWeek1;
	TextView tvWeek2;
	TextView tvWeek3;
	TextView tvWeek4;
	TextView tvWeek5;
	TextView tvWeek6;
	TextView tvWeek7;
	TextView tvTimeSelect;
	private CustomTitlebar mTitlebar;

	private int mHour;
	private int mMinute;

	@Override
	public void onCreate(Bundle savedInstanced) {
		super.onCreate(savedInstanced);
		// Uses the same layout as TestUi, so initView finds the same weekday and time views by id.
		setContentView(R.layout.activity_onkeyctr_time_sel);
		initView();
	}

	private void initView() {
		mTitlebar = (CustomTitlebar) findViewById(R.id.tbv_onkey_time_sel_titlebarview);
		mTitlebar.showBackAndRight(getResources().getString(R.string.cancel),
				getResources().getString(R.string.finish));
		mTitlebar.setRightTxtColor(
				R.color.text_green_nomal);
		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View view) {
				switch (btnType) {
				case RighttvBtn:
					showTimeScroll();
					break;
				default:
					break;
				}
			}

		});

		tvWeek1 = (TextView) findViewById(R.id.tvWeek1);
		tvWeek2 = (TextView) findViewById(R.id.tvWeek2);
		tvWeek3 = (TextView) findViewById(R.id.tvWeek3);
		tvWeek4 = (TextView) findViewById(R.id.tvWeek4);
		tvWeek5 = (TextView) findViewById(R.id.tvWeek5);
		tvWeek6 = (TextView) findViewById(R.id.tvWeek6);
		tvWeek7 = (TextView) findViewById(R.id.tvWeek7);
		tvWeek1.setOnClickListener(this);
		tvWeek2.setOnClickListener(this);
		tvWeek3.setOnClickListener(this);
		tvWeek4.setOnClickListener(this);
		tvWeek5.setOnClickListener(this);
		tvWeek6.setOnClickListener(this);
		tvWeek7.setOnClickListener(this);
		tvTimeSelect = (TextView) findViewById(R.id.tvTimeSel);
	}

	@Override
	public void onClick(View v) {
	}

	private void showTimeScroll() {
		ShowTimeScrollViewPop showTimeScrollViewPop = new ShowTimeScrollViewPop(
				TestTimeScrollView.this, 8, 21);
		showTimeScrollViewPop.setOnTimeSetListener(new ShowTimeScrollViewPop.OnTimeSelListener() {

			@Override
			public void onTimeSet(int hour, int minute) {
				// Values are joined without padding, so 9 and 5 show as "9:5" and 14 and 30 as
				// "14:30".
				tvTimeSelect.setText(hour + ":" + minute);
			}

		});
		showTimeScrollViewPop.showBottom(mTitlebar);
	}

}
