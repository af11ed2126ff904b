/*
 * Lets the user pick what the device does on a hover alert, stored as the "hover_alert_action"
 * attribute holding a TimedAction. onCreate first decides whether the device firmware is new. That
 * flag then picks the option list, the TimedAction built for each position and the reverse mapping
 * used to preselect the current choice.
 */
package com.cydalin.ui.mdb.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.business.device.bean.TimedAction;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 徘徊警报
 * 
 */
@Deprecated
public class HoverAlertFragment extends BaseSelectFragment {

	/**
	 * Set only in onCreate, so getItems, createActionBean and isDeviceOnline depend on onCreate
	 * having run first.
	 */
	private boolean isNewFirmware;

	// Firmware 1.50.00 and later offers the extended list of options
	private void checkFirmwareVersion() {
		this.isNewFirmware = false;
		if (!(getDevice() instanceof MdbIpcDevice)){
			return;
		}

		String firmwareVerion = getDevice().firmwareVerion;
		// compareToIgnoreCase compares the strings character by character, not as numbers; for
		// example "1.50.01" counts as new and "1.49.99" as old. Non-MdbIpcDevice devices and empty
		// versions stay old.
		if (((!StringUtils.isEmpty(firmwareVerion)) && (firmwareVerion.compareToIgnoreCase("1.50.00") >= 0))) {
			this.isNewFirmware = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkFirmwareVersion();
	}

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
		if (isNewFirmware) {
			return ResourceUtils.getStringArray(R.array.ipc_stay_police_status_new);
		}
		return getResources().getStringArray(
				R.array.mdb_stay_police_status);
    }


    @Override
    public String[] getDescriptions() {
	    return null;
    }

    @Override
    public String getTitleText() {
	    return "报警同时";
    }
    
    public List<Attr> buildActionList(int index){
    	List<Attr> actionList=new ArrayList<>();
    	actionList.add(new Attr("hover_alert_action", createActionBean(index)));
    	return actionList;
    }
    
    /**
     * New firmware: 0 gives (1,0), 1..4 give action 2 with 5, 10, 15 or 30, and 5 and 6 give
     * (0,0). Old firmware: 3 gives (0,0), so the last option of the shorter list maps to action 0.
     * Any other index returns null.
     */
    public Object createActionBean(int index){
    	switch (index) {
			case 0:
				return new TimedAction(1,0);
			case 1:
				return new TimedAction(2,5);
			case 2:
				return new TimedAction(2,10);
			case 3:
				if(isNewFirmware)
					return new TimedAction(2,15);
				else
					return new TimedAction(0,0);
			case 4:
				return new TimedAction(2,30);
			case 5:
				return new TimedAction(0,0);
			case 6:
				return new TimedAction(0,0);
			default:
				return null;
		}
    }
    
  	/**
  	 * Reverses createActionBean to get the list position. Action 0 goes to the last item (5 new, 3
  	 * old). Action 2 rounds time up to the next bucket, so time 12 gives 3 on new firmware and 2
  	 * on old. Time above 30 on new firmware, an unknown action or a missing attribute all give 0.
  	 */
  	public int isDeviceOnline(){
		 String hoverActionContent=getDevice().getAttrStringValue("hover_alert_action");
		 if(!TextUtils.isEmpty(hoverActionContent)){
			 Gson gson=new Gson();
			 TimedAction hoverAction=gson.fromJson(hoverActionContent, TimedAction.class);
			 if(hoverAction!=null){
				  if(hoverAction.action==0)
					  return isNewFirmware?5:3;
				  if(hoverAction.action==1)
					  return 0;
				  if(hoverAction.action==2){
					  if(isNewFirmware){
						  if(hoverAction.time<=5)
							  return 1;
						  if(hoverAction.time<=10)
							  return 2;
						  if(hoverAction.time<=15)
							  return 3;
						  if(hoverAction.time<=30)
							  return 4;
					  }
					  else{
						 return hoverAction.time<=5?1:2; 
					  }
				  }
			 } 
		 }
		 return 0;
	}
}
