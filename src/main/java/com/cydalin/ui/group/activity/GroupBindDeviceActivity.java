/*
 * Lets the user add devices to an existing zone. onCreate resolves the zone from the "zone_id"
 * intent extra and closes with a hint if it is unknown. It then lists every known device that is
 * neither already in the zone nor a CBox. The title bar's right button collects the selected
 * entries, merges them with the zone's current devices and sends the whole list through
 * bindZoneDevices, closing the page on code 200. When there is no candidate, an empty view
 * replaces the list, and its add button leads to manual device adding.
 */
package com.cydalin.ui.group.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.adapter.ZoneDevBindAdapter;
import com.cydalin.ui.zone.holder.ZoneDevBindBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间绑定设备页面
 */
public class GroupBindDeviceActivity extends BaseActivity {

    private CustomTitlebar titleBar;
    private RecyclerView recyclerView;
    private LinearLayout contentLayout;
    private AddDeviceView emptyView;
    private ZoneDevBindAdapter adapter;
    /**
     * Set once in onCreate; everything after that point assumes it is non-null.
     */
    private ZoneGroup zone;


    private void onAddDeviceClick() {
        AppNavigator.openManualAddDeviceList(this);
    }

    /**
     * The submitted list is the full new membership: selected devices first, then the zone's
     * existing ones, so existing bindings are sent again rather than dropped.
     */
    private void bindDevices() { //绑定设备
        List<Object> selecteds = adapter.getSelectedDevices();
        // With nothing selected, nothing is sent and no message is shown.
        if (selecteds == null || selecteds.size() == 0) {
            return;
        }
        List<DeviceBase> list = new ArrayList<>();
        if (selecteds != null && !selecteds.isEmpty()) {
            for (Object object : selecteds) {
                // Only entries that are DeviceBase instances are kept; any other selected object
                // is skipped.
                if (object instanceof DeviceBase) {
                    list.add((DeviceBase) object);
                }
            }
        }
        List<DeviceBase> orgin = AppServices.getFamilyDeviceService().getZoneDevices(zone);
        if (orgin != null) {
            list.addAll(orgin);
        }
        showLoading(ResourceUtils.getString(R.string.room_bind_dev_ing));
        AppServices.getFamilyDeviceService().bindZoneDevices(zone, list, new ResultCallback<ZoneGroup>() {
            @Override
            public void onResultCallback(int code, ZoneGroup result) {
                dismissLoading();
                // Any code other than 200 counts as failure, and the page stays open with the
                // selection intact.
                if (code != 200) {
                    showMessage(ResourceUtils.getString(R.string.room_bind_dev_failed));
                } else {
                    showMessage(ResourceUtils.getString(R.string.room_bind_dev_succ));
                    finish();
                }
            }
        });
    }

    private void initAdapter() {  //初始化recyclerview Adapter
        adapter = new ZoneDevBindAdapter(this, 1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);   //创建默认的线性LayoutManager
        recyclerView.setLayoutManager(layoutManager);                       // 设置LayoutManager
        recyclerView.setAdapter(adapter);                                   //设置Adapter
    }

    private void loadZone() {  //加载房间
        // A missing extra yields -1, which is passed to getZoneById like any other id; a null
        // result is handled in onCreate.
        int zoneId = getIntent().getIntExtra("zone_id", -1);
        zone = AppServices.getFamilyDeviceService().getZoneById(zoneId);
    }

    /**
     * Uses the adapter, emptyView and contentLayout created in bindViews, so those must exist
     * before this runs.
     */
    private void loadDevices() {   //关联数据
        List<DeviceBase> group = AppServices.getFamilyDeviceService().getZoneDevices(zone);
        List<DeviceBase> orgin = DeviceCenter.getInstance().getAllDevices();
        List<DeviceBase> bind = new ArrayList<>();
        // Example: if all devices are A, B and C, where A is already in the zone and C is a CBox,
        // only B becomes a candidate.
        for (DeviceBase device : orgin) {
            if (group.contains(device)) {
                continue;
            }
            if (device instanceof CBox) { //不显示网关
                continue;
            }
            bind.add(device);
        }

        if (bind.isEmpty()) {  //如果绑定数据为空则显示EmptyView ，否则展示 RecyclerView
            emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space in the layout; only the family
            // head sees the button.
            emptyView.setAddBtnVisibility(FamilyStorage.isFamilyHead() ? View.VISIBLE : View.INVISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        // Each candidate starts unselected. When there are none, setItems is not called and the
        // adapter keeps its previous items.
        if (!bind.isEmpty()) { //数据转换
            List<Object> list = new ArrayList<>();
            for (DeviceBase device : bind) {
                list.add(new ZoneDevBindBean(device, false));
            }
            adapter.setItems(list);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadZone();
        // Finishing here skips loadDevices, which needs a resolved zone.
        if (zone == null) {
            ToastUtil.showShort(this, R.string.zone_invalid_hint);
            finish();
            return;
        }
        loadDevices();
    }

    @Override
    public void bindViews() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_zone_devbind);
        titleBar.showBackTitleAndRightText(ResourceUtils.getString(R.string.room_detail_dev_bind), ResourceUtils.getString(R.string.str_gobal_finish));
        titleBar.setButtonOnClickCallback( new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // Other button types do nothing.
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        bindDevices();
                        break;
                }
            }
        });
        recyclerView = (RecyclerView) findView(R.id.rv_zone_devbind);
        contentLayout = (LinearLayout) findView(R.id.ll_zone_devbind);
        emptyView = (AddDeviceView)this.findView(R.id.ll_zonebind_empty);
        emptyView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddDeviceClick();
            }
        });
        initAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_devscene_bind;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


}
