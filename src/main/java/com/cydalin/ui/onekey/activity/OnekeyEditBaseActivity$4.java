package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.utils.Logger;

class OnekeyEditBaseActivity$4 implements ResultCallback<Boolean> {
   final OnekeyEditBaseActivity activity;

   final ControlScene scene;

   OnekeyEditBaseActivity$4(OnekeyEditBaseActivity activity, ControlScene scene) {
      this.activity = activity;
      this.scene = scene;
   }

   @Override
   public void onResultCallback(int code, Boolean result) {
      onUpdateResult(code, result);
   }

   public void onUpdateResult(int code, Boolean result) {
      Logger.d("onekey", " request update scene result: " + code + " data:" + result + " scene:" + this.scene);
      // Only 200 counts as success. It notifies listeners, closes the dialog and returns
      // RESULT_OK.
      if(200 == code) {
         this.activity.sceneId = this.activity.scene.sceneId;
         SceneConflictManager.getInstance().notifyChanged();
         this.activity.dismissLoading2();
         this.activity.finishWithResult();
      } else {
         // These known failure codes get their own messages. Any other code falls back to the
         // generic failure string.
         if(code == 1308) {
            this.activity.errorMessage = "未找到中控设备,无法进行编辑!";
         } else if(code == 604) {
            this.activity.errorMessage = "中控不在线,无法进行编辑!";
         } else if(code == 1306) {
            this.activity.errorMessage = "联动数量超过限制,无法进行添加!";
         } else {
            this.activity.errorMessage = this.activity.getResources().getString(R.string.toast_create_onekey_scene_failed);
         }

         // Posted through the handler so the toast and the dialog dismissal run on the main
         // thread. The screen stays open for another attempt.
         this.activity.handler.post(new OnekeyEditBaseActivity$4$1(this));
      }

   }
}
