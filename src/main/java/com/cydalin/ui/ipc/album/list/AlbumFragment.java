/*
 * Shows a device's album groups in a pull-to-refresh list and carries out select-all and delete
 * for the hosting activity. Loads start from the swipe layout's refresh (forward) and load-more
 * listeners and go through the AlbumStore that createDataSource returns. They land in the entries
 * list through EntriesCallback, which also switches between the list and the no-data layout. The
 * hosting activity is cast to both BaseActivity and AlbumListView, so it must be both. Edit mode
 * turns off both swipe gestures, and selection changes flow from the adapter's Listener back to
 * the activity's counter and select-all label.
 */
package com.cydalin.ui.ipc.album.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.ipc.album.data.AlbumGroup;
import com.cydalin.ui.ipc.album.data.AlbumStore;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

import app.base.BasePresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 相册列表
 */
public abstract class AlbumFragment extends PermissionFragment implements AlbumEditor, AlbumAdapter.Listener {
    protected AlbumAdapter<AlbumGroup> adapter;
    protected DeviceBase device;
    protected String deviceId;
    /**
     * Cleared and refilled in place on every reload and delete, never reassigned after
     * construction here, so any holder of this reference sees each update.
     */
    protected List<AlbumGroup> entries;
    /**
     * While true, showLoading does nothing and both swipe gestures stay off.
     */
    protected boolean editMode = false;

    protected ListView listView;
    protected BaseActivity activity;
    private AlbumStore<AlbumGroup> dataSource;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * runs the delayed UI switch, indicator resets and load retries.
     */
    protected Handler handler = new Handler();
    protected LinearLayout noDataLayout;
    protected SwipeToLoadLayout swipeLayout;
    protected TextView failHintText;
    private LoadingDialog loadingDialog;
    protected AlbumListView view;

    public AlbumFragment() {
        entries = new LinkedList<>();
    }

    /**
     * 创建带设备ID的参数
     */
    protected static Bundle newArguments(String deviceId) {
        Bundle args = new Bundle();
        args.putString("device", deviceId);
        return args;
    }

    /**
     * The loading indicator is shown only when checkStoragePermissions issued no request; when a
     * request is pending, onStoragePermissionResult calls showLoading after the user answers,
     * whether or not access was granted.
     */
    private void requestPermissionsOrLoad() {
        if (!checkStoragePermissions()) {
            showLoading();
        }
    }

    protected abstract void onEditModeChanged(boolean editMode);

    protected abstract void setDevice(DeviceBase device);

    /**
     * 设置失败提示
     */
    private void setFailHint(int resId) {
        this.failHintText.setText(resId);
    }

    /**
     * 选中项数量
     */
    private int countEntries() {
        return this.dataSource.countSelected(entries);
    }

    /**
     * 是否需要先连接设备
     */
    private boolean isLoadBlocked() {
        // True only for a NativeMdbIpc whose session 0 is not ready; any other device type never
        // blocks.
        return device instanceof NativeMdbIpc &&
                !((NativeMdbIpc) device).isSessionReady(0);
    }

    /**
     * 判断选择条目数与总数量是否相等
     */
    private boolean allEntriesSelected() {
        // Compares the selected count with the item count, both taken from the data source; e.g. 3
        // of 3 gives true, and an empty list (0 of 0) also gives true.
        return countEntries() == this.dataSource.countItems(entries);
    }

    /**
     * 加载显示
     */
    private void showLoading() {
        if (editMode) {
            // 编辑模式下不刷新
            return;
        }
        // The edit-mode check happens only at call time, so entering edit mode during the 500 ms
        // delay does not stop the switch to the list and the refresh indicator.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlbumFragment.this.noDataLayout.setVisibility(View.GONE);
                AlbumFragment.this.listView.setVisibility(View.VISIBLE);
                AlbumFragment.this.swipeLayout.setRefreshing(true);
            }
        }, 500);
    }

    protected abstract AlbumAdapter<AlbumGroup> createAdapter();

    protected abstract AlbumStore<AlbumGroup> createDataSource();

    /**
     * 全选或取消全选
     */
    @Override
    public void selectAll(boolean selected) {
        // The selection is applied first so the count and the select-all label read the new state.
        updateSelection(selected);
        onSelectionChanged();
    }

    @Override
    public void setEditing(boolean edit) {
        editMode = edit;
        onEditModeChanged(edit);
        // The adapter is null before onActivityCreated, so an early call only records the flag.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            this.adapter.setEditMode(edit);
        }
        // Before onCreateView the views are unset, so the gesture changes are skipped; listView
        // serves as the views-ready check.
        if (this.listView == null) {
            return;
        }
        if (editMode) {
            // Pulls are turned off so no reload replaces entries while the user is selecting.
            this.swipeLayout.setLoadMoreEnabled(false);
            this.swipeLayout.setRefreshEnabled(false);
            updateSelectCount();
        } else {
            this.swipeLayout.setLoadMoreEnabled(true);
            this.swipeLayout.setRefreshEnabled(true);
        }
    }

    @Override
    public boolean isIdle() {
        // Reports busy while a refresh or load-more runs or while the no-data layout is shown; the
        // activity enters edit mode only when this returns true.
        return !this.swipeLayout.isRefreshing()
                && !this.swipeLayout.isLoadingMore()
                && !this.noDataLayout.isShown();
    }

    @Override
    public void deleteSelected() {
        // The dialog is dismissed at the end of the callback on every path.
        loadingDialog.show(activity.getString(R.string.album_deleting));
        dataSource.refresh(new ResultCallback<List<AlbumGroup>>() {
            @Override
            public void onResultCallback(int rspCode, List<AlbumGroup> result) {
                // After a failure toast, any non-null list the store returns is still applied, so
                // the list shows whatever the store reports.
                if (rspCode != 200) {
                    ToastUtil.showLong(AlbumFragment.this.activity, R.string.del_fail);
                }
                if (result != null) {
                    entries.clear();
                    entries.addAll(result);
                    adapter.notifyDataSetChanged();
                    updateSelectCount();
                    // Once nothing is left, edit mode is exited and showContent receives false
                    // here, which shows the no-data layout with the empty hint.
                    if (entries.isEmpty()) {
                        view.exitEditMode();
                        showContent(!entries.isEmpty());
                        setFailHint(R.string.visitor_empty_tip);
                    }
                }
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onSelectionChanged() {
        updateSelectCount();
        view.setSelectAllState(allEntriesSelected());
    }

    /**
     * 重新加载数据项
     */
    public void loadEntries(boolean forward) {
        if (device != null) {
            // When the session is not ready, a connection is started and the load is issued
            // immediately without waiting for it; DeviceConnectCallback only redraws the adapter
            // after a successful connect.
            if (isLoadBlocked()) {
                ((NativeMdbIpc) device).connectViewImage(new DeviceConnectCallback(this));
            }
            this.dataSource.load(forward, new EntriesCallback(this, forward));
        } else {
            // With no device, the no-data layout is shown and the indicator for the requested
            // direction is stopped on the next handler turn.
            showContent(false);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (forward) {
                        AlbumFragment.this.swipeLayout.setRefreshing(false);
                    } else {
                        AlbumFragment.this.swipeLayout.setLoadingMore(false);
                    }
                }
            });
            ToastUtil.showShort(activity, R.string.playback_list_invalid_dev);
        }
    }

    /**
     * 切换空页面与列表的显示
     */
    public void showContent(boolean loaded) {
        if (!loaded) {
            this.noDataLayout.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        } else {
            this.noDataLayout.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }
    }

    protected void showEmptyHint() {
        setFailHint(R.string.visitor_empty_tip);
    }


    /**
     * 更新选中的个数
     */
    public void updateSelectCount() {
        // Only an AlbumListActivity host shows the count; any other host is skipped.
        if (getActivity() instanceof AlbumListActivity) {
            ((AlbumListActivity) getActivity()).updateSelectCount(countEntries());
        }
    }

    @Override
    protected void onStoragePermissionResult(boolean hasStoragePermissions) {
        // Loading starts whether access was granted or denied.
        showLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first so PermissionFragment records the activity that checkStoragePermissions
        // needs.
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        view = (AlbumListView) getActivity();
        dataSource = createDataSource();
        loadingDialog = new LoadingDialog(activity);
        // Created after the data source, and registered so the adapter's selection changes reach
        // onSelectionChanged.
        this.adapter = createAdapter();
        adapter.setListActivity(this);
        this.listView.setAdapter(this.adapter);
        // Runs last because showLoading touches the views and loads need the data source.
        requestPermissionsOrLoad();
    }

    /**
     * 从参数中读取设备ID
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key matches newArguments; without arguments, setDevice is never called.
            deviceId = bundle.getString("device");
            setDevice(DeviceCenter.getInstance().getDevice(deviceId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ipcalbum, container, false);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        // Pull-down loads forward as a refresh; pull-up loads the next page.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEntries(true);
            }
        });

        swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadEntries(false);
            }
        });
        noDataLayout = (LinearLayout) view.findViewById(R.id.ll_photoalbum_no_data_layout);
        // Tapping the empty layout retries the permission check and the load.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionsOrLoad();
            }
        });
        failHintText = view.findViewById(R.id.tv_photoalbum_fail_hint);
        ImageView photoalbum_no_data = view.findViewById(R.id.iv_photoalbum_no_data);
        // Starts with the empty-list hint until a load reports a network error.
        showEmptyHint();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data is handled regardless of request code: each id in entrie_ids becomes
        // an entry whose url is that id, and the list from deleteEntries replaces entries.
        if (data != null) {
            List<String> entrie_ids = data.getStringArrayListExtra("entrie_ids");
            List<IPCAlbumEntry> remoteEntries = new ArrayList<>();
            if (entrie_ids != null && entrie_ids.size() > 0) {
                for (String sid : entrie_ids) {
                    IPCAlbumEntry entry = new IPCAlbumEntry();
                    entry.setUrl(sid);
                    remoteEntries.add(entry);
                }
            }
            // With no ids, the list is left unchanged.
            if (!remoteEntries.isEmpty()) {
                this.entries.clear();
                this.entries.addAll(this.dataSource.deleteEntries(remoteEntries));
                this.adapter.notifyDataSetChanged();
                showContent(!entries.isEmpty());
                setFailHint(R.string.visitor_empty_tip);
            }
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 加载数据的回调,刷新结果为空时重试
     */
    private static class EntriesCallback implements ResultCallback<List<AlbumGroup>> {
        /**
         * The same instance is reused for every retry, so this counter accumulates across them.
         */
        private int retryCount = 0;
        /**
         * Weak, so a pending load does not keep a closed fragment alive; a result that arrives
         * after the fragment is collected is dropped.
         */
        private WeakReference<AlbumFragment> fragmentRef;
        /**
         * True for a forward refresh, false for load-more; only refreshes are retried.
         */
        private boolean refresh;

        public EntriesCallback(AlbumFragment fragment, boolean refresh) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.refresh = refresh;
        }

        @Override
        public void onResultCallback(final int rspCode, List<AlbumGroup> result) {
            final AlbumFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // A successful but empty refresh is retried up to twice, 1 s apart. Three empty
            // results in a row raise retryCount to 1, then 2, then fall through and show the empty
            // list, so there are at most three loads in all.
            if (200 == rspCode && refresh && (result == null || result.isEmpty())) {
                final int maxRetryCount = 2;
                if (retryCount < maxRetryCount) {
                    // Retry
                    ++retryCount;
                    fragment.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.dataSource.load(refresh, EntriesCallback.this);
                        }
                    }, 1000);
                    SpLogger.logDebug("album", "refresh data empty retry:" + retryCount);
                    return;
                }
            }
            // Update UI
            if (200 == rspCode && result != null) {
                // A non-200 or null result leaves the current entries untouched.
                fragment.entries.clear();
                fragment.entries.addAll(result);
                fragment.adapter.notifyDataSetChanged();
            }
            // The hint follows the last outcome: the empty tip on 200, the network error
            // otherwise.
            fragment.setFailHint(200 == rspCode ? R.string.visitor_empty_tip : R.string.visitor_net_error);
            fragment.showContent(!fragment.entries.isEmpty());
            // Stops the indicator for the direction this callback was created for.
            if (refresh) {
                fragment.swipeLayout.setRefreshing(false);
            } else {
                fragment.swipeLayout.setLoadingMore(false);
            }
            fragment.entries.isEmpty();
        }
    }

    /**
     * 连接设备的回调,成功后刷新列表
     */
    private static class DeviceConnectCallback implements ResultCallback<Boolean> {
        /**
         * Weak, so the connect callback does not hold a closed fragment.
         */
        private WeakReference<AlbumFragment> fragmentRef;

        public DeviceConnectCallback(AlbumFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onResultCallback(int code, Boolean result) {
            SpLogger.logDebug("album", "OnConnectBeforeViewIPCImageCallBack:" + code);
            // Only a 200 result redraws the list; other codes are only logged.
            if (200 == code) {
                AlbumFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    BaseAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
