/*
 * Lets the user choose a talk voice for one MdbIpcDevice from a fixed string-array list and save
 * it to that device. bindViews looks the device up by the "deviceId" extra and finishes with a
 * toast if it is missing or of another type. It then sets up the title bar and the list, whose
 * starting selection is the device's stored pitch value for the current user. Saving sends the
 * selected index with the unchanged pitch type, and on code 200 returns that index as the
 * "talk_voice" result and closes.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.adapter.StringToneAdapter;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.Arrays;
import java.util.List;

public class MdbTalkVoiceActivity extends BaseActivity {
    private MdbIpcDevice device;

    private RecyclerView voiceList;

    private CustomTitlebar titleBar;
    private StringToneAdapter adapter;

    private static String getCurrentUserId(){
        User user = AppServices.getComponents().getUserManager().getUser();
        // Gives the id as text, or "none" when there is no user or the id is not positive. For
        // example, id 42 gives "42" and id 0 gives "none".
        return user!=null&&user.user_id>0?user.user_id+"":"none";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_talk_voice;
    }

    @Override
    public void bindViews() {

        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
        // instanceof is also false for null, so an unknown id ends here as well.
        if (!(deviceBase instanceof MdbIpcDevice)){
            finish();
            showToast(getString(R.string.global_invalid_device));
            return;
        }
        device = (MdbIpcDevice) deviceBase;

        titleBar = (CustomTitlebar) findViewById(R.id.ct_title);

        String voice = this.getResources().getString(R.string.mdb_talk_voice);
        String save = getString(R.string.str_gobal_save);
        titleBar.showBackTitleAndRightText(voice,save);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType button, View v) {
                switch (button) {
                    case LeftimgBtn:
                        finish();//返回
                        break;
                    case RighttvBtn:
                        saveVoice();
                        break;
                }
            }
        });

        voiceList = (RecyclerView)findViewById(R.id.swipe_target);
        initVoiceList();
    }

    private void saveVoice() {

        showLoading(getString(R.string.msg_box_alert_level_setting_loading));

        if (adapter == null){
            return;
        }

        // Kept final so the callback can return the same index that was sent.
        final int selectedIndex = adapter.getSelectedIndex();

        // The pitch type is read back from the device and passed unchanged, so only the selected
        // index is what this save alters.
        device.setPitchConfig(getCurrentUserId(), selectedIndex, device.getPitchType(getCurrentUserId()), new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int code, Void result) {
                dismissLoading();
                showResult(code);

                // A non-200 code shows the failure toast and leaves the screen open so the user
                // can try again.
                if (200 == code){
                    Intent intent = new Intent();
                    intent.putExtra("talk_voice", selectedIndex);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initVoiceList() {

        //从资源文件加载语音列表
        List<String> voices = Arrays.asList(ResourceUtils.getStringArray(R.array.mdb_voice_array));

        //构造adapter
        adapter = new StringToneAdapter(this, voices, device.getPitchValue("" + AppServices.getUserManager().getUserId()));

        //构造recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter is built from the device's current value, so device must already be set,
        // which bindViews does before calling this.
        voiceList.setLayoutManager(layoutManager);
        voiceList.setAdapter(adapter);
    }

    protected void showResult(int code) {
        if (200 == code){
            // Code 200 is the only value treated as success; every other code gets the failure
            // message.
            Toast.makeText(this, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
