package com.cydalin.ui.onekey.time;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.TimeWindow;
import com.cydalin.spotmau.scene.bean.TimingRange;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.CustomTitlebar.ButtonClickCallback;
import com.cydalin.ui.view.CustomTitlebar.ButtonType;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment.OnRangeSelectedListener;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneTimePointActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private int timingIndex = -1; // 非负数是编辑，负数是新建

	private boolean hasDate = false; // 是否有选择日期
	private boolean hasTime = false; // 是否有时间选择

	private View layoutDate;// 日期选择
	private View layoutTime;// 时间
	private View layoutWeek;// 星期
	private View layoutHoliday;// 节假日

	private TextView textStartDate;// 开始日期
	private TextView textEndDate;// 开始时间
	private LinearLayout holidayCheck;// 跳过节假日
	private TextView[] weekDayViews = new TextView[7];// 星期序号TextView
	/**
	 * Index 0 is the first weekday. Stored and saved values are 1-based, so index i is saved as i
	 * + 1.
	 */
	private final boolean[] weekDays = new boolean[7]; // 对应星期1-星期日是否选中
	private long beginDate; // 日期选择
	private long beginTime;

	private CustomTitlebar titleBar;
	private View deleteDate; // 删除开始日期

	// 获取选中的星期
	private ArrayList<Integer> getSelectedWeekDays() {
		// Returns the 1-based numbers of the selected days. While a date is set it returns all
		// seven, because refreshUi clears weekDays in that case.
		ArrayList<Integer> week_valid = new ArrayList<Integer>();
		for (int i = 1; i <= weekDays.length; i++) {
			if (weekDays[i - 1] || hasDate) {
				week_valid.add(i);
			}
		}
		return week_valid;
	}

	// 统计选中的星期数量
	private int countSelectedDays() {
		int count = 0;
		for (int i = 0; i < weekDays.length; i++) {
			if (weekDays[i]) {
				count++;
			}
		}
		return count;
	}

	// 读取Intent
	private void loadFromIntent() {
		// For a new entry the empty TimingRange is kept, so repeat is normally null and every day
		// starts selected.
		TimingRange rangeData = new TimingRange();
		timingIndex = getIntent().getIntExtra("INDEX", -1);
		if (timingIndex >= 0) {
			rangeData = AppServices.getDeviceDataService().getCurrentScene()
					.getTimingRanges().get(timingIndex);
			// Stored times are in seconds; the fields here hold milliseconds.
			beginTime = rangeData.trig_bgn_time * 1000l;
		} else {
			beginTime = 0l;
		}
		// hasTime is always true after loading, so the save button's missing-time check cannot
		// fail after this point.
		hasTime = true;
		TimeWindow repeat = rangeData.repeat;
		if (repeat != null) {
			if (repeat.begin_time != null) {
				beginDate = repeat.begin_time.longValue() * 1000l;
			}
		}
		// A stored begin_time of zero or less counts as no date. The current time is then kept
		// only as the picker's starting day.
		if (beginDate > 0) {
			hasDate = true;
		} else {
			beginDate = System.currentTimeMillis();
		}

		ArrayList<Integer> week_valid = null; // 默认全选
		if (repeat != null) {
			week_valid = repeat.week_valid;
			// This needs holidayCheck bound first. It overrides the default selected state set in
			// bindViews.
			holidayCheck.setSelected(repeat.skip_holiday_valid);
		}
		setupWeekViews(week_valid);
	}

	// 初始化标题
	private void initTitleBar() {
		String title = ResourceUtils
				.getString(R.string.scene_time_point_title);
		if (timingIndex >= 0) {
			title += (timingIndex + 1);
		}
		titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
		titleBar.showBackTitleAndRightText(title, ResourceUtils
				.getString(R.string.modify_finish));
		titleBar.setButtonOnClickCallback(new ButtonClickCallback() {
			@Override
			public void onButtonClick(ButtonType btnType, View view) {
				switch (btnType) {
				case LeftimgBtn:
					finish();
					break;
				case RighttvBtn:
					if (hasTime) {
						saveEdit();
					} else {
						ToastUtil.showShort(context,
								R.string.scene_time_select_tip);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	// 保存结果
	private void saveEdit() {
		TimingRange rangeData = new TimingRange();
		// beginTime is milliseconds into the day. For example, 08:30 is 30600000 ms and is stored
		// as 30600.
		rangeData.trig_bgn_time = (int) (beginTime / 1000);
		TimeWindow repeat = new TimeWindow();
		if (hasDate) {

			CustomDate date = DateUtil.getDateFromMillis(beginDate);
			// Zeroing hour, minute and second here also drops any time of day carried over from a
			// loaded begin_time. Adding beginTime then gives the absolute trigger instant in
			// seconds.
			date.hour = 0;
			date.min = 0;
			date.sec = 0;
			beginDate = DateUtil.toMillis(date);

			repeat.begin_time = (int) ((beginDate + beginTime) / 1000);
			// Holidays are never skipped when a single date is set.
			repeat.skip_holiday_valid = false;
		} else {
			repeat.skip_holiday_valid = holidayCheck.isSelected();
		}
		repeat.week_valid = getSelectedWeekDays();
		rangeData.repeat = repeat;

		ControlScene scene = AppServices.getDeviceDataService()
				.getCurrentScene();
		List<TimingRange> timingList = scene.getTimingRanges();
		if (timingIndex >= 0) {
			// Editing replaces the entry in place; creating appends one at the end.
			timingList.set(timingIndex, rangeData);
		} else {
			timingList.add(rangeData);
		}
		scene.updateSceneMode();
		finish();
		SpLogger.logDebug("SceneTimeRuleActivity", "end saveEdit"
				+ scene.toString());
	}

	private void refreshUi() {
		// While a date is set, the weekday and holiday controls are disabled and the day flags are
		// cleared. Once the date is removed, the empty selection is reset to all seven days.
		layoutHoliday.setEnabled(!hasDate);
		layoutWeek.setEnabled(!hasDate);
		holidayCheck.setEnabled(!hasDate);

		// 开始日期
		if (hasDate) {
			textStartDate.setText(TimeFormatUtils.formatDate(beginDate));
			deleteDate.setVisibility(View.VISIBLE);
		} else {
			textStartDate.setText(getString(R.string.scene_date_select));
			deleteDate.setVisibility(View.GONE);
		}
		if (hasTime) {
			textEndDate.setText(TimeFormatUtils.formatTime(beginTime));
		}
		layoutDate.setEnabled(true);

		if (hasDate) {
			setAllWeekDays(false);
		} else if (countSelectedDays() == 0) {
			setAllWeekDays(true);
		}
		refreshWeekDayViews();
	}

	// 设置所有日期的选中
	private void setAllWeekDays(boolean hasDate) {
		for (int i = 0; i < weekDays.length; i++) {
			weekDays[i] = hasDate;
		}
	}

	private void showDatePicker(boolean needCloseHoliday) {
		CustomCalendarFragment week = CustomCalendarFragment.newInstance(
				beginDate, TimeFormatUtils.baseDate(), needCloseHoliday,
				CustomCalendarFragment.Type.DATE_POINT);
		week.show(getSupportFragmentManager(), "date");
		week.setCallback(new OnRangeSelectedListener() {
			@Override
			public void onRangeSelected(long startMills, long endMills) {
				// Choosing a date also counts as having a time. endMills is ignored.
				hasDate = true;
				hasTime = true;
				beginDate = startMills;
				refreshUi();
			}
		});
	}

	private void showTimePicker(boolean needDelHoliday) {
		// 由于周几只用到时分，所以2000年日期无影响
		CustomCalendarFragment week = CustomCalendarFragment.newInstance(
				beginTime + TimeFormatUtils.baseDate(), TimeFormatUtils.baseDate(), needDelHoliday,
				CustomCalendarFragment.Type.TIME_POINT);
		week.show(getSupportFragmentManager(), "time");
		week.setCallback(new OnRangeSelectedListener() {
			@Override
			public void onRangeSelected(long startMills, long endMills) {
				hasTime = true;
				// Removes the fixed base added when the picker was opened, so beginTime stays
				// milliseconds into the day. For example, base plus 9 h gives 32400000.
				beginTime = startMills - TimeFormatUtils.baseDate();
				refreshUi();
			}
		});
	}

	// 选择workDays
	private void setupWeekViews(List<Integer> work_days) {
		setWeekDays(work_days); // 设置初始状态;
		weekDayViews[0] = (TextView) findViewById(R.id.scene_date_repeat_1);
		weekDayViews[1] = (TextView) findViewById(R.id.scene_date_repeat_2);
		weekDayViews[2] = (TextView) findViewById(R.id.scene_date_repeat_3);
		weekDayViews[3] = (TextView) findViewById(R.id.scene_date_repeat_4);
		weekDayViews[4] = (TextView) findViewById(R.id.scene_date_repeat_5);
		weekDayViews[5] = (TextView) findViewById(R.id.scene_date_repeat_6);
		weekDayViews[6] = (TextView) findViewById(R.id.scene_date_repeat_7);
		for (int i = 0; i < weekDays.length; i++) {
			weekDayViews[i]
					.setBackgroundResource(weekDays[i] ? R.drawable.bg_circle_color
							: R.drawable.bg_circle_color_disable);
			final int index = i;
			weekDayViews[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while a date is set.
					if (!layoutWeek.isEnabled()) {
						return;
					}
					// 如果只有一项选中并且当前选中项为要取消的项
					if (weekDays[index] && countSelectedDays() == 1) {
						// 需要保留一项
						ToastUtil.showShort(context,
								R.string.scene_need_set_week_one);
					} else {
						weekDays[index] = !weekDays[index];
						weekDayViews[index]
								.setBackgroundResource(weekDays[index] ? R.drawable.bg_circle_color
										: R.drawable.bg_circle_color_disable);
						refreshUi();
					}
				}
			});
		}
	}

	public void refreshWeekDayViews() {
		for (int i = 0; i < weekDays.length; i++) {
			weekDayViews[i]
					.setBackgroundResource(weekDays[i] ? R.drawable.bg_circle_color
							: R.drawable.bg_circle_color_disable);
		}
	}

	public void setWeekDays(List<Integer> work_days) {
		for (int i = 0; i < weekDays.length; i++) {
			// A null or empty list means every day. Values outside 1 to 7 have no effect.
			if (work_days == null || work_days.isEmpty()
					|| work_days.contains(i + 1)) {
				weekDays[i] = true;
			} else {
				weekDays[i] = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_date:
			// 开始结束日期
			if (layoutDate.isEnabled()) {
				showDatePicker(true);
			}
			break;
		case R.id.layout_time:
			showTimePicker(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void bindViews() {
		context = this;
		initTitleBar();

		holidayCheck = (LinearLayout) findView(R.id.scene_date_holiday);
		// New entries default to skipping holidays.
		holidayCheck.setSelected(true);
		holidayCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				holidayCheck.setSelected(!holidayCheck.isSelected());
			}
		});

		textStartDate = (TextView) findView(R.id.text_date_start);
		textEndDate = (TextView) findView(R.id.text_date_end);
		deleteDate = findView(R.id.image_date_delete);
		deleteDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only the date. beginDate keeps its value as the picker's next starting
				// point.
				hasDate = false;
				refreshUi();
			}
		});

		layoutDate = findViewById(R.id.layout_date);
		layoutTime = findViewById(R.id.layout_time);
		layoutWeek = findViewById(R.id.layout_week);
		layoutHoliday = findViewById(R.id.layout_holiday);

		layoutDate.setOnClickListener(this);
		layoutTime.setOnClickListener(this);

		// Must run after every view above is bound. loadFromIntent uses holidayCheck and finds the
		// weekday views, and refreshUi uses the layouts and date views.
		loadFromIntent();
		refreshUi();
	}

	@Override
	public int getLayoutId() {
		return R.layout.scene_activity_time_point;
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
}
