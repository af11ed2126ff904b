/*
 * Sends one check-upgrade request through CloudAPI and maps its outcome onto the RESPONSE_* codes
 * of AppRequestApiListener. The request body carries the installed app's version, its platform as
 * upgrade type, and mode "1". The parsed VersionInfo comes back through an OnResultCallback, and
 * each outcome becomes one listener call, or none for an empty success.
 */
package com.cydalin.business.upgrade.utils;

import com.android.volley.RequestQueue;
import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.common.util.AppUtils;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.CheckUpgradeReq;
import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.main.AppContext;

public class AppRequestApi {
    private static final String TAG = "AppRequestApi";

    public static final String PRODUCT_RESPONSE_STATUS = "status";
    public static final String PRODUCT_RESPONSE_SUCCESS = "200";
    public static final String PRODUCT_RESPONSE_NONEWVER = "201";
    public static final String PRODUCT_RESPONSE_RESULT = "result";

    /**
     * Listener codes run from 1101 for RESPONSE_OK to 1106 for RESPONSE_NONEWVER.
     */
    public static final int BASE_CODE = 1100;
    public static final int RESPONSE_OK = BASE_CODE+1;
    public static final int RESPONSE_NETERR = BASE_CODE+2;
    public static final int RESPONSE_PARSERERR = BASE_CODE+3;
    public static final int RESPONSE_UNKNOWERR = BASE_CODE+4;
    public static final int RESPONSE_SERVERERR = BASE_CODE+5;
    public static final int RESPONSE_NONEWVER = BASE_CODE+6;

    public interface AppRequestApiListener {
        /**
         * **********************************************************************
         *
         * 错误码，一系列的状态，RESPONSE_*
         *
         * *********************************************************************
         *
         * @param event
         * @param result
         */

        public void onResponse(int event, VersionInfo result);
    }

    public static void requestUpdate(RequestQueue reqQueue, String current_version, String product_id, String upgrade_type, final int mode, final AppRequestApiListener listener){
        // The request uses the app's own version and platform in place of the arguments passed for
        // them; product_id and mode are not sent, and the mode is always "1".
        current_version = AppUtils.getApkVersion(AppContext.getInstance().getApplication());
        upgrade_type = LibConstants.getPlatform(AppContext.getInstance().getApplication());

        CheckUpgradeReq data = new CheckUpgradeReq();
        data.setCurrent_version(current_version);
        data.setUpgrade_type(upgrade_type);
        data.setMode("1");

        CloudAPI.request(null, 22, data, new VersionInfo(), new OnResultCallback<VersionInfo>() {
            @Override
            public void onSuccess(VersionInfo data) {
                // A null result produces no listener call, so a caller waiting for an answer
                // receives none in that case.
                if (data != null && data != null) {
                    listener.onResponse(RESPONSE_OK, data);
                }
            }

            @Override
            public void onError(int errCode, Exception error) {
                // The code is compared as text with "201": errCode 201 yields RESPONSE_NONEWVER,
                // and any other value, e.g. 500, yields RESPONSE_SERVERERR, both with a null
                // result.
                if(("" + errCode).equalsIgnoreCase(PRODUCT_RESPONSE_NONEWVER)){
                    listener.onResponse(RESPONSE_NONEWVER, null);
                }else{
                    listener.onResponse(RESPONSE_SERVERERR, null);
                }
            }
        });
    }
}
