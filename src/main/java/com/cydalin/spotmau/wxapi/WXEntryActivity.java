/*
 * Receives WeChat callbacks for login and sharing. onCreate and onNewIntent pass the incoming
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. A successful
 * login response carries an authorization code, which requestAccessToken trades with the WeChat
 * web API for an access token and openid. Login results then go through sendLoginResult, which
 * logs them and closes the activity. Share results show a toast chosen by error code, and then the
 * activity finishes.
 */
package com.cydalin.spotmau.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.wxapi.api.WxAccessTokenApi;
import com.cydalin.spotmau.wxapi.model.WxAccessTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; the
     * login callbacks use it to run sendLoginResult there.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXEntryActivity", "WXEntryActivity.onCreate...");
        // Uses the WeChat app id, not the pay app id that WXPayEntryActivity uses, so this API
        // only decodes intents meant for that app id.
        api = WXAPIFactory.createWXAPI(this, App.getInstance().getConfig().getWeChatAppId());

        Intent intent = getIntent();
        if (intent != null && api != null) {
            api.handleIntent(intent, this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that a later getIntent() returns it rather than the intent that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        SpLogger.logDebug("WXEntryActivity", "onReq..." + baseReq.getType());
    }


    @Override
    public void onResp(BaseResp resp) {
        SpLogger.logDebug("WXEntryActivity", "onResp:" + resp.getType());
        // Only login and share-to-WeChat responses are handled; any other response type matches no
        // case, and the activity is not finished here.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        SpLogger.logDebug("WXEntryActivity", "ErrCode.ERR_OK");
                        // Only a SendAuth.Resp carries the one-time code needed for the token
                        // request; sendLoginResult runs later, from the request callback.
                        if (resp instanceof SendAuth.Resp) {
                            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                            String code = sendResp.code;
                            requestAccessToken(code);
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        SpLogger.logDebug("WXEntryActivity", "ErrCode.ERR_USER_CANCEL");
                        // Cancel and denial are posted to the handler, so they finish the activity
                        // after onResp returns, while the default case finishes it at once.
                        handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendLoginResult(BaseResp.ErrCode.ERR_USER_CANCEL, null, null);
                        }
                    });
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                          handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendLoginResult(BaseResp.ErrCode.ERR_AUTH_DENIED, null, null);
                        }
                    });
                        break;
                    default:
                        sendLoginResult(resp.errCode, null, null);
                        break;
                }
                break;
             // A toast is shown for success, denial and send failure; a cancel or any other code
             // only closes the activity.
             case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                 switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        SpLogger.logDebug("WXEntryActivity", "ErrCode.ERR_OK");
                        ToastUtil.showLong(this,R.string.share_weixin_moments_success);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        SpLogger.logDebug("WXEntryActivity", "ErrCode.ERR_USER_CANCEL");
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                         SpLogger.logDebug("WXEntryActivity", "ErrCode.ERR_AUTH_DENIED");
                          ToastUtil.showLong(this,R.string.share_weixin_moments_reject);
                        break;
                     case  BaseResp.ErrCode.ERR_SENT_FAILED:
                         SpLogger.logDebug("WXEntryActivity", "ErrCode.ERR_SENT_FAILED");
                           ToastUtil.showLong(this,R.string.share_weixin_moments_fail);
                         break;
                 }
                 finish();
                break;
        }
    }

    /**
     * Login results end here: the method only logs and finishes. The token is masked as "***" in
     * the log, while the openid is printed as it is.
     */
    private void sendLoginResult(int code, String token, String openId) {
        SpLogger.logDebug("WXEntryActivity","weixinLogin:sendBroadcastcode: "+code+"token:"+(token != null ? "***" : null)+"openid:"+openId);
        finish();
    }

    private void requestAccessToken(String code) {
        // Points the HTTP service at api.weixin.qq.com over HTTPS; the endpoint path comes from
        // WxAccessTokenApi.
        RequestConfig config = new RequestConfig.Builder().baseUrl("api.weixin.qq.com").https(true).build();

        WxAccessTokenApi wxApi = ServiceFactory.createService(WxAccessTokenApi.class, config);

        // Sends the app id, the app secret and the code with grant_type "authorization_code", the
        // value that the OAuth token endpoint expects for a code exchange; enqueue runs the call
        // asynchronously.
        wxApi.getAccessToken(App.getInstance().getConfig().getWeChatAppId(),App.getInstance().getConfig().getWxAppSecret(),code,"authorization_code").enqueue(new Callback<WxAccessTokenResponse>() {
            @Override
            public void onFailure(Call<WxAccessTokenResponse> call, Throwable t) {
                // A network or parsing failure is reported as ERR_COMM, and it is posted so the
                // activity finishes on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendLoginResult(BaseResp.ErrCode.ERR_COMM, null, null);
                    }
                });
            }

            @Override
            public void onResponse(Call<WxAccessTokenResponse> call, Response<WxAccessTokenResponse> response) {
                // Retrofit leaves body() null for a non-2xx status or an empty body, so that case
                // also falls back to ERR_COMM.
                final WxAccessTokenResponse tokenResponse = response.body();
                if (tokenResponse != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendLoginResult(BaseResp.ErrCode.ERR_OK, tokenResponse.getAccess_token(), tokenResponse.getOpenid());
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendLoginResult(BaseResp.ErrCode.ERR_COMM, null, null);
                        }
                    });
                }
            }
        });
    }

}
