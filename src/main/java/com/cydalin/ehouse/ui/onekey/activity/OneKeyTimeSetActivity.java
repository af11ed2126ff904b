/*
 * Lets the user edit the current scene's timing as a list of time points plus the weekdays it
 * repeats on. The list is either single trigger points (point mode) or start/end pairs (segment
 * mode). onCreate reads the scene through SceneManager in loadScene, converting the stored points
 * to the other mode when the "onekey_time_alert" extra is true, then refreshUi builds one
 * TimePointView per point, marks the stored weekdays and updates the save hint. timePoints and the
 * children of pointContainer stay index-aligned, and the selected row receives hour and minute
 * from TimeSelectView through dispatchTimeSelect. saveEdit validates the points, writes their time
 * strings and the weekday string into the TimerBean, picks scene mode 1, 2 or 3, saves the scene
 * and finishes.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.bean.TimePoint;
import com.cydalin.business.scene.bean.TimerBean;
import com.cydalin.business.scene.manager.SceneManager;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.onekey.view.TimePointListener;
import com.cydalin.ehouse.ui.onekey.view.TimePointView;
import com.cydalin.ehouse.ui.onekey.view.TimeSelectListener;
import com.cydalin.ehouse.ui.onekey.view.TimeSelectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 智能-执行动作-时间设置
 */
public class OneKeyTimeSetActivity extends BaseActivity implements
		View.OnClickListener, TimeSelectListener, TimePointListener {

	@Override
	public int getLayoutId() {
		return R.layout.activity_onekey_time;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	// 标题栏
	private CustomTitlebar titleBar;
	/**
	 * Holds one TimePointView per entry of timePoints in the same order, so a list position is
	 * also a child position for removal and selection.
	 */
	private LinearLayout pointContainer;
	TimeSelectView timeSelectView;
	private TimerBean timer;
	/**
	 * Full width and wrap-content height, shared by every row added to pointContainer.
	 */
	ViewGroup.LayoutParams itemLayoutParams;
	private TextView addPointView;
	private TextView removePointView;
	private TextView hintView;

	/**
	 * Next id given to a new TimePoint; the remove and select callbacks find rows by this id, not
	 * by position.
	 */
	int pointIdSeq = 0;
	// 提交的时间点
	private List<TimePoint> timePoints = new ArrayList<TimePoint>();

	ScrollView timeScroll;

	@Override
	public void onTimeSelected(int hour, int minute) {
		dispatchTimeSelect(hour, minute);
	}

	/**
	 * The row that receives times from the wheel; null means dispatchTimeSelect ignores wheel
	 * changes.
	 */
	private TimePointView selectedPointView;
	/**
	 * Position of selectedPointView in timePoints, or -1 when nothing is selected.
	 */
	private int selectedIndex = -1;

	@Override
	public void initData() {
		initTitleBar();
		
		itemLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pointContainer = (LinearLayout) findViewById(R.id.onekey_time_layout);
		addPointView = (TextView) findViewById(R.id.onekey_time_add);
		addPointView.setOnClickListener(clickListener);
		hintView = (TextView) findViewById(R.id.onekey_time_bottom_hintView);

		removePointView = (TextView) findViewById(R.id.onekey_time_remove);
		removePointView.setOnClickListener(clickListener);

		timeScroll = (ScrollView) findViewById(R.id.onekey_time_scroll);
		// The wheel is tied to this scroll view, and each new TimeSelectView in selectPointById is
		// built on it again.
		timeScroll.setOnTouchListener(new TimeScrollTouchListener(this));
		timeSelectView = new TimeSelectView(this, timeScroll);
		timeSelectView.setOnTimeSelListener(this);
		/******* 日期 ***********************************************************/
		dayView1 = (TextView) findViewById(R.id.onekey_time_1_txt);
		dayView2 = (TextView) findViewById(R.id.onekey_time_2_txt);
		dayView3 = (TextView) findViewById(R.id.onekey_time_3_txt);
		dayView4 = (TextView) findViewById(R.id.onekey_time_4_txt);
		dayView5 = (TextView) findViewById(R.id.onekey_time_5_txt);
		dayView6 = (TextView) findViewById(R.id.onekey_time_6_txt);
		dayView7 = (TextView) findViewById(R.id.onekey_time_7_txt);

		// All seven weekday views share onClick, which toggles their selected state.
		dayView1.setOnClickListener(this);
		dayView2.setOnClickListener(this);
		dayView3.setOnClickListener(this);
		dayView4.setOnClickListener(this);
		dayView5.setOnClickListener(this);
		dayView6.setOnClickListener(this);
		dayView7.setOnClickListener(this);
	}

	@Override
	public void onPointRemoved(int id, int position) {
		removePointById(id);
		refreshState();
	}

	@Override
	public void onPointSelected(int id, int position) {
		selectPointById(id);
	}

	/**
	 * In point mode one entry is removed; in segment mode the whole pair goes. A start is paired
	 * with the entry after it and an end with the entry before it. The higher position is removed
	 * first so the lower one is still valid. Example: [S0,E0,S1,E1] with E0 at i=1 removes
	 * positions 1 then 0, leaving [S1,E1]. List and container are always changed at the same
	 * positions.
	 */
	private void removePointById(int id) {
		for (int i = 0; i < timePoints.size(); i++) {
			if (timePoints.get(i).id == id) {
				if (isPointMode) {
					timePoints.remove(i);
					pointContainer.removeViewAt(i);
				} else {
					if (timePoints.get(i).isStartPoint) {
						timePoints.remove(i + 1);
						pointContainer.removeViewAt(i + 1);
						timePoints.remove(i);
						pointContainer.removeViewAt(i);
					} else {
						timePoints.remove(i);
						pointContainer.removeViewAt(i);
						timePoints.remove(i - 1);
						pointContainer.removeViewAt(i - 1);
					}
				}
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void updateSaveButton(boolean show) {
		// Called with repeatMissing: true shows the first gray text color on the right button and
		// the bottom hint, false shows the other gray and hides the hint.
		titleBar.setRightTxtColor(show ? R.color.base_color_gray_001
				: R.color.base_color_gray_003);
		hintView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * 选中时间点
	 * 
	 * @param id
	 *            时间点 id
	 */
	private void selectPointById(int id) {
		// 切换选中
		if (selectedPointView != null)
			selectedPointView.unselect();
		// A fresh wheel is built for each selection and this activity is registered again, so
		// wheel events go to the newly selected row.
		timeSelectView = new TimeSelectView(this, timeScroll);
		timeSelectView.setOnTimeSelListener(this);

		// The id is matched in timePoints, and the view at the same container position becomes the
		// selected row.
		for (int i = 0; i < timePoints.size(); i++) {
			if (timePoints.get(i).id == id) {
				// 滚动时间设置滚动条位置
				selectedPointView = (TimePointView) pointContainer
						.getChildAt(i);
				selectedPointView.select(timeSelectView);
				selectedIndex = i;
			}
		}
	}

	/**
	 * 时间点选中回调
	 * 
	 * @param hour
	 *            小时
	 * @param minute
	 *            分钟
	 */
	private void dispatchTimeSelect(int hour, int minute) {
		// Wheel movements made while no row is selected are dropped.
		if (selectedPointView == null)
			return;
		selectedPointView.setTime(hour, minute);
	}

	/**
	 * 加载场景
	 */
	private void loadScene() {
		// The scene's original mode is kept for loadTimePointsByMode, which chooses its conversion
		// direction from it.
		mode = SceneManager.getInstance().getCurrentScene().getMode();
		isTimeException = getIntent().getBooleanExtra("onekey_time_alert",
				false);
		Log.d("onekey", "timeset : mode :" + mode + " isTimeexception: "
				+ isTimeException);

		try {
			timer = SceneManager.getInstance().getCurrentScene().getTiming();
			if (timer == null)
				timer = new TimerBean();

			// Normal load: mode 1 gives point mode only when the scene has no trigger, mode 2
			// gives point mode, and any other mode gives segment mode.
			if (!isTimeException) {
				if (SceneManager.getInstance().getCurrentScene().getMode() == 1)
					isPointMode = SceneManager.getInstance().getCurrentScene().getTrigger() == null
							|| SceneManager.getInstance().getCurrentScene().getTrigger().isEmpty() ? true
							: false;
				else
					isPointMode = SceneManager.getInstance().getCurrentScene().getMode() == 2 ? true
							: false;
				loadTimePoints();
			} else
				loadTimePointsByMode();

		} catch (Exception e) {
			// A parse or lookup failure is only printed; points added before it stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * Scene mode read in loadScene; -1 until then.
	 */
	int mode = -1;
	/**
	 * True when the "onekey_time_alert" extra asks for the stored points to be converted to the
	 * other mode.
	 */
	private boolean isTimeException = false;
	/**
	 * 模式状态
	 * 
	 * true : 只以时间点触发
	 * 
	 * false： 开始、结束时间
	 * 
	 */
	private boolean isPointMode = false;

	/**
	 * 刷新界面
	 */
	private void refreshUi() {

		// 滚轮数据
		rebuildPointViews();
		// 星期
		updateDaySelection();
		// 确认按钮状态
		refreshState();
	}

	/**
	 * 更新星期选中状态
	 */
	private void updateDaySelection() {

		// Only listed days are set to selected and unlisted days keep their current state, so a
		// full clear happens only through the "0" or empty branch.
		String repeat = timer.repeat;

		// Example: "3,1" becomes the sorted set {1,3}, which selects dayView1 and dayView3;
		// numbers other than 1 to 7 select nothing, and a non-numeric part throws.
		if (!TextUtils.isEmpty(repeat) && !repeat.equals("0")) {
			// 转为从小到大的升序
			Set<Integer> st = new TreeSet<Integer>();
			String[] strArray = repeat.split(",");
			for (int i = 0; i < strArray.length; i++) {
				if (!TextUtils.isEmpty(strArray[i]))
					st.add(Integer.parseInt(strArray[i]));
			}

			Iterator<Integer> iterator = st.iterator();
			while (iterator.hasNext()) {
				switch (iterator.next()) {
				case 1:
					dayView1.setSelected(true);
					break;
				case 2:
					dayView2.setSelected(true);
					break;
				case 3:
					dayView3.setSelected(true);
					break;
				case 4:
					dayView4.setSelected(true);
					break;
				case 5:
					dayView5.setSelected(true);
					break;
				case 6:
					dayView6.setSelected(true);
					break;
				case 7:
					dayView7.setSelected(true);
					break;
				case 0:
					break;
				}
			}

		} else {
			dayView1.setSelected(false);
			dayView2.setSelected(false);
			dayView3.setSelected(false);
			dayView4.setSelected(false);
			dayView5.setSelected(false);
			dayView6.setSelected(false);
			dayView7.setSelected(false);
		}

	}

	/**
	 * True in segment mode when points exist but no weekday is selected; saveEdit refuses to save
	 * while it is set.
	 */
	private boolean repeatMissing = false;

	// 保存修改
	final void saveEdit() {

		if (repeatMissing) {
			Toast.makeText(OneKeyTimeSetActivity.this, R.string.alert_notify_tips_error_time_repeat,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Validation also fills each point's timeStr through converToStr, which buildTimeList
		// reads next, so this call must come first.
		if (!validateTimePoints())
			return;

		buildTimeList();
		ControlScene scene = SceneManager.getInstance().getCurrentScene();
		// With no time strings the timer is dropped and the mode is 1 without triggers or 3 with
		// them; otherwise the repeat string is rebuilt and the mode is 2 for points or 3 for
		// segments.
		if (timer.time == null || timer.time.isEmpty()) {
			timer = null;
			if (scene.getTrigger() == null || scene.getTrigger().isEmpty())
				scene.setMode(1);
			else
				scene.setMode(3);
		} else {
			timer.repeat = buildRepeatString();
			scene.setMode(isPointMode ? 2 : 3);
		}
		// Passes null here when the time list was empty.
		scene.setTiming(timer);
		SceneManager.getInstance().saveScene(scene);
		this.finish();
		Logger.i("OneKeyTimeSetActivity", "end saveEdit" + scene.toString());
	}

	/**
	 * 校验时间点
	 * 
	 * @return 是否有效
	 */
	private boolean validateTimePoints() {

		// Segment check: a sorted copy is walked in consecutive pairs, and each pair must share an
		// index, begin with a start point and have different times; with an odd count the last
		// sorted entry is not examined.
		if (!isPointMode) {
			for (TimePoint f : timePoints) {
				f.converToStr();
			}

			// A copy is sorted so timePoints keeps the order that matches the container.
			List<TimePoint> points = new ArrayList<TimePoint>();
			points.addAll(timePoints);
			Collections.sort(points);

			for (int i = 0; i < points.size() / 2; i++) {
				if (points.get(i * 2).index != points.get(i * 2 + 1).index) {
					// "开始结束时间点不匹配"
					Toast.makeText(OneKeyTimeSetActivity.this,  R.string.alert_notify_tips_error_time_match,
							Toast.LENGTH_SHORT).show();
					return false;
				}
				if (!points.get(i * 2).isStartPoint) {
					// "时间段必须是 开始->结束"
					Toast.makeText(OneKeyTimeSetActivity.this,  R.string.alert_notify_tips_error_time_segment, Toast.LENGTH_SHORT)
							.show();
					return false;
				}

				if (points.get(i * 2).hour == points.get(i * 2 + 1).hour
						&& points.get(i * 2).minute == points.get(i * 2 + 1).minute) {
					Toast.makeText(OneKeyTimeSetActivity.this,  R.string.alert_notify_tips_error_time_same,
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}

		} else {

			// Point mode fails only when the list is non-empty and every point's timeStr is empty.
			boolean empty = true;
			for (TimePoint f : timePoints) {
				f.converToStr();
				if (!TextUtils.isEmpty(f.timeStr))
					empty = false;
			}
			// 没有时间点时不提示
			if (timePoints.isEmpty())
				empty = false;
			if (empty) {
				Toast.makeText(OneKeyTimeSetActivity.this, "时间点不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		return true;
	}

	/**
	 * 构建时间
	 */
	private void buildTimeList() {

		// Strings are stored in list order, so the saved order follows the on-screen order, not
		// the sorted order.
		List<String> time = new ArrayList<String>();
		for (int i = 0; i < timePoints.size(); i++) {
			time.add(timePoints.get(i).timeStr);
		}
		timer.time = (time);
	}

	/**
	 * 构建星期
	 */
	private String buildRepeatString() {

		// Selected days in ascending order joined by commas, or "0" when none; example: days 2 and
		// 5 give "2,5".
		ArrayList<Integer> repeats = new ArrayList<Integer>();

		if (dayView1.isSelected())
			repeats.add(1);

		if (dayView2.isSelected())
			repeats.add(2);
		if (dayView3.isSelected())
			repeats.add(3);
		if (dayView4.isSelected())
			repeats.add(4);
		if (dayView5.isSelected())
			repeats.add(5);
		if (dayView6.isSelected())
			repeats.add(6);
		if (dayView7.isSelected())
			repeats.add(7);

		String string = "";

		if (repeats.isEmpty())
			return "0";
		for (int i = 0; i < repeats.size(); i++) {
			if (i == repeats.size() - 1) {
				string += repeats.get(i);
			} else {
				string += repeats.get(i) + ",";
			}
		}
		return string;
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		titleBar = (CustomTitlebar) findViewById(R.id.onekey_titlebar);
		titleBar.showBackAndRightText("时间", "完成");
		titleBar.setButtonOnClickCallback(new TimeTitleCallback(this));
	}

	/******* 日期 ***********************************************************/
	TextView dayView1, dayView2, dayView3, dayView4, dayView5, dayView6,
			dayView7;

	@Override
	public void onClick(View v) {

		// Toggles the tapped weekday, then rechecks whether a repeat day is missing.
		v.setSelected(!v.isSelected());

		refreshState();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both steps use views assigned in initData, so those must already be set by this point.
		loadScene();
		refreshUi();
	}

	/**
	 * 更新界面及状态
	 */
	private void refreshState() {

		// 更新提示
		if (!isPointMode) {
			// No weekday selected in segment mode counts as missing only while at least one point
			// exists.
			if (!dayView1.isSelected() && !dayView2.isSelected()
					&& !dayView3.isSelected() && !dayView4.isSelected()
					&& !dayView5.isSelected() && !dayView6.isSelected()
					&& !dayView7.isSelected()) {
				repeatMissing = true;
				if (timePoints == null || timePoints.isEmpty())
					repeatMissing = false;
			} else {
				repeatMissing = false;
			}
		} else
			repeatMissing = false;
		// 更新完成按钮和提示
		updateSaveButton(repeatMissing);
	}

	/**
	 * 根据时间点重建时间点视图
	 */
	private void rebuildPointViews() {
		// Rebuilds every row from timePoints; the first row becomes selected and pushes its own
		// time to the wheel.
		if (timePoints == null)
			return;
		pointContainer.removeAllViews();
		for (int i = 0; i < timePoints.size(); i++) {
			TimePointView item = new TimePointView(OneKeyTimeSetActivity.this,
					timePoints.get(i));
			pointContainer.addView(item, itemLayoutParams);
			item.setOnDelListener(this);
			// 默认滚轮第一个位置
			if (i == 0) {
				selectedPointView = item;
				selectedIndex = i;
				item.select(timeSelectView);
				item.setTime(timePoints.get(0).hour, timePoints.get(0).minute);
			}
		}
	}

	/**
	 * 添加时间点
	 */
	final void addTimePoint() {

		// Point mode adds one point at 00:01 whose index equals its position; segment mode adds a
		// start at 00:01 and an end at 00:02. New rows are not selected.
		if (isPointMode) {

			TimePoint point = new TimePoint();
			point.isPoint = true;
			point.id = pointIdSeq++;
			point.hour = 0;
			point.minute = 1;
			point.index = timePoints.size();
			timePoints.add(point);

			Log.d("OneKeyTimeSetActivity", "add timepoint : " + point.toString());

			TimePointView item = new TimePointView(OneKeyTimeSetActivity.this,
					point);
			pointContainer.addView(item, itemLayoutParams);
			item.setOnDelListener(this);

		} else {

			// In segment mode the size is even, so i=start is the start point and i=start+1 the
			// end; example: size 2 gives i=2 (start, index 1) and i=3 (end, index 1).
			int start = timePoints.size();

			for (int i = start; i <= start + 1; i++) {

				TimePoint point = new TimePoint();
				point.isPoint = false;
				point.id = pointIdSeq++;
				point.hour = 0;
				point.minute = i % 2 == 0 ? 1 : 2;
				point.index = i / 2;
				point.isStartPoint = i % 2 == 0 ? true : false;
				timePoints.add(point);

				Log.d("OneKeyTimeSetActivity", "add timepoint : " + point.toString());

				TimePointView item = new TimePointView(
						OneKeyTimeSetActivity.this, point);
				pointContainer.addView(item, itemLayoutParams);
				item.setOnDelListener(this);
			}
		}

		refreshState();
	}

	/**
	 * 清除所有时间点
	 */
	final void clearTimePoints() {
		// Resets rows, ids and selection, and sets repeat to "0" so updateDaySelection clears all
		// seven days.
		if (selectedPointView != null)
			selectedPointView.unselect();
		pointContainer.removeAllViews();
		pointContainer.invalidate();
		timePoints.clear();
		pointIdSeq = 0;
		selectedPointView = null;
		selectedIndex = -1;
		timer.repeat = "0";
		updateDaySelection();
		refreshState();
	}

	/**
	 * Shared by the add and remove buttons.
	 */
	private View.OnClickListener clickListener = new TimeClickListener(this);

	/**
	 * Each "HH:mm" string becomes one point; the index is i in point mode or i/2 in segment mode,
	 * where even positions are starts. Example: ["08:00","09:30"] in segment mode gives start
	 * 08:00 and end 09:30, both with index 0.
	 */
	private void loadTimePoints() {

		int hour = 0;
		int minute = 0;
		for (int i = 0; i < timer.getTime().size(); i++) {

			String timeValueStr = timer.getTime().get(i);
			// An empty entry is skipped but i still advances, so later entries keep their index.
			// An empty hour or minute part reuses the value from the previous entry.
			if (!TextUtils.isEmpty(timeValueStr)) {
				String[] time = timeValueStr.split(":");

				if (time != null) {
					if (!TextUtils.isEmpty(time[0]))
						hour = Integer.parseInt(time[0]);

					if (!TextUtils.isEmpty(time[1]))
						minute = Integer.parseInt(time[1]);

					TimePoint point = new TimePoint();
					point.isPoint = isPointMode;
					point.id = pointIdSeq++;
					point.hour = hour;
					point.minute = minute;
					if (isPointMode)
						point.index = i;
					else
						point.index = i / 2;

					point.isStartPoint = i % 2 == 0 ? true : false;
					timePoints.add(point);
				}

			}
		}
	}

	/**
	 * 时间异常时按原模式转换加载时间点
	 */
	private void loadTimePointsByMode() {

		// 点选 -> 时间段，一个时间点加载为一对时间点
		if (mode == 2) {
			// Mode 2 to segments: each stored point becomes a pair starting at that time and
			// ending one minute later, with ids 2i and 2i+1 and index i.
			isPointMode = false;
			int hour = 0;
			int minute = 0;
			for (int i = 0; i < timer.getTime().size(); i++) {
				for (int j = i * 2; j < i * 2 + 2; j++) {

					String timeValueStr = timer.getTime().get(i);
					if (!TextUtils.isEmpty(timeValueStr)) {
						String[] time = timeValueStr.split(":");

						if (time != null) {
							if (!TextUtils.isEmpty(time[0]))
								hour = Integer.parseInt(time[0]);

							if (!TextUtils.isEmpty(time[1]))
								minute = Integer.parseInt(time[1]);

							TimePoint point = new TimePoint();
							point.isPoint = isPointMode;
							point.id = j;
							point.index = i;
							point.isStartPoint = j == i * 2;
							// Example: 08:59 ends at 09:00 because a minute of 0 carries one hour.
							if (!point.isStartPoint) {
								point.minute = (minute + 1) % 60;
								point.hour = hour
										+ (point.minute == 0 ? 1 : 0);
								point.hour = point.hour % 24;

								// 23:59 would wrap to 00:00, so the end is set to 23:59 and the
								// start added in the previous pass becomes 23:58.
								if (point.minute == 0 && point.hour == 0) {
									point.minute = 59;
									point.hour = 23;
									timePoints.get(i * 2).minute = 58;
								}

							} else {
								point.hour = hour;
								point.minute = minute;
							}
							timePoints.add(point);
						}
					}
				}
			}

		}
		// 时间段 -> 点选，一对时间点合为一个时间点
		else {
			// Segments to points: only even entries (the starts) are read and end times are
			// dropped; example: ["08:00","09:00","20:00","21:00"] gives points 08:00 and 20:00
			// with indexes 0 and 1.
			isPointMode = true;
			int hour = 0;
			int minute = 0;
			for (int i = 0; i < timer.getTime().size(); i += 2) {
				String timeValueStr = timer.getTime().get(i);
				if (!TextUtils.isEmpty(timeValueStr)) {
					String[] time = timeValueStr.split(":");

					if (time != null) {
						if (!TextUtils.isEmpty(time[0]))
							hour = Integer.parseInt(time[0]);

						if (!TextUtils.isEmpty(time[1]))
							minute = Integer.parseInt(time[1]);

						TimePoint point = new TimePoint();
						point.isPoint = isPointMode;
						point.id = i / 2;
						point.hour = hour;
						point.minute = minute;
						point.index = i / 2;
						timePoints.add(point);
					}
				}
			}
		}
		// New points added later get ids counting on from the number of points loaded here.
		pointIdSeq = timePoints.size();
	}

}
