package com.cydalin.ehouse.ui.settings.activity;

import com.cydalin.common.view.TitlebarCallback;

/**
 * Title bar of the family name / description screen: back closes it, the right text ("保存")
 * submits the input.
 */
class FamilyInfoSaveListener implements TitlebarCallback {
	final FamilyInfoActivity activity;

	FamilyInfoSaveListener(FamilyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBackClick() {
		activity.finish();
	}

	@Override
	public void onRightClick() {
		activity.submitInput(activity.inputEdit.getText().toString().trim());
	}
}
