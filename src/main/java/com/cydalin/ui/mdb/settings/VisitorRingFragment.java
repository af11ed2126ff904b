/*
 * Lets the user pick what happens when a visitor rings, stored as the "ring_action" attribute
 * holding a TimedAction. Positions 0..2 map to (1,0), (2,5) and (2,10). isDeviceOnline parses the
 * stored JSON back into a position to preselect, and onItemSelected saves the TimedAction built
 * for the chosen one.
 */
package com.cydalin.ui.mdb.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.business.device.bean.TimedAction;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 访客按铃
 * 
 */
@Deprecated
public class VisitorRingFragment extends BaseSelectFragment {

	@Override
	public int getSelectedIndex() {
        return isDeviceOnline();
    }

    @Override
    public void onItemSelected(int position) {
    	List<Attr> actionList = buildActionList(position);
    	saveAttrs(actionList, null);
    }

    @Override
    public String[] getItems() {
	    return getResources().getStringArray(R.array.mdb_visitor_ring_status);
    }

    @Override
    public String[] getDescriptions() {
	    return null;
    }

    @Override
    public String getTitleText() {
	    return "访客按铃";
    }
    
    public List<Attr> buildActionList(int index){
    	List<Attr> actionList=new ArrayList<Attr>();
    	actionList.add(new Attr("ring_action", createRingBean(index)));
    	return actionList;
    }
    
    /**
     * Any position other than 0..2 produces null as the attribute value.
     */
    public Object createRingBean(int index){
    	switch (index) {
    	case 0:
    		return new TimedAction(1,0);
    	case 1:
    			return new TimedAction(2,5);
    	case 2:
    		return new TimedAction(2,10);
    	default:
    		return null;
    	}
    }
    
	/**
	 * Action 1 gives 0, and action 2 gives 1 when time is 5 or less, otherwise 2, so time 8
	 * selects position 2. Any other action, or an empty attribute, gives 0.
	 */
	public int isDeviceOnline(){
		 String hoverActionContent=getDevice().getAttrStringValue("ring_action");
		 if(!TextUtils.isEmpty(hoverActionContent)){
			 Gson gson=new Gson();
			 TimedAction hoverAction=gson.fromJson(hoverActionContent, TimedAction.class);
			 if(hoverAction!=null){
				  if(hoverAction.action==1)
					  return 0;
				  if(hoverAction.action==2){
					  if(hoverAction.time<=5)
						  return 1;
					  return 2;
				  }
			 } 
		 }
		 return 0;
	}
}
