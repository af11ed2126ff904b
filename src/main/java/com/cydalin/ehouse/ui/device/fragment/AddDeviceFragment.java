/*
 * A fragment with an add-device button and a title that both follow an integer mode: 2 shows the
 * share-device title, and any other value shows the add-device title. onViewCreated binds the
 * views, and onActivityCreated, which runs after them, applies setMode. The mode is written under
 * the "mode" key, so it survives recreation.
 */
package com.cydalin.ehouse.ui.device.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.view.AddDeviceButton;

/** 添加设备的入口 */
public class AddDeviceFragment extends BaseFragment {

    private AddDeviceButton addButton;
    /**
     * Defaults to 1, which selects the add-device title.
     */
    private int mode = 1;
    private TextView titleText; 

    public AddDeviceFragment() {
        super();
    }

    /**
     * When the system recreates the fragment it uses the no-argument constructor, so this value is
     * kept only through the saved bundle.
     */
    public AddDeviceFragment(int mo) {
        super();
        mode = mo;
    }

    private void bindViews(View parent) {
        addButton = (AddDeviceButton) parent.findViewById(R.id.addDeviceButton);
        titleText = (TextView)parent.findViewById(R.id.addDeviceTitleText);
    }
    
    /**
     * Throws NullPointerException if called before onViewCreated has bound titleText.
     */
    public void setTitle(int resId) {
        titleText.setText(resId);
    }
    
    @Override
    public BasePresenter createPresenter() {
        // This fragment has no presenter.
        return null;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
        addButton.setMode(mode);
        if(this.mode == 2) {
            setTitle(R.string.menu_share_device);
        }else {
            setTitle(R.string.menu_add_device);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved value replaces the constructor value, and the current mode is kept when the
            // key is missing.
            mode = savedInstanceState.getInt("mode", mode);
        }
        setMode(mode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_device_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onActivityCreated calls setMode, which uses both bound views.
        bindViews(view);

    }
}
