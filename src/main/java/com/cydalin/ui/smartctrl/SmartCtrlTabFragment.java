/*
 * Shows the user's control scenes on a tab, as a list or grid, a recommendations-only view, an
 * empty "add" view, or a tap-to-refresh view. onViewCreated sets things up in a fixed order:
 * initViews chooses grid mode and binds the views, initRecyclerView builds the adapter, and only
 * then are listeners registered and refreshContent(true) called, since both need the views and
 * adapter. Scene listener callbacks and a successful return from the sort screen rebuild the
 * shared items list through refreshContent. Device list changes only start a background refresh of
 * the device data service. The adapter is paused while the fragment is paused or hidden, and the
 * listeners are removed in onDestroy.
 */
package com.cydalin.ui.smartctrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.scene.control.SceneController;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.entrance.activity.CommonSortActivity;
import com.cydalin.ui.guide.BaseSplashFragment;
import com.cydalin.ui.scene.add.SceneAddDialog;
import com.cydalin.ui.smartctrl.adapter.RecommendSceneManager;
import com.cydalin.ui.smartctrl.adapter.SceneAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.MenuPopupWindow;

import app.component.AppServices;
import app.ui.FrequencySortCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 智控界面
 */
public class SmartCtrlTabFragment extends BaseSplashFragment implements IDeviceSourceOperation.ListChangeListener, SceneController.SceneListener {

    private CustomTitlebar titlebar;
    private View refreshView;
    private RecyclerView recyclerView;
    private AddDeviceView addDeviceView;
    /**
     * Created in initRecyclerView, so it is null until onViewCreated has run; the lifecycle
     * overrides that call setPaused depend on that.
     */
    private SceneAdapter sceneAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Reused list that is cleared on every refresh and passed to the adapter. Its elements are a
     * mix of ControlScene objects, one List of recommended scenes and ItemType HEADER/FOOTER
     * markers.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Preferences file "scene_show", with one integer per user id: 0 means grid and 1 means list.
     */
    private JsonConfig prefs;
    /**
     * Set once by initGridMode before the RecyclerView is built; the span count and span lookup
     * both read it.
     */
    private boolean gridMode = false;
    private LoadingDialog loadingDialog;

    /**
     * Sorts the service's scene list in place when a FrequencySortCache instance exists; otherwise
     * the service order is kept.
     */
    private List<ControlScene> loadSortedScenes(boolean checkHidden) {
        List<ControlScene> sceneList = AppServices.getDeviceDataService().getSceneList();
        if (FrequencySortCache.getInstance() != null) {
            FrequencySortCache.getInstance().sortList(sceneList, checkHidden);
        }
        return sceneList;
    }

    /**
     * Rebuilds the screen. For show == true, three scenes and two recommendations give [s1, s2,
     * s3, recommendList, FOOTER] with the sort icon shown. No scenes but some recommendations give
     * [HEADER, recommendList, FOOTER]. With neither, the add view is shown and the adapter is not
     * updated. For show == false, the refresh view is shown and an empty list is passed to the
     * adapter.
     */
    private void refreshContent(boolean show) {
        items.clear();

        if (show) {
            recyclerView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            addDeviceView.setVisibility(View.GONE);
            titlebar.setRightIV2Visible(true);
            final List<ControlScene> scenes = loadSortedScenes(false);
            SpLogger.logDebug("SmartCtrlTabFragment", "scenes: " + scenes.size());
            final List<ControlScene> recommendList = RecommendSceneManager.getInstance().getRecommendScenes();
            if (!scenes.isEmpty()) {
                // The sort icon appears only when there is more than one scene to reorder.
                titlebar.setAlRightIV2Visible(scenes.size() > 1);
                items.addAll(scenes);
                if (!recommendList.isEmpty())
                    items.add(recommendList);
                items.add(SceneAdapter.ItemType.FOOTER);
                sceneAdapter.setItems(items);
            } else {
                titlebar.setAlRightIV2Visible(false);
                if (!recommendList.isEmpty()) {
                    items.add(0, SceneAdapter.ItemType.HEADER);
                    items.add(recommendList);
                    items.add(SceneAdapter.ItemType.FOOTER);
                    sceneAdapter.setItems(items);
                } else {
                    addDeviceView.setVisibility(View.VISIBLE);
                    // the result is not used: the add button is always shown
                    FamilyStorage.isFamilyHead();
                    addDeviceView.setAddBtnVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        } else {
            // Refresh view branch: the list and add view are hidden, and both right title icons
            // are hidden.
            refreshView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            addDeviceView.setVisibility(View.GONE);

            titlebar.setRightIV2Visible(false);
            titlebar.setAlRightIV2Visible(false);
            sceneAdapter.setItems(items);
        }
    }

    /**
     * Returns "none" when there is no user or the id is 0 or less, so all such cases share one
     * preference key.
     */
    private String getCurrentUserId() {
        User user = AppServices.getComponents().getUserManager().getUser();
        if (user != null && user.user_id > 0) {
            return String.valueOf(user.user_id);
        }
        return "none";
    }

    private void openSortActivity() {
        Intent intent = new Intent(getActivity(), CommonSortActivity.class);
        intent.putExtra("from_type", false);
        // Request code 12121 is matched in onActivityResult to rebuild the list after sorting.
        startActivityForResult(intent, 12121);
    }

    /**
     * With no stored value (-1), grid mode is chosen when there are at most 8 devices: 8 gives
     * grid, 9 gives list. Otherwise a stored 0 means grid. The result is written back at once, so
     * the first choice sticks on later launches even if the device count changes.
     */
    private void initGridMode() {
        prefs = JsonConfig.getInstance("scene_show");
        int mode = prefs.getInt(getCurrentUserId(), -1);
        if (mode == -1) {
            int deviceCount = DeviceCenter.getInstance().getAllDevices().size();
            gridMode = deviceCount <= 8;
        } else {
            gridMode = (mode == 0);
        }
        prefs.putInt(getCurrentUserId(), !gridMode ? 1 : 0);
        prefs.save();
    }

    private void initRecyclerView() {
        // Two columns in grid mode and one in list mode.
        gridLayoutManager = new GridLayoutManager(getActivity(), gridMode ? 2 : 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        sceneAdapter = new SceneAdapter(getActivity());
        sceneAdapter.setGridMode(gridMode);
        recyclerView.setAdapter(sceneAdapter);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header, footer and recommendation rows take the full width: 2 spans in grid mode
                // and 1 in list mode. Scene rows always take one span.
                int itemType = sceneAdapter.getItemViewType(position);
                if (itemType == SceneAdapter.ItemType.FOOTER.ordinal()
                        || itemType == SceneAdapter.ItemType.HEADER.ordinal()
                        || itemType == SceneAdapter.ItemType.RECOMMEND.ordinal())
                    return gridMode ? 2 : 1;
                return 1;
            }
        });
    }

    /**
     * The callback only dismisses the loading dialog and logs; it does not call refreshContent.
     * The dialog is dismissed whatever the status is.
     */
    private void requestScenes() {
        loadingDialog.show(ResourceUtils.getString(R.string.smartctrl_getscenelist_ing));
        AppServices.getDeviceDataService().requestSceneByName("requetsScene", new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean object) {
                loadingDialog.dismiss();
                SpLogger.logDebug("SmartCtrlTabFragment", "status:" + status + "data:" + object);
            }
        });
    }

    /**
     * Removes the listeners added in onViewCreated before delegating to the superclass.
     */
    @Override
    public void onDestroy() {
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter stays paused while the tab is hidden. On hiding, a layout animation is
        // scheduled so it plays on the next layout pass.
        sceneAdapter.setPaused(hidden);
        if (hidden) {
            recyclerView.scheduleLayoutAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter resumes only when isHidden() is false; otherwise it stays paused.
        if (!isHidden()) {
            sceneAdapter.setPaused(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here pairs with the unpause in onResume.
        sceneAdapter.setPaused(true);
    }

    /**
     * Called from onViewCreated and paired with unregisterListeners in onDestroy.
     */
    public void registerListeners() {
        AppServices.getDeviceDataService().addListener(this);
        DeviceCenter.getInstance().addOnDeviceListListener(this);
    }

    public void unregisterListeners() {
        DeviceCenter.getInstance().removeOnDeviceListListener(this);
        AppServices.getDeviceDataService().removeListener(this);
    }

    private void initTitlebar(View view) {
        titlebar = (CustomTitlebar) view.findViewById(R.id.tb_smartctrl_titlebar);
        // The right icon opens the add menu and the far-right icon opens sorting. refreshContent
        // controls whether each is visible.
        titlebar.showTitleWithRightIcons(ResourceUtils.getString(R.string.smartctrl_title), R.drawable.select_hometap_dlock_change, R.drawable.btn_title_icon_add_selector);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case RightimgBtn:
                        showAddMenu(v);
                        break;
                    case AlRightimgBtn:
                        openSortActivity();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initViews(View view) {
        // Must run before initRecyclerView, which reads gridMode.
        initGridMode();
        initTitlebar(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_smartctrltab);
        refreshView = view.findViewById(R.id.ll_smartctrl_refresh);
        addDeviceView = (AddDeviceView) view.findViewById(R.id.ll_smartctrl_add);

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the refresh view asks the service to load scenes again.
                requestScenes();
            }
        });

        // the result is not used: the add button is always shown
        FamilyStorage.isFamilyHead();
        addDeviceView.setAddBtnVisibility(View.VISIBLE);
        // The add button opens the scene-add dialog through the parent fragment manager.
        addDeviceView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneAddDialog dialog = new SceneAddDialog();
                dialog.showDialog(getParentFragmentManager(), "SelectAddSceneDialog");
            }
        });
    }

    /**
     * Position 0 opens the scene editor with false, and position 1 opens it with true. Each also
     * reports a usage event, and any position closes the menu. The drop-down is moved right by
     * list_menu_show_x and up by public_list_margin.
     */
    private void showAddMenu(View view) {
        final String[] addItems = ResourceUtils.getStringArray(R.array.onekey_add_new);
        final MenuPopupWindow menu = new MenuPopupWindow(getActivity(), addItems);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        AppNavigator.openOnekeyAdvancedEdit(getActivity(), false);
                        UsageReporter.reportAppBehavior("changjing-ck", "changjing-ck-tianjia", "changjing-ck-tianjia", 1, null);
                        break;
                    case 1:
                        AppNavigator.openOnekeyAdvancedEdit(getActivity(), true);
                        UsageReporter.reportAppBehavior("changjing-ck", "changjing-ck-tianjia", "changjing-ck-tianjia-gj", 1, null);
                        break;
                }
                menu.dismiss();
            }
        });
        menu.showAsDropDown(view, ResourceUtils.getDimensionPixelSize(R.dimen.list_menu_show_x), -ResourceUtils.getDimensionPixelSize(R.dimen.public_list_margin));
    }

    //----------------------------------------生命周期方法开始-----------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_fragment_smartctrl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views and grid mode first, then the adapter, then the loading dialog,
        // listeners and the first render.
        initViews(view);

        initRecyclerView();
        loadingDialog = new LoadingDialog(getActivity());
        registerListeners();
        refreshContent(true);
    }
    //----------------------------------------生命周期方法结束-----------------------------------

    //----------------------------------------设备变化回调开始-----------------------------------

    @Override
    public void onSceneAdded(ControlScene scene) {
        // Any single scene add, change or remove rebuilds the whole list from the service, not
        // just the affected row.
        refreshContent(true);
    }

    @Override
    public void onSceneChanged(ControlScene oldScene, ControlScene newScene) {
        refreshContent(true);
    }

    @Override
    public void onSceneRemoved(ControlScene scene) {
        refreshContent(true);
    }

    @Override
    public void onScenesUpdated(boolean isLoading, List<ControlScene> scenesAdd, List<ControlScene> scenesModify) {
        // isLoading is passed as the show flag, so false switches the screen to the refresh view.
        refreshContent(isLoading);
    }

    @Override
    public void onListChanged(List<DeviceBase> oldList, List<DeviceBase> newList, IDeviceSourceOperation.ListChangeType type) {
        SpLogger.logDebug("SmartCtrlTabFragment", "onDeviceListChanged:" + type);
        // Every change type triggers a refresh, run through App.execute rather than directly in
        // this callback.
        App.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppServices.getDeviceDataService().refresh();
            }
        });
    }
    //----------------------------------------设备变化回调结束-----------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the sort screen (12121 with RESULT_OK) rebuilds the list,
        // picking up the new order.
        if (requestCode == 12121 && resultCode == Activity.RESULT_OK) {
            refreshContent(true);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Gives every activity started for a result from this fragment a fade transition;
        // getActivity() must be non-null here.
        getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }
}
