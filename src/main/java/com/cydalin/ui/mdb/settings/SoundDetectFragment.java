/*
 * Lets the user pick low, middle or high sound sensitivity and stores it in the alert_sens
 * attribute as one of the LEVELS values. Reading and writing both go through LEVELS by index, so
 * the order of the labels in getItems must match it.
 */
package com.cydalin.ui.mdb.settings;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 声音检测灵敏度
 *
 */
public class SoundDetectFragment extends BaseSelectFragment {

	/**
	 * Matches the three getItems labels by index. For example, picking middle (index 1) saves 5.
	 */
	private static final int[] LEVELS = {2, 5, 8};

	@Override
	public int getSelectedIndex() {
		// alert_sens 2, 5 and 8 map to low, middle and high, as the setting page shows them.
		// Any other value shows middle.
		int sense = getAttrInt("alert_sens");
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i] == sense)
				return i;
		}
		return 1;
	}

	@Override
	public void onItemSelected(int position) {
		// An out-of-range position is ignored, so LEVELS is never indexed past its end.
		if (position < 0 || position >= LEVELS.length)
			return;
		List<Attr> actionList = new ArrayList<>();
		actionList.add(new Attr("alert_sens", LEVELS[position]));
		saveAttrs(actionList, null);
	}

	@Override
	public String[] getItems() {
		return new String[]{ResourceUtils.getString(R.string.ipc_setting_sens_low),
				ResourceUtils.getString(R.string.ipc_setting_sens_middle),
				ResourceUtils.getString(R.string.ipc_setting_sens_high)};
	}

	@Override
	public String[] getDescriptions() {
		return null;
	}

	@Override
	public String getTitleText() {
		return "声音检测";
	}
}
