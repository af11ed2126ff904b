/*
 * Shows the manual-add guide for one device category as a sequence of step fragments, then hands
 * off to the next add screen. bindViews reads the category from the intent, sets up the title bar,
 * builds that category's step list and shows step 0. The step fragments drive it through
 * GuideCallback: onNextStep moves forward and leaves the guide after the last step, and
 * onSettingsRequested moves back one step. Leaving goes to QR scanning for MDB and SmartDoor and
 * to the manual detail screen for every other category, and finishes this activity either way.
 */
package com.cydalin.ui.device.scan.guide;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.scan.QrCodeScanActivity;
import com.cydalin.ui.device.scan.guide.callback.GuideCallback;
import com.cydalin.ui.device.scan.guide.fragment.BaseGuideFragment;
import com.cydalin.ui.device.scan.guide.fragment.DoorLockFirstStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.DoorLockSecondStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.DoorLockThirdStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.GasFirstStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.GasSecondStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.MdbFirstStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.MdbSecondStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.SmartDoorFirstStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.SmartDoorSecondStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.SmokeFirstStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.SmokeSecondStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.WaterFirstStepFragment;
import com.cydalin.ui.device.scan.guide.fragment.WaterSecondStepFragment;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceDetailActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动添加设备向导页面
 */

public class MadAddDevGuideActivity extends BaseActivity implements GuideCallback {
    private CategoryType category;
    private List<BaseGuideFragment> guides;
    /**
     * Index into guides; updated only when showStep actually switches fragments.
     */
    private int currentStep;

    public static Intent createIntent(Context context, CategoryType category) {
        Intent intent = new Intent(context, MadAddDevGuideActivity.class);
        // Stored under "category"; bindViews reads it back with getSerializableExtra, which works
        // because CategoryType is an enum.
        intent.putExtra("category", category);
        return intent;
    }

    private void leaveGuide() {
        // MDB and SmartDoor continue to the QR scanner with the same category extra; every other
        // category opens the detail screen.
        if(CategoryType.MDB.equals(category) || CategoryType.SmartDoor.equals(category)){
            Intent intent = new Intent(this, QrCodeScanActivity.class);
            intent.putExtra("category", category);
            startActivity(intent);
            finish();
        }else {
            // The category is passed as both arguments of createIntent.
            startActivity(ManuallyAddDeviceDetailActivity.createIntent(this, category, category));
            finish();
        }
    }

    private void showStep(int step) {
        // Out-of-range steps are ignored and leave currentStep unchanged, so callers can pass a
        // neighbouring index without bounds checks.
        if (step >= 0 && step < guides.size()) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.replace(R.id.layout_fragment, guides.get(step));
            fm.commit();
            currentStep = step;
        }
    }

    @Override
    public void onNextStep() {
        // For DoorLock, with three steps, currentStep 2 gives nextStep 3, which is not below 3, so
        // the guide is left.
        int nextStep = currentStep + 1;
        if (nextStep < guides.size()) {
            showStep(nextStep);
        } else {
            leaveGuide();
        }
    }

    @Override
    public void onSettingsRequested() {
        // On step 0, preStep is -1, so nothing happens.
        int preStep = currentStep - 1;
        if (preStep >= 0) {
            showStep(preStep);
        }
    }

    @Override
    public void bindViews() {
        Intent intent = getIntent();
        category = (CategoryType) intent.getSerializableExtra("category");
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ct_title);
        String tittle = String.format(getString(R.string.mad_add_guide_title_s), ProductManager.Companion.getInstance().getCategoryName(category.id));
        // canSkip always returns true, so the skip text is always shown; the right text button
        // leaves the guide early, and every other title bar button just finishes.
        if(canSkip()){
            titlebar.showBackTitleAndRightText(tittle, getString(R.string.global_skip));
        }else{
            titlebar.showBackAndTitle(tittle);
        }
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case RighttvBtn:
                        leaveGuide();
                        break;
                    default:
                        finish();
                        break;
                }
            }
        });

        guides = new ArrayList<>();
        // A category with no case here leaves guides empty, so showStep(0) does nothing and the
        // first onNextStep leaves the guide at once.
        switch (category) {
            case MDB:
                guides.add(new MdbFirstStepFragment());
                guides.add(new MdbSecondStepFragment());
                break;
            case SmartDoor:
                guides.add(new SmartDoorFirstStepFragment());
                guides.add(new SmartDoorSecondStepFragment());
                break;
            case GasSensor:
                guides.add(new GasFirstStepFragment());
                guides.add(new GasSecondStepFragment());
                break;
            case SmokeSensor:
                guides.add(new SmokeFirstStepFragment());
                guides.add(new SmokeSecondStepFragment());
                break;
            case WaterSensor:
                guides.add(new WaterFirstStepFragment());
                guides.add(new WaterSecondStepFragment());
                break;
            case DoorLock:
                guides.add(new DoorLockFirstStepFragment());
                guides.add(new DoorLockSecondStepFragment());
                guides.add(new DoorLockThirdStepFragment());
                break;
        }
        showStep(0);
    }

    private boolean canSkip(){
        return true;
    }


    @Override
    public int getLayoutId() {
        // The layout must contain both ct_title and layout_fragment, which bindViews and showStep
        // look up.
        return R.layout.activity_mad_add_dev_guide;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
