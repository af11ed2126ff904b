/*
 * Keeps the cloud API host, product id, upgrade type and IPC proxy host in static fields that
 * other classes read, and refreshes them from a properties file. init starts a Volley download of
 * a remote properties file chosen by enterprise ID, then at once loads the copy saved in
 * app-private storage by an earlier run, so the fields hold saved or default values until the
 * download ends. When the response arrives, parseNetworkResponse overwrites the saved file,
 * reloads the fields and logs them; either delivery or an error then stops the shared queue.
 */
package com.cydalin.core.cloudapi;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cydalin.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MaaApiConfig {
    public static final String TAG = "MaaApiConfig";
    private static final boolean DEBUG = true;
    /**
     *  属性文件根目录
     */
    private static final String BASE_CONFIG_URL = "https://images.service.example/settings/";

    /**
     * maa api host
     */
    public static String mApiHost = "api.service.example";
    public static String mProduct_id = "0";
    public static String mUpgrade_type = "";
    /**
     * ipc proxy host
     */
    public static String mIPCProxyHost = "ipc.service.example";

    /**
     * Shared with FileRequest and the error listener, which both stop it once the single download
     * ends.
     */
    static RequestQueue mQueue;

    /**
     *  获取属性文件URL
     */
    private static String getConfigUrl(Context context) {
        // Example: an enterprise ID of 42 gives the base URL followed by
        // 42_android_config.properties.
        return BASE_CONFIG_URL + LibConstants.getEnterpriseID(context) + "_android_config.properties";
    }

    /**
     * A missing or unreadable file is only printed, leaving an empty Properties so every lookup in
     * initProperties falls back to its default.
     */
    public static Properties getProperties(Context context) {
        Properties properties = new Properties();
        InputStream inStream = null;
        try {
            inStream = context.openFileInput("maa_api_config.properties");
            properties.load(inStream);
        } catch (Exception e) {
            if (DEBUG)
                e.printStackTrace();
        } finally {
            if (inStream != null)
                try {
                    inStream.close();
                } catch (IOException e) {
                    Logger.error(TAG, "IOException while closing: " + inStream, e);
                }
        }
        return properties;
    }

    public static void init(Context context) {
        try {
            FileRequest fileRequest = new FileRequest(context.getApplicationContext(),
                    getConfigUrl(context), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.error(TAG, "Download properties error:" + error.getMessage());
                            mQueue.stop();
                        }
                    });
            // Assigned before the request is added, because both completion paths call
            // mQueue.stop() on it.
            mQueue = Volley.newRequestQueue(context);
            mQueue.add(fileRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "init properties");
        // Runs without waiting for the download, so this reads the file saved by a previous run;
        // on a first run the defaults apply.
        initProperties(context);
        printProperties();
    }

    static void initProperties(Context context) {
        try {
            Properties configProp = getProperties(context);
            // A key absent from the file resets these fields to their literal defaults, while
            // ipc_proxy_host keeps whatever value it already had.
            mApiHost = configProp.getProperty("api_host", "api.service.example");
            mProduct_id = configProp.getProperty("product_id", "0");
            mUpgrade_type = configProp.getProperty("upgrade_type", LibConstants.getPlatform(context));
            mIPCProxyHost = configProp.getProperty("ipc_proxy_host", mIPCProxyHost);
        } catch (Exception e) {
            Logger.debug(TAG, Log.getStackTraceString(e));
        }
    }

    static void printProperties() {
        Logger.debug(TAG, "**********************maa_config.properties********************");
        Logger.debug(TAG, "api_host=" + mApiHost + "\n\nproduct_id=" + mProduct_id + "\nupgrade_type=" + mUpgrade_type);
        Logger.debug(TAG, "**********************maa_config.properties********************");
    }

    /**
     * Download request whose body is written straight to the saved file; caching is off, so each
     * init fetches the file again.
     */
    private static class FileRequest extends Request<byte[]> {
        private Context mContext;
        public FileRequest(Context context,String url, Response.ErrorListener listener) {
            super(Method.GET, url, listener);
            mContext = context;
            setShouldCache(false);
        }


        @Override
        protected void deliverResponse(byte[] response) {
            Logger.debug(TAG, "deliverResponse:download properties success!");
            mQueue.stop();
        }

        @Override
        public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            Logger.debug(TAG, "FileRequest:parseNetworkResponse...");
            replaceProperties(mContext, response.data);
            initProperties(mContext);
            printProperties();
            return Response.success(response.data, null);
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file; write errors are only printed, and the reload that
     * follows reads whatever the file then holds.
     */
    static void replaceProperties(Context context, byte[] bytes) {
        OutputStream outStream = null;
        try {
            outStream = context.openFileOutput("maa_api_config.properties", Context.MODE_PRIVATE);
            outStream.write(bytes);
        } catch (IllegalStateException e) {
            if (DEBUG)
                e.printStackTrace();
        } catch (IOException e) {
            if (DEBUG)
                e.printStackTrace();
        } finally {
            if (outStream != null)
                try {
                    outStream.close();
                } catch (IOException e) {
                    Logger.error(TAG, "IOException while closing: " + outStream, e);
                }
        }
    }
}
