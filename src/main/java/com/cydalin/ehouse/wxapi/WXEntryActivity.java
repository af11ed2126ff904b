/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the incoming intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this activity. A type 1 response is
 * handled as a login authorization. On success its code is exchanged over HTTP for an access token
 * and openid, and each outcome on that path ends in weixinLogin on mHandler, which closes the
 * activity. A type 2 response is a share result: it shows a toast for success, rejection or send
 * failure and then closes the activity.
 */
package com.cydalin.ehouse.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.net.volleyframe.RequestQueueManager;
import com.cydalin.spotmau.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private static final String TAG = "WXEntryActivity";

	/**
	 * Created with the activity on the main thread, so results posted here from Volley or the SDK
	 * run on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "WXEntryActivity.onCreate...");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		Intent intent = getIntent();
		if (api != null && intent != null) {
			api.handleIntent(intent, this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return this newest intent rather than the one that first
		// launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtils.d(TAG, "onReq..." + req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.d(TAG, "onResp:" + resp.getType());

		int type = resp.getType();
		switch (type) {
		// Failure codes map to weixinLogin values: user cancel to -2, auth denied to -4, any other
		// error to -1; success goes through the token exchange instead.
		case 1: // 授权登录
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				LogUtils.d(TAG, "ErrCode.ERR_OK");
				// Only a SendAuth.Resp carries the authorization code.
				if (resp instanceof SendAuth.Resp) {
					SendAuth.Resp authResp = (SendAuth.Resp) resp;
					String code = authResp.code;
					getTokenAndOpenid(code);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				LogUtils.d(TAG, "ErrCode.ERR_USER_CANCEL");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						weixinLogin(-2, null, null);
					}
				});
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						weixinLogin(-4, null, null);
					}
				});
				break;
			default:
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						weixinLogin(-1, null, null);
					}
				});
				break;
			}
			break;

		case 2: // 分享消息
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				LogUtils.d(TAG, "ErrCode.ERR_OK");
				Toast.makeText(
						this,
						ResourceUtils
								.getResourcesString(R.string.share_weixin_moments_success),
						Toast.LENGTH_LONG).show();
				break;

			// A cancelled share shows no toast but still reaches finish below.
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				LogUtils.d(TAG, "ErrCode.ERR_USER_CANCEL");
				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				LogUtils.d(TAG, "ErrCode.ERR_AUTH_DENIED");
				Toast.makeText(
						this,
						ResourceUtils
								.getResourcesString(R.string.share_weixin_moments_reject),
						Toast.LENGTH_LONG).show();
				break;

			case BaseResp.ErrCode.ERR_SENT_FAILED:
				LogUtils.d(TAG, "ErrCode.ERR_SENT_FAILED");
				Toast.makeText(
						this,
						ResourceUtils
								.getResourcesString(R.string.share_weixin_moments_fail),
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

			finish();

			break;

		default:
			break;
		}

	}

	/**
	 * Logs the result code and openid, then closes the activity.
	 */
	private void weixinLogin(int code, String token, String openid) {
		LogUtils.d(TAG,"weixinLogin:sendBroadcastcode: "
				+ code + "openid:" + openid);

		finish();
 	}

	private void getTokenAndOpenid(String code) {
		// Exchanges the authorization code at the WeChat OAuth endpoint with grant_type
		// authorization_code; passing a null body makes JsonObjectRequest send a GET.
		String httpurl = "https://api.weixin.qq.com/sns/oauth2/access_token?"
				+ "appid=YOUR_WX_APP_ID"
				+ "&secret=YOUR_WX_APP_SECRET" + "&code=" + code
				+ "&grant_type=authorization_code";
		RequestQueue requestQueue = RequestQueueManager.getInstance(
				getApplicationContext()).getHttpRequestQueue();

		JsonObjectRequest request = new JsonObjectRequest(httpurl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						if (null == response) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									weixinLogin(-1, null, null);
								}
							});
							return;
						}

						String openid;
						String token;

						LogUtils.d(TAG, "response received");
						try {
							// getString throws JSONException when either key is absent, as in an
							// error reply, which leads to weixinLogin with -1.
							openid = response.getString("openid");
							token = response.getString("access_token");
							final String accessToken = token;
							final String openidStr = openid;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									weixinLogin(0, accessToken, openidStr);
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									weixinLogin(-1, null, null);
								}
							});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.d(TAG, "error:" + error);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								weixinLogin(-1, null, null);
							}
						});
					}
				});
		// Caching is off so every call reaches the server, and the tag lets the queue cancel this
		// request by name.
		request.setShouldCache(false);
		request.setTag("getAccessToken");
		requestQueue.add(request);
	}
}
