/*
 * Second door lock guide page. It reports step 2 of 3 and supplies the second locker image, its
 * title and button strings, and a single tip.
 */
package com.cydalin.ui.device.scan.guide.fragment;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class DoorLockSecondStepFragment extends BaseGuideFragment {
    @Override
    protected int getCurrentStep() {
        return 2;
    }

    @Override
    protected int getTotalCount() {
        return 3;
    }

    @Override
    protected int getImageResId() {
        return R.drawable.deviceadd_locker_img2;
    }

    /**
     * 提示内容
     *
     * @return 内容列表
     */
    @Override
    protected List<CharSequence> getTipsContents() {
        // With only one entry here, bindViews passes false as the tips view's multiple flag.
        List<CharSequence> tipsList = new ArrayList<>();
        tipsList.add(getString(R.string.mad_add_guide_doorlock_second_tips_content_01));
        return tipsList;
    }

    @Override
    protected int getTipsTitleResId() {
        return R.string.mad_add_guide_doorlock_second_tips;
    }

    @Override
    protected int getNextButtonTextResId() {
        return R.string.mad_add_guide_doorlock_second_next_btn_text;
    }

}
