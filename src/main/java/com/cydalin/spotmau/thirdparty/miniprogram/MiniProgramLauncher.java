/*
 * Opens a WeChat mini program by creating a WeChat API client with the configured app id, building
 * a launch request for the release build of the program named in userName, and sending it.
 */
package com.cydalin.spotmau.thirdparty.miniprogram;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.spotmau.main.App;

public class MiniProgramLauncher {

  public static void launchMiniProgram(Context context) {
    // 通过WXAPIFactory工厂，获取IWXAPI的实例
    IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), App.getInstance().getConfig().getWeChatAppId());
    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
    req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID"; // 填小程序原始id
    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
    api.sendReq(req);
  }
}
