/*
 * Keeps the clear button of FamilyInfoActivity in step with its input; only afterTextChanged acts.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button while the input holds text.
 */
class FamilyInfoTextWatcher implements TextWatcher {
	final FamilyInfoActivity activity;

	FamilyInfoTextWatcher(FamilyInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Length 0 gives GONE, so the hidden button also frees its space; any text shows it.
		activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
