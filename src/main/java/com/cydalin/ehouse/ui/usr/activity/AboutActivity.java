package com.cydalin.ehouse.ui.usr.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.AppUtil;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;

public class AboutActivity extends BaseActivity {
    private ImageView logoView;
    private Button actionButton;
    private Button secondActionButton;
    private TextView versionText;

    LoadingDialog helper;

    private CustomTitlebar titlebar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initData() {
        helper = new LoadingDialog(this);
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.showBackOnly("关于我们");
        titlebar.setTitleTxt(ResourceUtils.getString(R.string.me_app_name));
        titlebar.setButtonOnClickCallback(new AboutTitlebarCallback(this));

        actionButton = (Button) findViewById(R.id.main_about_more_button);
        actionButton.setOnClickListener(new AboutMoreClickListener(this));
        secondActionButton = (Button) findViewById(R.id.main_about_rate_button);
        secondActionButton.setOnClickListener(new AboutRateClickListener(this));
        logoView = (ImageView) findViewById(R.id.main_about_logo);

        versionText = (TextView) findViewById(R.id.versionMsg);
        versionText.setText("当前版本： V"+ AppUtil.getPackageVersion(this, getPackageName()));

        if("com.ez1719.app".equals(getPackageName())){

        }


    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
