/*
 * Shows the first guide page for adding an IP camera: a fixed picture, an intro line, a tips list
 * read from a string array, and a next-step button. The button moves the flow forward only when
 * the host is a ManuallyQrCodeAddActivity, by calling its nextStep. The shared layout's set-count
 * view is hidden on this page, and no presenter is used.
 */
package com.cydalin.ui.device.scan.mad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.view.TipsIndexView;

public class MadGuideFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mad_guide, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ImageView iconView = (ImageView) v.findViewById(R.id.imv_icon);
        iconView.setImageResource(R.drawable.deviceadd_ipcamera_img1);

        TextView tipsView = (TextView) v.findViewById(R.id.tv_tips);
        tipsView.setText(R.string.add_dev_ipc_net_in);

        TipsIndexView tipsIndexView = (TipsIndexView) v.findViewById(R.id.layout_tips_content);
        tipsIndexView.setUpTips(getResources().getStringArray(R.array.device_ipc_camera_add_tips));

        Button button = (Button) v.findViewById(R.id.btn_next);
        button.setText(R.string.add_dev_next_step);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next button only acts when getActivity() is a ManuallyQrCodeAddActivity. With any
                // other host the click does nothing.
                if(getActivity() instanceof ManuallyQrCodeAddActivity) {
                    ((ManuallyQrCodeAddActivity)getActivity()).nextStep();
                }
            }
        });
        // The shared guide layout contains a set-count view that this page does not use.
        v.findViewById(R.id.asv_set_count).setVisibility(View.GONE);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
