/*
 * Hosts the post-add guide screens for one MDB IPC device, named by the device_id extra, inside
 * the fl_info_content container, starting with a StayFragment. bindViews loads the device, hides
 * the parent title bar and adds the first fragment. Only after that does it register for realtime
 * attribute changes, and onDestroy removes that listener. Each attribute change for the same
 * device id refreshes the device presenter of whichever guide fragment is in the container at that
 * moment.
 */
package com.cydalin.ui.mdb.addguide;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.addguide.guide.StayFragment;
import com.cydalin.ui.mdb.settings.BaseMdbConfigFragment;
import app.base.BasePresenter;

import java.util.List;

/**
 * MDB设备的添加完成-引导页的容器界面
 *
 */
public class MdbAddSucGuideActivity extends BaseActivity implements MonitorHost.NamedAttributeListener {

    /**
     * Set only by loadDevice when the looked-up device is an MdbIpcDevice. It stays null
     * otherwise, so onNamedAttributes ignores every event.
     */
    private MdbIpcDevice device;

    /**
     * 注册设备属性监听
     */
    private void registerDeviceListener() {
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
    }

    /**
     * 初始化关联的设备对象
     */
    private boolean loadDevice() {
        Intent intent = getIntent();
        if (null == intent)
            return false;

        final String deviceId = intent.getStringExtra("device_id");
        // An unknown or null id, or a device of another type, fails the instanceof check, and
        // bindViews then shows a message and finishes the screen.
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device instanceof MdbIpcDevice) {
            this.device = (MdbIpcDevice) device;
            return true;
        }
        return false;
    }

    /**
     * 设备属性监听的反注册
     */
    private void unregisterDeviceListener() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
    }

    /**
     * 刷新已显示的引导信息界面
     */
    private void refreshInfoFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        try {
            // The container holds whichever guide step was committed last. A fragment that is not
            // a BaseMdbConfigFragment throws ClassCastException, which the catch below logs
            // instead of letting it propagate.
            final BaseMdbConfigFragment fragment = (BaseMdbConfigFragment) fm.findFragmentById(R.id.fl_info_content);
            if (null != fragment) {
                fragment.getDevicePresenter().refresh();
            }
        } catch (Exception e) {
            SpLogger.logError("MdbAddSucGuideActivity", "fragment != MdbBaseFragment");
            e.printStackTrace();
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor deviceMonitor, String s, List<String> list) {
        DeviceBase device = this.device;
        // Events for other devices are dropped by comparing ids, so a monitor for a second camera
        // does not refresh this screen.
        if (null == device || null == deviceMonitor || !device.id.equals(deviceMonitor.device.id))
            return;

        // 如果本地有引导界面需要更新信息
        refreshInfoFragment();
    }

    @Override
    protected void onDestroy() {
        unregisterDeviceListener();
        super.onDestroy();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mdb_comment_setting;
    }

    @Override
    public void bindViews() {
        if (!loadDevice()) {
            showMessage(R.string.global_invalid_device);
            finish();
            return;
        }

        // 禁用父组件的标题栏
        findViewById(R.id.title_bar).setVisibility( //
                android.view.View.GONE);

        StayFragment stayFragment = StayFragment.newInstance(device.id);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_info_content, stayFragment);
        transaction.commit();

        registerDeviceListener();
    }
}
