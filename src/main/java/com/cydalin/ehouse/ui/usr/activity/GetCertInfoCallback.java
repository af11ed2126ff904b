/*
 * Handles the result of the certificate info request for RealNameAuthActivity.
 */
package com.cydalin.ehouse.ui.usr.activity;

import com.cydalin.business.user.bean.UserCertInfo;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ehouse.R;

/**
 * Answer to the certificate info query: a 200 with info fills the form, anything else shows the
 * failure.
 */
class GetCertInfoCallback implements OnCallback<UserCertInfo> {
    final RealNameAuthActivity activity;

    GetCertInfoCallback(RealNameAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultCallback(int code, UserCertInfo certInfo) {
        // The answer may arrive after the form has closed; then its views are left alone.
        if (activity.isFinishing()) {
            return;
        }
        // A 200 with a null body counts as failure, so fillForm never gets null.
        if (code == 200 && certInfo != null) {
            activity.loadingHelper.dismiss();
            activity.fillForm(certInfo);
        } else {
            activity.loadingHelper.showError(ResourceUtils.getString(R.string.user_load_cert_info_failed));
        }
    }
}
