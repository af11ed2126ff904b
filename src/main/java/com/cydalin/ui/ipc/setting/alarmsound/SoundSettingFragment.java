/*
 * Settings screen for a camera's volume and alarm sound, acting as the passive view of an MVP
 * pair. hasPresenter looks up the camera from the "device_id" argument and stores it in ipc.
 * createPresenter then wraps that camera in a SoundSettingModel, so the lookup has to run first.
 * The presenter pushes state in through updateVolume and updateAlarmSound, and user actions go
 * back out through the seek bar's release and the alarm sound row's click. Each time the screen
 * resumes, it asks the presenter to redraw from cached state.
 */
package com.cydalin.ui.ipc.setting.alarmsound;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.view.SettingItemView;

/**
 * 铃声设置
 */

public class SoundSettingFragment extends BaseMvpFragment<SoundSettingPresenter> implements SoundSettingView, View.OnClickListener {
    public static SoundSettingFragment newInstance() {
        SoundSettingFragment fragment = new SoundSettingFragment();
        return fragment;
    }

    private SeekBar volumeSeekBar;
    private ImageView lowVolumeIcon;
    private ImageView loudVolumeIcon;
    private TextView syncText;
    private SettingItemView alarmSoundItem;
    /**
     * Camera found in hasPresenter. It stays null when the argument is missing or names a device
     * that is not a BaseIPC, and then initView leaves the controls unbound.
     */
    private BaseIPC ipc;

    /**
     * Fade animations for the sync hint, loaded once in initView and reused on every toggle.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    @Override
    public void showLoading(String message) {
        // getActivity returns null once the fragment is detached, so late calls from the presenter
        // are dropped instead of failing.
        BaseActivity mActionbarActivity = (BaseActivity) getActivity();
        if (mActionbarActivity != null) {
            mActionbarActivity.showLoading(message);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ipc_setting_sound, container, false);
        return view;
    }

    @Override
    public void showMessage(String message) {
        BaseActivity mActionbarActivity = (BaseActivity) getActivity();
        if (mActionbarActivity != null) {
            mActionbarActivity.showMessage(message);
        }
    }

    @Override
    public void dismissDialog() {
        BaseActivity mActionbarActivity = (BaseActivity) getActivity();
        if (mActionbarActivity != null) {
            mActionbarActivity.dismissLoading();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps resume from failing when no presenter exists. Refreshing here
        // redraws values that may have changed while the alarm sound selection screen was open.
        if(presenter!=null){
            presenter.refreshUi();
        }
    }

    @Override
    public void openAlarmSoundSelect(DeviceBase device) {
        // Opens the shared selection screen for this camera. Returning from it triggers onResume,
        // which redraws the chosen sound.
        Intent intent = SettingSelectActviity.createIntent(getContext(), 8, device.id);
        startActivity(intent);
    }

    @Override
    public void updateVolume(int volume, boolean isClick, boolean isEnabled, boolean isSyn) {
        volumeSeekBar.setProgress(volume);
        // The seek bar and both volume icons share one enabled flag, so they grey out together.
        volumeSeekBar.setEnabled(isEnabled);
        loudVolumeIcon.setEnabled(isEnabled);
        lowVolumeIcon.setEnabled(isEnabled);

        // The condition groups as (not synced and hint hidden) or (synced and hint shown), so the
        // view changes only when it disagrees with isSyn. For example, isSyn false with the hint
        // GONE makes it VISIBLE with showAnimation, and a second identical call does nothing, so
        // the animation is not restarted.
        if (!isSyn && syncText.getVisibility() == View.GONE || isSyn && syncText.getVisibility() == View.VISIBLE) {
            syncText.setVisibility(isSyn ? View.GONE : View.VISIBLE);
            syncText.setAnimation(isSyn ? hideAnimation : showAnimation);
        }
    }

    @Override
    public void updateAlarmSound(int alarmSound, boolean isClick, boolean isEnable, boolean isSyn) {
        // Maps the camera's type code to a label: 1 is police car, 3 is danger alarm and 2 is
        // close off. Any other value falls back to the police car label.
        switch (alarmSound) {
            case 1:
                alarmSoundItem.getContentTextView().setText(R.string.police_car);
                break;
            case 3:
                alarmSoundItem.getContentTextView().setText(R.string.danger_alarm);
                break;
            case 2:
                alarmSoundItem.getContentTextView().setText(R.string.close_off);
                break;
            default:
                alarmSoundItem.getContentTextView().setText(R.string.police_car);
                break;
        }
        // isClick controls both the arrow and click handling, and together with isEnable it sets
        // the row's alpha. The presenter always passes true for isClick.
        alarmSoundItem.setItemArrow(isClick);
        alarmSoundItem.setClickable(isClick);
        alarmSoundItem.setItemEnabledWithAlpha(isClick, isEnable);
        alarmSoundItem.setSynVisible(isSyn);
    }

    @Override
    public void showSetResult(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(getContext(), R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getContext(), R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showOffline() {
        Toast.makeText(getContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoPermission() {
        Toast.makeText(getContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeviceClosed() {
        Toast.makeText(getContext(), R.string.device_close, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initView(View view) {
        // Without a camera, no view is looked up and no listener is attached, so neither the row
        // click nor the seek bar can reach the presenter.
        if (ipc != null) {
            volumeSeekBar = view.findViewById(R.id.seekbar_sound);
            lowVolumeIcon = view.findViewById(R.id.sound_low);
            loudVolumeIcon = view.findViewById(R.id.sound_loud);
            syncText = view.findViewById(R.id.sound_syn);
            alarmSoundItem = view.findViewById(R.id.siv_alarm_sound);
            alarmSoundItem.setOnClickListener(this);
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Volume is sent only when the drag ends, so each gesture makes one write to
                    // the camera instead of one per progress step.
                    presenter.setVolume(seekBar.getProgress());
                }
            });
        }
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_show);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_hide);
    }

    @Override
    protected boolean hasPresenter() {
        // Sets ipc as a side effect, and the return value reports whether a usable camera was
        // found. An empty or absent id, or a device that is not a BaseIPC, leaves ipc null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String ipcId = bundle.getString("device_id");
            if (!TextUtils.isEmpty(ipcId)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(ipcId);
                if (device instanceof BaseIPC) {
                    ipc = (BaseIPC) device;
                }
            }
        }
        return ipc != null;
    }

    @Override
    protected SoundSettingPresenter createPresenter() {
        // Depends on ipc having been set by hasPresenter.
        return new SoundSettingPresenterImpl(this, new SoundSettingModel(ipc));
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive while no presenter exists are ignored.
        if (presenter != null) {
            switch (view.getId()) {
                case R.id.siv_alarm_sound:
                    presenter.onAlarmSoundClick();
                    break;
            }
        }
    }
}
