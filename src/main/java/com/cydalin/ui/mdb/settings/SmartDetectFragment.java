/*
 * Offers the three entries of mdb_stay_alarm_sense_level as choices for the mdsc attribute, which
 * is stored as 1 to 3. getSelectedIndex subtracts one and onItemSelected adds one, so index 2 is
 * saved as mdsc 3 and read back as index 2.
 */
package com.cydalin.ui.mdb.settings;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能侦测设置
 *
 */
public class SmartDetectFragment extends BaseSelectFragment {

	@Override
	public int getSelectedIndex() {
		// mdsc 1 (low) to 3 (high) maps to indices 0 to 2. Any other value shows the first item.
		int status = getAttrInt("mdsc");
		if (status >= 1 && status <= 3)
			return status - 1;
		return 0;
	}

	@Override
	public void onItemSelected(int position) {
		// A position outside 0 to 2 returns without saving, which keeps mdsc within 1 to 3.
		if (position < 0 || position > 2)
			return;
		List<Attr> actionList = new ArrayList<>();
		actionList.add(new Attr("mdsc", position + 1));
		saveAttrs(actionList, null);
	}

	@Override
	public String[] getItems() {
		return ResourceUtils.getStringArray(R.array.mdb_stay_alarm_sense_level);
	}

	@Override
	public String[] getDescriptions() {
		return null;
	}

	@Override
	public String getTitleText() {
		return "智能侦测设置";
	}
}
