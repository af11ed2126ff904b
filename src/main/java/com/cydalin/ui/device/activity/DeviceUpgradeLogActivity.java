/*
 * Shows the device upgrade log for the device named by the "device_id" extra, in an expandable
 * list grouped by day, with pull-to-refresh and load-more. loadLogs derives a time point and a
 * direction from the logs already held, and requestLogs sends them to the cloud API. onLogsLoaded
 * and showLogs then merge the reply into the logs field, regroup the whole list with
 * groupLogsByDay and hand it to the adapter. The logs field is the single growing source for every
 * redraw, and an isLoading flag allows only one request at a time.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeInfo;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeList;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeLogReq;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.family.bean.DataPage;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.adapter.DeviceUpgradeLogAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceUpgradeLogActivity extends BaseActivity {
    private CustomTitlebar titlebar;
    private LinearLayout noLogView;
    private TextView errorHint;
    private CustomSwipeToLoadLayout swipeLayout;
    private ExpandableListView logList;

    /**
     * Kept in display order; its first and last entries supply the time points used for refresh
     * and load-more.
     */
    private List<DeviceUpgradeInfo> logs = new ArrayList<>();
    private DeviceUpgradeLogAdapter logAdapter;
    private String deviceId;
    /**
     * Set while a request is in flight; requestLogs drops any new request until the callback
     * clears it.
     */
    private boolean isLoading = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_upgrade_log;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Returns the ctime of the last entry, or null when the list is empty or that entry is null.
     */
    private String lastLogTime() {
        if (logs == null || logs.isEmpty()) return null;
        DeviceUpgradeInfo log = logs.get(logs.size() - 1);
        return log == null ? null : log.ctime;
    }

    private String firstLogTime() {
        if (logs == null || logs.isEmpty()) return null;
        DeviceUpgradeInfo log = logs.get(0);
        return log == null ? null : log.ctime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntent();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent or a device id there is nothing to show, so the screen closes before
        // any request is made.
        if (null == intent) {
            finish();
            return;
        }

        deviceId = intent.getStringExtra("device_id");
        if (StringUtils.isEmpty(deviceId)) {
            finish();
            return;
        }

        // Uses swipeLayout, so the views must already be bound when readIntent runs.
        loadLogs(false);
    }

    @Override
    public void bindViews() {
        titlebar = findViewById(R.id.tb_devupgrade_log);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.devupgrade_log_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });

        noLogView = findViewById(R.id.ll_devupgrade_nolog);
        // Tapping the empty or error view retries the request as a refresh.
        noLogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLogs(false);
            }
        });
        errorHint = findViewById(R.id.tv_devupgrade_errhint);

        initLogList();
    }

    private void initLogList() {
        swipeLayout = findViewById(R.id.layout_cstl);
        logList = findViewById(R.id.swipe_target);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLogs(false);
            }
        });
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadLogs(true);
            }
        });

        logList.setGroupIndicator(null);
        // The adapter starts with no data; showLogs fills it through setData.
        logAdapter = new DeviceUpgradeLogAdapter(this, null);
        logList.setAdapter(logAdapter);
    }

    private void loadLogs(boolean loadMore) {
        // The spinner is shown before the isLoading check, so a dropped request leaves it showing
        // until the pending callback clears it.
        swipeLayout.setRefreshing(true);
        String compare = null;
        String timePoint = null;
        if (deviceId.isEmpty()) {
            showLogs(new ArrayList<DeviceUpgradeInfo>(), loadMore);
            swipeLayout.setRefreshing(false);
            return;
        }
        // On the first load both the time point and the direction stay null, so no reference entry
        // is sent.
        if (!logs.isEmpty()) {
            if (loadMore) {
                compare = "new";
                timePoint = lastLogTime();
            } else {
                timePoint = firstLogTime();
                // A refresh sends the first entry's time with "old", or "new" when that time is
                // empty; load-more sends the last entry's time with "new".
                if (!StringUtils.isEmpty(timePoint)) {
                    compare = "old";
                } else {
                    compare = "new";
                }
            }
        }

        requestLogs(timePoint, compare, loadMore);
    }

    private void requestLogs(String timePoint, String compare, final boolean isLoadMore) {
        if (isLoading) return;
        isLoading = true;
        DeviceUpgradeLogReq reqParams = new DeviceUpgradeLogReq();
        reqParams.user_token = UserSettings.getUserToken();
        reqParams.compare = compare;
        reqParams.device_id = deviceId;
        reqParams.time_point = timePoint;

        CoreFactory.getCloudApi().fetchUpgradeLog("getDevUpgradeLog", reqParams, new ResultCallback<DeviceUpgradeList>() {
            @Override
            public void onResultCallback(int code, DeviceUpgradeList data) {
                // Both indicators are cleared whatever the outcome, and isLoading is released only
                // after the reply has been merged.
                swipeLayout.setRefreshing(false);
                swipeLayout.setLoadingMore(false);
                onLogsLoaded(data, isLoadMore);
                isLoading = false;
            }
        });
    }

    private void onLogsLoaded(DeviceUpgradeList data, boolean isLoadMore) {
        // A null reply becomes a null list, which marks a failure, while a reply without logs
        // becomes an empty list; showLogs shows different hints for the two.
        List<DeviceUpgradeInfo> logs = data == null ? null : new ArrayList<DeviceUpgradeInfo>();
        if (null != logs) {
            if (data.logs != null && !data.logs.isEmpty()) {
                logs.addAll(data.logs);
            }
        }

        showLogs(logs, isLoadMore);
    }

    private void showLogs(List<DeviceUpgradeInfo> list, boolean isLoadMore) {
        // The count before merging is the index of the first new entry after a load-more, which is
        // used to scroll to it.
        int shownCount = logs.size();
        if (null != list && !list.isEmpty()) {
            if (logs.isEmpty()) logs.addAll(list);//如果是首次加载则加到末尾
            else {
                if (isLoadMore) logs.addAll(list);  //如果是在加载更多则加到末尾
                else {              //如果是在刷新，则倒序后加到起始
                    // The reversed list is this method's own copy from onLogsLoaded; a reply [a,
                    // b, c] is placed in front as [c, b, a].
                    Collections.reverse(list);
                    logs.addAll(0, list);
                }
            }
        }

        List<DataPage<DeviceUpgradeInfo>> groups = groupLogsByDay(logs);
        // Reached only when no logs are held at all; a failed or empty refresh with logs already
        // present keeps the current list.
        if (null == groups || groups.isEmpty()) {
            logList.setVisibility(View.GONE);
            noLogView.setVisibility(View.VISIBLE);

            // A null list shows the request-failed hint; an empty list shows the empty-log hint
            // and a no-log message.
            errorHint.setText(ResourceUtils.getString(list == null
                    ? R.string.devupgrade_request_failed_hint : R.string.devupgrade_log_empty_hint));
            showMessage(ResourceUtils.getString(list != null
                    ? R.string.devupgrade_current_nolog : R.string.devupgrade_request_failed_hint));

            return;
        }

        logList.setVisibility(View.VISIBLE);
        noLogView.setVisibility(View.GONE);
        logAdapter.setData(groups);
        // For load-more, expands the last group and the group holding the first new entry, then
        // scrolls to that entry; a refresh expands only the first group.
        if (isLoadMore) {
            logList.expandGroup(logAdapter.getGroupCount() - 1);
            long firstNew = packedPositionOfLog(groups, shownCount);
            logList.expandGroup(ExpandableListView.getPackedPositionGroup(firstNew));
            logList.setSelection(logList.getFlatListPosition(firstNew));
        } else {
            logList.expandGroup(0);
        }
    }

    /**
     * Walks the groups, subtracting sizes until the index fits; with group sizes [3, 2] and index
     * 4, it gives child 1 of group 1, and an index past the end gives the last group.
     */
    private long packedPositionOfLog(List<DataPage<DeviceUpgradeInfo>> groups, int index) {
        for (int g = 0; g < groups.size(); ++g) {
            int size = groups.get(g).data.size();
            if (index < size) return ExpandableListView.getPackedPositionForChild(g, index);
            index -= size;
        }
        return ExpandableListView.getPackedPositionForGroup(groups.size() - 1);
    }

    /**
     * Only neighbouring entries are grouped, so same-day entries separated by another day form
     * separate groups; each group's time is its first entry's ctime.
     */
    private List<DataPage<DeviceUpgradeInfo>> groupLogsByDay(List<DeviceUpgradeInfo> logs) {
        if (null == logs || logs.isEmpty()) return null;
        List<DataPage<DeviceUpgradeInfo>> groups = new ArrayList<>();

        for (int i = 0; i < logs.size(); ++i) {
            if (i == 0) // 第一个定义为第一组
            {
                DataPage<DeviceUpgradeInfo> group = new DataPage<>();
                group.time = logs.get(0).ctime;
                group.data = new ArrayList<>();
                group.data.add(logs.get(0));
                groups.add(group);
            } else {
                DeviceUpgradeInfo log = logs.get(i);
                DataPage<DeviceUpgradeInfo> group = groups.get(groups.size() - 1);//尾部分组

                // Each entry is compared with the group's first ctime, not with the previous
                // entry.
                if (isSameDay(group.time, log.ctime)) {
                    groups.get(groups.size() - 1).data.add(log);//放入尾部分组
                } else {
                    DataPage<DeviceUpgradeInfo> nextGroup = new DataPage<>(); // 新建下一个分组
                    nextGroup.time = log.ctime;
                    nextGroup.data = new ArrayList<>();
                    nextGroup.data.add(log);
                    groups.add(nextGroup);
                }
            }
        }

        return groups;
    }

    /**
     * Two times count as the same day when time2 starts with the first 10 characters of time1; a
     * null time1 or one shorter than 10 characters throws and yields false.
     */
    private boolean isSameDay(String time1, String time2) {
        if (time2 == null || time2.isEmpty()) return false;
        try {
            return time2.startsWith(time1.substring(0, 10));
        } catch (Exception e) {
            return false;
        }
    }
}
