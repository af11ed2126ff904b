/*
 * Shows a centred, cancellable dialog with two text options for creating a scene, labelled from
 * the onekey_add_new string array. Tapping either option opens the onekey advanced editor with a
 * mode flag, reports a usage event and closes the dialog. Layout, gravity and size come from the
 * hooks overridden for BaseAlertDialogFragment.
 */
package com.cydalin.ui.scene.add;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.view.BaseAlertDialogFragment;

//新建场景
public class SceneAddDialog extends BaseAlertDialogFragment implements View.OnClickListener{

    @Override

    protected void initViews(View rootView) {
        // Lets the user cancel the dialog without choosing an option.
        setCancelable(true);
        TextView tvSceneAddNormal = (TextView) rootView.findViewById(R.id.tv_scene_add_normal);
        TextView tvSceneAddAdv = (TextView) rootView.findViewById(R.id.tv_scene_add_adv);
        // The array must hold at least two entries: index 0 labels the normal option and index 1
        // the advanced one.
        String[] names = ResourceUtils.getStringArray(R.array.onekey_add_new);
        tvSceneAddNormal.setText(names[0]);
        tvSceneAddAdv.setText(names[1]);
        tvSceneAddNormal.setOnClickListener(this);
        tvSceneAddAdv.setOnClickListener(this);
    }
    @Override

    public void onClick(View v) {
        // Clicks on any view other than the two options match no case and do nothing.
        switch (v.getId()){
            case R.id.tv_scene_add_normal:
                // Passing false opens the editor in normal mode, and the advanced option below
                // passes true. Each option reports its own event label before calling dismiss().
                AppNavigator.openOnekeyAdvancedEdit(getActivity(), false);
                UsageReporter.reportAppBehavior("changjing-ck","changjing-ck-tianjia","changjing-ck-tianjia", 1, null);
                dismiss();
                break;
            case R.id.tv_scene_add_adv:
                AppNavigator.openOnekeyAdvancedEdit(getActivity(), true);
                UsageReporter.reportAppBehavior("changjing-ck","changjing-ck-tianjia","changjing-ck-tianjia-gj",1,null);
                dismiss();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scene_add_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected double getWidthRatio() {
        // The float literal 0.72f widens to a double, so the value returned is close to, but not
        // exactly, 0.72.
        return 0.72f;
    }

    @Override
    protected double getHeightRatio() {
        // Returns the platform WRAP_CONTENT constant (-2) through the height-ratio hook instead of
        // a fraction.
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
