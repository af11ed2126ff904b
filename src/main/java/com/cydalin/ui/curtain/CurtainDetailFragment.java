/*
 * Displays a curtain's position and state and lets the user drag a progress bar to move it. Three
 * icon views share the screen, one each for two-sided, single-sided and up-down curtains, and
 * showCurtainType decides which is visible and which way the bar runs. When a drag stops, the
 * matching icon is updated and the value goes to the presenter. The presenter then either sends
 * the value on or asks for showControlDialog. CurtainPresenterImpl pushes type, progress and
 * offline state back through the CurtainView methods.
 */
package com.cydalin.ui.curtain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.ui.device.view.CurtainLRView;
import com.cydalin.ui.device.view.CurtainSingleView;
import com.cydalin.ui.device.view.CurtainUpDownView;
import com.cydalin.ui.device.view.ProgressView;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailFragment;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.view.CustomDialog;

public class CurtainDetailFragment extends BaseDevDetailFragment<CurtainPresenter> implements CurtainView {
    private CurtainLRView lrView;
    private CurtainUpDownView upDownView;
    private CurtainSingleView singleView;
    private TextView stateText;
    private ProgressView progressView;

    /**
     * Stays null until the first non-null showCurtainType call; the drag listener and showOffline
     * both switch on it.
     */
    private Curtain.CurtainType curtainType;

    /**
     * Created once and reused, so repeated requests never stack dialogs.
     */
    private CustomDialog dialog;


    public static CurtainDetailFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);

        CurtainDetailFragment fragment = new CurtainDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CurtainPresenter createPresenter(String deviceId) {
        return new CurtainPresenterImpl(deviceId);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_curtain;
    }

    @Override
    public void initAfterCreate() {
    }

    @Override
    public void bindViews(View view) {
        lrView = (CurtainLRView) view.findViewById(R.id.view_curtain_detail_lr_icon);
        singleView = (CurtainSingleView) view.findViewById(R.id.view_curtain_detail_single_icon);
        upDownView = (CurtainUpDownView) view.findViewById(R.id.view_curtain_detail_up_icon);
        stateText = (TextView) view.findViewById(R.id.tv_curtain_detail_state);
        progressView = (ProgressView) view.findViewById(R.id.view_curtain_detail_progress);
        // Shows the numeric value on the bar as well as the position.
        progressView.setIsShowNumber(true);
        progressView.setOnProgressChangedListener(new ProgressView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onTrackingStopped(int progress) {
                // LeftOpen and RightOpen share the single-sided icon, and the icon is updated from
                // the dragged value before the presenter receives it.
                switch (curtainType) {
                    case LeftOpen:
                    case RightOpen:
                        singleView.updateStatus(progress);
                        break;
                    case LROpen:
                        lrView.updateStatus(progress);
                        break;
                    case UpDownOpen:
                        upDownView.updateStatus(progress);
                        break;
                }
                presenter.onPositionChanged(progress);
            }
        });
    }

    @Override
    public void showCurtainType(Curtain.CurtainType curtainType) {
        // A repeated call with the same type is ignored, so the layout and bar settings are
        // rebuilt only when the type actually changes.
        if (curtainType == null || curtainType.equals(this.curtainType)) {
            return;
        }
        this.curtainType = curtainType;

        switch (curtainType) {
            case LROpen:
                lrView.setVisibility(View.VISIBLE);
                singleView.setVisibility(View.INVISIBLE);
                upDownView.setVisibility(View.INVISIBLE);
                break;
            case LeftOpen:
            case RightOpen:
                singleView.setVisibility(View.VISIBLE);
                lrView.setVisibility(View.INVISIBLE);
                upDownView.setVisibility(View.INVISIBLE);
                // Passes true for LeftOpen and false for RightOpen; this.curtainType already holds
                // the new value at this point.
                singleView.setOpenOrientation(this.curtainType.equals(Curtain.CurtainType.LeftOpen));
                break;
            case UpDownOpen:
                upDownView.setVisibility(View.VISIBLE);
                lrView.setVisibility(View.INVISIBLE);
                singleView.setVisibility(View.INVISIBLE);
                break;
        }

        // Only LeftOpen reverses the bar and puts the open hint on the left. Every other type,
        // RightOpen included, uses close on the left and open on the right. This matches the
        // model, where only LeftOpen uses close_per without inverting it.
        if (this.curtainType.equals(Curtain.CurtainType.LeftOpen)) {
            progressView.setProgressOrientation(true);
            progressView.setLeftHintText(R.string.curtain_progress_open);
            progressView.setRightHintText(R.string.curtain_progress_close);
        } else {
            progressView.setProgressOrientation(false);
            progressView.setLeftHintText(R.string.curtain_progress_close);
            progressView.setRightHintText(R.string.curtain_progress_open);
        }
    }

    @Override
    public void showProgress(int progress) {
        // A progress value replaces the status text, so the bar and the text are not shown
        // together.
        stateText.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(progress);
        progressView.notifyStopTracking();
    }

    @Override
    public void onOffline() {
        // All three icons go offline here, whereas showOffline greys out only the icon for the
        // current type.
        lrView.setOffline();
        singleView.setOffline();
        upDownView.setOffline();
        stateText.setText(R.string.global_invalid_device);
        stateText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOffline() {
        switch (curtainType) {
            case LeftOpen:
            case RightOpen:
                singleView.setOffline();
                break;
            case LROpen:
                lrView.setOffline();
                break;
            case UpDownOpen:
                upDownView.setOffline();
                break;
        }
        progressView.setVisibility(View.INVISIBLE);
        stateText.setText(R.string.global_dev_offline);
        stateText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showControlDialog() {
        // Built lazily, with the activity as its context.
        if (dialog == null) {
            dialog = DeviceDialogs.createCurtainBoundDialog(getActivity());
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
