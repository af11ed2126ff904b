/*
 * Android service that hands one binder to callers and forwards login, messaging, subscription,
 * listener and teardown calls unchanged to the shared IGpbClient. onCreate records the service in
 * a static field and fetches the client. onBind fetches and initialises the client again if
 * onDestroy has cleared it, then returns the binder. onDestroy detaches the listener and drops the
 * reference. getNetworkType works without the client and turns the active network into a small
 * integer code.
 */
package com.cydalin.core.gpb;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.cydalin.common.util.Logger;
import com.cydalin.core.gpb.bean.AppInfo;
import com.cydalin.core.gpb.bean.GpbMessage;
import com.cydalin.core.gpb.bean.GpbUser;

import java.util.List;

/**
 * Bound service that forwards every call to the shared IGpbClient. Methods other than
 * getNetworkType assume connection is set. That holds from onCreate until onDestroy, and again
 * after a later onBind.
 */
public class GpbService extends Service
{
  private IGpbClient connection;
  /**
   * Created once per service object and returned from every onBind, so every bind on this service
   * gets the same binder.
   */
  private final GpbBinder binder = new GpbBinder(this);

  /**
   * Set by each onCreate and cleared by onDestroy of the same service.
   */
  private static GpbService instance = null;

  public void clearListener()
  {
    this.connection.setListener(null);
  }

  public void disconnect() {
    this.connection.disconnect();
  }

  public int getCurrentNetworkType()
  {
    // Uses the static instance rather than this. Outside onCreate..onDestroy the context is null and
    // the result is 0.
    return getNetworkType(instance);
  }

  // 20 for Wi-Fi, 2/3/4 for 2G/3G/4G mobile data, 0 when offline or unknown
  public int getNetworkType(Context context) {
    int netType = 0;
    ConnectivityManager connectivityManager = null;
    NetworkInfo info = null;
    // A null context skips both the lookup and the log line and returns 0.
    if (context != null) {
      // Any exception thrown while querying the system service is logged and gives 0 instead of
      // propagating to the caller.
      try {
        connectivityManager = 
          (ConnectivityManager)context
          .getSystemService("connectivity");
        info = connectivityManager.getActiveNetworkInfo();
        if ((info == null) || (!info.isConnected())) {
          netType = 0;
        } else if (info.getType() == 1) {
          netType = 20;
        } else if (info.getType() == 0) {
          String strSubTypeName = info.getSubtypeName();
          switch (info.getSubtype()) {
          case 1:
          case 2:
          case 4:
          case 7:
          case 11:
            netType = 2;
            break;
          case 13:
            netType = 4;
            break;
          case 3:
          case 5:
          case 6:
          case 8:
          case 9:
          case 10:
          case 12:
          case 14:
          case 15:
            netType = 3;
            break;
          // Subtypes not listed above fall back to a case-insensitive match on the subtype name;
          // only these three names give 3, any other name gives 0.
          default:
            if ((strSubTypeName.equalsIgnoreCase("TD-SCDMA")) || 
              (strSubTypeName.equalsIgnoreCase("WCDMA")) || 
              (strSubTypeName.equalsIgnoreCase("CDMA2000")))
              netType = 3;
            else
              netType = 0;
          }
        } else {
          netType = 0;
        }
      } catch (Exception e) {
        Logger.e("gpb", "获取网络类型异常：" + Log.getStackTraceString(e));
        netType = 0;
      }

      Logger.d("gpb", "获取到网络类型:" + netType);
    }
    return netType;
  }

  public boolean isConnected()
  {
    return this.connection.isConnected();
  }

  public IBinder onBind(Intent intent)
  {
    Logger.d("gpb", "GPBServic:onBind()");
    // onCreate always sets connection, so it is null here only after onDestroy has cleared it;
    // init then runs with the static instance rather than this.
    if (this.connection == null) {
      this.connection = IGpbClient.getInstance();
      this.connection.init(instance);
    }
    return this.binder;
  }

  public void onCreate()
  {
    Logger.d("gpb", "GPBServic:onCreate()");
    instance = this;
    this.connection = IGpbClient.getInstance();
  }

  public void onDestroy()
  {
    // The listener is cleared on the shared client before the reference is dropped, since after
    // the next line this service can no longer reach the client to do it.
    this.connection.setListener(null);
    this.connection = null;
    // Clear the static field only while it still points at this service, so an instance registered
    // by a later onCreate is left in place.
    if (instance == this) {
      instance = null;
    }
    Logger.e("gpb", "GPBServic:onDestroy()");
  }

  public void onStart(Intent intent, int startId)
  {
    Logger.e("gpb", "GPBServic:onStart()" + startId);
  }

  public void login(AppInfo appInfo, GpbUser user, ResultCallback<GpbMessage> callback)
  {
    this.connection.login(appInfo, user, callback);
  }

  public void release() {
    this.connection.release();
  }

  public void sendMessage(String typeName, boolean flag, byte[] data) {
    this.connection.sendMessage(typeName, flag, data);
  }

  public void setListener(ConnectionListener listener)
  {
    // A null listener is ignored here, so clearListener is the only way to remove one.
    if (listener != null)
      this.connection.setListener(listener);
  }

  public void subscribe(List<String> list, ResultCallback<GpbMessage> callback)
  {
    this.connection.subscribe(list, callback);
  }

  public void unsubscribe(List<String> list, ResultCallback<GpbMessage> callback)
  {
    this.connection.unsubscribe(list, callback);
  }
}
