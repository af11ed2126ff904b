/*
 * Offers an off/on choice for the motion_detect_face attribute. getSelectedIndex and
 * onItemSelected both treat index 1 as value 1 and every other index as 0, so they stay in step
 * with the two entries getItems returns.
 */
package com.cydalin.ui.mdb.settings;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 人形侦测设置
 *
 */
public class HumanDetectFragment extends BaseSelectFragment {

	@Override
	public int getSelectedIndex() {
		// motion_detect_face: 0 off (index 0), 1 on (index 1). Unset shows off.
		return getAttrInt("motion_detect_face") == 1 ? 1 : 0;
	}

	@Override
	public void onItemSelected(int position) {
		List<Attr> actionList = new ArrayList<>();
		// Any position other than 1, including an out-of-range one, is saved as 0 (off).
		actionList.add(new Attr("motion_detect_face", position == 1 ? 1 : 0));
		saveAttrs(actionList, null);
	}

	@Override
	public String[] getItems() {
		return new String[]{ResourceUtils.getString(R.string.off), ResourceUtils.getString(R.string.on)};
	}

	@Override
	public String[] getDescriptions() {
		return null;
	}

	@Override
	public String getTitleText() {
		return "人形侦测设置";
	}
}
