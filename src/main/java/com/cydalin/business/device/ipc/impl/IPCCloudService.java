/*
 * Wraps five cloud endpoints behind IIPCCloudService and turns each CloudAPI.request result into
 * an OnCallback status code and value. Each method puts in a shared default request tag when the
 * caller passes an empty one, sends its request object to a fixed path, and maps success to status
 * 200 and failure to the error code CloudAPI reports. The two query methods hand back the response
 * payload cast to their result type, while bind, unbind and log upload only report true or false.
 * A null callback is accepted everywhere: the request still goes out and its result is only
 * logged.
 */
package com.cydalin.business.device.ipc.impl;

import com.cydalin.business.device.ipc.bean.GetEDevResPayload;
import com.cydalin.business.device.ipc.bean.GetUsrInfoReq;
import com.cydalin.business.device.ipc.bean.JWDevBindUsrReq;
import com.cydalin.business.device.ipc.bean.JWDevReq;
import com.cydalin.business.device.ipc.bean.JWDevUnBindReq;
import com.cydalin.business.device.ipc.bean.JWOperateLog;
import com.cydalin.business.device.ipc.bean.JWUsrInfoResPayload;
import com.cydalin.business.device.ipc.interfaces.IIPCCloudService;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.volleyframe.OnResultCallback;

/**
 * 类描述：云接口
 */
public class IPCCloudService implements IIPCCloudService {
	/**
	 * Tag used for every request whose caller passes an empty tag, so requests from this class
	 * always carry a tag.
	 */
	private static final String	defaultTag	= "ipcwebrequest";
	private static final String TAG = "IPCCloudService";
	
	/** 
	 * @see com.cydalin.business.device.ipc.interfaces.IIPCCloudService#getEDevInfo(java.lang.String, int, java.lang.String, com.cydalin.common.OnCallback)
	 */
	@Override
	public void getEDevInfo(String requestTag, int jiwei_id,
			String firmware_version, final OnCallback<GetEDevResPayload> cb) {
		// Falls back to the shared tag when StringUtils.stringEmpty reports the caller's tag as
		// empty.
		if(StringUtils.stringEmpty(requestTag)) {
			requestTag = defaultTag;
		}
		
		// The request carries only the firmware version and device id; the endpoint path selects
		// the operation.
		JWDevReq req = new JWDevReq();
		req.firmware_version = firmware_version;
		req.jiwei_id = jiwei_id;
		CloudAPI.request(requestTag, "/service/get_ezu_device", req, new OnResultCallback<ResPayload>() {
			@Override
			public void onSuccess(ResPayload data) {
				LogUtils.d(TAG, "getEDeevice su:" + data);
				if (cb != null) {
					if (data != null) {
						// The cast relies on CloudAPI decoding this path's response as
						// GetEDevResPayload.
						cb.onResultCallback(200, (GetEDevResPayload) data);
					} else {
						// A success without a payload still reports 200 here, unlike getJWAccount,
						// so callers must null-check the payload.
						cb.onResultCallback(200, null);
					}
				}
			}

			@Override
			public void onError(int errorcode, Exception e) {
				LogUtils.d(TAG, "getEDeevice err:" + errorcode);
				if (cb != null) {
					// The transport error code is passed on unchanged, with no payload.
					cb.onResultCallback(errorcode, null);
				}
			}
		});
	}
	/** 
	 * @see com.cydalin.business.device.ipc.interfaces.IIPCCloudService#bindUser(java.lang.String, com.cydalin.business.device.ipc.bean.JWDevBindUsrReq, com.cydalin.common.OnCallback)
	 */
	@Override
	public void bindUser(String requestTag, JWDevBindUsrReq bindReq,
			final OnCallback<Boolean> cb) {
		if(StringUtils.stringEmpty(requestTag)) {
			requestTag = defaultTag;
		}
		
		// bindReq is sent exactly as the caller built it; this method adds no fields.
		CloudAPI.request(requestTag, "/device/bind_user", bindReq, new OnResultCallback<ResPayload>() {
			@Override
			public void onSuccess(ResPayload data) {
				LogUtils.d(TAG, "bindUser su:" + data);
				if(cb != null) {
					// Any payload is ignored; reaching onSuccess alone counts as bound.
					cb.onResultCallback(200, true);
				}
			}

			@Override
			public void onError(int errorcode, Exception e) {
				LogUtils.e(TAG, "bindUser err:" + errorcode);
				if(cb != null) {
					// Returning false together with the error code lets callers tell failure
					// reasons apart.
					cb.onResultCallback(errorcode, false);
				}
			}
		});
	}
	/** 
	 * @see com.cydalin.business.device.ipc.interfaces.IIPCCloudService#getJWAccount(java.lang.String, int, boolean, com.cydalin.common.OnCallback)
	 */
	@Override
	public void getJWAccount(String requestTag, int user_id, boolean force,
			final OnCallback<JWUsrInfoResPayload> cb) {
		if(StringUtils.stringEmpty(requestTag)) {
			requestTag = defaultTag;
		}
		
		GetUsrInfoReq req = new GetUsrInfoReq();
		req.user_id = user_id;
		// force is forwarded to the server as given; this class keeps no cache of its own.
		req.force = force;
		CloudAPI.request(requestTag, "/service/get_jiwei_user", req, new OnResultCallback<ResPayload>() {
			@Override
			public void onSuccess(ResPayload data) {
				LogUtils.d(TAG, "getJWUsr su:" + data);
				if (cb != null) {
					if (data != null) {
						cb.onResultCallback(200, (JWUsrInfoResPayload) data);
					} else {
						// A success without a payload is reported as failure with status -1,
						// because callers such as YooseeIPCCore read payload fields on 200.
						cb.onResultCallback(-1, null);
					}
				}
			}

			@Override
			public void onError(int errorcode, Exception e) {
				LogUtils.e(TAG, "getJWUsr err:" + errorcode);
				if (cb != null) {
					cb.onResultCallback(errorcode, null);
				}
			}
		});
	}
	
	/** 
	 * @see com.cydalin.business.device.ipc.interfaces.IIPCCloudService#uploadLog(java.lang.String, com.cydalin.business.device.ipc.bean.JWOperateLog, com.cydalin.common.OnCallback)
	 */
	@Override
	public void uploadLog(String requestTag, JWOperateLog loginfo,
			final OnCallback<Boolean> cb) {
		if(StringUtils.stringEmpty(requestTag)) {
			requestTag = defaultTag;
		}
		
		// Same shape as bindUser: the log object is sent as given, and the caller learns only
		// success or the error code.
		CloudAPI.request(requestTag, "/device/upload_log", loginfo, new OnResultCallback<ResPayload>() {
			@Override
			public void onSuccess(ResPayload data) {
				LogUtils.d(TAG, "uploadLog su:" + data);
				if(cb != null) {
					cb.onResultCallback(200, true);
				}
			}

			@Override
			public void onError(int errorcode, Exception e) {
				LogUtils.e(TAG, "uploadLog err:" + errorcode);
				if(cb != null) {
					cb.onResultCallback(errorcode, false);
				}
			}
		});
	}
	/** 
	 * @see com.cydalin.business.device.ipc.interfaces.IIPCCloudService#unBindUser(java.lang.String, com.cydalin.business.device.ipc.bean.JWDevUnBindReq, com.cydalin.common.OnCallback)
	 */
	@Override
	public void unBindUser(String requestTag, JWDevUnBindReq unbindReq,
			final OnCallback<Boolean> cb) {
		if(StringUtils.stringEmpty(requestTag)) {
			requestTag = defaultTag;
		}
		
		// Result handling mirrors bindUser: true on any success, false with the error code
		// otherwise.
		CloudAPI.request(requestTag, "/device/clear_bind", unbindReq, new OnResultCallback<ResPayload>() {
			@Override
			public void onSuccess(ResPayload data) {
				LogUtils.d(TAG, "unBindUser su:" + data);
				if(cb != null) {
					cb.onResultCallback(200, true);
				}
			}

			@Override
			public void onError(int errorcode, Exception e) {
				LogUtils.e(TAG, "unBindUser err:" + errorcode);
				if(cb != null) {
					cb.onResultCallback(errorcode, false);
				}
			}
		});
	}
}
