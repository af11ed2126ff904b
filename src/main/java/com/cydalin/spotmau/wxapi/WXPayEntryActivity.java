/*
 * Receives WeChat Pay results. The activity creates an IWXAPI with the pay app id and passes each
 * launching or new intent to handleIntent. That call delivers the result to onResp, which copies a
 * payment error code into a static field of CloudStorePayActivity, where the pay screen can read
 * it, and then closes this activity.
 */
package com.cydalin.spotmau.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.cloudstore.activity.CloudStorePayActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, App.getInstance().getConfig().getWxPayAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The result sits in the new intent, so it is handed to handleIntent again instead of
        // being dropped.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        SpLogger.logDebug("WXPayEntryActivity", "thread name=" + Thread.currentThread().getName() + ", onReq: req=" + (baseReq != null ? baseReq.toString() : null));
    }

    @Override
    public void onResp(BaseResp resp) {
        SpLogger.logDebug("WXPayEntryActivity", "thread name=" + Thread.currentThread().getName() + ", onPayFinish, errCode = " + resp.errCode);

        // Only pay responses update the field; other response types leave the previous code in
        // place.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            CloudStorePayActivity.payResultCode = resp.errCode;
        }

        // Finishes for every response, so this activity never stays on screen.
        this.finish();

    }
}
