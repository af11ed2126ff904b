/*
 * Settings page for one device. initViews builds or reuses the presenter, binds every row, hides
 * rows the device lacks, and attaches listeners that forward taps and seek-bar releases to
 * controlPresenter. Switch taps are optimistic: the switch has already flipped, a loading state
 * runs during the request, and the flip is undone when the presenter reports the owner is not
 * ready. First-run guides run on a main-looper GuideHandler that initGuideHandler creates only
 * while a guide is still pending; showGuide queues it from onStart and onStop drops queued
 * messages. Sync indicators fade in and out through animateVisibility.
 */
package com.cydalin.ui.mdb.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.guide.dialog.GuideBuilder;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.capability.SettingsCapability;
import com.cydalin.ui.mdb.contract.MainView;
import com.cydalin.ui.mdb.contract.MotionView;
import com.cydalin.ui.mdb.dialog.TalkSetDialog;
import com.cydalin.ui.mdb.presenter.ControlPresenter;
import com.cydalin.ui.mdb.view.CustomTipsView;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.lang.ref.WeakReference;

/**
 * Settings screen for one MdbIpcDevice. ControlPresenter is built with this fragment as its view,
 * and each set* callback redraws one row. User actions go back through controlPresenter. Which rows
 * appear depends on the device capability flags read in initViews.
 */
public class MdbConfigFragment extends BaseMdbConfigFragment implements View.OnClickListener ,MotionView {
    /**
     * Anchor views for the two first-run guides, read by GuideHandler.
     */
    private View breathingLightLayout, talkLayout;
    private ViewGroup volumeGroup, brightnessGroup, insideVolumeGroup, outsideVolumeGroup;
    private SettingItemView breathingLightItem, videoFormatItem, cameraLightItem, callTypeItem, talkVoiceItem;
    private TextView volumeSyncText, insideVolumeSyncText, outsideVolumeSyncText, brightnessSyncText;
    private TextView talkSexText, talkSexTitleText;
    private SeekBar soundSeekBar, insideVolumeSeekBar, outsideVolumeSeekBar, brightnessSeekBar;
    private CustomTipsView tipsView;
    private SettingItemView voiceBoxItem;
    /**
     * Loaded at the end of initViews and used by animateVisibility to fade the sync indicators.
     */
    private Animation showAnimation, hideAnimation;
    private TextView homeKeyShakeTitle;
    private SettingItemView homeKeyShakeItem;

    /**
     * talkRing drives the arrow. Only alertMode 0 and 1 have a label; any other value leaves the
     * row showing the text it had before.
     */
    @Override
    public void setCallType(int alertMode, boolean talkRing, boolean controlAble, boolean showSyn) {
        callTypeItem.setItemArrow(talkRing);
        callTypeItem.setItemEnabledWithAlpha(true, controlAble);
        switch (alertMode) {
            case 0:
                callTypeItem.getContentTextView().setText(R.string.mdb_call_type_0);
                break;
            case 1:
                callTypeItem.getContentTextView().setText(R.string.mdb_call_type_1);
                break;
        }
        callTypeItem.setSynVisible(showSyn);
    }

    /**
     * Text children are dimmed rather than disabled, and the other children are enabled or
     * disabled, so the seek bar locks while its labels stay readable. Example:
     * canAlertControlVolume true and controlAble false give alpha 0.4 and a disabled seek bar;
     * both true give alpha 1.0 and an enabled one. show true hides the sync indicator, false shows
     * it.
     */
    @Override
    public void setAlertOption(int alertRingVolume, boolean canAlertControlVolume, boolean controlAble, boolean show) {
        for (int i = 0; i < insideVolumeGroup.getChildCount(); i++) {
            View childAt = insideVolumeGroup.getChildAt(i);
            if (childAt instanceof TextView) {
                childAt.setAlpha(canAlertControlVolume && controlAble ? 1.0f : 0.4f);
            } else {
                childAt.setEnabled(canAlertControlVolume && controlAble);
            }
        }
        insideVolumeSeekBar.setProgress(alertRingVolume);
        animateVisibility(insideVolumeSyncText, show);
    }

    /**
     * Labels modes 0, 1, 2 and 4; 3 or any other value keeps the previous text. setActionType
     * writes the same row with other labels, so whichever of the two runs last decides what is
     * shown.
     */
    @Override
    public void setVideoQuality(int alertMode, boolean track, boolean controlAble) {
        videoFormatItem.setItemEnabledWithAlpha(true, controlAble);
        switch (alertMode) {
            case 0:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_ld);
                break;
            case 1:
               videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_sd);
                break;
            case 2:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_hd);
                break;
            case 4:
                videoFormatItem.getContentTextView().setText(R.string.ipc_video_mode_auto);
                break;
        }
    }

    /**
     * Same dim-or-disable pattern as setAlertOption, for the single volume group that initViews
     * shows only on a NativeMdbIpc device.
     */
    @Override
    public void setSingleVolume(int alertVolume, boolean canAlertControlVolume, boolean controlAble, boolean show) {
        for (int i = 0; i < volumeGroup.getChildCount(); i++) {
            View childAt = volumeGroup.getChildAt(i);
            if (childAt instanceof TextView) {
                childAt.setAlpha(canAlertControlVolume && controlAble ? 1.0f : 0.4f);
            } else {
                childAt.setEnabled(canAlertControlVolume && controlAble);
            }
        }
        soundSeekBar.setProgress(alertVolume);
        animateVisibility(volumeSyncText, show);
    }

    /**
     * Modes 0 to 2 map to the standard, height and super labels; other values keep the old text.
     * Unlike setVideoQuality, it also sets the row's sync marker.
     */
    @Override
    public void setActionType(int videoMode, boolean isSupportVideoMode, boolean controlAble, boolean show) {
        videoFormatItem.setItemEnabledWithAlpha(true, controlAble);
        switch (videoMode) {
            case 0:
                videoFormatItem.getContentTextView().setText(R.string.mdb_video_mode_standard);
                break;
            case 1:
                videoFormatItem.getContentTextView().setText(R.string.mdb_video_mode_height);
                break;
            case 2:
                videoFormatItem.getContentTextView().setText(R.string.mdb_video_mode_super);
                break;
        }
        videoFormatItem.setSynVisible(show);
    }

    /**
     * Outside-volume counterpart of setAlertOption; its seek bar reports back through
     * updateActionType.
     */
    @Override
    public void setActionOption(int alertActionVolume, boolean canAlertControlVolume, boolean controlAble, boolean show) {
        for (int i = 0; i < outsideVolumeGroup.getChildCount(); i++) {
            View childAt = outsideVolumeGroup.getChildAt(i);
            if (childAt instanceof TextView) {
                childAt.setAlpha(canAlertControlVolume && controlAble ? 1.0f : 0.4f);
            } else {
                childAt.setEnabled(canAlertControlVolume && controlAble);
            }
        }
        outsideVolumeSeekBar.setProgress(alertActionVolume);
        animateVisibility(outsideVolumeSyncText, show);
    }

    @Override
    public void setVoiceBoxSwitch(boolean enable) {
        // Ends the loading state started in initViews or by a switch tap.
        voiceBoxItem.getSwitchToggleButton().setChecked(enable);
        voiceBoxItem.stopLoading();
    }

    @Override
    public void setCameraLight(int lightConfig, boolean hasLight, boolean controlAble, boolean show) {
        // initViews hides the row when there is no camera light, so the update is dropped.
        if (!device.hasCameraLight()) {
            return;
        }
        cameraLightItem.setItemEnabledWithAlpha(true, controlAble);
        cameraLightItem.stopLoading();
        // Any nonzero config counts as on: 2, for example, checks the switch just as 1 does.
        cameraLightItem.getSwitchToggleButton().setChecked(lightConfig != 0);
        cameraLightItem.setSynVisible(show);
    }

    @Override
    public void setBreathingLight(int light, boolean hasLight, boolean controlAble, boolean show) {
        // Unlike setCameraLight there is no capability check, so the row is updated even when
        // initViews hid it.
        breathingLightItem.setItemEnabledWithAlpha(true, controlAble);
        breathingLightItem.stopLoading();
        breathingLightItem.getSwitchToggleButton().setChecked(light != 0);
        breathingLightItem.setSynVisible(show);
    }

    @Override
    public void setHomeKeyShake(int shake, boolean hasShake, boolean controlAble, boolean show) {
        // Same switch handling as setBreathingLight, for the home key shake row.
        homeKeyShakeItem.setItemEnabledWithAlpha(true, controlAble);
        homeKeyShakeItem.stopLoading();
        homeKeyShakeItem.getSwitchToggleButton().setChecked(shake != 0);
        homeKeyShakeItem.setSynVisible(show);
    }

    @Override
    public void setScreenBrightness(int brightness, boolean canAlterBrightness, boolean controlAble, boolean show) {
        // Same dim-or-disable loop as the volume groups, driven by canAlterBrightness.
        for (int i = 0; i < brightnessGroup.getChildCount(); i++) {
            View childAt = brightnessGroup.getChildAt(i);
            if (childAt instanceof TextView) {
                childAt.setAlpha(canAlterBrightness && controlAble ? 1.0f : 0.4f);
            } else {
                childAt.setEnabled(canAlterBrightness && controlAble);
            }
        }
        brightnessSeekBar.setProgress(brightness);
        brightnessSyncText.setVisibility(show ? View.GONE : View.VISIBLE);
        animateVisibility(brightnessSyncText, show);
    }

    /**
     * Same object as the inherited presenter field, kept with its concrete type so
     * ControlPresenter methods can be called without a cast.
     */
    ControlPresenter controlPresenter;

    @Override
    public void setPresenter(MainView presenter) {
        super.setPresenter(presenter);
        // Throws ClassCastException if given a MainView that is not a ControlPresenter.
        this.controlPresenter = (ControlPresenter) presenter;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.mdb_config_fragment;
    }

    /**
     * The "deviceId" key must match what loadDevice reads in onCreate.
     */
    public static MdbConfigFragment newInstance(String deviceId) {
        MdbConfigFragment fragment = new MdbConfigFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("deviceId", deviceId);
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // initViews runs from onViewCreated, which comes before onStart, so the guide handler
        // already exists here when a guide is pending.
        showGuide();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops queued guide messages so none shows after the page stops; showGuide queues them
        // again on the next onStart.
        if (guideHandler != null) {
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows the breathing light guide (message 1) and then the talk guide (message 2), each at most once.
     */
    private static class GuideHandler extends Handler {

        /**
         * The weak reference lets a queued message outlive the fragment without keeping it in
         * memory; handleMessage then finds null and returns.
         */
        private WeakReference<MdbConfigFragment> fragmentRef;
        /**
         * In-memory flags keep this handler from showing a guide twice, whatever
         * UserShowGuideUtils reports.
         */
        private boolean breathingLightShown = false, talkGuideShown = false;

        public GuideHandler(Looper looper, MdbConfigFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MdbConfigFragment fragment = fragmentRef.get();
            // Nothing is shown once the fragment is gone or isDetached() returns true.
            if (null == fragment || fragment.isDetached()) {
                return;
            }

            // A fresh builder for each message, so the dismiss listener set for message 1 never
            // carries over.
            final GuideBuilder builder = new GuideBuilder();
            switch (msg.what) {
                case 1:
                    if (breathingLightShown) {
                        return;
                    }
                    // The persisted flag is checked too, so a guide UserShowGuideUtils already
                    // records as shown is skipped while breathingLightShown stays false.
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT)) {
                        builder.setTarget(UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT, fragment.breathingLightLayout);
                        builder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {

                            @Override
                            public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                // Chains the talk guide after this one closes, then clears the
                                // listener so a later dismissal cannot queue it again.
                                sendEmptyMessageDelayed(2, 50);
                                builder.setDismissListener((BaseAlertDialogFragment.DismissListener) null);
                            }
                        });
                        // The guide key's enum name doubles as the fragment tag.
                        builder.show(fragment.getParentFragmentManager(), UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT.name());
                        breathingLightShown = true;
                    }
                    return;
                case 2:
                    if (talkGuideShown) {
                        return;
                    }
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_TALK)) {
                        builder.setTarget(UserShowGuideUtils.GuideKey.MDB_TALK, fragment.talkLayout);
                        // The talk guide is the last step, so nothing is chained after it.
                        builder.setDismissListener((BaseAlertDialogFragment.DismissListener) null);
                        builder.show(fragment.getParentFragmentManager(), UserShowGuideUtils.GuideKey.MDB_TALK.name());
                        talkGuideShown = true;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Stays null when no guide was pending at initViews time; showGuide and onStop check for that.
     */
    private Handler guideHandler;

    /**
     * The breathing guide is eligible when it was never shown, the device has a camera light and
     * the device is not a NativeMdbIpc; otherwise the talk guide is used if it was never shown.
     * Example: a NativeMdbIpc device with an unseen talk guide skips message 1 and posts message
     * 2. Posting through the anchor view queues the message on the UI thread once the view is
     * attached. With neither guide pending, queued messages are cleared.
     */
    private void showGuide() {
        if (guideHandler == null) {
            return;
        }
        if ((!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT) && device.hasCameraLight()
                && !(device instanceof NativeMdbIpc)) || (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_TALK))) {
           // The breathing guide wins when both are pending; the talk guide then follows from its
           // dismiss listener.
           if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT) && device.hasCameraLight()
                    && !(device instanceof NativeMdbIpc)) {
                 breathingLightLayout.post(new Runnable() {
                      @Override
                      public void run() {
                         guideHandler.sendEmptyMessage(1);
                     }
                 });
            } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_TALK)) {
                talkLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        guideHandler.sendEmptyMessage(2);
                    }
                });
            }
        } else {
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Uses the same test as showGuide, so the handler exists only while at least one guide can
     * still be shown.
     */
    private void initGuideHandler() {
        if ((!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_BREATHING_LIGHT) && device.hasCameraLight()
                && !(device instanceof NativeMdbIpc)) || (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_TALK))) {
            guideHandler = new GuideHandler(Looper.getMainLooper(), this);
        }
    }

    /**
     * Also called from the talk dialog callback, so it returns when the presenter no longer has a
     * view attached. Values 0 to 3 index mdb_voice_array; anything else, such as -1 or 5, falls
     * back to entry 0, so the array needs at least four entries.
     */
    @Override
    public void setTimeDisplay(int timeDisplay, boolean hasTime, boolean controlAble) {
        if (!controlPresenter.isViewAttached()) {
            return;
        }
        talkVoiceItem.setItemArrow(hasTime);
        talkVoiceItem.setItemEnabledWithAlpha(true, controlAble);
        String text = ResourceUtils.getStringArray(R.array.mdb_voice_array)[0];
        if (timeDisplay >= 0 && timeDisplay <= 3) {
            text = ResourceUtils.getStringArray(R.array.mdb_voice_array)[timeDisplay];
        }
        talkVoiceItem.getContentTextView().setText(text);

    }

    /**
     * showStay true selects the man label and false the woman label; the label and its title dim
     * to 0.4 together when controlAble is false.
     */
    @Override
    public void setStayEnabled(boolean showStay, boolean hasStay, boolean controlAble) {
        talkSexText.setText(showStay ? R.string.mdb_talk_sex_man : R.string.mdb_talk_sex_wom);
        talkSexText.setAlpha(controlAble ? 1.0f : 0.4f);
        talkSexTitleText.setAlpha(!controlAble ? 0.4f : 1.0f);
    }

    /**
     * The dialog callback redraws the talk rows locally from the presenter's isFeatureEnabled and
     * canOperateDevice, then reports an event tagged with the chosen values. Example: time 2 and
     * sex true yield the label shebei-shezhi-my-biansheng-(2)-(nan).
     */
    private void showTalkSettings() {
        final TalkSetDialog dialog = TalkSetDialog.newInstance(deviceId);
        dialog.setListener(new TalkSetDialog.SettingListener() {
            @Override
            public void onSettingChanged(boolean sex, int time) {
                setStayEnabled(sex, controlPresenter.isFeatureEnabled(), controlPresenter.canOperateDevice());
                setTimeDisplay(time, controlPresenter.isFeatureEnabled(), controlPresenter.canOperateDevice());
                UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-biansheng" + "-(" + time + ")" + "-(" + (sex ? "nan" : "nv") + ")", 1, deviceId);
            }
        });
        dialog.show(getParentFragmentManager(), "showTalkSetDialog");
    }

    /**
     * Confirmation dialog that cannot be dismissed by back or outside touch. sign 1 asks before
     * turning the camera light on; confirming starts loading and calls setCameraLight(1). sign 2
     * confirms with setMotionDetect(1). Only rightButton applies a change. Any other button flips the
     * camera light switch back.
     */
    private void showDetectionDialog(final int sign) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setCancelable(false);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.btn_ok);
        if (sign == 1) {
            dialog.setMessage(ResourceUtils.getString(R.string.open_monitor_detection_tips));
        }else if (sign == 2) {
            dialog.setMessage(ResourceUtils.getString(R.string.open_detection));
        }
        dialog.alignMessageLeft();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    if (sign == 1) {
                        // Loading starts only for sign 1, on the camera light row whose
                        // setCameraLight callback calls stopLoading.
                        cameraLightItem.startLoading();
                        controlPresenter.setCameraLight(1);
                    } else if (sign == 2) {
                        controlPresenter.setMotionDetect(1);
                    }
                } else {
                    cameraLightItem.getSwitchToggleButton().setChecked(!cameraLightItem.getSwitchToggleButton().isChecked());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void initViews(View rootView) {
        // Reuses the presenter when initViews runs again on the same instance; otherwise builds
        // one whose SettingsCapability wraps the device looked up again by deviceId.
        if (controlPresenter == null) {
            controlPresenter = new ControlPresenter(this, new SettingsCapability((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));
        }
        // Registers the presenter with the base class, so onResume refreshes it and onDestroy
        // detaches it, and fills controlPresenter through the override.
        setPresenter(controlPresenter);
        // The set* callbacks read the view fields bound below, so they must not run before
        // initViews returns.
        controlPresenter.start();
        breathingLightItem = rootView.findViewById(R.id.mdb_breathing_light);
        videoFormatItem = rootView.findViewById(R.id.mdb_siv_video_format);
        cameraLightItem = rootView.findViewById(R.id.mdb_siv_camear_light);
        tipsView = rootView.findViewById(R.id.config_tips);

        breathingLightLayout = rootView.findViewById(R.id.ll_mdb_config_light_layout);
        volumeGroup = rootView.findViewById(R.id.volume);
        soundSeekBar = rootView.findViewById(R.id.mdb_sound);
        volumeSyncText = rootView.findViewById(R.id.volume_syn);
        insideVolumeGroup = rootView.findViewById(R.id.volume_inside);
        insideVolumeSeekBar = rootView.findViewById(R.id.mdb_sound_inside);
        insideVolumeSyncText = rootView.findViewById(R.id.volume_inside_syn);
        outsideVolumeGroup = rootView.findViewById(R.id.volume_outside);
        outsideVolumeSeekBar = rootView.findViewById(R.id.mdb_sound_outside);
        outsideVolumeSyncText = rootView.findViewById(R.id.volume_outside_syn);
        brightnessGroup = rootView.findViewById(R.id.brightness);
        brightnessSeekBar = rootView.findViewById(R.id.screen_brightness);
        brightnessSyncText = rootView.findViewById(R.id.brightness_syn);
        // Nothing in this method hides the brightness or volume groups; without the capability
        // they keep the visibility the layout gives them.
        if (device.hasScreenBrightness()) {
            brightnessGroup.setVisibility(View.VISIBLE);
        }
        if (device.hasVolumeControl()) {
            rootView.findViewById(R.id.volume_title).setVisibility(View.VISIBLE);
            // A NativeMdbIpc device gets one volume bar; other devices get separate inside and
            // outside bars.
            if (device instanceof NativeMdbIpc) {
                volumeGroup.setVisibility(View.VISIBLE);
            } else {
                outsideVolumeGroup.setVisibility(View.VISIBLE);
                insideVolumeGroup.setVisibility(View.VISIBLE);
            }
        }

        videoFormatItem.setOnClickListener(this);
        cameraLightItem.setOnClickListener(this);
        callTypeItem = rootView.findViewById(R.id.mdb_call_type);
        callTypeItem.setOnClickListener(this);
        talkVoiceItem = rootView.findViewById(R.id.mdb_talk_voice);
        talkVoiceItem.setOnClickListener(this);
        talkSexText = rootView.findViewById(R.id.tv_talk_sex);
        talkSexTitleText = rootView.findViewById(R.id.tv_talk_sex_title);
        talkLayout = rootView.findViewById(R.id.ll_mdb_config_talk_layout);

        if (!device.hasCallType()) {
            // The talk voice row's item line is turned off together with hiding the call type row.
            callTypeItem.setVisibility(View.GONE);
            talkVoiceItem.setItemLine(false);
        }

        if (!device.hasBreathingLight()) {
            // The light section title is hidden only when neither light exists, while the camera
            // row drops its item line whenever the breathing row is gone.
            if (!device.hasCameraLight()) {
                rootView.findViewById(R.id.mdb_breathing_light_title).setVisibility(View.GONE);
            }
            breathingLightItem.setVisibility(View.GONE);
            cameraLightItem.setItemLine(false);
        }

        if (!device.hasCameraLight()) {
            cameraLightItem.setVisibility(View.GONE);
            // The tips view is hidden when there is no camera light and, below, on isSupportIpcMdb
            // devices.
            tipsView.setVisibility(View.GONE);
        }

        if (device.isSupportIpcMdb()) {
            tipsView.setVisibility(View.GONE);
        }
        if (!device.canSelectVideoFormat()) {
            videoFormatItem.setItemArrow(false);
            // This must follow setOnClickListener above, which makes the view clickable again; in
            // this order the row ignores taps and shows no arrow.
            videoFormatItem.setClickable(false);
        }
        // The switch has already changed when this runs, so its new state is sent: turning it on
        // sends 1 and off sends 0. When isReadyForOwner is false, the tap is undone by flipping
        // the switch back and nothing is sent.
        breathingLightItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlPresenter.isReadyForOwner()) {
                    int value;
                    if (breathingLightItem.getSwitchToggleButton().isChecked()) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                    breathingLightItem.startLoading();
                    controlPresenter.setBreathingLight(value);
                } else {
                    breathingLightItem.getSwitchToggleButton().setChecked(!breathingLightItem.getSwitchToggleButton().isChecked());
                }
            }
        });
        homeKeyShakeTitle = rootView.findViewById(R.id.mdb_home_key_shake_type_title);
        homeKeyShakeItem = rootView.findViewById(R.id.siv_home_key_shake);
        // Same flow as the breathing light switch, except that loading starts before the value is
        // read.
        homeKeyShakeItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlPresenter.isReadyForOwner()) {
                    homeKeyShakeItem.startLoading();
                    int value;
                    if (homeKeyShakeItem.getSwitchToggleButton().isChecked()) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                    controlPresenter.setHomeKeyShake(value);
                } else {
                    homeKeyShakeItem.getSwitchToggleButton().setChecked(!homeKeyShakeItem.getSwitchToggleButton().isChecked());
                }
            }
        });
        // Unlike the other rows, this one is explicitly set visible or gone in both cases.
        if (device.hasHomeKeyShake()) {
            homeKeyShakeTitle.setVisibility(View.VISIBLE);
            homeKeyShakeItem.setVisibility(View.VISIBLE);
        } else {
            homeKeyShakeTitle.setVisibility(View.GONE);
            homeKeyShakeItem.setVisibility(View.GONE);
        }

        // The decision uses device.getRingKeyLightConfig(), not the switch state. Status 0 leads
        // to setCameraLight(1), after a confirmation dialog unless motion detection is on or
        // isSupportIpcMdb is true. Any other status sends setCameraLight(0).
        cameraLightItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlPresenter.isReadyForOwner()) {
                    int status = device.getRingKeyLightConfig();
                    SpLogger.logDebug("MotionDetectionFragment", "cameraLight status:" + status);
                    if (status == 0) {
                        if (!controlPresenter.isMotionDetectOn() && !device.isSupportIpcMdb()) {
                            showDetectionDialog(1);
                        } else {
                            cameraLightItem.startLoading();
                            controlPresenter.setCameraLight(1);
                        }

                    } else {
                        cameraLightItem.startLoading();
                        controlPresenter.setCameraLight(0);
                    }
                } else {
                    // Undoes the switch's own flip when the owner is not ready, as in the other
                    // switch listeners.
                    cameraLightItem.getSwitchToggleButton().setChecked(!cameraLightItem.getSwitchToggleButton().isChecked());
                }
            }
        });
        // All three volume bars get listeners whenever volume control exists, even the group left
        // hidden for this device type. Each sends only on release, so one drag produces one
        // request with the final progress.
        if (device.hasVolumeControl()) {
            soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    controlPresenter.setVolume(seekBar.getProgress());
                }
            });
            // The outside bar reports through updateActionType, and the inside bar below through
            // updateAlertOption.
            outsideVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    controlPresenter.updateActionType(seekBar.getProgress());
                }
            });
            insideVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    controlPresenter.updateAlertOption(seekBar.getProgress());
                }
            });
        }
        // Brightness also sends only on release.
        if (device.hasScreenBrightness()) {
            brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    controlPresenter.setScreenBrightness(seekBar.getProgress());
                }
            });
        }

        voiceBoxItem = rootView.findViewById(R.id.siv_mdb_config_voicebox);
        TextView voiceBoxTitle = rootView.findViewById(R.id.mdb_call_voicebox_title);
        // Row and title are hidden for NativeMdbIpc, yet the loading state below is still started.
        voiceBoxItem.setVisibility(device instanceof NativeMdbIpc ? View.GONE : View.VISIBLE);
        voiceBoxTitle.setVisibility(device instanceof NativeMdbIpc ? View.GONE : View.VISIBLE);
        // Stays loading until the first setVoiceBoxSwitch arrives.
        voiceBoxItem.startLoading();

        voiceBoxItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkVoiceBox refuses, setVoiceBoxSwitch flips the switch back and also
                // stops the loading indicator.
                if (!controlPresenter.checkVoiceBox()) {
                    setVoiceBoxSwitch(!voiceBoxItem.getSwitchToggleButton().isChecked());
                    return;
                }
                voiceBoxItem.startLoading();
                controlPresenter.setVoiceBox(voiceBoxItem.getSwitchToggleButton().isChecked());
            }
        });

        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_syn_show);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_syn_hide);

        // Runs last because GuideHandler reads breathingLightLayout and talkLayout, which are
        // bound above.
        initGuideHandler();
    }

    /**
     * Hides the view when synEnabled is set and shows it otherwise, animating only a real change.
     */
    private void animateVisibility(View view, boolean synEnabled) {
        // Only a VISIBLE view is hidden and only a GONE view is shown; an INVISIBLE view is left
        // untouched either way. Example: synEnabled true with the view already GONE returns here
        // without animating.
        if (synEnabled && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!synEnabled && view.getVisibility() != View.GONE) {
            return;
        }
        view.setVisibility(synEnabled ? View.GONE : View.VISIBLE);
        view.setAnimation(synEnabled ? hideAnimation : showAnimation);
    }

    @Override
    public void onClick(View v) {
        // Devices reporting isSupportIpcMdb open SettingSelectActviity, passing 0, after an online
        // check. Other devices open the host's selector dialog, and the host must be an
        // MdbCommentSelectActivity or the cast throws ClassCastException.
        if (v.getId() == R.id.mdb_siv_video_format) {
            if (device.isSupportIpcMdb()) {
                if (controlPresenter.checkOnline()) {
                    Intent intent = SettingSelectActviity.createIntent(getContext(), 0, deviceId);
                    activity.startActivity(intent);
                }
            } else {
                if (controlPresenter.isReadyForOwner()) {
                    ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 0, deviceId);
                }
            }
        } else if (v.getId() == R.id.mdb_call_type) {
            // Call type uses the same selector dialog, passing 14 instead of 0.
            if (controlPresenter.isReadyForOwner()) {
                ((MdbCommentSelectActivity) activity).showSelectDialog(activity, 14, deviceId);
            }
        } else if (v.getId() == R.id.mdb_talk_voice) {
            // Reports an event without the time and sex suffix that the dialog callback adds after
            // a change.
            if (controlPresenter.isReadyForOwner()) {
                showTalkSettings();
                UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-biansheng" , 1, deviceId);
            }
        }
    }
}
