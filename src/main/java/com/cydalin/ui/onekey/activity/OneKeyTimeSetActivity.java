/*
 * Edits the timing part of the scene held by SceneConflictManager. The timing is either a list of
 * single time points or start/end pairs forming periods, plus a set of repeat weekdays. onCreate
 * loads the scene into timePoints, builds one OneKeyTimePointView per entry in pointContainer, and
 * sets the repeat label. Removal, selection and renumbering all rely on timePoints and the
 * container's children staying aligned by position. Saving validates the entries, writes them as
 * strings into the TimerBean, picks the scene mode and hands the scene back to the manager.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.bean.TimePoint;
import com.cydalin.business.scene.bean.TimerBean;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.adapter.OneKeyDelListener;
import com.cydalin.ui.onekey.adapter.OneKeyTimePointView;
import com.cydalin.ui.onekey.adapter.OneKeyTimeSelListener;
import com.cydalin.ui.onekey.adapter.OneKeyTimeSelector;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OneKeyTimeSetActivity extends BaseSpotmauActivity implements OneKeyTimeSelListener, OneKeyDelListener {
    private CustomTitlebar titlebar;


    private LinearLayout pointContainer;
    private LinearLayout addContainer;
    private TimerBean timer;
    OneKeyTimeSelector timeSelector;

    private OneKeyTimePointView currentItem;
    private TextView addText;
    private OneKeyTimePointView nextItem;
    ScrollView scrollView;
    /**
     * Source of TimePoint ids, so ids stay unique while positions shift on removal; resetTimes and
     * parseTimesForMode reset it.
     */
    int nextId = 0;

    private List<TimePoint> timePoints = new ArrayList<>();
    /**
     * Holds the list position of the selected entry, not its id; -1 means nothing is selected.
     */
    private int selectedId = -1;
    /**
     * Comes from the "onekey_time_alert" extra and makes loadScene reinterpret the stored times
     * through parseTimesForMode.
     */
    private boolean isTimeException = false;
    int mode = -1;
    private boolean isPointMode = false; //是否是点点编辑
    /**
     * True while period mode has entries but no repeat days; saveEdit refuses to save in that
     * state.
     */
    private boolean hasInvalidTime = false;
    ViewGroup.LayoutParams itemParams;
    /**
     * Scratch bean used only to turn repeatDays into readable text in refreshRepeat.
     */
    TimerBean timeSetting = new TimerBean();
    /**
     * Comma-separated weekday numbers exchanged with OneKeyWeekDaySelectActivity; resetTimes sets
     * all seven.
     */
    String repeatDays;//重复日期
    boolean hasRepeat;
    private TextView resetText;
    private TextView rightTipText;
    private TextView repeatText;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_point_text:
                    addTimePoint();
                    break;
                case R.id.add_container:
                    openWeekDaySelect();
                    break;
                case R.id.reset_text:
                    //重置
                    resetTimes();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Deletes the entry with the given id, along with the view at the same position; updateIndexes
     * then renumbers what remains.
     */
    private void removePoint(int pointId) {
        for (int i = 0; i < timePoints.size(); i++) {
            if (timePoints.get(i).id == pointId) {
                if (isPointMode) {
                    timePoints.remove(i);
                    pointContainer.removeViewAt(i);
                } else {
                    // A pair is removed together, higher position first, so the lower position
                    // still points at the right item. For a start at i, its end at i+1 goes first.
                    // For an end at i, the end goes and then its start at i-1.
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
        //重新定义index
        updateIndexes();
    }


    /**
     * Selects the entry with the given id. A new OneKeyTimeSelector bound to scrollView is created
     * and passed to that entry's view. The view after it is remembered as nextItem so later time
     * edits can refresh it. If no id matches, as with -1 on an empty list, only the old item is
     * unselected.
     */
    private void selectItem(int pointId) {
        if (currentItem != null) {
            currentItem.unselect();
        }
        timeSelector = new OneKeyTimeSelector(this, scrollView);
        timeSelector.setOnTimeSelListener(this);

        for (int i = 0; i < timePoints.size(); i++) {
            if (timePoints.get(i).id != pointId) {
                continue;
            }
            currentItem = (OneKeyTimePointView) pointContainer.getChildAt(i);
            currentItem.select(timeSelector);
            selectedId = i;
            if (i + 1 < timePoints.size()) {
                nextItem = (OneKeyTimePointView) pointContainer.getChildAt(i + 1);
            } else {
                nextItem = null;
            }
            break;
        }
    }

    @Override
    public int getLayoutId() {
        return 2130903122;
    }

    /**
     * Switches between two colour resources and shows the tip text when saving is blocked.
     */
    private void updateRightButton(boolean needed) {
        titlebar.setRightTxtColor(needed ? 2131296377 : 2131296372);
        rightTipText.setVisibility(needed ? View.VISIBLE : View.GONE);
    }


    /**
     * Requires currentItem to have been set by selectItem; when it is null the first call throws a
     * null pointer exception.
     */
    private void updateItemTime(int hour, int minute) {

        currentItem.setTime(hour, minute);
        //后面的item也要更新开始时间
        if (nextItem != null) {
            nextItem.refreshStartTime();
        }
    }


    /**
     * Chooses between point and period editing. For mode 1, point editing is used only when the
     * scene has no trigger; for other modes, only when the mode is 2. Stored strings are then
     * parsed as they are, unless the alert extra asks for parseTimesForMode. A string such as "08"
     * without a colon throws on parts[1]. That is caught here, keeping the entries parsed before
     * it.
     */
    private void loadScene() {
        //取出模式数据
        mode = SceneConflictManager.getInstance().getEditingScene().getMode();
        isTimeException = getIntent().getBooleanExtra("onekey_time_alert", false);
        Log.d("onekey", "timeset : mode :" + mode + " isTimeexception: " + isTimeException);
        try {
            //取出timer数据
            timer = SceneConflictManager.getInstance().getEditingScene().getTiming();
            // A missing timer becomes an empty bean, so timer.repeat and timer.time can be read
            // later without null checks.
            if (timer == null) {
                timer = new TimerBean();
            }
            if (!isTimeException) {
                if (SceneConflictManager.getInstance().getEditingScene().getMode() == 1) {
                    isPointMode = SceneConflictManager.getInstance().getEditingScene().getTrigger() == null || SceneConflictManager.getInstance().getEditingScene().getTrigger().isEmpty();
                } else {
                    isPointMode = (SceneConflictManager.getInstance().getEditingScene().getMode() == 2);
                }
                parseTimePoints();
            } else {
                //解析事件冲突
                parseTimesForMode();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the try block, so repeat days are still taken when parsing failed part way.
        repeatDays = timer.repeat;
    }

    private void initTimingData() {
        refreshList();
    }

    /**
     * Stops with a message while hasInvalidTime is set, then validates and copies the strings into
     * timer.time in list order. With no entries the timer is dropped, and the mode becomes 1
     * without a trigger or 3 with one. Otherwise the repeat days are attached and the mode becomes
     * 2 for points or 3 for periods. finish runs only after updateEditingScene.
     */
    final void saveEdit() {

        if (hasInvalidTime) {
            Toast.makeText(this, 2131100677, Toast.LENGTH_SHORT).show();
            return;
        }

        //检查时间是否符合规范
        if (!validateTimes()) return;

        //将时间点数据保存到timer中
        collectTimeStrings();
        ControlScene scene = SceneConflictManager.getInstance().getEditingScene();
        //将定时模块数据存入
        final boolean hasTimerSetting = timer.time != null && !timer.time.isEmpty();
        if (!hasTimerSetting) {
            timer = null;
            if (scene.getTrigger() == null || scene.getTrigger().isEmpty()) {
                scene.setMode(1);
            } else {
                scene.setMode(3);
            }
        } else {
            timer.repeat = repeatDays;
            scene.setMode(isPointMode ? 2 : 3);
        }
        scene.setTiming(timer);
        SceneConflictManager.getInstance().updateEditingScene(scene);
        finish();

        Logger.info("OneKeyTimeSetActivity", "end saveEdit" + scene.toString());
    }

    /**
     * In point mode, each point is converted to its string, and the check fails only when none
     * produced text and the list is not empty. In period mode, positions 2k and 2k+1 are a start
     * and its end. An end whose string sorts before its start is converted again with the flag set
     * to true. A sorted copy must then hold each start directly followed by its own end; otherwise
     * a message is shown and false returned. A start equal to its end is also refused.
     */
    private boolean validateTimes() {
        boolean result = true;
        if (isPointMode) {
            boolean hasTimeSet = false;
            for (TimePoint point : timePoints) {
                point.converToStr(false);
                hasTimeSet = TextUtils.isEmpty(point.timeStr) ? hasTimeSet : true;
            }
            // An empty list counts as valid so the user can clear every time before saving.
            if (timePoints.isEmpty()) {
                hasTimeSet = true;
            }

            if (!hasTimeSet) {
                result = false;
                Toast.makeText(this, 2131100682, Toast.LENGTH_SHORT).show();
            }
        } else {
            //若结束项时间在其开始项之前，将其自动加一天
            for (int i = 0; i < timePoints.size() / 2; i++) {
                String startTime = timePoints.get(i * 2).converToStr(false);
                String endTime = timePoints.get(i * 2 + 1).converToStr(false);
                if (startTime.compareTo(endTime) > 0) {

                    timePoints.get(i * 2 + 1).converToStr(true);
                }
            }

            //按照开始时间排序,检测
            List<TimePoint> ordered = new ArrayList<TimePoint>();
            ordered.addAll(timePoints);
            Collections.sort(ordered);
            for (int i = 0; i < ordered.size() / 2; i++) {
                TimePoint start = ordered.get(i * 2);
                TimePoint end = ordered.get(i * 2 + 1);
                // Matching indexes with the start first mean this period does not interleave with
                // another; a different index, or the end sorting first, fails.
                if (start.index == end.index) {
                    if (start.isStartPoint) {
                        if (start.hour == end.hour && start.minute == end.minute) {
                            Toast.makeText(this, 2131100680, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {

                        Toast.makeText(this, 2131100679, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(this, 2131100678, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            //将修改过的Text时间重新格式化
            for (int i = 0; i < timePoints.size() / 2; i++) {
                TimePoint start = timePoints.get(i * 2);
                start.converToStr(false);
                TimePoint end = timePoints.get(i * 2 + 1);
                end.converToStr(false);
            }
        }
        return result;
    }

    /**
     * One string per entry in display order, so periods are stored as consecutive start, end
     * strings.
     */
    private void collectTimeStrings() {
        List<String> array = new ArrayList<>();
        for (int i = 0; i < timePoints.size(); i++) {
            array.add(timePoints.get(i).timeStr);
        }
        timer.time = array;
    }

    /**
     * The left button leaves without saving; the right button runs saveEdit, which finishes only
     * when the checks pass.
     */
    private void initTitlebar() {
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setTitleAndRightText(ResourceUtils.getString(2131100681), ResourceUtils.getString(2131100500));
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton button, View v) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveEdit();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Saving is blocked only in period mode with no repeat day and at least one entry; point mode,
     * any repeat day or an empty list allows it.
     */
    private void refreshSaveState() {
        if (isPointMode || hasRepeat) {
            hasInvalidTime = false;
        } else {
            hasInvalidTime = true;
            if (timePoints == null || timePoints.isEmpty()) {
                hasInvalidTime = false;
            }
        }
        updateRightButton(hasInvalidTime);
    }


    /**
     * Formats repeatDays through the scratch bean, and an empty readable string counts as no
     * repeat and shows a fallback text resource. hasRepeat must be set before refreshSaveState,
     * which reads it.
     */
    private void refreshRepeat() {
        timeSetting.repeat = repeatDays;
        hasRepeat = false;
        String str = timeSetting.getReadableRepeatDays();
        if (!TextUtils.isEmpty(str)) {
            hasRepeat = true;
        }
        if (hasRepeat) {
            repeatText.setText(str);
        } else {
            repeatText.setText(ResourceUtils.getString(2131100664));
        }
        refreshSaveState();
    }


    /**
     * 更新列表
     */
    private void refreshList() {
        // Rebuilds every view from timePoints in order and then selects the first entry. An entry
        // that is neither a point nor a start is an end, and it gets the entry just before it, its
        // start, as the second constructor argument. This relies on every end directly following
        // its start.
        if (timePoints == null) {
            return;
        }
        pointContainer.removeAllViews();
        int firstId = -1;
        for (int i = 0; i < timePoints.size(); i++) {
            TimePoint item = null;

            if ((!timePoints.get(i).isPoint) && (!timePoints.get(i).isStartPoint)) {
                item = timePoints.get(i - 1);
            }
            final OneKeyTimePointView pointView = new OneKeyTimePointView(this, timePoints.get(i), item);
            pointContainer.addView(pointView, itemParams);
            pointView.setOnDelListener(this);
            if (i == 0) {
                firstId = timePoints.get(0).id;
            }
        }
        //先选择第一项
        selectItem(firstId);
    }

    /**
     * Points take their position as index, and period entries take position/2, so positions 4 and
     * 5 both get index 2. Each view then refreshes its shown index, which needs the container's
     * children to match timePoints one to one.
     */
    private void updateIndexes() {
        for (int i = 0; i < timePoints.size(); i++) {
            TimePoint itemData = timePoints.get(i);
            if (itemData.isPoint) {
                itemData.index = i;
            } else {
                itemData.index = i / 2;
            }
            OneKeyTimePointView pointView = (OneKeyTimePointView) pointContainer.getChildAt(i);
            pointView.refreshIndex();
        }
    }

    /**
     * 添加时间点
     */
    final void addTimePoint() {
        // Appends one point, or a start/end pair, each with a fresh id. With 4 entries present,
        // the loop makes positions 4 and 5 with index 2. Position 4 is a start at 00:00, and
        // position 5 is an end at 00:01 linked to the start just added through get(i - 1). When
        // the limit is reached only a message is shown and the save state is not refreshed.
        if (canAddPoint()) {
            if (isPointMode) {
                final TimePoint point = new TimePoint();
                point.isPoint = true;
                point.id = nextId++;
                point.hour = 0;
                point.minute = 0;
                point.index = timePoints.size();
                timePoints.add(point);
                Log.d("OneKeyTimeSetActivity", "add timepoint : " + point.toString());
                OneKeyTimePointView pointView = new OneKeyTimePointView(this, point, null);
                pointContainer.addView(pointView, itemParams);
                pointView.setOnDelListener(this);
            } else {
                int start = timePoints.size();
                for (int i = start; i <= start + 1; i++) {
                    final TimePoint point = new TimePoint();
                    point.isPoint = false;
                    point.id = nextId++;
                    point.hour = 0;
                    point.minute = (i % 2 == 0 ? 0 : 1);
                    point.index = i / 2;
                    point.isStartPoint = (i % 2 == 0);
                    timePoints.add(point);
                    Log.d("OneKeyTimeSetActivity", "add timepoint : " + point.toString());
                    OneKeyTimePointView pointView = new OneKeyTimePointView(this, point, (point.isStartPoint ? null : timePoints.get(i - 1)));
                    pointContainer.addView(pointView, itemParams);
                    pointView.setOnDelListener(this);
                }
            }
        } else {
            Toast.makeText(this, 2131100642, Toast.LENGTH_SHORT).show();
            return;
        }
        refreshSaveState();
    }

    /**
     * 可以添加
     *
     * @return 是否可以添加
     */
    private boolean canAddPoint() {
        // Checked before adding, so the point list can reach 51 entries. The period list can reach
        // 102, since a pair may still be added at 100.
        return isPointMode ? (timePoints.size() <= 50) : (timePoints.size() <= 100);
    }

    final void resetTimes() {
        //删除所有时间点
        if (currentItem != null) {
            // Unselects before the views are removed so the old selected view is released first.
            currentItem.unselect();
        }

        pointContainer.removeAllViews();
        pointContainer.invalidate();
        timePoints.clear();
        nextId = 0;
        currentItem = null;
        selectedId = -1;

        repeatDays = "1,2,3,4,5,6,7";
        refreshRepeat();
    }

    /**
     * Splits each stored string on ":" into hour and minute and makes one TimePoint from it. In
     * period form, start and end alternate by position, so strings 0 and 1 become index 0. Empty
     * strings are skipped but still advance i. hour and minute carry over between strings, so
     * ":15" after "08:30" gives 08:15.
     */
    private void parseTimePoints() {
        int hour = 0;
        int minute = 0;
        for (int i = 0; i < timer.getTime().size(); i++) {
            String t = timer.getTime().get(i);
            if (!TextUtils.isEmpty(t)) {
                String[] parts = t.split(":");
                if (parts != null) {
                    if (!TextUtils.isEmpty(parts[0])) {
                        hour = Integer.parseInt(parts[0]);
                    }
                    if (!TextUtils.isEmpty(parts[1])) {
                        minute = Integer.parseInt(parts[1]);
                    }
                    TimePoint point = new TimePoint();
                    point.isPoint = isPointMode;
                    point.id = nextId++;
                    point.hour = hour;
                    point.minute = minute;
                    if (isPointMode) {
                        point.index = i;
                        point.isStartPoint = false;
                    } else {
                        point.index = i / 2;
                        point.isStartPoint = (i % 2 == 0);
                    }
                    timePoints.add(point);
                }
            }
        }
    }

    /**
     * 解析模式的时间点
     */
    private void parseTimesForMode() {
        if (mode == 2) {
            isPointMode = false;
            int hour = 0;
            int minute = 0;
            for (int i = 0; i < timer.getTime().size(); i++) {
                for (int j = i * 2; j < i * 2 + 2; j++) {
                    String t = timer.getTime().get(i);
                    if (!TextUtils.isEmpty(t)) {
                        String[] parts = t.split(":");
                        if (parts != null) {
                            if (!TextUtils.isEmpty(parts[0])) {
                                hour = Integer.parseInt(parts[0]);
                            }
                            if (!TextUtils.isEmpty(parts[1])) {
                                minute = Integer.parseInt(parts[1]);
                            }
                            TimePoint point = new TimePoint();
                            point.isPoint = isPointMode;
                            point.id = j;
                            point.index = i;
                            point.isStartPoint = (j == i * 2);
                            if (!point.isStartPoint) {//终点时间
                                point.minute = (minute + 1) % 60;
                                point.hour = (hour + (point.minute == 0 ? 1 : 0)) % 24;
                                if (point.minute == 0 && point.hour == 0) {
                                    point.minute = 59;
                                    point.hour = 23;
                                    timePoints.get(i * 2).minute = 58;
                                }
                            } else {//设置起始时间
                                point.hour = hour;
                                point.minute = minute;
                            }
                            timePoints.add(point);
                        }
                    }
                }
            }
        } else {
            isPointMode = true;
            int hour = 0;
            int minute = 0;
            for (int i = 0; i < timer.getTime().size(); i += 2) {
                String t = timer.getTime().get(i);
                if (!TextUtils.isEmpty(t)) {
                    String[] parts = t.split(":");
                    if (parts != null) {
                        if (!TextUtils.isEmpty(parts[0])) {
                            hour = Integer.parseInt(parts[0]);
                        }
                        if (!TextUtils.isEmpty(parts[1])) {
                            minute = Integer.parseInt(parts[1]);
                        }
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
        // Ids handed out later by addTimePoint continue from the number of entries built here.
        nextId = timePoints.size();
    }

    /**
     * The chosen days return in onActivityResult under the same "weekday_repeat" key.
     */
    final void openWeekDaySelect() {
        Intent intent = new Intent(this, OneKeyWeekDaySelectActivity.class);
        intent.putExtra("weekday_repeat", repeatDays);
        intent.putExtra("weekday_is_point", isPointMode);
        startActivityForResult(intent, 1000);
    }


    /**
     * loadScene fills timePoints before initTimingData builds views from it. refreshRepeat runs
     * last so the save state sees the loaded list. refreshList also uses pointContainer and
     * itemParams, which initView assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadScene();
        initTimingData();
        refreshRepeat();
    }

    @Override
    public void onDelete(int id, int index) {
        updateItemTime(id, index);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initView() {
        initTitlebar();
        // Must be set before any view is added, since refreshList and addTimePoint pass it to
        // addView.
        itemParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pointContainer = (LinearLayout) findViewById(R.id.timepoint_container);
        addContainer = (LinearLayout) findViewById(R.id.add_container);
        addText = (TextView) findViewById(R.id.add_point_text);
        addContainer.setOnClickListener(clickListener);
        repeatText = (TextView) findViewById(R.id.weekday_group_text);
        addText.setOnClickListener(clickListener);
        rightTipText = (TextView) findViewById(R.id.rightButtonTip);
        resetText = (TextView) findViewById(R.id.reset_text);
        resetText.setOnClickListener(clickListener);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // On any touch of the scroll view, the parents of the child_point and parent_point views
        // may intercept touches again. If either view is absent the lookup throws, and that
        // exception is caught and printed.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    findViewById(R.id.child_point).getParent().requestDisallowInterceptTouchEvent(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    findViewById(R.id.parent_point).getParent().requestDisallowInterceptTouchEvent(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });

        // selectItem replaces this selector with a new one each time an entry is selected.
        timeSelector = new OneKeyTimeSelector(this, scrollView);
        timeSelector.setOnTimeSelListener(this);
    }

    /**
     * The save state is recomputed after removal because emptying the list can unblock saving.
     */
    @Override
    public void onTimeDelete(int id, int index) {
        removePoint(id);
        refreshSaveState();
    }

    @Override
    public void onTimeSelected(int id, int index) {
        selectItem(id);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    /**
     * Only the result code is checked, so any successful child result replaces repeatDays and
     * refreshes the label and save state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //重复编辑
            repeatDays = data.getStringExtra("weekday_repeat");
            refreshRepeat();
        }
    }
}
