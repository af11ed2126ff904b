/*
 * Shows activity_main with an hour wheel and a minute wheel, each backed by its own TimeAdapter.
 * No time or change listener is set, so both wheels start at row 0 and selections are not reported
 * anywhere.
 */
package com.cydalin.common.view.scrolltimeview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.cydalin.spotmau.R;

public class TestScrollActivity extends Activity {

	private ScrollTimeView mScrollViewHour;
	private ScrollTimeView.Adapter mAdapterHour;
	private ScrollTimeView mScrollViewMinute;
	private ScrollTimeView.Adapter mAdapterMinute;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		mScrollViewHour = (ScrollTimeView) findViewById(R.id.id_scrollview);
		mAdapterHour = new TimeAdapter(this, true);
		// setAdapter must come before the first measure pass, since that pass fills the rows from
		// the adapter.
		mScrollViewHour.setAdapter(mAdapterHour);
		mScrollViewMinute = (ScrollTimeView) findViewById(R.id.id_scrollviewMiniute);
		mAdapterMinute = new TimeAdapter(this, false);
		mScrollViewMinute.setAdapter(mAdapterMinute);

	}

	
}
