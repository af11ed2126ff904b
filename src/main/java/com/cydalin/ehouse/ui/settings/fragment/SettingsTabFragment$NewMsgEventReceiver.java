package com.cydalin.ehouse.ui.settings.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.util.Logger;

  public class SettingsTabFragment$NewMsgEventReceiver extends BroadcastReceiver {

	  final SettingsTabFragment fragment;
	  
	  public SettingsTabFragment$NewMsgEventReceiver(SettingsTabFragment owner){
		  fragment = owner;
	  }
	  
      @Override
      public void onReceive(Context context, Intent intent) {
          if (intent != null) {
              Logger.info("NewMsgEventReceiver", "NewMsgEventReceiver:onReceive");
              fragment.refreshUnreadHint();
              
              Intent updateIntent = new Intent();
	  		  updateIntent.setAction("com.e1719.app.broadcast.appupdate");
	  		  fragment.getActivity().sendBroadcast(updateIntent);
          }
          
      }
  }
