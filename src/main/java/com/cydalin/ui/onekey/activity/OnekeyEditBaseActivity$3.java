package com.cydalin.ui.onekey.activity;

import android.content.Intent;
import android.view.View;

import com.cydalin.ui.zone.activiy.SceneZoneSettingActivity;

class OnekeyEditBaseActivity$3 implements View.OnClickListener {
   final OnekeyEditBaseActivity activity;

   OnekeyEditBaseActivity$3(OnekeyEditBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // Copies the typed text into the scene first, since onResume reloads the inputs from it when
      // the zone screen returns.
      this.activity.applyInputToScene();
      Intent intent = new Intent(this.activity, SceneZoneSettingActivity.class);
      // The zone screen receives the scene id under this exact key.
      intent.putExtra("sscene_id", this.activity.scene.sceneId);
      this.activity.startActivity(intent);
   }
}
