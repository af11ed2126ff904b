/*
 * Base screen for manually adding one device type. Subclasses supply the category, tip texts, tip
 * image, icon pair and report tag, and the base wires them into a shared layout. The page starts
 * in the adding state: showAddingState shows the unlit icon and schedules a looping scan-line
 * animation that progressively reveals a lit copy of the icon. It moves to the found state when
 * showFoundDevice stores the device, swaps the icon, fills the name, room, type and serial rows
 * and stops the animation. While resumed it listens to DeviceCenter, so later updates refresh
 * those rows.
 */
package com.cydalin.ui.device.scan.mad;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.manage.CategoryNameUtils;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.SettingItemView;

public abstract class BaseMadFragment extends BaseFragment implements IDeviceSourceOperation.DeviceAddedListener {
    /**
     * Detail rows of the found state; subclasses change their visibility and clickability in
     * bindDevice.
     */
    protected SettingItemView nameItem, typeItem, positionItem, snItem;
    private Button continueButton, helpButton;
    private View iconLayout;
    private View scanLineView, scanBgView;
    private ObjectAnimator scanAnimator;
    private View addingContainer;
    private View addedContainer;
    private ImageView iconView;
    private ImageView iconLightView;
    /**
     * Built lazily on the first start and set back to null on reset, so the next start rebuilds it
     * from the views' current heights.
     */
    private ValueAnimator iconLightAnimator;
    /**
     * Kept so that a pending delayed start can be removed from scanBgView's message queue.
     */
    private Runnable scanAnimationRunnable;
    /**
     * Category the user set out to add. It may differ from getCategory(); in that case the
     * continue button names it and finishAdd opens the add flow for it.
     */
    private CategoryType targetType;

    /**
     * True from the moment the delayed runnable has started the animation until resetScanAnimation
     * runs; it guards against starting twice.
     */
    private boolean animationStarted = false;

    /**
     * Fills the rows from the field device, not from any argument, so it does nothing before
     * showFoundDevice has stored one. Name, room and type are set at once; the serial arrives
     * later through an asynchronous callback.
     */
    private void refreshDeviceInfo() {
        if (device != null) {
            nameItem.getContentTextView().setText(device.name);
            // The room row's text comes from the zone group looked up by the device id.
            ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
            positionItem.getContentTextView().setText(RoomUtils.getGroupDisplayName(zoneGroup));
            String name = device.getTypeName();
            // An empty type name leaves the row's existing text in place.
            if (!TextUtils.isEmpty(name)) {
                typeItem.getContentTextView().setText(name);
            }
            device.reqDeviceSn(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int i, String s) {
                    // Empty replies and the literal "SN_ERR" are ignored, so the row keeps
                    // whatever it showed before.
                    if (!TextUtils.isEmpty(s) && !"SN_ERR".equals(s)) {
                        snItem.getContentTextView().setText(s);
                    }
                }
            });
        }
    }

    /**
     * Null until showFoundDevice runs; read by refreshDeviceInfo and by subclasses that decide
     * where to navigate.
     */
    protected DeviceBase device;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_manually_add_device_detail, viewGroup, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // An explicit TARGET_TYPE argument wins. Otherwise the target equals this page's own
        // category, which turns the continue button into a plain continue-adding action.
        if (getArguments() != null) {
            targetType = (CategoryType) getArguments().getSerializable("TARGET_TYPE");
        }

        if (targetType == null) {
            targetType = getCategory();
        }

        iconLayout = rootView.findViewById(R.id.fl_icon_layout);
        addingContainer = rootView.findViewById(R.id.ll_device_adding_container);
        addedContainer = rootView.findViewById(R.id.ll_device_added_container);
        iconView = (ImageView) rootView.findViewById(R.id.imv_device_icon);
        // The unlit icon and its lit copy are both loaded here; the animation later resizes the
        // lit view to reveal it step by step.
        iconView.setImageResource(getIconResId(false));
        iconLightView = (ImageView) rootView.findViewById(R.id.imv_device_icon_light);
        iconLightView.setImageResource(getIconResId(true));
        nameItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_name);
        snItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_sn);
        typeItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_type);
        positionItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_position);
        scanBgView = rootView.findViewById(R.id.imv_scan_bg);
        scanLineView = rootView.findViewById(R.id.imv_scan_line);
        helpButton = (Button) rootView.findViewById(R.id.btn_see_help);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help opens an in-app page keyed by the name of this page's own category, not the
                // target type.
                showTypeInfo(getCategory());
            }
        });
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        Button wechatButton = (Button) rootView.findViewById(R.id.btn_wechat);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAdd();
            }
        });
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWechat();
            }
        });
        TipsIndexView tiv_add_tips = (TipsIndexView) rootView.findViewById(R.id.tiv_mad_tips);
        CharSequence[] tips = getTipTexts();
        // Null or empty tip arrays leave the tips view untouched; the second argument is true only
        // when there are two or more tips.
        if (tips != null && tips.length > 0) {
            tiv_add_tips.setUpTips(tips, tips.length > 1);
        }
        ImageView iv_add_tips = (ImageView) rootView.findViewById(R.id.iv_mad_tips);
        // The tip image is set only for the small-icon categories, so a non-null image from any
        // other subclass is not shown.
        if (getTipIconResId() != null && isSmallIconCategory()) {
            iv_add_tips.setImageResource(getTipIconResId());
        }
    }

    @Override
    public void onDeviceUpdated(DeviceBase device) {
        // Any update from DeviceCenter refreshes the rows of the stored device; the passed device
        // is not compared with it.
        refreshDeviceInfo();
    }

    /**
     * These two categories get the smaller icon padding while adding, and they are the only ones
     * whose tip image is shown.
     */
    protected boolean isSmallIconCategory() {
        return getCategory() == CategoryType.CentralBox || getCategory() == CategoryType.SensorDoorContact;
    }

    /**
     * While adding, the help button is hidden for these three sensor categories.
     */
    private boolean isSensorCategory() {
        return getCategory() == CategoryType.GasSensor || getCategory() == CategoryType.SmokeSensor || getCategory() == CategoryType.WaterSensor;
    }

    /**
     * 指定添加设备时的上报标签,若返回为空，则不上报
     *
     * @return
     */
    protected abstract String getUploadTag();

    protected abstract CharSequence[] getTipTexts();

    protected abstract Integer getTipIconResId();

    protected abstract CategoryType getCategory();

    protected abstract int getIconResId(boolean isAdded);

    /**
     * The 100 ms delay means view heights are read when the runnable runs. A repeat call before
     * then replaces the pending runnable instead of queueing a second one, and a call after the
     * start does nothing.
     */
    private void scheduleScanAnimation() {
        if (!animationStarted) {
            scanBgView.removeCallbacks(scanAnimationRunnable);
            scanBgView.postDelayed(scanAnimationRunnable = new Runnable() {
                @Override
                public void run() {
                    startScanAnimation();
                    // Set only after starting, because startScanAnimation itself returns early
                    // once this flag is true.
                    animationStarted = true;
                }
            }, 100);
        }
    }

    private void startScanAnimation() {
        if (animationStarted) {
            return;
        }
        if (iconLightAnimator == null) {
            // Example with a 20 px line and a 200 px icon: the line travels from translationY -20,
            // just above the icon, to 190. If both heights are still zero, the travel is only 10
            // px.
            final int lineHeight = scanLineView.getHeight();
            Keyframe kf0 = Keyframe.ofFloat(0f, -lineHeight);
            Keyframe kf1 = Keyframe.ofFloat(1f, iconView.getHeight() - lineHeight + 10);
            PropertyValuesHolder pPropertyHolder = PropertyValuesHolder
                    .ofKeyframe(View.TRANSLATION_Y, kf0, kf1);
            // Alpha fades in over the first 10% of each 4000 ms cycle (400 ms), holds at 1, and
            // fades out over the last 400 ms.
            Keyframe kfAlpha0 = Keyframe.ofFloat(0f, 0f);
            Keyframe kfAlpha1 = Keyframe.ofFloat(.1f, 1f);
            Keyframe kfAlpha2 = Keyframe.ofFloat(.9f, 1f);
            Keyframe kfAlpha3 = Keyframe.ofFloat(1f, 0f);
            PropertyValuesHolder alphaPropertyHolder = PropertyValuesHolder
                    .ofKeyframe(View.ALPHA, kfAlpha0, kfAlpha1, kfAlpha2, kfAlpha3);
            iconLightAnimator = ObjectAnimator.ofPropertyValuesHolder(scanLineView, alphaPropertyHolder, pPropertyHolder);
            iconLightAnimator.setDuration(4000);
            iconLightAnimator.setRepeatCount(ValueAnimator.INFINITE);
            iconLightAnimator.setInterpolator(new DecelerateInterpolator());
            iconLightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The lit icon's bottom follows the line. With the numbers above, it runs from
                    // 5 px above the icon top (nothing shown) to the icon top plus 205, just past
                    // the 200 px icon.
                    float translationY = (float) animation.getAnimatedValue("translationY");
                    iconLightView.layout(iconView.getLeft(), iconView.getTop(), iconView.getRight(), (int) translationY + lineHeight + iconView.getTop() - 5);
                }
            });
        }
        // The three views become visible only now; resetScanAnimation hides them again as
        // INVISIBLE, so their layout space is kept.
        iconLightView.setVisibility(View.VISIBLE);
        scanLineView.setVisibility(View.VISIBLE);
        scanBgView.setVisibility(View.VISIBLE);
        iconLightAnimator.start();
    }

    /**
     * Launches a fixed external package's launcher activity in a new task. If that package is
     * missing, the ActivityNotFoundException becomes a short toast instead of a crash.
     */
    private void openWechat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);

            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setComponent(cmp);

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort(getActivity(), R.string.submsg_wx_no_found);
        }
    }

    /**
     * Puts the page into the adding state: icon padding chosen by category, the adding container
     * shown, the unlit icon set, and a scan animation scheduled.
     */
    public void showAddingState(String snInfo) {
        int largePadding = ResourceUtils.getDimensionPixelSize(R.dimen.dev_add_scan_icon_margin_big);
        int smallPadding = ResourceUtils.getDimensionPixelSize(R.dimen.dev_add_scan_icon_margin_small);
        if (isSmallIconCategory()) {
            iconLayout.setPadding(0, smallPadding, 0, smallPadding);
        } else {
            iconLayout.setPadding(0, largePadding, 0, largePadding);
        }
        addingContainer.setVisibility(View.VISIBLE);
        addedContainer.setVisibility(View.GONE);
        if (isSensorCategory()) {
            helpButton.setVisibility(View.GONE);
        } else {
            helpButton.setVisibility(View.VISIBLE);
        }
        iconView.setImageResource(getIconResId(false));
        scheduleScanAnimation();
    }

    @Override
    public void onDestroyView() {
        // Stopping the animation before the views are released keeps the infinite animator from
        // driving detached views.
        resetScanAnimation();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Registration is tied to pause and resume, so updates that arrive while paused are missed
        // and then caught up by the refresh in onResume.
        DeviceCenter.getInstance().removeDeviceAddListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing first picks up name or room changes made on screens opened from the rows,
        // such as the rename screen.
        refreshDeviceInfo();
        DeviceCenter.getInstance().addDeviceAddListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Default found-state rows: the name row opens the rename screen, the room row opens room
     * settings for the device id, and the type row is hidden. Subclasses may override this without
     * calling super.
     */
    protected void bindDevice(final DeviceBase device) {
        nameItem.setClickable(true);
        nameItem.setItemArrow(true);
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored when the fragment is detached or when its host is not a
                // BaseActivity.
                if (getActivity() == null || !(getActivity() instanceof BaseActivity)) {
                    return;
                }

                AppNavigator.openModifyDeviceName((BaseActivity) getActivity(), device);
            }
        });
        positionItem.setVisibility(View.VISIBLE);
        positionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !(getActivity() instanceof BaseActivity)) {
                    return;
                }
                AppNavigator.openRoomSettings(getActivity(), device.id);
            }
        });
        typeItem.setVisibility(View.GONE);
    }

    /**
     * A null device is ignored and the page keeps its current state. The device is stored before
     * refreshDeviceInfo and bindDevice, because both read it.
     */
    public void showFoundDevice(DeviceBase device) {
        if (device == null) {
            return;
        }
        SpLogger.logError("BaseMadFragment", "show found:" + Thread.currentThread().getName());
        int largePadding = ResourceUtils.getDimensionPixelSize(R.dimen.dev_add_scan_icon_margin_big);
        iconLayout.setPadding(0, largePadding, 0, largePadding);
        addingContainer.setVisibility(View.GONE);
        addedContainer.setVisibility(View.VISIBLE);
        this.helpButton.setVisibility(View.GONE);
        this.device = device;
        iconView.setImageResource(getIconResId(true));
        // targetType is set in onViewCreated, so this must run after the view exists. When the
        // target differs, the button shows the formatted string with the product name for the
        // target type's id.
        if (targetType.equals(getCategory())) {
            continueButton.setText(R.string.add_dev_continue_add);
        } else {
            String targetTypeName = ProductManager.Companion.getInstance().getProductName(targetType.id);
            String btnContinue = String.format(getString(R.string.add_dev_continue_add_s), targetTypeName);
            continueButton.setText(btnContinue);
        }
        refreshDeviceInfo();
        bindDevice(device);
        // Stopping the animation last also drops a scan start that was still pending.
        resetScanAnimation();
    }

    /**
     * Starts the main screen without finishing this one.
     */
    public void goToMain() {
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    public void finishAdd() {
        // When the target type differs, the add flow for it opens before this activity finishes;
        // otherwise the activity just finishes.
        if (!targetType.equals(getCategory())) {
            AppNavigator.openAddDevice(getActivity(), targetType, targetType);
        }
        getActivity().finish();
    }

    /**
     * 重置扫描光的动画
     */
    public void resetScanAnimation() {
        // Drops a pending start; otherwise only acts after the animation has started, so calling
        // it repeatedly is harmless.
        if (scanBgView != null) {
            scanBgView.removeCallbacks(scanAnimationRunnable);
        }
        if (animationStarted) {
            animationStarted = false;

            if (scanAnimator != null) {
                scanAnimator.cancel();
                scanAnimator = null;
            }

            if (iconLightAnimator != null) {
                // Listeners are removed and the animator is dropped, so the next start rebuilds it
                // with fresh heights.
                iconLightAnimator.removeAllUpdateListeners();
                iconLightAnimator.cancel();
                iconLightAnimator = null;
            }

            if (scanLineView != null) {
                scanLineView.setVisibility(View.INVISIBLE);
            }

            if (scanBgView != null) {
                scanBgView.setVisibility(View.INVISIBLE);
            }

            if (iconLightView != null) {
                iconLightView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Base pages report no extra step; the gateway and door lock pages override this to return
     * true.
     */
    public boolean isExtraStepRequired() {
        return false;
    }

    private void showTypeInfo(CategoryType categoryType) {
        String typeName = CategoryNameUtils.getCategoryName(categoryType);
        // The category's display name is what gets passed to openUrlInApp.
        AppNavigator.openUrlInApp(getActivity(), typeName);
    }

    /**
     * Reports only when the subclass gives a non-empty tag. The elapsed time is cast to int, so
     * values above 2,147,483,647 wrap around.
     */
    protected void reportAddFailure(long elapsedTime) {
        String tag = getUploadTag();
        if (!TextUtils.isEmpty(tag)) {
            SpLogger.logDebug("BaseMadFragment", "uploadEvent: " + tag + "   time: " + elapsedTime);
            UsageReporter.reportAppBehavior("add-device", "add-device-fail", tag, (int) (elapsedTime), null);
        }
    }
}
