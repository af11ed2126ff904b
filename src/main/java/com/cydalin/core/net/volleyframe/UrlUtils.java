/*
 * Builds signed query URLs for the cloud API and re-signs existing URLs for new payloads. init
 * must be called first to store the application context, which supplies the app id, the signing
 * factor and the language. getRequestUrl and refreshRequestUrl both sign through getMD5Str, so
 * every signature covers the app id, the factor, the API version and the JSON body together.
 */
package com.cydalin.core.net.volleyframe;

import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.cloudapi.MaaApiConfig;
import android.content.Context;
import android.util.Log;

import com.cydalin.common.util.LocaleHelper;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.Md5Utils;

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
	 * Joins the four strings with no separator, in the order app_id, encry_factory, version,
	 * jsonData, and hashes the result; changing that order changes the digest.
	 */
	public static String getMD5Str(String app_id, String encry_factory, String version, String jsonData) {
		Logger.d(TAG, "app_id=" + app_id + "version=" + version + " jsonData=" + jsonData);
		String md5Str = app_id + encry_factory + version + jsonData;
		return Md5Utils.md5(md5Str);
	}

	public static String getRequestUrl(String method, String jsonData) {
		List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
		mNameValuePairs.add(new BasicNameValuePair("app_id", LibConstants.getCloudApiAppId(mContext)));
		mNameValuePairs.add(new BasicNameValuePair("ver", LibConstants.mCloudApiVer));
		// Without a stored context the lang pair is left out, while the app_id and vc pairs are
		// still added.
		if (mContext != null) {
			mNameValuePairs.add(new BasicNameValuePair("lang", LocaleHelper.getLanguage(mContext)));
		}

		String md5_Str = getMD5Str(LibConstants.getCloudApiAppId(mContext),
				LibConstants.getEncryFactor(mContext), LibConstants.mCloudApiVer, jsonData);
		mNameValuePairs.add(new BasicNameValuePair("vc", md5_Str));
		// Pairs are encoded in insertion order, so vc is always the last pair, which is what
		// refreshRequestUrl looks for when it cuts and replaces the signature.
		String query = URLEncodedUtils.format(mNameValuePairs, "UTF-8");
		URI mRequestUrl;
		String mUriString = "";
		try {
			// Uses scheme http, port -1 for no port, method as the path and no fragment. A
			// URISyntaxException is logged and the empty string is returned.
			mRequestUrl = URIUtils.createURI("http", MaaApiConfig.mApiHost, -1, method, query, null);
			Logger.d(TAG, "Requst Url:" + mRequestUrl.toString());
			mUriString = mRequestUrl.toString();
		} catch (URISyntaxException e) {
			Logger.e(TAG, "create request failed:" + Log.getStackTraceString(e));
		}

		return mUriString;
	}

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Keeps the URL up to its last vc pair and appends a signature for the new jsonData. Without
	 * that pair, it is appended to the whole URL.
	 */
	public static String refreshRequestUrl(String oldUrl, String jsonData) {
		String md5_Str = getMD5Str(LibConstants.getCloudApiAppId(mContext),
				LibConstants.getEncryFactor(mContext), LibConstants.mCloudApiVer, jsonData);

		StringBuilder sb = new StringBuilder();
		// Takes whichever of the two markers occurs later. For a?x=1&vc=abc, i is 5, the kept
		// prefix is a?x=1& and the new vc pair follows it; for a?vc=abc, the prefix is a?.
		int i = Math.max(oldUrl.lastIndexOf("&vc="), oldUrl.lastIndexOf("?vc="));
		String tmpUrl = oldUrl;
		if (i != -1) {
			tmpUrl = oldUrl.substring(0, i + 1);
		}
		sb.append(tmpUrl).append("vc=").append(md5_Str);
		Logger.d(TAG, "refreshRequestUrl=" + sb.toString());
		return sb.toString();

	}
}
