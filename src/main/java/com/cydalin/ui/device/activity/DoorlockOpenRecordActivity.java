/*
 * Shows a door lock's unlock records in expandable groups, loading pages from DeviceApi as the
 * user pulls the list. onCreate reads the device id and loads the first page. Pulling down asks
 * for records newer than the last one held, and pulling up asks for records older than the first.
 * addRecords merges each page into records, putting newer pages at the end and older pages,
 * reversed, at the front. It then rebuilds every group from scratch through groupRecordsByDate.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import app.base.BasePresenter;
import com.cydalin.business.device.DeviceApi;
import com.cydalin.business.device.bean.DoorlockRecord;
import com.cydalin.business.device.bean.DoorlockRecordReq;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.adapter.RecordGroupAdapter;
import com.cydalin.ui.device.bean.DoorlockRecordList;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DoorlockOpenRecordActivity extends BaseSpotmauActivity {


    LoadingDialog loadingHelper;

    // 设备ID
    private String deviceId;
    /**
     * Flat list whose two ends serve as paging anchors for getFirstRecordTime and
     * getLastRecordTime.
     */
    private List<DoorlockRecord> records = new ArrayList<DoorlockRecord>(10);
    // View
    private CustomTitlebar titlebar;
    private LinearLayout emptyLayout;
    private RecordGroupAdapter recordAdapter;

    private ExpandableListView recordList;
    private PullToRefreshExpandableListView refreshList;

    /**
     * top means the page was requested as newer, so it is appended at the end. Otherwise it is
     * reversed and put in front, e.g. records [A, B] plus page [X, Y] gives [Y, X, A, B]. Into an
     * empty list a page goes in unchanged either way. Null or empty pages only refresh the
     * empty-view state.
     */
    private void addRecords(List<DoorlockRecord> newRecords, boolean top) {
        if (null != newRecords && !newRecords.isEmpty()) {
            if (null == records || records.isEmpty()) {
                records.addAll(newRecords);
            } else {
                if (top) {
                    records.addAll(newRecords);
                } else {
                    Collections.reverse(newRecords);
                    records.addAll(0, newRecords);
                }
            }
        }

        // Runs on every call, including the offline and failed-request paths, so the empty layout
        // always matches the current list.
        if (null == records || records.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
            groupRecordsByDate();
        }
    }

    private boolean isSameDate(String mylDate, String ctime) {
        // Same day means ctime starts with the first ten characters of the group time. A null
        // group time, or one shorter than ten characters, never matches.
        return mylDate != null && mylDate.length() >= 10 && ctime != null && !ctime.isEmpty()
                && ctime.startsWith(mylDate.substring(0, 10));
    }

    /**
     * Offline, a message shows and only the view state and the refresh indicator are reset; no
     * request is made.
     */
    final void loadRecords(final boolean top) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            loadingHelper.showMessage(ResourceUtils
                    .getString(2131100614));
            addRecords(null, false);
            finishRefresh();
        } else {
            DoorlockRecordReq reqRecord = new DoorlockRecordReq();
            reqRecord.device_id = deviceId;
            reqRecord.user_token = UserSettings.getUserToken();
            // Pull down: anchor on the newest held record and ask for newer ones; with no records
            // the anchor is null.
            if (top) {
                reqRecord.time_point = getLastRecordTime();
                reqRecord.compare = "new";
            } else {
                // Pull up: anchor on the oldest held record and ask for older ones. On the first
                // load, with nothing held, ask with compare new and a null anchor.
                if (getFirstRecordTime() == null) {
                    reqRecord.compare = "new";
                } else {
                    reqRecord.compare = "old";
                }
                reqRecord.time_point = getFirstRecordTime();
            }
            loadingHelper.show(ResourceUtils
                    .getString(2131099993));
            // The callback dismisses the loader. A non-200 code shows an error, but the result
            // still goes through addRecords and the pull indicator is released.
            DeviceApi.getInstance().request("getUnlockRecord",
                    reqRecord, new ResultCallback() {
                        @Override
                        public void onResultCallback(int errorCode, Object entity) {
                            onRecordsLoaded(errorCode, (List<DoorlockRecord>) entity);
                        }

                        public void onRecordsLoaded(int errorCode,
                                                    List<DoorlockRecord> result) {
                            loadingHelper.dismiss();
                            if (200 != errorCode) {
                                loadingHelper.showMessage(ResourceUtils
                                        .getString(2131099994));
                            }

                            addRecords(result, top);
                            finishRefresh();
                        }
                    });
        }
    }

    /**
     * Mode.BOTH enables both pull directions, mapped to newer and older pages. The adapter starts
     * with no data until groupRecordsByDate supplies groups.
     */
    private void initRecordList() {
        refreshList = (PullToRefreshExpandableListView) findViewById(2131362086);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                loadRecords(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {
                loadRecords(false);
            }
        });
        recordList = refreshList.getRefreshableView();
        recordList.setGroupIndicator(null);
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);

        recordAdapter = new RecordGroupAdapter(this, null);
        recordList.setAdapter(recordAdapter);
    }

    /**
     * Acts only on a refresh actually in progress, so calls from the initial load or the offline
     * path are no-ops.
     */
    final void finishRefresh() {
        if (refreshList.isRefreshing()) {
            refreshList.onRefreshComplete();
        }
    }

    /**
     * Without an intent the screen shows a message and finishes; otherwise deviceId is null if the
     * extra is absent.
     */
    private void readDeviceId() {
        Intent extras = getIntent();
        if (null == extras) {
            ToastUtil.show(this, ResourceUtils.getString(2131100242));
            finish();
        } else {
            deviceId = extras.getStringExtra("device_id");
        }
    }

    /**
     * Anchor for newer pages: ctime of the last element, or null when there are no records.
     */
    private String getLastRecordTime() {
        String ctime = null;
        if (null != records && !records.isEmpty()) {
            ctime = records.get(records.size() - 1).ctime;
        }
        return ctime;
    }

    /**
     * Anchor for older pages: ctime of the first element, or null when there are no records.
     */
    private String getFirstRecordTime() {
        String ctime = null;
        if (null != records && !records.isEmpty()) {
            ctime = records.get(0).ctime;
        }
        return ctime;
    }

    final void openSearch() {
        Intent intent = new Intent(this, SearchDoorlockRecordActivity.class);
        intent.putExtra("device_id", deviceId);
        startActivity(intent);
    }


    /*
     * XML方法
     */
    @Override
    public int getLayoutId() {
        return 2130903075;
    }

    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(2131362085);
        titlebar.setTitle(ResourceUtils.getString(2131099991),
                2130837812);
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton button, View v) {
                // Left closes the screen; right opens the record search for the same device id.
                if (button == TitlebarButton.LeftimgBtn) {
                    finish();
                } else if (button == TitlebarButton.RightimgBtn) {
                    openSearch();
                }
            }
        });

        emptyLayout = (LinearLayout) findViewById(2131362087);
        initRecordList();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loading helper must exist before loadRecords runs, since loadRecords shows it.
        loadingHelper = new LoadingDialog(this);

        readDeviceId();
        loadRecords(false);
    }

    /**
     * Walks records in list order and starts a new group whenever a record does not share the
     * first ten characters of the current group's first ctime. Example: ctimes 0123456789a,
     * 0123456789b, 012345678Xc give a group of two and a group of one. Only neighbouring records
     * merge, and a group whose first ctime is shorter than ten characters takes no further
     * records.
     */
    private void groupRecordsByDate() {
        if (null != records && !records.isEmpty()) {
            List<DoorlockRecordList> groups = new ArrayList<DoorlockRecordList>();

            for (int i = 0; i < records.size(); i++) {
                if (i == 0) {
                    DoorlockRecordList group = new DoorlockRecordList();
                    group.time = records.get(i).ctime;
                    group.data = new ArrayList<DoorlockRecord>();
                    group.data.add(records.get(i));
                    groups.add(group);
                } else {
                    if (isSameDate(groups.get(groups.size() - 1).time,
                            records.get(i).ctime)) {
                        groups.get(groups.size() - 1).data.add(records.get(i));
                    } else {
                        DoorlockRecordList group = new DoorlockRecordList();
                        group.time = records.get(i).ctime;
                        group.data = new ArrayList<DoorlockRecord>();
                        group.data.add(records.get(i));
                        groups.add(group);
                    }
                }
            }

            recordAdapter.setData(groups);
            // Only the first group is expanded; the others stay collapsed.
            recordList.expandGroup(0);
        }
    }
}
