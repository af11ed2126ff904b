/*
 * Maps a three-level sensitivity picker onto the device attribute "alert_sens", storing 2, 5 or 8
 * for positions 0, 1 and 2. getSelectedIndex turns the stored value back into a position, and
 * onItemSelected passes buildActionList's result to saveAttrs.
 */
package com.cydalin.ui.mdb.settings;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 警报灵敏度设置
 * 
 */
@Deprecated
public class AlertSensitivityFragment extends BaseSelectFragment {

	@Override
	public int getSelectedIndex() {
		int sense = getAttrInt("alert_sens");
		if (2 == sense)
			return 0;
		else if (5 == sense)
			return 1;
		else if (8 == sense)
			return 2;

		// Any other stored value, including one never written, selects the middle position 1.
		return 1;
	}

	@Override
	public String getTitleText() {
		return ResourceUtils.getString(R.string.mdb_stay_alarm_sense);
	}


    @Override
    public void onItemSelected(int position) {
    	List<Attr> actionList = buildActionList(position);
    	saveAttrs(actionList, null);
    }

    @Override
    public String[] getItems() {
		return ResourceUtils.getStringArray(R.array.mdb_stay_alarm_sense_level);
    }
    
    
    
    
    /**
     * An index outside 0..2 matches no case and yields an empty list.
     */
    public List<Attr> buildActionList(int index){
    	List<Attr> actionList=new ArrayList<>();
    	switch (index) {
    	case 0:
    		actionList.add(new Attr("alert_sens", 2));
    		break;
    	case 1:
    		actionList.add(new Attr("alert_sens", 5));
    		break;
    	case 2:
    		actionList.add(new Attr("alert_sens", 8));
    		break;
    	}
    	return actionList;
    }

	@Override
	public String[] getDescriptions() {
		// Null means the picker shows no per-item descriptions.
		return null;
	}
}
