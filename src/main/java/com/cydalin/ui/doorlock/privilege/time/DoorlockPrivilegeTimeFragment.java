/*
 * Lets the user set when one door lock user's access is valid: always, within up to two repeating
 * time buckets, or as a temporary window with a use count. The user record comes in as a
 * parcelable argument and is edited in place. Every handler changes its time list and then redraws
 * through refreshAuthViews, which picks the layout from auth_type and, for TIME, from whether the
 * first entry's count is null. Buckets are edited in a separate activity whose request code is the
 * bucket's list index, and the result replaces that entry. Temporary windows are edited through a
 * calendar dialog and a count dialog that both act on the first entry.
 */
package com.cydalin.ui.doorlock.privilege.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.ui.base.DoorLockPresenterContract;
import com.cydalin.ui.base.PresenterFragment;
import com.cydalin.ui.dlock.DlockValidCountDialog;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.FitListView;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DoorlockPrivilegeTimeFragment extends PresenterFragment implements DoorlockTimeBucketItemAdapter.OnButtonClickListener, View.OnClickListener {

    /**
     * Shows the temporary window's start and end to the minute, in the device's default time zone.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private LinearLayout authAddLayout;
    private LinearLayout authTempLayout;
    private ListView bucketListView;
    private DoorlockTimeBucketItemAdapter bucketAdapter;
    private SettingItemView authItem;
    private SettingItemView startItem;
    private SettingItemView endItem;
    private SettingItemView countItem;
    /**
     * Holds the time of the last click onClick accepted, so clicks less than 500 ms apart can be
     * dropped; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    /**
     * Must be set before initView runs, because refreshAuthViews reads it at once.
     */
    private DLockAdapterInfo doorLockInfo;//当前编辑的门锁用户信息

    public DoorlockPrivilegeTimeFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlock_timebucket;
    }

    @Override
    protected DoorLockPresenterContract createPresenter() {
        // No presenter is created; all edits stay on doorLockInfo.
        return null;
    }

    @Override
    public void initData() {
        // Without arguments doorLockInfo stays null while every handler reads it, so the fragment
        // is expected to be built through newInstance.
        if (getArguments() != null) {
            doorLockInfo = getArguments().getParcelable("doorlock_cur_user_info");
        }
    }

    /**
     * Builds the default repeating bucket. It begins today at 08:00 and ends at 18:00 on the same
     * month and day of 2099, and it is valid on days 1 to 5. The offset 2099 minus the current
     * year makes calcTimestamp land on year 2099. The item holder reads that year as open-ended
     * and shows only the daily hours.
     */
    private DlockPrivilegeTimeInfo createWorkdayTimeInfo() {
        DlockPrivilegeTimeInfo timeInfo = new DlockPrivilegeTimeInfo();
        timeInfo.begin_time = calcTimestamp(0, 0, 0, 8, 0);
        timeInfo.end_time = calcTimestamp(2099 - DateUtil.getCurrentYear(), 0, 0, 18, 0);
        ArrayList<Integer> weekValid = new ArrayList<>(7);
        for (int day = 1; day < 6; day++) {
            weekValid.add(day);
        }
        timeInfo.week_valid = weekValid;
        return timeInfo;
    }

    /**
     * Builds the default temporary window. It runs from now, with seconds zeroed, to the same
     * minute tomorrow, has no weekly repeat and allows 3 uses. The non-null count is what
     * refreshAuthViews uses to tell this mode apart from repeating buckets.
     */
    private DlockPrivilegeTimeInfo createCountTimeInfo() {
        DlockPrivilegeTimeInfo timeInfo = new DlockPrivilegeTimeInfo();
        timeInfo.begin_time = calcTimestamp(0, 0, 0, DateUtil.getCurrentHour(), DateUtil.getCurrentMinute());
        timeInfo.end_time = calcTimestamp(0, 0, 1, DateUtil.getCurrentHour(), DateUtil.getCurrentMinute());
        timeInfo.week_valid = null;
        timeInfo.count = 3;
        return timeInfo;
    }

    /**
     * Adds the year, month and day offsets to today's date, but uses hour and minute as absolute
     * values. For example, calcTimestamp(0, 0, 1, 9, 30) gives tomorrow at 09:30:00. Out-of-range
     * fields such as day 32 are passed to DateUtil.toMillis as they are.
     */
    private long calcTimestamp(int year, int month, int day, int hour, int min) {
        CustomDate customDate = new CustomDate();
        customDate.year = DateUtil.getCurrentYear() + year;
        customDate.month = DateUtil.getCurrentMonth() + month;
        customDate.day = DateUtil.getCurrentDay() + day;
        customDate.hour = hour;
        customDate.min = min;
        customDate.sec = 0;
        return DateUtil.toMillis(customDate);
    }

    /**
     * Stores the user record under the same key that initData reads back.
     */
    public static DoorlockPrivilegeTimeFragment newInstance(DLockAdapterInfo doorLockInfo) {
        DoorlockPrivilegeTimeFragment fragment = new DoorlockPrivilegeTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("doorlock_cur_user_info", doorLockInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View rootView) {
        authItem = (SettingItemView) rootView.findViewById(R.id.siv_priviledit_auth);
        startItem = (SettingItemView) rootView.findViewById(R.id.siv_priviledit_start);
        endItem = (SettingItemView) rootView.findViewById(R.id.siv_priviledit_end);
        countItem = (SettingItemView) rootView.findViewById(R.id.siv_priviledit_count);
        authTempLayout = (LinearLayout) rootView.findViewById(R.id.ll_priviledit_auth_temp);
        authAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_priviledit_auth_add);
        bucketListView = (FitListView) rootView.findViewById(R.id.lv_priviledit_auth_period);
        // The adapter starts with no items; refreshTimeBuckets later hands it the record's
        // auth_timeList.
        bucketAdapter = new DoorlockTimeBucketItemAdapter(null, activity);
        bucketListView.setAdapter(bucketAdapter);
        bucketAdapter.setButtonListener(this);
        authItem.setOnClickListener(this);
        startItem.setOnClickListener(this);
        endItem.setOnClickListener(this);
        countItem.setOnClickListener(this);
        authAddLayout.setOnClickListener(this);
        // Draws the first state from doorLockInfo.
        refreshAuthViews();
    }

    @Override
    public void onButtonClick(DoorlockTimeBucketItemAdapter.ButtonType type, int position) {
        // Uses the same guards as onClick: a disabled user or a user without an unlock method
        // cannot be edited. The 500 ms debounce does not apply to these row buttons.
        if (!doorLockInfo.base.enable) {
            activity.showToast(R.string.dlock_privil_edit_enable);
            return;
        }
        if (doorLockInfo.unlockMethod.isEmpty()) {
            activity.showToast(R.string.dlock_privil_edit_method_empty);
            return;
        }
        switch (type) {
            case TIME:
                openTimeBucketEditor(position);
                break;
            case DEL:
                // Removing the last bucket does not leave the list empty, because
                // refreshTimeBuckets puts a default workday bucket back.
                doorLockInfo.time.auth_timeList.remove(position);
                refreshTimeBuckets();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The guards run before the debounce, so a rejected tap shows its toast without updating
        // lastClickTime.
        if (!doorLockInfo.base.enable) {
            activity.showToast(R.string.dlock_privil_edit_enable);
            return;
        }
        if (doorLockInfo.unlockMethod.isEmpty()) {
            activity.showToast(R.string.dlock_privil_edit_method_empty);
            return;
        }
        // Drops a click that comes within 500 ms of the last accepted one, such as a double tap
        // that would add two buckets or open two dialogs.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.ll_priviledit_auth_add:
                // refreshTimeBuckets hides the add row once two buckets exist.
                doorLockInfo.time.auth_timeList.add(createWorkdayTimeInfo());
                refreshTimeBuckets();
                break;
            case R.id.siv_priviledit_auth:
                showAuthMenu(v);
                break;
            case R.id.siv_priviledit_count:
                // Count, start and end all act on the first entry, which is the only one in
                // temporary mode. The dialog offers 0 to 99 with its extra option turned off.
                DlockValidCountDialog countDialog = DlockValidCountDialog.newInstance(doorLockInfo.time.auth_timeList.get(0).count, 0, 99);
                countDialog.setExtraOption(false, null);
                countDialog.setOnCountSetListener(new DlockValidCountDialog.OnCountSetListener() {
                    @Override
                    public void onCountSet(int count, int extraOption) {
                        doorLockInfo.time.auth_timeList.get(0).count = count;
                        refreshAuthViews();
                    }
                });
                countDialog.showDialog(getFragmentManager(), "valid_count_select");
                break;
            case R.id.siv_priviledit_start:
            case R.id.siv_priviledit_end:
                final DlockPrivilegeTimeInfo timeInfo = doorLockInfo.time.auth_timeList.get(0);
                // The last argument tells the calendar whether the start item or the end item was
                // tapped. Reversed ranges are refused, and the chosen range overwrites both times
                // on the entry object held in the list.
                final CustomCalendarFragment calendarFragment = CustomCalendarFragment.newInstance(timeInfo.begin_time, timeInfo.end_time, v.getId() == R.id.siv_priviledit_start);
                calendarFragment.setAllowReversedRange(false);
                calendarFragment.setCallback(new CustomCalendarFragment.OnRangeSelectedListener() {
                    @Override
                    public void onRangeSelected(long start, long end) {
                        timeInfo.begin_time = start;
                        timeInfo.end_time = end;
                        refreshAuthViews();
                    }
                });
                calendarFragment.show(getFragmentManager(), "DoorlockTimeBucketFragment");
                break;
        }
    }

    private void showAuthMenu(View v) {
        BottomListPopupWindow popupWindow;
        // tmp is a final alias so that the anonymous listener can dismiss the popup.
        final BottomListPopupWindow tmp = popupWindow = new BottomListPopupWindow(activity, ResourceUtils.getStringArray(R.array.dlock_privil_edit_auto));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tmp.dismiss();
                switch (position) {
                    case 0://永久
                        // The list is cleared but kept, so switching back to a timed mode reuses
                        // it.
                        doorLockInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
                        if (doorLockInfo.time.auth_timeList != null) {
                            doorLockInfo.time.auth_timeList.clear();
                        }
                        break;
                    case 1://时间限制
                        doorLockInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;//这两个类型都为time，后面进入页面显示的时候才会加以区分
                        // Both timed choices first make sure a list exists, then replace its
                        // contents with exactly one default entry.
                        if (doorLockInfo.time.auth_timeList == null) {
                            doorLockInfo.time.auth_timeList = new ArrayList<DlockPrivilegeTimeInfo>(2);
                        }
                        doorLockInfo.time.auth_timeList.clear();
                        doorLockInfo.time.auth_timeList.add(createWorkdayTimeInfo());
                        break;
                    case 2://临时密码
                        doorLockInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                        if (doorLockInfo.time.auth_timeList == null) {
                            doorLockInfo.time.auth_timeList = new ArrayList<DlockPrivilegeTimeInfo>(2);
                        }
                        doorLockInfo.time.auth_timeList.clear();
                        // A count entry is what makes refreshAuthViews show the temporary layout
                        // even though the type is TIME.
                        doorLockInfo.time.auth_timeList.add(createCountTimeInfo());
                        break;
                }
                // Redraws after any choice; a position other than 0 to 2 only redraws.
                refreshAuthViews();
            }
        });
        popupWindow.showAtBottom(v);
    }

    /**
     * Shows the privilege's time settings again, after the host changed them.
     */
    public void refresh() {
        refreshAuthViews();
    }

    private void refreshAuthViews() {
        authItem.setItemEnabledWithAlpha(true, doorLockInfo.base.enable);
        switch (doorLockInfo.time.auth_type) {
            case ALWAYS:
                authItem.getContentTextView().setText(ResourceUtils.getString(R.string.dlock_privil_list_admin_method_0));
                bucketListView.setVisibility(View.GONE);
                authTempLayout.setVisibility(View.GONE);
                authAddLayout.setVisibility(View.GONE);
                break;
            // COUNT only changes the label and leaves every view's visibility as it was.
            case COUNT:
                authItem.getContentTextView().setText(ResourceUtils.getString(R.string.dlock_privil_list_admin_method_1));
                break;
            case TIME:
                // TIME covers both timed menu choices, and the first entry's count decides between
                // them: null means repeating buckets, non-null means a temporary window. The list
                // must hold at least one entry at this point.
                if (doorLockInfo.time.auth_timeList.get(0).count == null) {
                    authItem.getContentTextView().setText(ResourceUtils.getString(R.string.dlock_privil_list_admin_method_2));
                    bucketListView.setVisibility(View.VISIBLE);
                    authTempLayout.setVisibility(View.GONE);
                    refreshTimeBuckets();
                } else {
                    authItem.getContentTextView().setText(ResourceUtils.getString(R.string.dlock_privil_list_admin_method_2_temp));
                    authTempLayout.setVisibility(View.VISIBLE);
                    authAddLayout.setVisibility(View.GONE);
                    bucketListView.setVisibility(View.GONE);
                    refreshTempTimeViews();
                }
                break;
        }
    }

    private void refreshTimeBuckets() {
        // Keeps at least one bucket on screen by adding the default workday bucket to an empty
        // list.
        if (doorLockInfo.time.auth_timeList.isEmpty()) {
            doorLockInfo.time.auth_timeList.add(createWorkdayTimeInfo());
        }

        if (doorLockInfo.time.auth_timeList.size() < 2) {//一个设备最多设置两个时间段
            authAddLayout.setVisibility(View.VISIBLE);
        } else {
            authAddLayout.setVisibility(View.GONE);
        }

        for (int i = 0; i < doorLockInfo.time.auth_timeList.size(); i++) {
            DlockPrivilegeTimeInfo timeInfo = doorLockInfo.time.auth_timeList.get(i);
            // Names are rebuilt from list order every time, so after bucket 1 is deleted the
            // former bucket 2 becomes bucket 1.
            timeInfo.name = ResourceUtils.formatString(R.string.dlock_auth_manager_time_explain, new Object[]{i + 1});
        }

        // For a disabled user, rows are dimmed to 0.6 and the add row's text to 0.4; only TextView
        // children of the add row are dimmed.
        bucketAdapter.setItemAlpha(doorLockInfo.base.enable ? 1.0f : 0.6f);
        for (int i = 0; i < authAddLayout.getChildCount(); i++) {
            View child = authAddLayout.getChildAt(i);
            if (child instanceof TextView) {
                child.setAlpha(doorLockInfo.base.enable ? 1.0f : 0.4f);
            }
        }
        // The list is handed over last, after the names and alpha are set.
        bucketAdapter.setItems(doorLockInfo.time.auth_timeList);
    }

    private void refreshTempTimeViews() {
        if (doorLockInfo.time.auth_timeList.isEmpty()) {   //列表为空时补一个默认的临时时段
            doorLockInfo.time.auth_timeList.add(createCountTimeInfo());
        }

        // Start and end are shown to the minute; the count line shows the first entry's count.
        startItem.getContentTextView().setText(dateFormat.format(doorLockInfo.time.auth_timeList.get(0).begin_time));
        endItem.getContentTextView().setText(dateFormat.format(doorLockInfo.time.auth_timeList.get(0).end_time));
        countItem.getContentTextView().setText(ResourceUtils.formatString(R.string.dlock_privil_edit_time_count, new Object[]{doorLockInfo.time.auth_timeList.get(0).count}));
        startItem.setItemEnabledWithAlpha(true, doorLockInfo.base.enable);
        endItem.setItemEnabledWithAlpha(true, doorLockInfo.base.enable);
        countItem.setItemEnabledWithAlpha(true, doorLockInfo.base.enable);
    }

    private void openTimeBucketEditor(int position) {
        Intent intent = new Intent(activity, DlockAuthorizationTimeBucketActivity.class);
        // The bucket goes to the editor as a parcel, and changes reach this list only through
        // onActivityResult. The device id is passed on from the host activity's intent.
        intent.putExtra("time_bucket", doorLockInfo.time.auth_timeList.get(position));
        intent.putExtra("deviceId", activity.getIntent().getStringExtra("deviceId"));
        // The request code is the bucket's index, which onActivityResult uses to put the edited
        // bucket back in the same place.
        startActivityForResult(intent, position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit or a missing result leaves the list unchanged; requestCode is read as
        // the index set in openTimeBucketEditor.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                DlockPrivilegeTimeInfo timeInfo = data.getParcelableExtra("time_bucket");
                doorLockInfo.time.auth_timeList.set(requestCode, timeInfo);
                refreshTimeBuckets();
            }
        }
    }
}
