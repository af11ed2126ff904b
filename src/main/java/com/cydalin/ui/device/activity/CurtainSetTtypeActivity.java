/*
 * Lets the user pick how a curtain opens (both sides, left or right) and sends the choice to the
 * device. onCreate loads the Curtain named by the "deviceId" extra and reads its current type.
 * Each tap on one of the three rows sets curtainType, moves the check icon at once, reports the
 * tap through UsageReporter and sends the type with syncCurtainType. The curtainType field is
 * shared by the click handler, the view update and the sync call. On success the screen closes; on
 * failure the type is re-read from the device so the icons fall back.
 */
package com.cydalin.ui.device.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.Curtain.CurtainType;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 窗帘设置类型
 */
public class CurtainSetTtypeActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitlebar titlebar;
    private ImageView doubleSelIcon;
    private ImageView leftSelIcon;
    private ImageView rightSelIcon;

    private LoadingDialog loadingDialog2;

    private Curtain curtain;
    /**
     * Type shown and sent; it is set from the device on load and after a failed sync, and from the
     * tapped row in onClick.
     */
    private CurtainType curtainType;

    private void loadCurtain() {
        loadingDialog2 = new LoadingDialog(this);

        String ele_Id = getIntent().getStringExtra("deviceId");
        DeviceBase curtainDev = DeviceCenter.getInstance().getDevice(ele_Id);
        // An id that resolves to no device or to something other than a Curtain leaves curtain
        // unset and closes the screen.
        if (curtainDev instanceof Curtain) {
            curtain = (Curtain) curtainDev;
        } else {
            finish();
            return;
        }

        // refreshCurtainType leads to updateTypeViews, which uses the three icon views assigned in
        // bindViews, so they must already be bound when this runs.
        refreshCurtainType();
    }

    private void setCurtainType() {
        loadingDialog2.showLoading("正在设置窗帘类型");
        curtain.syncCurtainType(curtainType, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                loadingDialog2.hideLoading();
                // Only status 200 counts as success; any other code shows a retry toast and
                // re-reads the device type, undoing the icon change made in onClick before the
                // request.
                if (200 == i) {
                    loadingDialog2.showToast("窗帘类型设置成功");
                    finish();
                } else {
                    loadingDialog2.showToast("设置失败，请重试");
                    refreshCurtainType();
                }
            }
        });
    }

    private void refreshCurtainType() {
        curtainType = curtain.getCurtainType();
        updateTypeViews();
    }

    /**
     * Shows exactly one of the three check icons; a type other than these three leaves all
     * visibilities as they were.
     */
    private void updateTypeViews() {
        if (curtainType == CurtainType.LROpen) {
            doubleSelIcon.setVisibility(View.VISIBLE);
            leftSelIcon.setVisibility(View.GONE);
            rightSelIcon.setVisibility(View.GONE);
        }

        if (curtainType == CurtainType.LeftOpen) {
            doubleSelIcon.setVisibility(View.GONE);
            leftSelIcon.setVisibility(View.VISIBLE);
            rightSelIcon.setVisibility(View.GONE);
        }

        if (curtainType == CurtainType.RightOpen) {
            doubleSelIcon.setVisibility(View.GONE);
            leftSelIcon.setVisibility(View.GONE);
            rightSelIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_curtaintype_double:
                curtainType = CurtainType.LROpen;
                UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-cl",
                        "shebei-shezhi-cl-shuangkai", 1, curtain.id);
                break;

            case R.id.rl_curtaintype_left:
                curtainType = CurtainType.LeftOpen;
                UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-cl",
                        "shebei-shezhi-cl-zuokai", 1, curtain.id);
                break;

            case R.id.rl_curtaintype_right:
                curtainType = CurtainType.RightOpen;
                UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-cl",
                        "shebei-shezhi-cl-youkai", 1, curtain.id);
                break;
        }
        // Icons are updated before the request is sent, so the choice shows while the loading
        // dialog is up. An id outside the three rows keeps the previous type but still sends it
        // again.
        updateTypeViews();

        setCurtainType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCurtain();
    }

    @Override
    public void bindViews() {
        titlebar = findViewById(R.id.tb_curtaintype_titlebar);
        titlebar.showBackAndTitle("窗帘类型");
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View v) {
                switch (btn) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        doubleSelIcon = findViewById(R.id.iv_curtaintype_doublesel);
        leftSelIcon = findViewById(R.id.iv_curtaintype_leftsel);
        rightSelIcon = findViewById(R.id.iv_curtaintype_rightsel);

        findViewById(R.id.rl_curtaintype_double).setOnClickListener(this);
        findViewById(R.id.rl_curtaintype_left).setOnClickListener(this);
        findViewById(R.id.rl_curtaintype_right).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_curtain_settype;
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
