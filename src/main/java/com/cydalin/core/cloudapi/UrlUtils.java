/*
 * Builds signed cloud API request URLs. Each builder puts app_id, ver, optional lang and a vc
 * signature into a UTF-8 form-encoded query and joins it with the host held in
 * MaaApiConfig.mApiHost; the JSON payload only feeds the signature and never appears in the URL.
 * One overload pair takes its values from an XAppInfo, the other from LibConstants and the context
 * stored by init, which must run first. refreshRequestUrl re-signs an existing URL for a new
 * payload.
 */
package com.cydalin.core.cloudapi;

import android.content.Context;
import android.util.Log;

import com.cydalin.common.util.LocaleHelper;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.Md5Utils;
import com.cydalin.core.xmpp.bean.XAppInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlUtils {
	public static final String TAG = "UrlUtils";
	private static Context mContext;

	/**
	 * The signature is the MD5 of the four strings joined with no separator; for example app 10,
	 * factor k, version 1 and json {} hash the text 10k1{}. The factor is masked in the log.
	 */
	public static String getMD5Str(String appId, String encryIndex,
								   String cloudVer, String jsonStr) {
		Logger.debug(TAG, "app_id="+appId+"encry_factory=***"+"version="+cloudVer+" jsonData="+jsonStr);
		return Md5Utils.md5(appId + encryIndex + cloudVer + jsonStr);
	}

	public static String getRequestUrl(String path, XAppInfo xAppInfo,
									   String json) {
		return getRequestUrl(path,xAppInfo,json,false);
	}

	public static String getRequestUrl(String path, XAppInfo xAppInfo,
									   String json, boolean isHttps) {
		String requestUrl = "";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("app_id", xAppInfo.appId));
		nvps.add(new BasicNameValuePair("ver", xAppInfo.cloudVer));
		nvps.add(new BasicNameValuePair("lang", xAppInfo.lang));
		String vc = getMD5Str(xAppInfo.appId, xAppInfo.encry_facor,
				xAppInfo.cloudVer, json);
		// vc is added last so that refreshRequestUrl can cut the URL at the final vc parameter.
		nvps.add(new BasicNameValuePair("vc", vc));
		requestUrl = URLEncodedUtils.format(nvps, "UTF-8");
		try {
			URI uri=null;
			if (isHttps){
				// Port -1 leaves the port out, so the scheme's default applies; any URI error
				// yields an empty string instead of a URL.
				uri = URIUtils.createURI("https", MaaApiConfig.mApiHost, -1,
						path, requestUrl, null);
			}else {
				uri = URIUtils.createURI("http", MaaApiConfig.mApiHost, -1,
						path, requestUrl, null);
			}
			Logger.debug(TAG, "Requst Url:" + uri.toString());
			requestUrl = uri.toString();
		} catch (URISyntaxException e) {
			Logger.error(TAG, "create request failed:"+Log.getStackTraceString(e));
			requestUrl = "";
		}
		return requestUrl;
	}
	public static String getRequestUrl(String path, String json) {
		return getRequestUrl(path,json,false);
	}

	public static String getRequestUrl(String path, String json, boolean isHttps) {
		String requestUrl = "";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("app_id", LibConstants.getCloudApiAppId(mContext)));
		nvps.add(new BasicNameValuePair("ver", LibConstants.mCloudApiVer));
		// lang is only sent once init has stored a context.
		if (null!=mContext) {
			nvps.add(new BasicNameValuePair("lang", LocaleHelper.getLanguage(mContext)));
		}
		String vc = getMD5Str(LibConstants.getCloudApiAppId(mContext),LibConstants.getEncryFactor(mContext), LibConstants.mCloudApiVer, json);
		nvps.add(new BasicNameValuePair("vc", vc));
		requestUrl = URLEncodedUtils.format(nvps, "UTF-8");
		try {
			URI uri=null;
			if (isHttps){
				uri = URIUtils.createURI("https", MaaApiConfig.mApiHost, -1,
						path, requestUrl, null);
			}else {
				uri = URIUtils.createURI("http", MaaApiConfig.mApiHost, -1,
						path, requestUrl, null);
			}
			Logger.debug(TAG, "Requst Url:" + uri.toString());
			requestUrl = uri.toString();
		} catch (URISyntaxException e) {
			Logger.error(TAG, "create request failed:"+Log.getStackTraceString(e));
			requestUrl = "";
		}
		return requestUrl;
	}

	public static void init(Context context) {
		UrlUtils.mContext = context.getApplicationContext();
	}


	public static String refreshRequestUrl(String oldUrl, String json) {

		// Signs with the LibConstants values even for a URL first built from an XAppInfo.
		String vc = getMD5Str(LibConstants.getCloudApiAppId(mContext), LibConstants.getEncryFactor(mContext), LibConstants.mCloudApiVer, json);


		StringBuilder sbUrl = new StringBuilder();
		// Keeps everything up to and including the & or ? before the last vc= and appends the new
		// signature; for example h/p?app_id=1&vc=abc becomes h/p?app_id=1& followed by vc= and the
		// new hash. Text after the old vc is dropped, and with no vc at all the new one is
		// appended straight onto the old URL.
		int nIndex = oldUrl.lastIndexOf("&vc=");
		if (nIndex == -1) {
			nIndex = oldUrl.lastIndexOf("?vc=");
		}
		String subUrls = nIndex != -1 ? oldUrl.substring(0, nIndex + 1) : oldUrl;
		sbUrl.append(subUrls).append("vc=").append(vc);
		Logger.debug(TAG,"refreshRequestUrl="+sbUrl.toString());
		return sbUrl.toString();
	}
}
