/*
 * Edits the current scene's delay with a cyclic wheel of labels from the oneke_wait_time_value
 * array. onCreate reads the delay in seconds, turns it into a label and finds that label's index.
 * The wheel listener then updates selectedIndex, and saveDelay turns the chosen label back into
 * seconds and stores the scene through addScene. saveDelay is called by the done button, and by
 * onResume when the selection has changed.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import android.os.Bundle;
import android.util.Log;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.common.view.wheelselection.WheelAdapter;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.common.view.wheelselection.WheelViewConfig;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class OnekeyDelayEditActivity
		extends BaseSpotmauActivity {

	CustomTitlebar titlebar;
	WheelView wheelView;
	WheelAdapter wheelAdapter;
	private String[] timeOptions;
	private String delayLabel = "";
	private int delaySeconds;
	int selectedIndex;
	// 加载时选中的项目
	private int loadedIndex;
	ControlScene scene;

	@Override
	public int getLayoutId() {
		return R.layout.activity_onekey_delay_edit;
	}

	private void initTitlebar() {
		titlebar = (CustomTitlebar) findViewById(2131362439);
		titlebar.showBackTitleAndRightText("延迟执行", "完成");
		titlebar.setButtonOnClickCallback(new DelayTitlebarClickListener(this));
	}

	@Override
	public void initViews() {
		initTitlebar();
		wheelView = (WheelView) findViewById(R.id.screen_others_wheel);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	private void loadScene() {
		timeOptions = getResources().getStringArray(R.array.oneke_wait_time_value);
		scene = AppServices.getDeviceDataService().getCurrentScene();
		delaySeconds = scene.delay;
		selectDelayOption();
		loadedIndex = selectedIndex;
		setupWheel();
	}

	/**
	 * 根据当前延迟找到对应选项
	 */
	private void selectDelayOption() {

		// The label is built to match array items: 45 gives "45秒" and 120 gives "2分钟". 90 also
		// gives "1分钟", because integer division truncates. Zero or negative gives "不延迟". A label
		// missing from the array leaves index 0.
		if (delaySeconds <= 0) {
			delayLabel = "不延迟";
		} else if (delaySeconds < 60) {
			delayLabel = delaySeconds + "秒";
		} else {
			delayLabel = delaySeconds / 60 + "分钟";
		}
		selectedIndex = 0;

		for (int i = 0; i < timeOptions.length; i++) {
			if (delayLabel.equals(timeOptions[i])) {
				selectedIndex = i;
				break;
			}
		}
	}

	/**
	 * 设置轮子选择器
	 */
	private void setupWheel() {
		// The wheel shows the same array that labels are matched against, so one index means the
		// same option when selecting, saving and reading.
		wheelAdapter = new WheelAdapter(timeOptions);
		wheelView.setAdapter(wheelAdapter);
		WheelViewConfig viewConfig = new WheelViewConfig();
		viewConfig.itemPadding = 2;
		viewConfig.textSize = 14;
		viewConfig.selectedTextSize = 18;
		viewConfig.visibleOffset = 3;

		wheelView.applyConfig(viewConfig);
		wheelView.setCyclic(true);
		wheelView.setLabel("");

		wheelView.setCurrentItem(selectedIndex);
		wheelView.addChangingListener(new DelayWheelChangedListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadScene();
	}

	/**
	 * 读取选择结果
     */
	private void readSelectedDelay() {
		// Reverses the label: "30秒" becomes 30, "2分钟" becomes 120, and a label with neither unit
		// becomes 0. Integer.parseInt throws if what remains is not a plain number.
		String timeStr = timeOptions[selectedIndex];
		if (timeStr.contains("秒")) {
			timeStr = timeStr.replace("秒", "");
			delaySeconds = Integer.parseInt(timeStr);
		}else if (timeStr.contains("分钟")){
			timeStr = timeStr.replace("分钟", "");
			delaySeconds = Integer.parseInt(timeStr) * 60;
		}else {
			delaySeconds = 0;
		}
		// Logs the delay held in scene as loaded, not the value just read.
		Log.i("OnekeyEdit", " timeStr:"+timeStr+" delay: "+scene.delay );
	}

	final void saveDelay() {
		readSelectedDelay();
		// Fetches the current scene again instead of using the field, sets its delay, then hands
		// it to addScene.
		ControlScene newScene = AppServices.getDeviceDataService().getCurrentScene();
		newScene.delay = delaySeconds;
		AppServices.getDeviceDataService().addScene(newScene);
	}

	@Override
	protected void onResume() {
		// Saves on resume only once the wheel selection differs from the loaded one.
		if (selectedIndex != loadedIndex)
			saveDelay();
		super.onResume();
	}

}
