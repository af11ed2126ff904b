/*
 * Shows one device setting screen chosen by an index in the launch intent. createIntent packs the
 * index and device id, onCreate reads them and builds the matching fragment, and showFragment
 * hands the device id to it as the "deviceId" argument and places it in the container. An index
 * with no fragment closes the activity.
 */
package com.cydalin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;

import com.cydalin.spotmau.R;
import com.cydalin.ui.ipc.setting.f.AlarmSoundFragment;
import com.cydalin.ui.ipc.setting.f.GuidingLightFragment;
import com.cydalin.ui.ipc.setting.f.NightViewFragment;
import com.cydalin.ui.ipc.setting.f.VideoFlipFragment;
import com.cydalin.ui.mdb.settings.AlertSensitivityFragment;
import com.cydalin.ui.mdb.settings.HoverAlertFragment;
import com.cydalin.ui.mdb.settings.HumanDetectFragment;
import com.cydalin.ui.mdb.settings.MotionDetectSetting;
import com.cydalin.ui.mdb.settings.MotionIntervalFragment;
import com.cydalin.ui.mdb.settings.SmartDetectFragment;
import com.cydalin.ui.mdb.settings.SoundDetectFragment;
import com.cydalin.ui.mdb.settings.VideoQualityFragment;
import com.cydalin.ui.mdb.settings.VisitorRingFragment;

public class SettingSelectActviity extends BaseActivity {

    private String deviceId;
    private int itemIndex;
    private BaseSelectFragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_select;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing "item" extra leaves -1, which createFragment maps to null and showFragment
            // turns into finish().
            itemIndex = intent.getIntExtra("item", -1);
            deviceId = intent.getStringExtra("deviceId");
        }
    }

    /**
     * The "item" and "deviceId" keys here must match the ones readIntentExtras reads.
     */
    public static Intent createIntent(Context context, int index, String deviceId) {
        Intent intent = new Intent(context, SettingSelectActviity.class);
        intent.putExtra("item", index);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    /**
     * Maps an index to its fragment; for example, 5 gives GuidingLightFragment. The values 3,
     * negatives and anything above 13 have no case and return null.
     */
    private BaseSelectFragment createFragment(int index) {
        switch (index) {
            case 0://画质调整
                return new VideoQualityFragment();
            case 1: //访客振铃
                return new VisitorRingFragment();
            case 2://声音检测
                return new SoundDetectFragment();
            case 4:
                return new HoverAlertFragment();
            case 5://引导灯
                return new GuidingLightFragment();
            case 6://夜视设置
                return new NightViewFragment();
            case 7://图像翻转
                return new VideoFlipFragment();
            case 8: //报警声音
                return new AlarmSoundFragment();
            case 9://人形侦测设置
                return new HumanDetectFragment();
            case 10: //智能侦测设置
                return new SmartDetectFragment();
            case 11: //移动侦测设置
                return new MotionDetectSetting();
            case 12: //移动侦测警报灵敏度
                return new AlertSensitivityFragment();
            case 13: //移动侦测时间间隔
                return new MotionIntervalFragment();
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // On recreation the fragment manager restores the previous fragment itself, so only the
        // reference is looked up; adding a new one here would stack a second fragment in the
        // container.
        if (null == savedInstanceState) {
            showFragment(createFragment(itemIndex));
        } else {
            fragment = (BaseSelectFragment) getSupportFragmentManager().findFragmentById(R.id.fl_setting_select);
        }
    }

    /**
     * Hiding rather than removing keeps the previous fragment in the manager while another is
     * shown. The isAdded check avoids adding the same instance twice, which the fragment manager
     * rejects.
     */
    public void showFragment(BaseSelectFragment fragment) {

        if (null == fragment) {
            finish();
            return;
        }

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        if (null != this.fragment) {
            fm.hide(this.fragment);
        }

        this.fragment = fragment;
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        this.fragment.setArguments(bundle);
        if (!this.fragment.isAdded()) {
            fm.add(R.id.fl_setting_select, this.fragment);
        }
        fm.show(this.fragment);
        fm.commit();
    }

}
