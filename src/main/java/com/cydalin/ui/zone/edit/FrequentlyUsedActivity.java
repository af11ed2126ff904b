/*
 * Lets the user pick which devices and scenes appear as frequently used items: bindViews fills a
 * RecyclerView with a FrequentlyUsedAdapter, and leaving the page, by the back key or the title
 * bar's left button, hands the adapter's checked objects to HomeZoneManager. The adapter field is
 * set in bindViews, and saveHomeZoneItems reads it.
 */
package com.cydalin.ui.zone.edit;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.homezone.HomeZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;

import java.util.List;

/**
 * 常用设备和常用场景设置
 */
public class FrequentlyUsedActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private FrequentlyUsedAdapter adapter;

    // 保存勾选的常用项，成功后关闭页面
    private void saveHomeZoneItems() {
        HomeZoneManager manager = HomeZoneManager.getInstance();
        List<Object> devices = adapter.getSelectedDevices();
        // The false argument goes through unexamined and the Boolean result is ignored; only
        // errorCode decides the outcome, with 200 showing a success toast and closing the page and
        // any other code showing a failure toast and leaving the page open.
        manager.setHomeZoneItems(devices, false, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errorCode, Boolean result) {
                if (200 == errorCode) {
                    ToastUtil.showShort(FrequentlyUsedActivity.this, "\u8bbe\u7f6e\u6210\u529f");
                    finish();
                } else {
                    ToastUtil.showShort(FrequentlyUsedActivity.this, "\u8bbe\u7f6e\u5931\u8d25");
                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Does not call super, so the back key alone never closes the page; it closes only when
        // the save callback reports 200.
        saveHomeZoneItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoadingDialog(this);

    }

    @Override
    public void bindViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.title_bar);
        titlebar.showBackAndTitle(getString(R.string.default_zone_set_common));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case LeftimgBtn:
                        // Unlike the back key, this path calls finish right after starting the
                        // save, so the page closes whatever the save's outcome.
                        saveHomeZoneItems();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);

        adapter = new FrequentlyUsedAdapter(this);
        recyclerView.setAdapter(adapter);
        // getItemCount counts every displayed row (zone headers, separators and child rows), so
        // with two rows or fewer the title bar's right button is greyed out and disabled.
        if (adapter.getItemCount() <= 2) {
            titlebar.setRightTxtColor(R.color.public_color_text_offline);
            titlebar.setRightEnable(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.zone_activity_frequently_used;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
