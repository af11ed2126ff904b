/*
 * Builds request URLs for the cloud API and an IPC proxy. Each builder encodes query pairs with
 * URLEncodedUtils and assembles scheme, host, path and query through URIUtils.createURI. The cloud
 * URL is signed with vc, the MD5 from getMD5Str over the app id, encryption factor, version and
 * request JSON. The short getRequestUrl overload supplies LibConstants.mCloudApiVer as the version
 * and delegates to the full one. Both builders return an empty string instead of throwing when the
 * URI cannot be built.
 */
package com.cydalin.core.net;

import android.content.Context;
import android.util.Log;

import com.cydalin.common.util.LocaleHelper;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.Md5Utils;
import com.cydalin.core.net.volleyframe.EConstants;
import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.cloudapi.MaaApiConfig;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class CloudAPIUtils {
	private static final String TAG = "CloudAPI";

	/**
	 * The query holds only app_id and ver=1.0.0, with no lang or vc, so no request JSON enters
	 * this URL.
	 */
	public static String getIPCRequestUrl(Context context, String apiSubStr) {
		List<NameValuePair> apiParamList = new ArrayList<NameValuePair>();
		apiParamList.add(new BasicNameValuePair(EConstants.APP_ID, "YOUR_IPC_APP_ID"));
		apiParamList.add(new BasicNameValuePair(EConstants.VER, "1.0.0"));
		String paramStr = URLEncodedUtils.format(apiParamList, HTTP.UTF_8);
		try {
			URI uri = URIUtils.createURI("http", MaaApiConfig.mIPCProxyHost, 6060, apiSubStr, paramStr, null);
			Logger.d(TAG, "IPCRequst Url:" + uri.toString());
			return uri.toString();
		} catch (URISyntaxException e) {
			Logger.e(TAG, "create ipcrequest failed:" + Log.getStackTraceString(e));
			// Callers receive an empty string, not null, when the URI is malformed.
			return "";
		}
	}

	/**
	 * 生成MD5字符串
	 * 
	 * @param app_id 应用id
	 * @param encryFactory 数据验证的加密因子
	 * @param version 接口版本号
	 * @param jsonDate 请求的JSON字符串
	 * @return String 生成的MD5字符串
	 */
	public static String getMD5Str(String app_id, String encryFactory, String version, String jsonDate) {
		// Logs every input except encryFactory.
		Logger.d(TAG, "app_id=" + app_id + "version=" + version + " jsonData=" + jsonDate);
		// The four values are joined in this order with no separator before hashing, so passing
		// them in another order gives a different hash.
		return Md5Utils.md5(app_id + encryFactory + version + jsonDate);
	}

	/** 
	 * 产生请求的URL,会加上app_id,ver,vc,lang等字段
	 * @param apiSubStr 接口的子URI
	 * @param jsonDate 请求的JSON字符串
	 * @param isHttps 是否是HTTPS请求
	 * @return 产生的NET请求URL
	 */
	public static String getRequestUrl(Context context, String apiSubStr, String jsonDate, boolean isHttps) {
		return getRequestUrl(LibConstants.mCloudApiVer, context, apiSubStr, jsonDate, isHttps);
	}

	/** 
	 * 产生请求的URL,会加上app_id,ver,vc,lang等字段
	 * @param category 请求的URL的版本
	 * @param apiSubStr 接口的子URI
	 * @param jsonDate 请求的JSON字符串
	 * @param isHttps 是否是HTTPS请求
	 * @return 产生的NET请求URL
	 */
	public static String getRequestUrl(String category, Context context, String apiSubStr, String jsonDate, boolean isHttps) {
		List<NameValuePair> apiParamList = new ArrayList<NameValuePair>();
		apiParamList.add(new BasicNameValuePair(EConstants.APP_ID, LibConstants.getCloudApiAppId(context)));
		apiParamList.add(new BasicNameValuePair(EConstants.VER, category));
		// For a null context lang is skipped, and the query holds only app_id, ver and vc.
		if (null != context) {
			apiParamList.add(new BasicNameValuePair("lang", LocaleHelper.getLanguage(context)));
		}

		// vc depends on the exact jsonDate text and uses the same app id and version placed in the
		// query, so a changed request JSON needs a newly built URL.
		String str = getMD5Str(LibConstants.getCloudApiAppId(context), LibConstants.getEncryFactor(context), category, jsonDate);
		apiParamList.add(new BasicNameValuePair(EConstants.VC, str));
		String paramStr = URLEncodedUtils.format(apiParamList, HTTP.UTF_8);
		try {
			URI uri = null;
			if (isHttps) {
				// A port of -1 leaves the port out of the URL, so the scheme's default port
				// applies.
				uri = URIUtils.createURI("https", MaaApiConfig.mApiHost, -1, apiSubStr, paramStr, null);
			} else {
				uri = URIUtils.createURI("http", MaaApiConfig.mApiHost, -1, apiSubStr, paramStr, null);
			}
			Logger.d(TAG, "Requst Url:" + uri.toString());
			return uri.toString();
		} catch (URISyntaxException e) {
			Logger.e(TAG, "create request failed:" + Log.getStackTraceString(e));
			return "";
		}
	}
}
