package com.cydalin.ehouse.ui.usr.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.ehouse.ui.usr.presenter.DeviceListPresenter;

public class DeviceListActivity extends BaseActivity{

    private DeviceListPresenter adapter = null;
    private ProgressDialog progressDialog = null;

    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;
    private RelativeLayout fourthLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_info_list;
    }

    @Override
    public void initData() {
        firstLayout = (RelativeLayout) findViewById(R.id.about_device_firmware);
        secondLayout = (RelativeLayout) findViewById(R.id.about_device_mac);
        thirdLayout = (RelativeLayout) findViewById(R.id.about_device_sn);
        fourthLayout = (RelativeLayout) findViewById(R.id.about_device_curr_wifi);

        firstLayout.setOnClickListener(clickListener);
        secondLayout.setOnClickListener(clickListener);
        thirdLayout.setOnClickListener(clickListener);
        fourthLayout.setOnClickListener(clickListener);
    }

    @Override
    public void initView() {
        adapter = new DeviceListPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return adapter;
    }

    @Override
    public void showMessage(String text){
        if(!isFinishing()){
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
            }
            progressDialog.setMessage(text);
            progressDialog.show();
        }
    }

    @Override
    public void hideMessage() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_device_firmware:
                adapter.onFirmwareClicked();
                break;
            case R.id.about_device_curr_wifi:
                adapter.onWifiClicked();
                break;
            default:
                break;
        }
    }

    View.OnClickListener clickListener = new DeviceListClickListener(this);
}
