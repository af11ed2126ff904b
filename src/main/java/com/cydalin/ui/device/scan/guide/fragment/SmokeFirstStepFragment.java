/*
 * First of two smoke detector guide pages. It reports step 1 of 2 and supplies the first smoke
 * detector image, its title and button strings, and a single tip.
 */
package com.cydalin.ui.device.scan.guide.fragment;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class SmokeFirstStepFragment extends BaseGuideFragment {
    @Override
    protected int getCurrentStep() {
        return 1;
    }

    @Override
    protected int getTotalCount() {
        return 2;
    }

    @Override
    protected int getImageResId() {
        return R.drawable.deviceadd_smokedetector_img1;
    }

    @Override
    protected List<CharSequence> getTipsContents() {
        // With one entry, bindViews passes false as the multiple flag.
        List<CharSequence> tipsList = new ArrayList<>();
        tipsList.add(getString(R.string.mad_add_guide_smoke_first_tips_content_01));
        return tipsList;
    }

    @Override
    protected int getTipsTitleResId() {
        return R.string.mad_add_guide_smoke_first_tips;
    }

    @Override
    protected int getNextButtonTextResId() {
        return R.string.mad_add_guide_smoke_first_next_btn_text;
    }

}
