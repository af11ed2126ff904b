/*
 * setTarget must be called before the views are made, because initViews reads the key and the
 * target at that point. The width and height ratios of 1 and the top-start gravity go with placing
 * the copy by screen coordinates.
 */
package com.cydalin.ui.guide.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.view.BaseAlertDialogFragment;

/**
 * 新手引导: a full-screen dimmed layer that shows a copy of the target view where it stands, with a
 * hint; a tap anywhere closes it. The guide key is marked shown once the guide is on screen.
 */
public class GuideBuilder extends BaseAlertDialogFragment {

    private UserShowGuideUtils.GuideKey guideKey;
    private View target;

    public void setTarget(UserShowGuideUtils.GuideKey key, View target) {
        this.guideKey = key;
        this.target = target;
    }

    @Override
    protected void initViews(View view) {
        ImageView targetImage = view.findViewById(R.id.iv_guide_target);
        // A target that is not laid out yet has zero size, and a bitmap cannot be made at that
        // size, so the copy is hidden and only the hint shows.
        if (target != null && target.getWidth() > 0 && target.getHeight() > 0) {
            Bitmap copy = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
            target.draw(new Canvas(copy));
            targetImage.setImageBitmap(copy);
            // The copy is drawn at the target's size and placed at its screen coordinates, so it
            // lies over the real view.
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            params.leftMargin = location[0];
            params.topMargin = location[1];
            targetImage.setLayoutParams(params);
        } else {
            targetImage.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The key is marked when the views are built, so the guide counts as shown even if it is
        // closed at once.
        if (guideKey != null) {
            UserShowGuideUtils.markGuideShown(guideKey);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_guide;
    }

    @Override
    protected double getWidthRatio() {
        return 1;
    }

    @Override
    protected double getHeightRatio() {
        return 1;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }
}
