package com.cydalin.ui.onekey.activity;

import android.view.View;
import android.widget.AdapterView;

class OnekeyEditBaseActivity$2 implements AdapterView.OnItemClickListener {
   final OnekeyEditBaseActivity activity;

   OnekeyEditBaseActivity$2(OnekeyEditBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Positions past the icon list are ignored, keeping selectedIndex valid for the icon lookup
      // on save. The field and the adapter are updated together.
      if(position < this.activity.iconItems.size()) {
         this.activity.selectedIndex = position;
         this.activity.iconAdapter.setSelectedIndex(position);
      }

   }
}
