/*
 * Edits the home page's common items inside a single ZoneDefaultFragment, which showFragment
 * places in the content container. Home-zone, device-list and scene-update events reload the
 * fragment's items, while device attribute and connection events only redraw its adapter. Leaving
 * the screen, by back or the title's left button, goes through submitCommonOrder, which saves the
 * selection when the fragment reports changes and finishes when the save returns. Listeners are
 * added in onCreate and removed one for one in onDestroy.
 */
package com.cydalin.ui.zone.activiy;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.control.SceneController;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zonebatch.view.ZoneBatchBaseFragment;
import com.cydalin.ui.zonebatch.view.ZoneDefaultFragment;

import java.util.List;

/**
 * 首页常用项编辑界面
 */
public class HomeCommonListActivity extends BaseActivity implements HomeZoneManager.HomeZoneListener,
        MonitorHost.NamedAttributeListener,MonitorHost.ConnectStateListener,IDeviceSourceOperation.ListChangeListener,
        SceneController.SceneListener{

    // 标题
    private CustomTitlebar titleBar;

    //加载提示框
    private LoadingDialog loadingDialog;

    //列表显示的fragment
    private ZoneBatchBaseFragment listFragment;
    //当前显示的fragment
    private ZoneBatchBaseFragment currentFragment;


    /**
     * Every registration here has a matching removal in unregisterListeners, so adding one here
     * means adding its removal there too.
     */
    private void registerListeners() {
        HomeZoneManager.getInstance().addListener(this);
        // 添加监听
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnDeviceListListener(this);
        AppServices.getDeviceDataService().addListener(this);
    }

    /**
     * This is the only exit path. It saves only when the list fragment is showing and has changes;
     * otherwise it finishes straight away.
     */
    private void submitCommonOrder(){
        //列表界面的时候，提交首页的常用标识
        if(currentFragment == listFragment){
            if(currentFragment.hasChanges()){
                List<Object> homeItems = currentFragment.getSelectedItems();
                // A null selection closes the screen without saving anything.
                if(homeItems == null) {
                    finish();
                    return;
                }

                // loadingDialog is built in onCreate, before any path can call this.
                loadingDialog.show("正在设置常用项排序");
                // The activity finishes inside the callback whatever the status, after a success
                // or failure toast.
                HomeZoneManager.getInstance().setHomeZoneItems(homeItems, true, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int status, Boolean data) {
                        loadingDialog.dismiss();
                        ToastUtil.showShort(HomeCommonListActivity.this,200==status?"设置成功":"设置失败");
                        finish();
                    }
                });
                // Returning here keeps the finish below from closing the screen before the save
                // has answered.
                return;
            }
        }

        finish();
    }

    /**
     * Only one fragment is ever created, so currentFragment and listFragment end up as the same
     * object.
     */
    private void createFragment(){
        //列表
        listFragment = new ZoneDefaultFragment();

        //显示列表
        showFragment();
    }

    /**
     * This mirrors registerListeners one for one. A listener left registered would keep calling into
     * this destroyed activity.
     */
    private void unregisterListeners() {
        HomeZoneManager.getInstance().removeListener(this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnDeviceListListener(this);
        AppServices.getDeviceDataService().removeListener(this);
    }

    /**
     * The previous fragment is hidden, and the list fragment is added only if it is not already
     * attached, so a repeat call does not add it twice. commitAllowingStateLoss does not throw
     * when the state is already saved, but the change may then be lost on restore.
     */
    private void showFragment(){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if(currentFragment != null){
            transaction.hide(currentFragment);
        }

        currentFragment = listFragment;

        if(!currentFragment.isAdded()){
            transaction.add(R.id.fg_homecommon_content,currentFragment);
        }

        transaction.show(currentFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * A full reload of the fragment's items, used for changes that can add or remove entries.
     */
    private void refreshList(){
        if(currentFragment != null){
            currentFragment.loadItems();
        }
    }

    /**
     * A lighter redraw of the existing rows, used for attribute and connection changes that leave
     * the item set as it is.
     */
    private void refreshDeviceState(){
        if(currentFragment != null){
            currentFragment.refreshAdapter();
        }
    }

    /**
     * HomeZoneListener-------------------- home zone listener begin ----------------------
     */
    @Override
    public void onHomeZoneChanged() {
        SpLogger.logDebug("HomeCommonListActivity","home common list changed");
        refreshList();
    }

    /**
     * HomeZoneListener-------------------- home zone listener end ----------------------
     */

    @Override
    public void onBackPressed(){
        // Back does not call super, so the screen closes only through submitCommonOrder, possibly
        // after the save returns.
        submitCommonOrder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog and the fragment exist before the listeners are registered, so no callback
        // can reach a null fragment.
        loadingDialog = new LoadingDialog(this);
        createFragment();
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before super.onDestroy so no callback arrives during teardown.
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_commonlist;
    }

    @Override
    public void bindViews() {
        titleBar = findViewById(R.id.tbv_homecommon_titlebarview);

        titleBar.showBackTitle("首页常用项管理");
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View buttonView) {
                // Only the left button is handled; any other button type is ignored.
                switch (buttonType) {
                    case LeftimgBtn:
                        submitCommonOrder();
                        break;
                }
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 实时监听-------------------- DeviceMonitor Listener begin ----------------------
     */

    // 实时监听回调
    @Override
    public void onNamedAttributes(DeviceMonitor device, String command, List<String> attrs) {
        SpLogger.logDebug("HomeCommonListActivity", "onRealTimeStateUpdated:" + command);
        // Attribute updates only redraw rows; no reload is done.
        refreshDeviceState();
    }

    // 连接状态监听回调
    @Override
    public void onConnectState(DeviceMonitor device, DeviceConnectState connectState,
                               String detailState, Querying.QueryResultType isQueryed) {
        SpLogger.logDebug("HomeCommonListActivity", "onConnectionChanged: " + connectState);
        // Connection changes likewise only redraw rows.
        refreshDeviceState();
    }

    /**
     * DeviceMonitor Listener-------------------- device monitor listener end ----------------------
     */


    /**
     * DeviceSource Listener-------------------- device source listener begin ----------------------
     */

    @Override
    public void onListChanged(List<DeviceBase> deviceBases, List<DeviceBase> deviceBases1, IDeviceSourceOperation.ListChangeType listChangeType) {
        SpLogger.logDebug("HomeCommonListActivity", "onDeviceListChanged");
        // Both lists and the change type are ignored; any device-list change triggers a full
        // reload.
        refreshList();
    }

    /**
     * DeviceSource Listener-------------------- device source listener end ----------------------
     */

    /**
     * SceneController Listener-------------------- scene controller listener begin ----------------------
     */

    @Override
    public void onSceneAdded(ControlScene controlScene) {

    }

    /**
     * The single-scene callbacks here and around do nothing; only onScenesUpdated reloads the
     * list.
     */
    @Override
    public void onSceneRemoved(ControlScene controlScene) {

    }

    @Override
    public void onSceneChanged(ControlScene controlScene, ControlScene controlScene1) {

    }

    @Override
    public void onScenesUpdated(boolean b, List<ControlScene> list, List<ControlScene> list1) {
        // A bulk scene update reloads the items whatever the flag and lists carry.
        refreshList();
    }

    /**
     * SceneController Listener-------------------- scene controller listener end ----------------------
     */
}
