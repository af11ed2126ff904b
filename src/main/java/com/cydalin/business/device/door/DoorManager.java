/*
 * Sends door commands through the device messaging layer obtained from DeviceFactory: a status
 * query and two open/close commands. Each method builds a confirmable Commond addressed with
 * AdapterType.Auto and attaches a listener. That listener logs the Reply and passes res.error,
 * with either a parsed result or null, to the caller's OnCallback. The method then hands the
 * command to the shared IDeviceMessaging. The single instance is created on the first getInstance
 * call, and its messaging reference is fetched once in the constructor.
 */
package com.cydalin.business.device.door;

import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.interfaces.IDeviceMessaging;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;

public class DoorManager {
	private static final String TAG = "DoorManager";
	
	/**
	 * Created on the first getInstance call and reused for every later call.
	 */
	private static DoorManager mDoorManager = null;
	private IDeviceMessaging mDeviceMessaging;
	private DoorManager() {
		mDeviceMessaging = DeviceFactory.getDeviceControl();
	}
	
	public static DoorManager getInstance() {
		if (mDoorManager == null) {
			mDoorManager = new DoorManager();
		}
		return mDoorManager;
	}
	
	/**
	 * Sends a CoapPath.REQ_CTRL_QUERY command, and its anonymous ReqPayload tells the command
	 * layer how to decode the reply.
	 */
	public void queryDoorSatus(Device dev, final OnCallback<DoorStatusResPayload> cb){
		Commond cmd = new Commond(dev, AdapterType.Auto, Commond.Type.CON, CoapPath.REQ_CTRL_QUERY.getPath(), new ReqPayload() {
            
            @Override
            public ResPayload newResPayload() {
                // The reply payload is built as a DoorStatusResPayload here, which is what makes
                // the cast in the listener below hold.
                return new DoorStatusResPayload();
            }
            
            @Override
            public int valid() {
                return 0;
            }
        });
		
		cmd.setCmdListener(new OnCommondListener() {

            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG, "queryDoorSatus" + res);
        				if (cb != null) {
        					// The caller only gets a result when the reply succeeded and carried a
        					// payload; in every other case the callback still fires, with a null
        					// result.
        					if (res != null && res.isSuccess() && res.payload != null) {
        						DoorStatusResPayload result = (DoorStatusResPayload) res.payload;
        						cb.onResultCallback(res.error, result);
        					} else {
        						cb.onResultCallback(res.error, null);
        					}
        				}
            }
        });
		
		mDeviceMessaging.sendCommond(cmd);
	}
	
	public void openDoorLock(Device dev, final OnCallback<String> cb) {
		// No request payload is attached; on success the caller receives the reply payload as a
		// raw string from getPayloadString.
		Commond cmd = new Commond(dev, AdapterType.Auto, Commond.Type.CON, DoorConstans.URI_DOOR_EVENT_OPEN, null);
		cmd.setCmdListener(new OnCommondListener(){

			@Override
			public void onReply(Commond cmd, Reply res) {
                            LogUtils.d(TAG, "openDoorLock" + res);
        				if (cb != null) {
        					if (res != null && res.isSuccess() && res.payload != null) {
        						cb.onResultCallback(res.error, res.payload.getPayloadString());
        					} else {
        						cb.onResultCallback(res.error, null);
        					}
        				}
			}
		});

		mDeviceMessaging.sendCommond(cmd);
	}
	
	public void closeDoorLock(Device dev, final OnCallback<String> cb) {
		// Mirrors openDoorLock but sends the close path; the result handling is the same.
		Commond cmd = new Commond(dev, AdapterType.Auto, Commond.Type.CON, DoorConstans.URI_DOOR_EVENT_CLOSE, null);
		cmd.setCmdListener(new OnCommondListener(){

			@Override
			public void onReply(Commond cmd, Reply res) {
	                        LogUtils.d(TAG, "closeDoorLock" + res);
					if (cb != null) {
						if (res != null && res.isSuccess() && res.payload != null) {
							cb.onResultCallback(res.error, res.payload.getPayloadString());
						} else {
							cb.onResultCallback(res.error, null);
						}
					}
			}
		});

		mDeviceMessaging.sendCommond(cmd);
	}
}
