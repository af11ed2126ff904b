/*
 * First of three door lock guide pages. It reports step 1 of 3 and supplies the first locker
 * image, its title and button strings, and two tips. The second tip carries a clickable span that
 * opens the about screen through AppNavigator.
 */
package com.cydalin.ui.device.scan.guide.fragment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.ui.AppNavigator;

import java.util.ArrayList;
import java.util.List;

public class DoorLockFirstStepFragment extends BaseGuideFragment {
    @Override
    protected int getCurrentStep() {
        return 1;
    }

    @Override
    protected int getTotalCount() {
        return 3;
    }

    @Override
    protected int getImageResId() {
        return R.drawable.deviceadd_locker_img1;
    }

    /**
     * 提示内容
     *
     * @return 内容列表
     */
    @Override
    protected List<CharSequence> getTipsContents() {
        List<CharSequence> tipsList = new ArrayList<>();
        tipsList.add(getString(R.string.mad_add_guide_doorlock_first_tips_content_01));

        SpannableString span = new SpannableString(getString(R.string.mad_add_guide_doorlock_first_tips_content_02));
        // The span covers characters 8 to 11, since the end index 12 is exclusive. The second tip
        // string must therefore be at least 12 characters long in every translation, or setSpan
        // throws; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        span.setSpan(new ClickableSpan() {
            /**
             * Performs the click action associated with this span.
             */
            @Override
            public void onClick(View widget) {
                AppNavigator.openAbout(getActivity());
            }

            /**
             * Makes the text underlined and in the main color.
             */
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                // The colour is read from resources each time the span is drawn.
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }
        }, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tipsList.add(span);
        return tipsList;
    }

    @Override
    protected int getTipsTitleResId() {
        return R.string.mad_add_guide_doorlock_first_tips;
    }

    @Override
    protected int getNextButtonTextResId() {
        return R.string.mad_add_guide_doorlock_first_next_btn_text;
    }
}
