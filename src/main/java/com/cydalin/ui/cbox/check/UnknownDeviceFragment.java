/*
 * Inflates a single fixed layout and does nothing else: no presenter, no state and no data
 * binding, unlike the chart fragment beside it.
 */
package com.cydalin.ui.cbox.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.base.BasePresenter;

import com.cydalin.spotmau.R;

public class UnknownDeviceFragment extends BaseFragment{
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unknown_dev,container,false);
    }
}
