/*
 * Shows a gateway device's connection state and lets the family head run a diagnostic check or a
 * restart from two text actions. The device id arrives through the argument bundle built by
 * newInstance and read back in initAfterCreate, so the fragment must be created through that
 * factory. CboxPresenterImpl drives the screen through showOnline, showOffline and onOffline.
 * Clicks on the actions go either to the presenter's reboot or to a separate check dialog.
 */
package com.cydalin.ui.cbox;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.cbox.check.CBoxCheckDialog;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailFragment;

public class CboxDetailFragment extends BaseDevDetailFragment<CboxPresenter> implements CboxView, View.OnClickListener {

    private ImageView iconImage;
    private TextView stateText;
    private TextView checkText;
    private TextView resetText;
    private String deviceId;

    /**
     * Stores the id under "deviceId", the same key initAfterCreate reads; changing one key without
     * the other leaves deviceId null.
     */
    public static CboxDetailFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        CboxDetailFragment fragment = new CboxDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CboxPresenter createPresenter(String deviceId) {
        return new CboxPresenterImpl(deviceId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_cbox;
    }

    @Override
    public void initAfterCreate() {
        // getArguments() is non-null only when the fragment was built by newInstance.
        deviceId = getArguments().getString("deviceId");
    }

    @Override
    public void bindViews(View view) {
        iconImage = (ImageView)view.findViewById(R.id.iv_cbox_detail_icon);
        stateText = (TextView)view.findViewById(R.id.tv_cbox_detail_state);
        checkText = (TextView)view.findViewById(R.id.tv_cbox_detail_check);
        resetText = (TextView)view.findViewById(R.id.tv_cbox_detail_reset);
        // The fragment handles both clicks itself and tells them apart by view id in onClick.
        checkText.setOnClickListener(this);
        resetText.setOnClickListener(this);
    }

    @Override
    public void showOnline() {
        iconImage.setImageResource(R.drawable.device_control_gateway_on);
        stateText.setText(R.string.global_dev_online);
        // The actions can be used only while the gateway is online.
        checkText.setVisibility(View.VISIBLE);
        resetText.setVisibility(View.VISIBLE);

    }

    @Override
    public void showOffline() {
        iconImage.setImageResource(R.drawable.device_control_gateway_offline);
        stateText.setText(R.string.global_dev_offline);
        // INVISIBLE rather than GONE keeps the actions' layout space, so the screen does not shift
        // when the state flips.
        checkText.setVisibility(View.INVISIBLE);
        resetText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onOffline() {
        // Unlike showOffline, this shows the invalid-device text instead of the offline text.
        iconImage.setImageResource(R.drawable.device_control_gateway_offline);
        stateText.setText(R.string.global_invalid_device);
        checkText.setVisibility(View.INVISIBLE);
        resetText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Permission is checked before the view id, so a non-head member gets the same
        // no-permission toast from either action and nothing else happens.
        if (!FamilyStorage.isFamilyHead()) {
            showToastRes(R.string.device_no_permission);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_cbox_detail_check:
                openCheckDialog();
                break;
            case R.id.tv_cbox_detail_reset:
                presenter.reboot();
                break;
        }
    }

    private void openCheckDialog() {
        // The usage event is reported before the dialog opens and is tagged with this device's id.
        UsageReporter.reportAppBehavior(
                "shebei-shezhi", "shebei-shezhi-wg",
                "shebei-shezhi-wg-zhenduan", 1, deviceId);

        CBoxCheckDialog dialog = CBoxCheckDialog.newInstance(deviceId);
        dialog.show(getFragmentManager(), "showCheckCboxDialog");
    }
}
