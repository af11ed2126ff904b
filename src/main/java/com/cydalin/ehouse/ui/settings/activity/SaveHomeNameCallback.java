package com.cydalin.ehouse.ui.settings.activity;

import android.app.Activity;
import android.os.Message;

import com.cydalin.business.family.service.FamilyServiceCallback;
import com.cydalin.common.MessageCenter;

/**
 * Answer to the family name / description update: on success the screen closes with RESULT_OK so
 * the caller refreshes the family info, on failure the error is shown and the screen stays.
 */
class SaveHomeNameCallback implements FamilyServiceCallback {
	final FamilyInfoActivity activity;

	SaveHomeNameCallback(FamilyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestDone(boolean isSuccess, Message msg, Object extraData) {
		activity.progressDialog.hideLoading();
		if (isSuccess) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			MessageCenter.showErrorMessage(msg.arg1);
		}
	}
}
