/*
 * Helpers around the WeChat SDK for sharing web pages, starting a login authorization and checking
 * the installed client. Each SDK helper creates and registers a fresh IWXAPI through registerApp.
 * Its app id comes from the manifest meta-data key wx_share_key, with default_appId as the
 * fallback. sendReqByOriginWXSDK picks the page thumbnail by URL scheme: http or https images are
 * downloaded through Volley and the request is sent from the download callback, file URLs are
 * loaded at once, and otherwise the caller's default bytes are used. sendReqByIntent shares an
 * image through the system chooser without the SDK.
 */
package com.cydalin.ehouse.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.net.volleyframe.RequestQueueManager;
import com.cydalin.main.AppContext;

public class WeiXinShareUtils {
	private static String default_appId = "YOUR_WX_APP_ID";

	public interface OnImgDownloadListener {
		void onDownload(Bitmap bm);
	}

	/**
	 * A missing package entry or an empty meta-data value leaves default_appId in place.
	 */
	private static String getWeixinAppKey(Context context) {
		String appid = default_appId;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				String tmp = appInfo.metaData.getString("wx_share_key");
				if (!TextUtils.isEmpty(tmp)) {
					appid = tmp;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		LogUtils.e("WeiXinShareUtils", "getWeixinAppKey:appid=" + appid);
		return appid;
	}

	public static void sendReqByOriginWXSDK(final Context context, int type,
			String url, String imgUrl, String title, final byte[] defalutBm) {
		final IWXAPI api = registerApp(context.getApplicationContext());

		if (null == api) {
			LogUtils.e("WeiXinShareUtils",
					"sendReqByOriginWXSDK:register weixin app return null");
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;

		msg.title = title;

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用来唯一标识一个请求
		// type 0 shares to a chat session; any other value posts to the timeline.
		req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		if (!TextUtils.isEmpty(imgUrl) && (imgUrl.startsWith("http:") || imgUrl.startsWith("https:"))) {
			// The send waits for the download; on download failure the listener still runs with
			// null, so a request is still sent.
			downloadShareImg(imgUrl, new OnImgDownloadListener() {
				@Override
				public void onDownload(Bitmap bm) {
					byte[] pic = ImageUtils.getPNGImageData(context, bm);
					// Thumbnail choice: converted PNG bytes first, then defalutBm; if both are
					// null the message goes out without thumbData.
					if (pic != null) {
						msg.thumbData = pic;
					} else if (defalutBm != null) {
						msg.thumbData = defalutBm;
					}
					api.sendReq(req);
				}
			});
		} else if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("file:")) {
			Bitmap bm = getImgFile(context, imgUrl);
			byte[] pic = ImageUtils.getPNGImageData(context, bm);
			if (pic != null) {
				msg.thumbData = pic;
			} else if (defalutBm != null) {
				msg.thumbData = defalutBm;
			}
			api.sendReq(req);
		} else {
			if (defalutBm != null) {
				msg.thumbData = defalutBm;
			}
			api.sendReq(req);
		}
	}

	/**
	 * Every helper calls this again, so each call creates and registers its own IWXAPI instance.
	 */
	public static IWXAPI registerApp(Context context) {
		String appid = getWeixinAppKey(context);
		IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
		api.registerApp(appid);
		return api;
	}

	public static void getWeixinToken(Context context) {
		IWXAPI api = registerApp(context);
		// The reply to this authorization request comes back through WXEntryActivity.onResp, whose
		// type 1 branch exchanges the returned code.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
	}

	public static void sendReqByIntent(Context context, int type,
			Bitmap imgBitmap, String desc) {
		Intent local = new Intent();
		String msg = desc;
		local.setAction(Intent.ACTION_SEND);
		local.setType("image/*");
		local.putExtra(Intent.EXTRA_SUBJECT, msg);
		local.putExtra(Intent.EXTRA_TEXT, msg);
		// NEW_TASK allows starting the chooser from a context that is not an activity.
		local.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The bitmap is saved into MediaStore to get a shareable URI; if that returns null, only
		// the subject and text are shared.
		String path = MediaStore.Images.Media.insertImage(
				context.getContentResolver(), imgBitmap, msg, msg);
		if (path != null) {
			local.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
		}
		context.startActivity(Intent.createChooser(local, msg));
	}

	private static void downloadShareImg(String uri,
			final OnImgDownloadListener listener) {
		LogUtils.d("WeiXinShareUtils", "downloadAvatar...");
		try {
			RequestQueue requestQueue = RequestQueueManager.getInstance(
					AppContext.getInstance().getApplication())
					.getHttpRequestQueue();
			// A maximum width and height of 0 tell Volley not to scale the image down, and
			// decoding uses ARGB_8888.
			ImageRequest request = new ImageRequest(uri,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							LogUtils.d("WeiXinShareUtils",
									"onResponse:downloadShareImg success!");
							listener.onDownload(response);
						}
					}, 0, 0, Bitmap.Config.ARGB_8888,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LogUtils.d("WeiXinShareUtils",
									"onErrorResponse:downloadShareImg failed!");

							listener.onDownload(null);
						}
					});
			request.setShouldCache(false);
			requestQueue.add(request);
		} catch (Exception ex) {
			LogUtils.e("WeiXinShareUtils",
					"downloadAvatar error:" + Log.getStackTraceString(ex));
		}
	}

	// 判断是否安装微信客户端
	public static boolean isWXInstalled(Context context) {
		IWXAPI api = registerApp(context);
		return api.isWXAppInstalled();
	}

	// 判断微信客户端是否支持分享多媒体内容
	public static boolean isWXAppSupport(Context context) {
		IWXAPI api = registerApp(context);
		// Supported when the installed client's API level is at least the SDK's MIN_SDK_INT.
		return api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT;
	}

	private static Bitmap getImgFile(Context context, String url) {
		// load image from file
		return ImageUtils.loadImage(context, url);
	}
}
