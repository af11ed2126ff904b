/*
 * Shows a door lock's history as a vertical list with pull-to-refresh and load-more, and delegates
 * all querying to DoorLockHistoryPresenter. The swipe gestures call presenter.refresh and
 * presenter.loadMore. The presenter answers through showRecords, which replaces the whole list, or
 * through showAppendedRecords, which adds a page at one end. A filter dialog passes the chosen
 * user ids and time range to presenter.applyFilter and then puts the layout back into the
 * refreshing state.
 */
package com.cydalin.ui.doorlock.history;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.history.filter.LockHistoryFilterFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;

public class DoorLockHistoryActivity extends PresenterActivity<DoorLockHistoryPresenter>
        implements DoorLockHistoryView {

    private DoorLockHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private CustomSwipeToLoadLayout swipeLayout;
    private LockHistoryFilterFragment filterDialog;

    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected DoorLockHistoryPresenter createPresenter() {
        // The intent goes on to DoorLockHistoryModel, whose DoorLockModel base supplies the
        // doorLock that the queries use.
        return new DoorLockHistoryPresenterImpl(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_history;
    }

    @Override
    public void bindViews() {
        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackTitleAndRightIcon(presenter.getDeviceName(), R.drawable.icon_filter);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View button) {
                // The left image button closes the screen; any other title bar button opens the
                // filter dialog.
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        showFilterDialog();
                        break;
                }
            }
        });

        emptyView = findViewById(R.id.ll_no_data_layout);

        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        // Without change animations, rows are rebound in place instead of cross-fading when the
        // adapter redraws.
        SimpleItemAnimator updater = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (updater != null) {
            updater.setSupportsChangeAnimations(false);
        }
        adapter = new DoorLockHistoryAdapter(this, presenter.getDeviceName());
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Gestures stay disabled until the first result reaches showRecords or
        // showAppendedRecords, and both of those re-enable touch.
        swipeLayout.setTouchAble(false);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        swipeLayout.setRefreshing(true);
    }

    @Override
    public void showRecords(boolean success, ArrayList<DoorlockRecord> records) {
        if (!success) {
            showToast(R.string.dlock_history_req_err);
        }
        swipeLayout.setTouchAble(true);
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);

        adapter.setRecords(records);

        // The placeholder appears only for a successful but empty result; a failed load shows the
        // error toast and keeps the placeholder hidden.
        emptyView.setVisibility(success && ListUtils.isEmpty(records) ? View.VISIBLE : View.GONE);

        // The presenter sorts each page by ascending ctime, so the last position holds the newest
        // record; a null list scrolls to the top.
        if (records != null) {
            layoutManager.scrollToPosition(records.size() - 1);
        } else {
            layoutManager.scrollToPosition(0);
        }

    }

    @Override
    public void showAppendedRecords(boolean success, ArrayList<DoorlockRecord> records, boolean atHead) {
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        swipeLayout.setTouchAble(true);
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);

        // An empty page leaves the list unchanged and only reports that there are no more records,
        // or an error if the request failed.
        if (ListUtils.isEmpty(records)) {
            if (success) {
                showToast(R.string.dlock_history_req_no_more);
            } else {
                showToast(R.string.dlock_history_req_err);
            }
        } else {
            // In the adapter, atHead true appends at the end and false inserts at the start; the
            // presenter passes true for load-more and false for refresh.
            adapter.addRecords(atHead, records);
        }
    }


    private void showFilterDialog() {
        // The dialog and its listener are created once and reused; isAdded keeps it from being
        // shown again while it is attached.
        if (filterDialog == null) {
            filterDialog = LockHistoryFilterFragment.newInstance();
            filterDialog.setFilterListener(new LockHistoryFilterFragment.OnFilterListener() {
                @Override
                public void onFilter(ArrayList<Integer> spUserIds, long start, long end) {
                    // A negative start or end means no complete range was chosen, so the query
                    // becomes single-point. applyFilter also resets the presenter to a first load,
                    // so the next result replaces the list through showRecords.
                    presenter.applyFilter(spUserIds, start < 0 || end < 0, start, end);
                    swipeLayout.setRefreshing(true);
                }
            });
        }

        if (!filterDialog.isAdded()) {
            filterDialog.show(getSupportFragmentManager(), "DoorLockHistoryActivity");
        }
    }

}
