package com.cydalin.ehouse.ui.usr.activity;

import com.cydalin.common.OnCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ehouse.R;

/**
 * Answer to the certificate submit: on success the form closes with RESULT_OK, otherwise the
 * failure is shown and the form stays for another try.
 */
class ModifyCertInfoCallback implements OnCallback<Boolean> {
    final RealNameAuthActivity activity;

    ModifyCertInfoCallback(RealNameAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResultCallback(int code, Boolean done) {
        if (activity.isFinishing()) {
            return;
        }
        if (code == 200 && Boolean.TRUE.equals(done)) {
            activity.loadingHelper.showMessage(ResourceUtils.getString(R.string.user_modify_certinfo_done));
            activity.setResult(RealNameAuthActivity.RESULT_OK);
            activity.finish();
        } else {
            activity.loadingHelper.showError(ResourceUtils.getString(R.string.user_modify_certinfo_failed));
        }
    }
}
