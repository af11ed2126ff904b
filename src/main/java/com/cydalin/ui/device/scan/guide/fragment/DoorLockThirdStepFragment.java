/*
 * Last door lock guide page, at step 3 of 3. It supplies the third locker image, its title and
 * button strings, and one tip; its button still goes through goNext to the host's onNextStep like
 * the earlier steps.
 */
package com.cydalin.ui.device.scan.guide.fragment;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class DoorLockThirdStepFragment extends BaseGuideFragment {
    @Override
    protected int getCurrentStep() {
        return 3;
    }

    @Override
    protected int getTotalCount() {
        return 3;
    }

    @Override
    protected int getImageResId() {
        return R.drawable.deviceadd_locker_img3;
    }

    /**
     * 提示内容
     *
     * @return 内容列表
     */
    @Override
    protected List<CharSequence> getTipsContents() {
        List<CharSequence> tipsList = new ArrayList<>();
        tipsList.add(getString(R.string.mad_add_guide_doorlock_third_tips_content_01));
        return tipsList;
    }

    @Override
    protected int getTipsTitleResId() {
        return R.string.mad_add_guide_doorlock_third_tips;
    }

    @Override
    protected int getNextButtonTextResId() {
        return R.string.mad_add_guide_doorlock_third_next_btn_text;
    }

}
