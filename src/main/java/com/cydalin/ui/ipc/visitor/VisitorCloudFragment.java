/*
 * Shows one device's cloud visitor records in a pull-to-refresh, load-more list, with a statistics
 * header, an optional package header, an upgrade footer and a multi-select delete bar. Arguments
 * from newInstance supply the device id, filter parameters and view mode. onViewCreated builds the
 * views and queries the device's cloud-store info, and a posted setRefreshing(true) on the swipe
 * layout starts the first load through onRefresh. Records are paged ten at a time by ctime:
 * refresh asks for records newer than the first one held and load-more for records older than the
 * last, both through fetchRecords, which adds the filter and drops some types for certain groups.
 * The records list and the adapter are updated together on every add and remove, and footerShown
 * decides whether load-more stays enabled.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import app.base.BaseFragment;
import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.business.visitor.cloud.TimeFormatUtils;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.CloudVisitorTimeRangeRequest;
import com.cydalin.business.visitor.bean.DeleteRecordsRequest;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordRequest;
import com.cydalin.business.visitor.bean.VisitorCloudFilterParams;
import com.cydalin.business.visitor.bean.VisitorStat;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.album.callback.AlbumPlayerListener;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.storage.StorageUpgradeDialogs;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.swipetoload.ClassicRefreshHeaderView;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the swipe layout's refresh and load-more listener and as the filter screen's listener.
 * All three entry points end by reloading or extending records.
 */
public class VisitorCloudFragment extends BaseFragment implements com.aspsine.swipetoloadlayout.OnRefreshListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, VisitorCloudFilterFragment.FilterListener {
    private static final String TAG = "VisitorCloudFragment";
    /**
     * Bundle keys shared by newInstance and readArguments; the device id uses the literal
     * "device_id" in both places.
     */
    private static final String ARG_PARAMS = "params";
    private static final String ARG_VIEW_MODE = "view_mode";

    private String deviceId;

    /**
     * Holds the same records as the adapter's rows, newest first, because refresh prepends and
     * load-more appends. Its first and last ctime values are the paging cursors, so it must change
     * whenever the adapter's rows change.
     */
    private ArrayList<CloudVisitorRecord> records = new ArrayList<>();
    private VisitorCloudAdapter adapter;


    private CustomSwipeToLoadLayout swipeLayout;
    private ClassicRefreshHeaderView refreshHeader;
    private View statView;
    private TextView statTotalText;
    private TextView statDetailText;

    private View upgradeFooter;
    /**
     * True while the upgrade footer is attached to the adapter. While it is true, load-more stays
     * disabled, because a short page has already marked the end of the list.
     */
    private boolean footerShown = false;
    private View upgradeHeader;
    /**
     * Set by the cloud-store query, which may finish before or after the footer exists. It is read
     * when the footer is built, and updateUpgradeTipsVisibility applies it directly if the footer
     * is already showing.
     */
    private boolean upgradeTipsVisible = false;

    private View noDataLayout;
    private RecyclerView recyclerView;

    private VisitorCloudFilterParams filterParams;
    /**
     * Copy of the types passed in the arguments, kept apart from filterParams.types.
     * onFilterApplied falls back to it when the filter screen sends no types.
     */
    private List<Integer> filterTypes;

    private View editController;
    private TextView selectAllText;
    private TextView deleteText;
    private TextView selectNumberText;
    private TextView packageDescText;

    private LoadingDialog loadingDialog;
    private AlbumPlayerListener listener;
    /**
     * Only compared with 0, to choose which usage event the package upgrade button reports.
     */
    private int viewMode;

    /**
     * Undoes showUpgradeFooter so a reloaded list can page again. It removes every footer from the
     * adapter, not only the upgrade one.
     */
    private void clearUpgradeFooter() {
        if (upgradeFooter != null && footerShown) {
            adapter.removeAllFooters();
            footerShown = false;
            swipeLayout.setLoadMoreEnabled(true);
        }
    }


    /**
     * Only the right button deletes. Deletion starts with zero failed attempts, so one automatic
     * retry remains available.
     */
    private void showDeleteConfirm() {
        CustomDialog customDialog = new CustomDialog(this.getActivity());
        customDialog.setMessageRes(R.string.album_delete_warn_message);
        customDialog.setButtonTextRes(R.string.btn_cancle, R.string.btn_ok);
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        dialog.dismiss();
                        return;
                    case rightButton:
                        VisitorCloudFragment.this.deleteRecords(0);
                        dialog.dismiss();
                        return;
                    default:
                        return;
                }
            }
        });
        customDialog.show();
    }

    /**
     * The edit bar is visible only when at least one record is loaded and the adapter is in select
     * mode. Otherwise it is hidden.
     */
    private void updateEditControllerVisibility() {
        boolean flag = false;

        if (records != null && records.size() != 0) {
            flag = true;
        }

        if (flag && adapter.getSelectMode()) {
            flag = true;
        } else {
            flag = false;
        }

        if (editController != null) {
            editController.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新选中的视图
     */
    private void updateSelectionUi() {
        // setSelectMode may call this before onViewCreated has built the adapter and the edit bar,
        // so nothing happens until both exist. selectNumberText is set in the same place as
        // selectAllText.
        if (adapter != null && selectAllText != null) {
            if (!adapter.isAllChecked()) {
                selectAllText.setText(R.string.album_list_select_all);
            } else {
                selectAllText.setText(R.string.album_list_cancel_select);
            }

            // A count of 0 hides the counter instead of showing a zero.
            int checkCount = adapter.getCheckedCount();

            if (checkCount > 0) {
                selectNumberText.setVisibility(View.VISIBLE);
                selectNumberText.setText(ResourceUtils.getString(R.string.already_select_count_format, checkCount));
            } else {
                selectNumberText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty list shows the no-data view and makes the swipe layout invisible, not gone, and the
     * edit bar is re-evaluated because it depends on the record count.
     */
    private void updateEmptyState() {
        boolean isEmpty = records == null || records.size() == 0;
        noDataLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        swipeLayout.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        updateEditControllerVisibility();
    }

    /**
     * Asks for stranger counts over the filter's time range, or over the last 30 days when no full
     * range is set. A result is shown only when the request returns 200 with a body.
     */
    private void loadVisitorStat() {
        CloudVisitorTimeRangeRequest statRequest = new CloudVisitorTimeRangeRequest();
        statRequest.device_id = deviceId;
        statRequest.user_token = UserSettings.getUserToken();
        Calendar calendar = Calendar.getInstance();

        // Both bounds must be positive; a filter with only one bound falls back to the default
        // range.
        if (filterParams != null && filterParams.endTime > 0L && filterParams.startTime > 0L) {
            statRequest.start_time = TimeFormatUtils.formatIso8601(new Date(filterParams.startTime));
            statRequest.end_time = TimeFormatUtils.formatIso8601(new Date(filterParams.endTime));
        } else {
            // The end is taken before the calendar is moved back, so the range runs from 30 days
            // ago, passed through formatDayBoundary with false, up to the current moment.
            statRequest.end_time = TimeFormatUtils.formatIso8601(calendar.getTime());
            calendar.add(Calendar.DATE, -30);
            statRequest.start_time = TimeFormatUtils.formatDayBoundary(calendar.getTime(), false);
        }

        VisitorCloudManager.getVisitorStat(statRequest, new ResultCallback<VisitorStat>() {
            @Override
            public void onResultCallback(int errorCode, VisitorStat result) {
                if (200 == errorCode && result != null) {
                    // Must run first, because it creates statView and the two text views that
                    // updateStatView writes into.
                    showStatHeader();
                    VisitorCloudFragment.this.updateStatView(result);
                }
            }
        });
    }

    /**
     * Marks the end of the list. It hides the last item's divider, disables load-more and attaches
     * the footer. It returns early when the footer is already shown or the activity is gone.
     */
    private void showUpgradeFooter() {
        if (footerShown || !isActivityAlive()) {
            return;
        }

        adapter.setHideLastItemDivider(true);
        footerShown = true;
        swipeLayout.setLoadMoreEnabled(false);

        // The footer view is built once and then reused. clearUpgradeFooter only detaches it, so a
        // later call adds the same view again.
        if (upgradeFooter == null) {
            upgradeFooter = LayoutInflater.from(getActivity()).inflate(R.layout.view_visitor_cloud_footer, swipeLayout, false);
            TextView upgradeTips = (TextView) upgradeFooter.findViewById(R.id.tv_upgrade_tips);
            upgradeTips.setText(R.string.visitor_upgrade_tips01);
            String upgradeLinkText = getString(R.string.visitor_upgrade_tips02);
            SpannableString upgradeLinkSpannable = new SpannableString(upgradeLinkText);
            // The clickable span covers the whole appended link text and opens the device's
            // cloud-store page. Without the LinkMovementMethod set below, the span would receive
            // no clicks.
            upgradeLinkSpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppNavigator.openCloudStoreDevice(VisitorCloudFragment.this.getActivity(), VisitorCloudFragment.this.deviceId);
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setColor(VisitorCloudFragment.this.getResources().getColor(R.color.public_color_main));
                    textPaint.setUnderlineText(true);
                }
            }, 0, upgradeLinkText.length(), 17);
            upgradeTips.append(upgradeLinkSpannable);
            upgradeTips.setMovementMethod(LinkMovementMethod.getInstance());
            // Applies the flag as it stands when the footer is first built. Later changes go
            // through updateUpgradeTipsVisibility.
            upgradeTips.setVisibility(upgradeTipsVisible ? View.VISIBLE : View.GONE);
        }
        adapter.addFooter(upgradeFooter);
    }

    /**
     * Queries cloud-store info for this single device. Only the first entry of the reply is used,
     * to fill the package header's period text and to decide whether the footer's upgrade tips are
     * shown.
     */
    private void loadDeviceCloudInfo() {
        ArrayList deviceIds = new ArrayList(1);
        deviceIds.add(deviceId);
        AppServices.getComponents().getFamilyManager().getAdvertRepository().queryCloudStoreInfos(deviceIds, new ResultCallback<List<DeviceCloudStoreInfo>>() {
            @Override
            public void onResultCallback(int result, List<DeviceCloudStoreInfo> list) {
                // The reply can arrive after the fragment has left its activity, so it is dropped
                // then. Empty lists and null entries are also ignored.
                if (VisitorCloudFragment.this.getActivity() == null) {
                    return;
                }

                if (ListUtils.isEmpty(list)) {
                    return;
                }
                DeviceCloudStoreInfo deviceCloudStoreInfo = list.get(0);
                if (deviceCloudStoreInfo == null) {
                    return;
                }
                updatePeriodText(deviceCloudStoreInfo);
                updateUpgradeTipsVisibility(deviceCloudStoreInfo);
            }
        });
    }

    /**
     * Requests the page of records older than the last one held. With no records held, no cursor
     * is set and the request behaves like a first load.
     */
    private void loadMoreRecords() {
        GetCloudVisitorRecordRequest request = new GetCloudVisitorRecordRequest();

        if (records.size() > 0) {
            request.time_point = records.get(records.size() - 1).ctime;
            request.compare = "old";
        }

        fetchRecords(request, new ResultCallback<List<CloudVisitorRecord>>() {
            @Override
            public void onResultCallback(int errorCode, List<CloudVisitorRecord> resultList) {
                // The load-more spinner is stopped whatever the outcome, so a failed request does
                // not leave it running.
                swipeLayout.setLoadingMore(false);
                if (errorCode == 200) {
                    if (resultList != null && resultList.size() > 0) {
                        records.addAll(records.size(), resultList);
                        adapter.addRecords(false, resultList);
                        updateSelectionUi();
                    }
                    // Requests ask for 10 records, so a successful page of fewer than 10 is taken
                    // as the end of the list. For example, 7 records appended shows the footer and
                    // disables load-more, while 10 keeps load-more enabled.
                    if ((resultList != null ? resultList.size() : 0) < 10) {
                        showUpgradeFooter();
                    }
                }
                updateEmptyState();
            }
        });
    }

    /**
     * Reads the three values written by newInstance. filterTypes is copied from the initial types
     * so that later edits to filterParams.types in onFilterApplied do not change it.
     */
    private void readArguments() {
        if(getArguments() != null) {
            deviceId = getArguments().getString("device_id");
            filterParams = (VisitorCloudFilterParams) getArguments().getParcelable(ARG_PARAMS);
            viewMode = getArguments().getInt(ARG_VIEW_MODE);
        }
        if (filterParams != null && filterParams.types != null) {
            filterTypes = new ArrayList<Integer>(filterParams.types);
        }

    }

    /**
     * Only the cloud-store query runs here. Records and statistics load through onRefresh once
     * initSwipeLayout's posted refresh fires.
     */
    private void loadInitialData() {
        loadDeviceCloudInfo();
    }

    /**
     * Deletes the checked records in batches of at most 30. For example, with 75 checked, the
     * first call sends 30 and keeps 45 as remaining. On success it calls itself again and re-reads
     * the checked records from the adapter, sending 30 more and then 15. failedAttempts counts
     * consecutive failures of the current batch only, because a successful batch restarts the next
     * one at 0.
     */
    private void deleteRecords(int failedAttempts) {
        List<CloudVisitorRecord> checkRecords = adapter.getCheckedRecords();
        int leftCount = 0;
        if (checkRecords.size() > 30) {
            leftCount = checkRecords.size() - 30;
            checkRecords = checkRecords.subList(0, 30);
        }
        // Final copies for the callback: the batch that was sent and how many checked records were
        // left out of it.
        final int remainingCount = leftCount;
        final List<CloudVisitorRecord> recordList = checkRecords;
        DeleteRecordsRequest deleteRecordsRequest = new DeleteRecordsRequest();
        deleteRecordsRequest.device_id = deviceId;
        deleteRecordsRequest.user_token = UserSettings.getUserToken();
        deleteRecordsRequest.record_ids = new ArrayList();
        for (CloudVisitorRecord record : checkRecords) {
            deleteRecordsRequest.record_ids.add(record.id);
        }
        // The loading dialog is created lazily and shown only once across all the recursive
        // batches. It is dismissed when the last batch succeeds or when retries run out.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show(getActivity().getString(R.string.album_deleting), false);
        }
        VisitorCloudManager.deleteVisitorRecords(deleteRecordsRequest, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int result, Boolean success) {

                if (success) {
                    SpLogger.logDebug(TAG, "delRecords success left:" + remainingCount);
                    // The deleted batch is removed from both records and the adapter, keeping the
                    // two in step.
                    records.removeAll(recordList);
                    adapter.removeRecords(recordList);
                    if (remainingCount > 0) {
                        deleteRecords(0);
                        return;
                    }

                    loadingDialog.dismiss();
                    // After deleting, an empty list triggers a full refresh. Fewer than 3 rows
                    // with the end of the list not yet reached triggers load-more to fill the
                    // screen.
                    if (records.size() == 0) {
                        swipeLayout.setRefreshing(true);
                    } else if (records.size() < 3 && !footerShown) {
                        swipeLayout.setLoadingMore(true);
                    }
                    if (listener != null) {
                        listener.onRecordsDeleted();
                    }
                } else {
                    SpLogger.logError(TAG, "delRecords fail:" + result + ",times:" + failedAttempts);
                    // A failed batch is resent once with failedAttempts 1. A second failure stops
                    // the chain, and any later batches are not sent.
                    if (failedAttempts < 1) {
                        deleteRecords(failedAttempts + 1);
                        return;
                    }
                    loadingDialog.dismiss();
                    // A result code of 501 gets its own message resource; every other failure
                    // shares the generic one.
                    if (result == 501) {
                        showToastRes(R.string.album_delete_fail_offline);
                    } else {
                        showToastRes(R.string.album_delete_fail);
                    }
                }
            }
        });
    }

    /**
     * Built only for filter group type 1. The header starts hidden, and refreshRecords reveals it
     * when the first records arrive into an empty list.
     */
    private void addPackageHeader() {
        upgradeHeader = LayoutInflater.from(getActivity()).inflate(R.layout.view_visitor_cloud_header, recyclerView, false);
        packageDescText = (TextView) upgradeHeader.findViewById(R.id.tv_visitor_cloud_package_description);
        ((TextView) upgradeHeader.findViewById(R.id.tv_visitor_cloud_package_upgrade)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppNavigator.openCloudStoreDevice(VisitorCloudFragment.this.getActivity(), VisitorCloudFragment.this.deviceId);
                // Both branches open the same store page and differ only in the usage event
                // reported.
                if (VisitorCloudFragment.this.viewMode == 0) {
                    UsageReporter.reportAppBehavior("c-album", "c-album-upgrade", "", 1, null);
                } else {
                    UsageReporter.reportAppBehavior("cm-device", "cm-device-upgrade", "", 1, null);
                }
            }
        });
        upgradeHeader.setVisibility(View.GONE);
        adapter.addHeader(upgradeHeader);
    }

    /**
     * Creates the statistics view once and places it inside the refresh header. Later calls return
     * early, so updateStatView reuses the same text views.
     */
    private void showStatHeader() {
        if (statView != null || !isActivityAlive()) {
            return;
        }

        statView = LayoutInflater.from(getActivity()).inflate(R.layout.view_visitor_cloud_stat, refreshHeader, false);
        statTotalText = statView.findViewById(R.id.tv_stat_total);
        statDetailText = statView.findViewById(R.id.tv_stat_detail);
        refreshHeader.setCustomView(statView);
    }

    private boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Group types 3 and 4 turn on the type filter in filterRecords. Null filter parameters count
     * as not special.
     */
    private boolean isSpecialGroup() {
        if (filterParams != null && (filterParams.groupType == 3 || filterParams.groupType == 4)) {
            return true;
        }

        return false;
    }

    /**
     * Requests records newer than the first one held and prepends them. With nothing held, no
     * cursor is set, so this is also the first load and the load after a reset.
     */
    private void refreshRecords() {

        GetCloudVisitorRecordRequest request = new GetCloudVisitorRecordRequest();

        if (records.size() > 0) {
            request.time_point = records.get(0).ctime;
            request.compare = "new";
        }

        // 刷新前是否是空, 以及刷新是否大于10 用于显示header和footer.
        final boolean wasEmpty = (records == null || records.size() == 0);
        fetchRecords(request, new ResultCallback<List<CloudVisitorRecord>>() {
            @Override
            public void onResultCallback(int errorCode, List<CloudVisitorRecord> resultList) {
                // The refresh spinner is stopped first, whatever the result.
                swipeLayout.setRefreshing(false);

                if (errorCode == 200 && resultList != null && resultList.size() > 0) {
                    records.addAll(0, resultList);
                    adapter.addRecords(true, resultList);
                    updateSelectionUi();
                    // The footer and header checks run only when the list was empty before this
                    // refresh. A refresh that only adds new records at the top leaves them
                    // unchanged.
                    if (wasEmpty && resultList.size() < 10) {
                        showUpgradeFooter();
                    }
                    if (wasEmpty && upgradeHeader != null) {
                        upgradeHeader.setVisibility(View.VISIBLE);
                    }
                }
                updateEmptyState();
                // Touch is enabled here because initSwipeLayout disables it until the first
                // refresh has completed.
                swipeLayout.setTouchAble(true);
            }
        });
    }

    /**
     * Can be called before the views exist; the adapter call is skipped then, and both update
     * helpers check their views themselves.
     */
    public void setSelectMode(boolean selectMode) {
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
        }
        updateEditControllerVisibility();
        updateSelectionUi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the rows and the footer, shows the swipe layout and sets it refreshing, which leads
     * to onRefresh and reloads from scratch with the current filter.
     */
    public void resetRecords() {
        if (adapter != null) {
            adapter.clearItems();
        }
        records.clear();
        clearUpgradeFooter();
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.GONE);
        }
        if (swipeLayout != null) {
            swipeLayout.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(true);
        }
    }

    /**
     * Tapping the empty view retries: the list is shown again and a refresh starts after a 100 ms
     * delay.
     */
    private void initNoDataLayout(View view) {
        noDataLayout = view.findViewById(R.id.ll_no_data_layout);
        noDataLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                noDataLayout.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                    }
                }, 100L);
            }
        });
    }

    /**
     * Creates the adapter and, for group type 1, adds the package header before the adapter is
     * attached to the list.
     */
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new VisitorCloudAdapter(getActivity());
        if (filterParams != null && filterParams.groupType == 1) {
            addPackageHeader();
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VisitorCloudAdapter.OnRecordClickListener() {
            @Override
            public void onRecordClick(VisitorCloudAdapter visitorAdapter, int position, CloudVisitorRecord record) {
                // Outside select mode, a tap on a record with media_type 0 does nothing. A record
                // whose cloud_store is 0 opens the storage upgrade dialog instead of the player.
                // In select mode the tap toggles the record's check.
                boolean selectMode = visitorAdapter.getSelectMode();
                if (!selectMode) {
                    if (record.media_type == 0) {
                        return;
                    }
                    if (VisitorCloudFragment.this.isLocalRecord(record)) {
                        StorageUpgradeDialogs.showStorageUpgradeDialog(VisitorCloudFragment.this.getActivity());
                    } else {
                        openRecordPlayer(record);
                    }
                } else {
                    visitorAdapter.toggleItemChecked(position);
                    VisitorCloudFragment.this.updateSelectionUi();
                }
            }
        });
    }

    /**
     * Touch stays disabled until refreshRecords finishes its first load.
     */
    private void initSwipeLayout(View view) {
        swipeLayout = (CustomSwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        refreshHeader = (ClassicRefreshHeaderView) view.findViewById(R.id.swipe_refresh_header);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setTouchAble(false);

        // Posted so the refresh starts after the layout is attached. This is what loads the first
        // page of records.
        swipeLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void initEditController(View view) {
        editController = view.findViewById(R.id.layout_edit_controller);
        selectAllText = (TextView) editController.findViewById(R.id.tv_select_all);
        deleteText = (TextView) editController.findViewById(R.id.tv_del);
        selectNumberText = (TextView) editController.findViewById(R.id.tv_cloud_select_number);

        selectAllText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The same button selects all or clears all, depending on the current state, and
                // updateSelectionUi then swaps its label.
                if (adapter.isAllChecked()) {
                    adapter.deselectAll();
                } else {
                    adapter.selectAll();
                }
                updateSelectionUi();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                List<CloudVisitorRecord> checkRecords = adapter.getCheckedRecords();
                // The confirmation opens only when at least one record is checked.
                if (checkRecords != null && checkRecords.size() > 0) {
                    showDeleteConfirm();
                }
            }
        });
    }

    /**
     * readArguments must run first because initRecyclerView checks filterParams.groupType.
     * initSwipeLayout must run before any call that touches swipeLayout.
     */
    private void initViews(View view) {
        readArguments();
        initRecyclerView(view);
        initSwipeLayout(view);
        initNoDataLayout(view);
        initEditController(view);
    }

    /**
     * Drops null records. For special groups it also drops every record whose type is not 1, 2 or
     * 4. The result is always a new list, empty when the input is null or empty.
     */
    private List<CloudVisitorRecord> filterRecords(List<CloudVisitorRecord> records) {
        ArrayList filtered = new ArrayList();
        if (ListUtils.isEmpty(records)) {
            return filtered;
        }
        for (CloudVisitorRecord record : records) {
            if (record != null && (!isSpecialGroup() || !isExcludedType(record.type))) {
                filtered.add(record);
            }
        }
        return filtered;
    }


    @Override
    public void onLoadMore() {
        loadMoreRecords();
    }

    /**
     * The player receives only records with media_type other than 0, and the tapped record's index
     * within that list. For example, with records A(0), B(1) and C(2), tapping C passes [B, C] and
     * index 1.
     */
    private void openRecordPlayer(final CloudVisitorRecord record) {
        ArrayList playableRecords = new ArrayList();
        for (CloudVisitorRecord cloudVisitorRecord : records) {
            if (cloudVisitorRecord.media_type != 0) {
                playableRecords.add(cloudVisitorRecord);
            }
        }
        int index = playableRecords.indexOf(record);
        Intent intent = AlbumPlayerActivity.newIntentForDevice(getActivity(), deviceId, playableRecords, index);
        if (getActivity() != null) {
            // Request code 1 is the one onActivityResult checks for ids of removed entries.
            getActivity().startActivityForResult(intent, 1);
        }
    }

    /**
     * The reply is ignored unless it belongs to this fragment's device. The period is formatted
     * into the package header text, if that header exists.
     */
    private void updatePeriodText(DeviceCloudStoreInfo deviceCloudStoreInfo) {
        if (TextUtils.equals(deviceId, deviceCloudStoreInfo.device_id)) {
            if (packageDescText != null) {
                packageDescText.setText(ResourceUtils.getString(R.string.clouds_select_period_title, deviceCloudStoreInfo.period));
            }
        }
    }

    public void setListener(AlbumPlayerListener albumPlayerListener) {
        this.listener = albumPlayerListener;
    }

    @Override
    public void onRefresh() {
        loadVisitorStat();
        refreshRecords();
    }

    public static VisitorCloudFragment newInstance(String deviceId, VisitorCloudFilterParams visitorCloudFilterParams, int viewMode) {
        VisitorCloudFragment visitorCloudFragment = new VisitorCloudFragment();
        Bundle bundle = new Bundle();
        bundle.putString("device_id", deviceId);
        bundle.putParcelable(ARG_PARAMS, visitorCloudFilterParams);
        bundle.putInt(ARG_VIEW_MODE, viewMode);
        visitorCloudFragment.setArguments(bundle);
        return visitorCloudFragment;
    }

    /**
     * Tips are shown only for a device of category MDB whose period is below 365; a device missing
     * from DeviceCenter hides them. An already-visible footer is only ever turned visible here,
     * never hidden.
     */
    private void updateUpgradeTipsVisibility(DeviceCloudStoreInfo deviceCloudStoreInfo) {
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(this.deviceId);
        if (deviceBase == null || !deviceBase.category.equals(CategoryType.MDB)) {
            upgradeTipsVisible = false;
        } else {
            upgradeTipsVisible = deviceCloudStoreInfo.period < 365;
            if (footerShown && upgradeTipsVisible) {
                upgradeFooter.findViewById(R.id.tv_upgrade_tips).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_visitor_cloud, viewGroup, false);
    }

    /**
     * Records with cloud_store 0 are not opened in the player; tapping one opens the storage
     * upgrade dialog instead.
     */
    private boolean isLocalRecord(CloudVisitorRecord record) {
        return record.cloud_store == 0;
    }

    protected void showToastRes(int resId) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ToastUtil.showToast(getActivity(), resId, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the player started with request code 1. The "entrie_ids" extra
        // lists ids, and each id removes the first held record with a matching id from both
        // records and the adapter.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            ArrayList removedRecords = new ArrayList();

            List<String> entryIds = data.getStringArrayListExtra("entrie_ids");
            if (entryIds != null && entryIds.size() > 0) {
                for (String entryId : entryIds) {
                    for (CloudVisitorRecord cloudVisitorRecord : records) {
                        if (cloudVisitorRecord.id != null && cloudVisitorRecord.id.equals(entryId)) {
                            removedRecords.add(cloudVisitorRecord);
                            break;
                        }
                    }
                }
            }
            if (removedRecords.size() > 0) {
                records.removeAll(removedRecords);
                adapter.removeRecords(removedRecords);
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
        loadInitialData();
    }

    /**
     * Fills the statistics header. The total uses the filter's template when a full time range is
     * set and the default template otherwise. Three detail parts are appended, separated by three
     * spaces, each with its count coloured.
     */
    private void updateStatView(VisitorStat visitorStat) {
        if (isActivityAlive() && visitorStat != null && visitorStat != null) {
            statView.setVisibility(View.VISIBLE);
            int stringRes;

            if (filterParams != null && filterParams.endTime > 0L && filterParams.startTime > 0L) {
                stringRes = R.string.visitor_filter_stat_total;
            } else {
                stringRes = R.string.visitor_stat_total;
            }
            // The three counts are combined from left to right before the trailing empty string
            // turns the result into text.
            String total = visitorStat.mdStrangerCount + visitorStat.saStrangerCount + visitorStat.rbStrangerCount + "";

            String strTotal = String.format(getString(stringRes), total);
            SpannableString spannableString = new SpannableString(strTotal);

            // The coloured span starts where "%s" sits in the unformatted template and spans the
            // inserted text. For example, a template of "Total %s" with a total of "12" colours
            // characters 6 to 8. This holds only when nothing before the placeholder changes
            // length during formatting.
            int sIndex = getString(stringRes).indexOf("%s");
            int sEndIndex = sIndex + total.length();
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_color_main)), sIndex, sEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statTotalText.setText(spannableString);
            statDetailText.setText((CharSequence) null);
            String mdCount = visitorStat.mdStrangerCount + "";
            String mdText = String.format(getString(R.string.visitor_stat_detail_md), mdCount);
            SpannableString mdSpannableString = new SpannableString(mdText);

            int mdIndex = getString(R.string.visitor_stat_detail_md).indexOf("%s");
            int mdEndIndex = mdIndex + mdCount.length();
            mdSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_color_main)), mdIndex, mdEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statDetailText.append(mdSpannableString);
            statDetailText.append("   ");

            String saCount = visitorStat.saStrangerCount + "";
            String saText = String.format(getString(R.string.visitor_stat_detail_sa), saCount);
            SpannableString saSpannableString = new SpannableString(saText);

            int saIndex = getString(R.string.visitor_stat_detail_sa).indexOf("%s");
            int saEndIndex = saIndex + saCount.length();
            saSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_color_main)), saIndex, saEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statDetailText.append(saSpannableString);
            statDetailText.append("   ");

            String rbCount = visitorStat.rbStrangerCount + "";
            String rbText = String.format(getString(R.string.visitor_stat_detail_rb), rbCount);
            SpannableString rbSpannableString = new SpannableString(rbText);

            int rbIndex = getString(R.string.visitor_stat_detail_rb).indexOf("%s");
            int rbEndIndex = rbIndex + rbCount.length();
            rbSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_color_main)), rbIndex, rbEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statDetailText.append(rbSpannableString);
        }
    }

    /**
     * Fills in the device, token and page size of 10, plus the filter's types, face users,
     * stranger categories and, when both bounds are positive, the time range. The caller sets only
     * the ctime cursor. With a null callback, no request is sent.
     */
    private void fetchRecords(GetCloudVisitorRecordRequest request, final ResultCallback<List<CloudVisitorRecord>> callback) {
        if (callback == null) {
            return;
        }

        request.device_id = deviceId;
        request.user_token = UserSettings.getUserToken();
        request.limit = 10;

        if (filterParams != null) {
            request.types = filterParams.types;
            request.face_user_ids = filterParams.faceUserIds;
            request.stranger_category_ids = filterParams.strangerCategoryIds;

            if (filterParams.startTime > 0 && filterParams.endTime > 0) {
                request.start_time = TimeFormatUtils.formatIso8601(new Date(filterParams.startTime));
                request.end_time = TimeFormatUtils.formatIso8601(new Date(filterParams.endTime));
            }
        }

        VisitorCloudManager.getVisitorRecords(request, new ResultCallback<List<CloudVisitorRecord>>() {
            @Override
            public void onResultCallback(int result, List<CloudVisitorRecord> resultList) {
                // On 200 the caller gets the filtered list. Any other code is reported as 1007
                // with a null list, so callers only need to check for 200.
                if (200 == result) {
                    callback.onResultCallback(result, filterRecords(resultList));
                } else {
                    callback.onResultCallback(1007, null);
                }
            }
        });
    }

    @Override // com.cydalin.ui.ipc.visitor.VisitorCloudFilterFragment.FilterListener
    public void onFilterApplied(VisitorCloudFilterParams params) {
        String old = new Gson().toJson(filterParams);
        boolean b = filterParams == null;
        if (b) {
            filterParams = new VisitorCloudFilterParams();
        }


        if (filterParams.types == null) {
            filterParams.types = new ArrayList();
        } else {
            filterParams.types.clear();
        }

        // An empty type selection falls back to the types from the original arguments rather than
        // leaving the types empty.
        if (ListUtils.isEmpty(params.types)) {
            if (ListUtils.isNotEmpty(filterTypes)) {
                filterParams.types.addAll(filterTypes);
            }
        } else {
            filterParams.types.addAll(params.types);
        }

        filterParams.startTime = params.startTime;
        filterParams.endTime = params.endTime;
        filterParams.faceUserIds = params.faceUserIds;
        filterParams.strangerCategoryIds = params.strangerCategoryIds;

        String current = new Gson().toJson(filterParams);
        if (old.equals(current)) {
            return;
        }

        resetRecords();
    }

    /**
     * Types 1, 2 and 4 are kept; every other type is excluded, but only when isSpecialGroup is
     * true.
     */
    private boolean isExcludedType(int type) {
        return !(type == 1 || type == 2 || type == 4);
    }
}
