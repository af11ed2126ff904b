/*
 * Sound step of the guide, showing two pages in one fragment: first the sex row and the voice row,
 * then the volume sliders once applyVoiceSettings hides those rows. A StayAlertPresenter on a
 * SettingsCapability pushes values into the set callbacks, and slider releases go back to it
 * through onTrackingStopped. When the alert is not enabled, or when next is pressed on the second
 * page, this fragment is replaced by WechatBindFragment. Skip starts MainActivity and finishes the
 * host activity.
 */
package com.cydalin.ui.mdb.addguide.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.mdb.addguide.presenter.StayAlertPresenter;
import com.cydalin.ui.mdb.addguide.view.StayAlertView;
import com.cydalin.ui.mdb.capability.SettingsCapability;
import com.cydalin.ui.mdb.dialog.TalkSetDialog;
import com.cydalin.ui.mdb.settings.BaseMdbConfigFragment;
import com.cydalin.ui.mdb.view.SeekBarItemView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

public class SoundGuideFragment extends BaseMdbConfigFragment implements StayAlertView, SeekBarItemView.OnSeekBarListener, View.OnClickListener {

    /**
     * Title, picture and hint are kept as fields because applyVoiceSettings rewrites them when
     * switching to the volume page.
     */
    private CustomTitlebar titleBar;
    private ImageView picView;
    private TextView hintView;

    /**
     * Each slider reports its final value through onTrackingStopped, which tells them apart by
     * view id.
     */
    private SeekBarItemView localSeekBar;
    private SeekBarItemView insideSeekBar;
    private SeekBarItemView outsideSeekBar;

    private ViewGroup sexLayout;
    private TextView sexView;

    private SettingItemView voiceItem;

    private Button nextButton;
    private TextView skipView;

    /**
     * Created once in initPresenter. Clicks and slider releases call it, so they rely on
     * initPresenter having run.
     */
    StayAlertPresenter stayAlertPresenter;

    public static SoundGuideFragment newInstance(String deviceId) {

        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        SoundGuideFragment fragment = new SoundGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 跳到微信绑定的界面
     */
    private void goToMotionStep() {
        // Replaces this fragment with the WechatBindFragment step in the activity container,
        // without a back-stack entry.
        WechatBindFragment wechatGuideFragment = WechatBindFragment.newInstance(deviceId);

        final FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_info_content, wechatGuideFragment);
        transaction.commit();
    }

    private void goToMain() {
        // 直接跳回主界面
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mdb_sound;
    }

    @Override
    public void initViews(View parent) {
        titleBar = parent.findViewById(R.id.title_bar);
        titleBar.showTitleOnly(ResourceUtils.getString(R.string.mdb_addsuc_guide_sound_sex_title));

        picView = parent.findViewById(R.id.iv_mdb_add_guide_sound_pic);
        hintView = parent.findViewById(R.id.tv_mdb_add_guide_sound_hint);

        localSeekBar = parent.findViewById(R.id.sb_mdb_add_guide_sound_local);
        insideSeekBar = parent.findViewById(R.id.sb_mdb_add_guide_sound_inside);
        outsideSeekBar = parent.findViewById(R.id.sb_mdb_add_guide_sound_outside);

        localSeekBar.setOnSeekBarListener(this);
        insideSeekBar.setOnSeekBarListener(this);
        outsideSeekBar.setOnSeekBarListener(this);

        sexLayout = parent.findViewById(R.id.rl_mdb_add_guide_sound_sex_layout);
        sexView = parent.findViewById(R.id.tv_mdb_add_guide_sound_sex);

        voiceItem = parent.findViewById(R.id.view_mdb_add_guide_sound_voice);
        voiceItem.setOnClickListener(this);

        nextButton = parent.findViewById(R.id.btn_mdb_add_guide_sound_next);
        skipView = parent.findViewById(R.id.tv_mdb_add_guide_sound_skip);

        nextButton.setOnClickListener(this);
        skipView.setOnClickListener(this);

        SpannableString spannableString = new SpannableString(skipView.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        skipView.setText(spannableString);
    }

    // 切换到音量设置，不支持时直接进入微信绑定
    private void applyVoiceSettings() {
        // Reaching the volume page needs the presenter's alert flag. Without it the sliders are
        // never revealed and the guide moves straight to the binding step.
        if (stayAlertPresenter.isAlertEnabled()) {
            titleBar.setTitleTxt(ResourceUtils.getString(R.string.mdb_addsuc_guide_sound_vol_title));
            picView.setImageResource(R.drawable.deviceadd_volume_img);
            hintView.setText(R.string.mdb_addsuc_guide_sound_hint);

            sexLayout.setVisibility(View.GONE);
            voiceItem.setVisibility(View.GONE);

            // The device type decides the slider set: a NativeMdbIpc gets the single local slider,
            // and any other device gets the inside and outside pair.
            if (DeviceCenter.getInstance().getDevice(deviceId) instanceof NativeMdbIpc) {
                localSeekBar.setVisibility(View.VISIBLE);
            } else {
                insideSeekBar.setVisibility(View.VISIBLE);
                outsideSeekBar.setVisibility(View.VISIBLE);
            }
        } else {
            goToMotionStep();
        }
    }

    // 显示性别选择框
    private void showSexDialog() {
        TalkSetDialog talkDialog = TalkSetDialog.newInstance(deviceId);
        talkDialog.setListener(new TalkSetDialog.SettingListener() {
            @Override
            public void onSettingChanged(boolean boy, int time) {
                // The dialog result is applied to both rows directly, with valid and enabled
                // forced to true, so the labels show the chosen values right away.
                setStayEnabled(boy, true, true);
                setTimeDisplay(time, true, true);
            }
        });
        talkDialog.show(getParentFragmentManager(), "showTalkSetDialog");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_mdb_add_guide_sound_next: {
                // The voice row's visibility tells which page is showing. Visible means the first
                // page, so next switches pages. Hidden means the volume page is already showing,
                // so next moves on.
                if (voiceItem.getVisibility() == View.VISIBLE) {
                    // 应用声音设置
                    applyVoiceSettings();
                } else {
                    goToMotionStep();
                }
            }
            break;
            case R.id.tv_mdb_add_guide_sound_skip: {
                goToMain();
            }
            break;
            case R.id.view_mdb_add_guide_sound_voice: {
                // The dialog opens only while the presenter allows device operations.
                if (stayAlertPresenter.canOperateDevice()) {
                    // 显示性别选择框
                    showSexDialog();
                }
            }
            break;
        }
    }

    @Override
    public void initPresenter(Bundle bundle) {
        super.initPresenter(bundle);

        // Guarded so that repeated initPresenter calls reuse one presenter. The device found for
        // deviceId is cast to MdbIpcDevice.
        if (null == stayAlertPresenter)
            stayAlertPresenter = new StayAlertPresenter(this, new SettingsCapability((MdbIpcDevice) DeviceCenter.getInstance().getDevice(deviceId)));

        setPresenter(stayAlertPresenter);
        stayAlertPresenter.start();
    }

    @Override
    public void setStayEnabled(boolean enabled, boolean valid, boolean mainThread) {
        // Only enabled is used: true shows the man label and false the woman label.
        sexView.setText(enabled ? R.string.mdb_talk_sex_man : R.string.mdb_talk_sex_wom);
    }

    @Override
    public void setAlertOption(int percent, boolean valid, boolean enabled, boolean mainThread) {
        // A slider accepts input only when the value is valid and the option enabled. The
        // mainThread flag drives its sync marker.
        insideSeekBar.setEnabled(valid && enabled);
        insideSeekBar.setProgress(percent);
        insideSeekBar.setSynVisible(mainThread);
    }

    @Override
    public void setActionOption(int percent, boolean valid, boolean enabled, boolean mainThread) {
        outsideSeekBar.setEnabled(valid && enabled);
        outsideSeekBar.setProgress(percent);
        outsideSeekBar.setSynVisible(mainThread);
    }

    @Override
    public void setActionType(int percent, boolean valid, boolean enabled, boolean mainThread) {
        // setActionType feeds the local slider, while setActionOption feeds the outside slider and
        // setAlertOption the inside one.
        localSeekBar.setEnabled(valid && enabled);
        localSeekBar.setProgress(percent);
        localSeekBar.setSynVisible(mainThread);
    }

    @Override
    public void setTimeDisplay(int index, boolean valid, boolean enabled) {
        // valid controls the arrow and enabled only the alpha; the row itself is always enabled.
        voiceItem.setItemArrow(valid);
        voiceItem.setItemEnabledWithAlpha(true, enabled);

        // 超出范围时使用第一项
        int timeIndex = 0;
        // An index from 0 to 3 is used as is, so 2 picks the third string of mdb_voice_array,
        // while 4 or -1 picks the first. The array needs at least four entries.
        if (index >= 0 && index <= 3) {
            timeIndex = index;
        }

        final String title = ResourceUtils.getStringArray(R.array.mdb_voice_array)[timeIndex];
        voiceItem.getContentTextView().setText(title);
    }

    @Override
    public void onTrackingStopped(View view, int percent) {
        // Each slider release sends its percent to its own presenter update: local to
        // updateStayTime, inside to updateAlertOption and outside to updateActionType.
        switch (view.getId()) {
            case R.id.sb_mdb_add_guide_sound_local: {
                stayAlertPresenter.updateStayTime(percent);
            }
            break;
            case R.id.sb_mdb_add_guide_sound_inside: {
                stayAlertPresenter.updateAlertOption(percent);
            }
            break;
            case R.id.sb_mdb_add_guide_sound_outside: {
                stayAlertPresenter.updateActionType(percent);
            }
            break;
        }
    }
}
