/*
 * Handles two menu rows. The upgrade check shows a loading tip, waits for UpgradeManager's
 * asynchronous callback, and dismisses the tip before choosing between opening UpgradeActivity and
 * showing a toast. The about row only starts AboutActivity. Both use the owning activity as the
 * context for intents and toasts.
 */
package com.cydalin.ui.usr.presenter;

import android.content.Intent;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.upgrade.UpgradeManager;
import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.business.upgrade.callback.UpgradeCallback;
import com.cydalin.business.upgrade.interfaces.IAppUpdater;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.activity.AboutActivity;
import com.cydalin.ui.usr.activity.UpgradeActivity;
import com.cydalin.spotmau.R;

/**
 * Runs the app upgrade check and opens the about screen for the "other" menu rows.
 */
public class OtherPresenter extends BasePresenter {

    private final BaseSpotmauActivity activity;

    public OtherPresenter(BaseSpotmauActivity activity) {
        this.activity = activity;
    }

    /**
     * Checks for a new version: a new one opens UpgradeActivity with it as "version_str", none
     * shows "already the newest version", anything else the failure toast.
     */
    public void onFirstItemClicked() {
        // Shown before the check starts, so the callback's dismissLoading always has a tip to
        // close, whatever the result.
        activity.showLoading(ResourceUtils.getString(R.string.upgrade_result_progress));
        UpgradeManager.getInstance().checkUpdate(new UpgradeCallback() {
            @Override
            public void onUpgradeResult(int resultCode, VersionInfo version) {
                activity.dismissLoading();
                // A new-version code with a null version does not open UpgradeActivity; it falls
                // through to the failure branch.
                if (resultCode == IAppUpdater.EVENT_GOT_NEWVERSION && version != null) {
                    Intent intent = new Intent(activity, UpgradeActivity.class);
                    // The version reaches UpgradeActivity only as its toString text.
                    intent.putExtra("version_str", version.toString());
                    activity.startActivity(intent);
                } else if (resultCode == IAppUpdater.EVENT_GOT_NOVERSION) {
                    Toast.makeText(activity, R.string.upgrade_result_is_new, Toast.LENGTH_LONG).show();
                } else {
                    // The logged code tells a real error apart from a new-version result that came
                    // without a version.
                    Logger.error("OtherPresenter", "check error: " + resultCode);
                    Toast.makeText(activity, R.string.upgrade_result_failure, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens AboutActivity with no extras and no result expected.
     */
    public void onFourthItemClicked() {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }
}
