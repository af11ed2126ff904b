/*
 * First guide screen shown by AddWifiCloudLockActivity, as step 1 of 3, with its own image, tip
 * title, tip text and button label supplied to BaseGuideFragment. The next button replaces it with
 * WifiLockStepThreeFragment.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import androidx.fragment.app.FragmentTransaction;

import com.cydalin.spotmau.R;
import com.cydalin.ui.device.scan.guide.fragment.BaseGuideFragment;

import java.util.ArrayList;
import java.util.List;

public class WifiLockStepTwoFragment extends BaseGuideFragment {

    @Override
    protected int getTotalCount() {
        return 3;
    }

    @Override
    protected int getCurrentStep() {
        return 1;
    }

    @Override
    protected int getImageResId() {
        return R.drawable.deviceadd_locker_img2;
    }

    @Override
    protected List<CharSequence> getTipsContents() {
        List<CharSequence> list = new ArrayList<>();
        list.add(getText(R.string.mad_add_guide_doorlock_second_tips_content_01));
        return list;
    }

    @Override
    protected int getNextButtonTextResId() {
        return R.string.mad_add_guide_doorlock_second_next_btn_text;
    }

    @Override
    protected int getTipsTitleResId() {
        return R.string.mad_add_guide_doorlock_second_tips;
    }

    @Override
    protected void goNext() {
        WifiLockStepThreeFragment fragment = new WifiLockStepThreeFragment();
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        // Added to the back stack, so back from step three returns here rather than closing the
        // activity.
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // Commits even if the activity state was already saved, accepting that the step change may
        // be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
