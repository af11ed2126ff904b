/*
 * Lets the user reorder either all devices or the scene list by dragging, then stores the new
 * order. The "from_type" extra picks the source in onCreate. loadSortData fetches that list,
 * orders it through FrequencySortCache and hands it to the adapter. It reruns on every start and
 * on every device-list change reported while the activity is between onStart and onStop. Drags
 * swap entries in the list returned by the adapter's getData, and the save button passes that list
 * to FrequencySortCache.recordOrder before finishing with RESULT_OK.
 */
package com.cydalin.ui.entrance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.devicesort.SceneListAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zonebatch.adapter.ItemMoveListener;
import com.cydalin.ui.zonebatch.adapter.ZoneDragCallback;
import app.base.BasePresenter;
import app.component.AppServices;
import app.ui.FrequencySortCache;

import java.util.Collections;
import java.util.List;

/**
 * 通用排序页面
 */
public class CommonSortActivity extends BaseActivity implements IDeviceSourceOperation.ListChangeListener {
    /**
     * 设备或智能场景列表
     */
    RecyclerView devList;
    CustomTitlebar titleBar;
    private SceneListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Only a default: onCreate overwrites it from the intent, where a missing extra reads as true.
     */
    private boolean fromDeviceList=false;
    /**
     * Built when the activity is constructed, which happens on the main thread, so posted work
     * runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Uses devList, so bindViews must already have assigned it before onCreate calls this. The
     * touch helper is created first because the adapter takes it in its constructor.
     */
    private void setupRecyclerView() {
        ItemMoveListener itemMoveListener = new ItemMoveListener() {
            @Override
            public void onItemMoved(int fromPos, int toPos) {
                if (adapter == null) {
                    return;
                }
                // Swapping the two positions reported by the drag callback keeps this list in the
                // order shown, which is the list saving records. For example, a move from 2 to 3
                // exchanges entries 2 and 3.
                List list = adapter.getData();
                if (list != null && list.size() > 0) {
                    Collections.swap(list, fromPos, toPos);
                    adapter.notifyItemMoved(fromPos, toPos);
                }
            }

            @Override
            public void onItemSelected(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (adapter == null) {
                    return;
                }
                // Posted rather than called directly, so the full refresh runs after the touch
                // helper's selection callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        ZoneDragCallback callback = new ZoneDragCallback(itemMoveListener);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(devList);
        adapter = new SceneListAdapter(this, itemTouchHelper);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        devList.setLayoutManager(layoutManager);
        devList.setAdapter(adapter);
        devList.scheduleLayoutAnimation();
    }

    private void setupTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.showBackTitleAndRightText(getString(R.string.device_sort), getString(R.string.str_gobal_save));
        titleBar
                .setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                        switch (buttonType) {
                            case LeftimgBtn:
                                finish();
                                break;
                            case RighttvBtn:
                                saveSortAndFinish();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 保存并退出
     */
    private void saveSortAndFinish() {
        // The loading message is removed right after recordOrder returns, so it covers only that
        // synchronous call.
        showMessage(ResourceUtils.getString(R.string.tab_home_family_loading));
        FrequencySortCache.getInstance().recordOrder(adapter.getData());
        dismissLoading();
        // RESULT_OK tells the caller that a new order was stored; the back button finishes without
        // setting a result.
        setResult(RESULT_OK);
        finish();
    }

    public void loadSortData() {
        List data;
        //来自设备列表排序
        if(fromDeviceList){
            data = DeviceCenter.getInstance().getAllDevices();
        }else {
            //来自首页排序
            data = AppServices.getDeviceDataService().getSceneList();
        }
        // With no cache instance, the list keeps the order its source returned.
        if (FrequencySortCache.getInstance() != null) {
            FrequencySortCache.getInstance().sortList(data, false);
        }
        adapter.setData(data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_sort;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()!=null){
            // getBooleanExtra defaults to true, so an intent without "from_type" sorts the device
            // list rather than the scene list.
            fromDeviceList = getIntent().getBooleanExtra("from_type",true);
        }
        setupRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on every start replaces any moves that were made before the activity stopped
        // but were not saved.
        loadSortData();
        // Registered only while started and removed in onStop, so list changes arrive only while
        // the page can show them.
        DeviceCenter.getInstance().addOnDeviceListListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DeviceCenter.getInstance().removeOnDeviceListListener(this);
    }

    @Override
    public void bindViews() {
        setupTitleBar();
        devList = (RecyclerView) findView(R.id.dev_list);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setUp() {

    }

    @Override
    public void onListChanged(List<DeviceBase> list, List<DeviceBase> list1, IDeviceSourceOperation.ListChangeType type) {
        // Any reported change reloads and re-sorts the whole list from the cache, replacing an
        // unsaved drag order on screen.
        loadSortData();
    }
}
