package com.cydalin.ehouse.ui.settings.activity;

import com.cydalin.common.view.TitlebarCallback;

/**
 * Title bar of the family share screen: back closes it.
 */
class FamilyShareTitleCallback implements TitlebarCallback {
	final FamilyShareActivity activity;

	FamilyShareTitleCallback(FamilyShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBackClick() {
		activity.finish();
	}
}
