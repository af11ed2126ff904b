/*
 * Third guide screen of the WiFi lock add flow. It shows step 2 of 3 with its image, tip title,
 * tip text and button label, and resets the activity's title bar to back and title. The next
 * button replaces the container with WifiLockGuideFragment on the back stack, and openSettings
 * pops the stack, going back one step.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.scan.guide.fragment.BaseGuideFragment;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

public class WifiLockStepThreeFragment extends BaseGuideFragment {
    private CustomTitlebar titleBar;

    private void initTitleBar() {
        AddWifiCloudLockActivity activity = (AddWifiCloudLockActivity) getHostActivity();
        // The title bar is looked up once and kept; it belongs to the activity and is shared with
        // the other steps.
        if (null == titleBar) {
            titleBar = activity.findViewById(R.id.title_bar);
        }
        titleBar.showBackAndTitle(ResourceUtils.getString(R.string.lock_add_wifi_lock_title));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
    }

    @Override
    protected int getTotalCount() {
        return 3;
    }

    @Override
    protected int getCurrentStep() {
        return 2;
    }

    @Override
    protected int getImageResId() {
        return R.drawable.deviceadd_locker_img3;
    }

    @Override
    protected List<CharSequence> getTipsContents() {
        List<CharSequence> list = new ArrayList<>();
        list.add(getText(R.string.mad_add_guide_doorlock_third_tips_content_01));
        return list;
    }

    @Override
    protected int getNextButtonTextResId() {
        return R.string.mad_add_guide_doorlock_third_next_btn_text;
    }

    @Override
    protected int getTipsTitleResId() {
        return R.string.mad_add_guide_doorlock_third_tips;
    }

    @Override
    protected void goNext() {
        WifiLockGuideFragment fragment = new WifiLockGuideFragment();
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        // The back stack entry lets back return to this step.
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void openSettings() {
        // This step is the top back stack entry, so popping returns to step two.
        getParentFragmentManager().popBackStack();
    }
}
