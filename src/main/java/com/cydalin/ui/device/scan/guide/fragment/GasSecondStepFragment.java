/*
 * Second and last gas detector guide page, at step 2 of 2. It supplies the second gas detector
 * image, its title and button strings, and two tips; the button click is handed to the host's
 * onNextStep.
 */
package com.cydalin.ui.device.scan.guide.fragment;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class GasSecondStepFragment extends BaseGuideFragment {
    @Override
    protected int getCurrentStep() {
        return 2;
    }

    @Override
    protected int getTotalCount() {
        return 2;
    }

    @Override
    protected int getImageResId() {
        return R.drawable.deviceadd_gasdetector_img2;
    }

    @Override
    protected List<CharSequence> getTipsContents() {
        List<CharSequence> tipsList = new ArrayList<>();
        tipsList.add(getString(R.string.mad_add_guide_gas_second_tips_content_01));
        tipsList.add(getString(R.string.mad_add_guide_gas_second_tips_content_02));
        return tipsList;
    }

    @Override
    protected int getTipsTitleResId() {
        return R.string.mad_add_guide_gas_second_tips;
    }

    @Override
    protected int getNextButtonTextResId() {
        return R.string.mad_add_guide_gas_second_next_btn_text;
    }

}
