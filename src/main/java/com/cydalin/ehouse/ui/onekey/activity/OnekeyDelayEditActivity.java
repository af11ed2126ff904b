/*
 * Lets the user pick the current scene's execution delay from a cyclic wheel of labels taken from
 * the delay_time string array. loadDelay turns the scene's delay in seconds into a label and
 * selects the matching position, falling back to position 0, and remembers it as loadedIndex.
 * parseDelayFromWheel turns the selected label back into seconds, and saveDelay stores that in the
 * scene through SceneManager. A save can come from the title bar callback or from onResume, which
 * saves only when the selection differs from the loaded one.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.os.Bundle;
import android.util.Log;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.manager.SceneManager;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.common.view.wheelselection.ArrayWheelAdapter;
import com.cydalin.common.view.wheelselection.WheelStyle;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.ehouse.R;

/**
 * 一键场景-延迟时间设置
 */
public class OnekeyDelayEditActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_onekey_delay;
	}

	ControlScene scene;
	CustomTitlebar titleBar;
	WheelView delayWheel;
	ArrayWheelAdapter wheelAdapter;
	/**
	 * Wheel labels; both conversions depend on their exact text.
	 */
	private String[] delayOptions;

	// 总秒数
	private int delaySeconds;
	int selectedIndex;
	// 加载时选中的项目
	private int loadedIndex;
	private String delayText = "";

	// 标题
	private void initTitleBar() {
		titleBar = (CustomTitlebar) findViewById(R.id.onekey_titlebar);
		titleBar.showBackAndRightText("延迟执行", "完成");
		titleBar.setButtonOnClickCallback(new DelayTitleCallback(this));
	}

	// 加载延迟
	private void loadDelay() {
		delayOptions = getResources().getStringArray(R.array.delay_time);

		scene = SceneManager.getInstance().getCurrentScene();
		delaySeconds = scene.delay;

		// 选中的项目
		selectIndexFromDelay();
		loadedIndex = selectedIndex;

		// 设置数据和样式
		setupWheel();
	}

	private void selectIndexFromDelay() {
		// Examples: 0 or less gives "不延迟", 45 gives "45秒", and 120 gives "2分钟"; 90 also gives
		// "1分钟" because of integer division.
		if (delaySeconds <= 0)
			delayText = "不延迟";
		else {
			if (delaySeconds < 60)
				delayText = delaySeconds + "秒";
			else
				delayText = delaySeconds / 60 + "分钟";
		}
		// If no label matches the text, the wheel starts at position 0.
		selectedIndex = 0;
		for (int i = 0; i < delayOptions.length; i++) {
			if (delayText.equals(delayOptions[i])) {
				selectedIndex = i;
				break;
			}
		}
	}

	private void setupWheel() {
		wheelAdapter = new ArrayWheelAdapter(delayOptions);
		delayWheel.setAdapter(wheelAdapter);
		WheelStyle style = new WheelStyle();
		style.dividerHeight = 2;
		style.textSize = 14;
		style.selectedTextSize = 18;
		style.itemPadding = 3;
		delayWheel.setStyle(style);
		delayWheel.setCyclic(true);
		delayWheel.setLabel("");
		delayWheel.setCurrentItem(selectedIndex);
		delayWheel.addChangingListener(new DelayWheelListener(this));
	}

	private void parseDelayFromWheel() {
		// selectedIndex must be a valid position in delayOptions.
		String timeStr = delayOptions[selectedIndex];

		// "5秒" gives 5, "2分钟" gives 120, and any other label gives 0.
		if (timeStr.contains("秒")) {
			timeStr = timeStr.replace("秒", "");
			delaySeconds = Integer.parseInt(timeStr);
		} else if (timeStr.contains("分钟")) {
			timeStr = timeStr.replace("分钟", "");
			delaySeconds = Integer.parseInt(timeStr) * 60;
		} else
			delaySeconds = 0;

		// scene.delay still holds the loaded value here, because only saveDelay writes
		// delaySeconds back.
		Log.i("OnekeyEdit", " timeStr:" + timeStr + " delay: " + scene.delay);
	}

	// 保存修改
	final void saveDelay() {
		parseDelayFromWheel();
		// Writes to the scene SceneManager currently holds, not only the one read at load.
		ControlScene scene = SceneManager.getInstance().getCurrentScene();
		scene.delay = delaySeconds;
		SceneManager.getInstance().saveScene(scene);
	}

	@Override
	public void initData() {
		initTitleBar();
		delayWheel = (WheelView) findViewById(R.id.onekey_delay_wheel);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDelay();
	}

	/**
	 * Saves on resume only once the selection differs from the loaded one.
	 */
	@Override
	protected void onResume() {

		// Saves on resume only once the wheel selection differs from the loaded one.
		if (selectedIndex != loadedIndex)
			saveDelay();

		super.onResume();
	}

}
