package com.cydalin.ehouse.ui.settings.activity;

import android.view.View;

/**
 * Clear button of the family name / description input: empties the input.
 */
class FamilyInfoClearListener implements View.OnClickListener {
	final FamilyInfoActivity activity;

	FamilyInfoClearListener(FamilyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.inputEdit.setText("");
	}
}
