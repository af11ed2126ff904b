/*
 * Models an IP camera device whose P2P actions all depend on ipcContact, an id and password pair.
 * The pair travels as JSON through getSecureData and setSecureData. reqSecureData loads it from
 * the local device table or, failing that, from the cloud; saveLocalData writes it back locally
 * and reqUpdateSecureData sends it to the cloud. Once the contact is set, methods such as call,
 * playbackConnect, requestRecordFiles, queryMemInf and configNetType pass its id and password
 * straight to P2PHandler. Cloud calls report through callbacks, with 200 for success and -1 for
 * failure.
 */
package com.cydalin.business.device.ipc.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.p2p.core.P2PHandler;
import com.cydalin.business.device.ipc.data.Contact;
import com.cydalin.business.device.ipc.impl.IPCCloudService;
import com.cydalin.business.device.ipc.impl.YooseeIPCCore;
import com.cydalin.business.device.ipc.interfaces.IIPCCloudService;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.db.bean.DBDevice;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.main.AppContext;

import java.util.Date;

public class YooseeIPC extends Device {
	
	private static final String TAG = "YooseeIPC";

	public static final int SETTING_SUCCESS = 0; // 设置成功
	public static final int NET_TYPE_WIRED = 0;
	public static final int NET_TYPE_WIFI = 1;

/**
 * Maps the record switch states to the ints 1 and 0; revese returns the other state.
 */
public enum RecordValue{
	
	On(1),Off(0);
	
	private int code;
	
	RecordValue(int c){
		this.code = c;
	}
	
	public  int getCode(){
		return code;
	}
	
	public RecordValue revese(){
		return this == On ? Off : On;
	}
}


public enum RecordType{
	UnKnown,
	Alarm,
	Manual,
	Timer
}

	/**
	 * Each instance creates its own IPCCloudService for binding and log uploads.
	 */
	IIPCCloudService ipcService = new IPCCloudService();
	
	// ipc的联系人数据
	public Contact ipcContact;
	
	public YooseeIPC(String devId) {
		super(devId, ProductType.IPCJW.id);
	}

	/**
	 * Returns null unless a contact with a non-empty id exists; otherwise returns the JSON of a
	 * YooseeSecureData holding that id and password.
	 */
	@Override
	public String getSecureData() {
		String data = null;
		if(ipcContact != null && !TextUtils.isEmpty(ipcContact.contactId)){
			YooseeSecureData ipcData = new YooseeSecureData();
			ipcData.jiwei_id = ipcContact.contactId;
			ipcData.jiwei_password = ipcContact.contactPassword;
			
			data = JsonUtils.toJson(ipcData);
		}	
		return data;
	}

	/**
	 * A null string, or one that fails to parse, leaves ipcContact untouched and the error is only
	 * logged. A parsed value replaces ipcContact with a new Contact built from it.
	 */
	@Override
	public void setSecureData(String data) {
		if(data != null){
			try{
				Object o = JsonUtils.parseJson(data, new TypeToken<YooseeSecureData>(){}.getType());
				if(o instanceof YooseeSecureData){
					YooseeSecureData ipcData = (YooseeSecureData)o;
					ipcContact = new Contact();
					ipcContact.contactId = ipcData.jiwei_id;
					ipcContact.contactPassword = ipcData.jiwei_password;
				}				
			}catch(Exception ex){
				LogUtils.d(TAG, "--set secure data-" + ex);
			}
		}
	}

	/**
	 * With no contact id, cb gets 1001 and nothing is sent. Otherwise contactId must parse as an
	 * int, since Integer.valueOf throws on any other text. cb then receives bindUser's status
	 * together with this device's id, not the Boolean result.
	 */
	@Override
	public void bindDevice(String usrName, String pwd, String bindpwd, final OnCallback<String> cb) {
		if(ipcContact != null && ipcContact.contactId != null){
			ipcService.bindUser(ipcContact.contactId, 
					new JWDevBindUsrReq(id, Integer.valueOf(ipcContact.contactId), usrName, pwd),
					new OnCallback<Boolean>(){
				@Override
				public void onResultCallback(int status, Boolean data) {
					if(cb != null){
						cb.onResultCallback(status, id);
					}
				}				
			});
		}else{
			if(cb != null){
				cb.onResultCallback(1001, null);
			}
		}
	}
	
	/**
	 * ipc上报日志
	 */
	public void uploadLookingLog(){
		if(ipcContact != null){
			// Runs only with a contact whose id is numeric and a logged-in user. Otherwise nothing
			// is sent and nothing is reported.
			User usr = UserManager.getInstance().getCurrentUserInfo();
			if(usr != null){
				JWOperateLog loginfo;
				try{
					loginfo = new JWOperateLog(id, Integer.valueOf(ipcContact.contactId), usr.user_id, "", "200");
				}catch(NumberFormatException ex){
					LogUtils.d(TAG, "--upload look ipc view-" + ex);
					return;
				}
				ipcService.uploadLog(ipcContact.contactId, loginfo, new OnCallback<Boolean>(){
					@Override
					public void onResultCallback(int status, Boolean data) {
						// The upload status is only logged; no result reaches the caller.
						LogUtils.d(TAG, "--upload look ipc view-" + status);
					}});
			}
		}
	}
	
	
	/**
	 * 拨打本地监控
	 * @param account 账号
	 * @param pwd		密码
	 */
	public void call(String account, String pwd){
		// Does nothing without a contact id. The push text is the id followed by ":Calling", so
		// the id "100" gives "100:Calling".
		if(ipcContact != null && ipcContact.contactId != null){
			// 发送推送信号
			String push_mesg = ipcContact.contactId + ":Calling";
			P2PHandler.getInstance().call(account, pwd, 
					true, 1, ipcContact.contactId, null, push_mesg);
		}
	}
	/**
	 * 拒接来电,需要在收到拨打本地监视后调用
	 */
	public void reject(){
		P2PHandler.getInstance().reject();
	}

	@Override
	public ResPayload transformRealTimeStatus(String jsStatus) {
		return null;
	}

	/**
	 * When readLocalData finds a stored contact, cb gets 200 with null data, so callers must read
	 * ipcContact rather than the payload. Only the cloud path, request code 107, passes
	 * data.result. A null reply, a non-200 status or a network error gives -1.
	 */
	@Override
	public void reqSecureData(User usr, final ResultCallback<SecureData> cb) {
		if(readLocalData()){
			if(cb != null){
				cb.onResultCallback(200, null);
			}
		}else{
			final GetIPCSecDataReq req = new GetIPCSecDataReq();
			req.user_token = TokenUtils.getUserToken(); 
			req.device_id = this.id;
			LogUtils.d(TAG, "req get ipc secure data " + req);
			CloudAPI.requestData(TAG, 107, req,
					new GetYooseeSecDataRes(), new OnResultCallback<GetYooseeSecDataRes>() {
						@Override
						public void onSuccess(GetYooseeSecDataRes data) {
							LogUtils.d(TAG, "res get ipc secure data err " + data);
							if(data == null){
								if(cb != null){
									cb.onResultCallback(-1, null);
								}
							}else if(data != null && data.status == 200){
								// Creates the contact on first load so that its fields can be set
								// below.
								if(ipcContact == null){
									ipcContact = new Contact();
								}
								
								ipcContact.contactId = data.result.jiwei_id;
								ipcContact.contactPassword = data.result.jiwei_password;

								// Saves before notifying, but saveLocalData runs on the thread
								// pool, so cb may run before the row is written.
								saveLocalData();
								
								if(cb != null){
									cb.onResultCallback(200, data.result);
								}
							}else{
								if(cb != null){
									cb.onResultCallback(-1, null);
								}
							}
						}

						@Override
						public void onError(int errorcode, Exception e) {
							LogUtils.e(TAG, "res get ipc secure data err " + errorcode);
							if(cb != null){
								cb.onResultCallback(-1, null);
							}
						}
					});
		}
	}

	@Override
	public void reqExtendData(ResultCallback<ExtendData> cb){
	}
	
	public void reqUpdateExtendData(User usr, ResultCallback<Boolean> cb){
	}
	
	/**
	 * Looks this id up in the device table. If the stored device is a YooseeIPC, its contact
	 * replaces ipcContact even when that contact is null; true is returned only if the result has
	 * an id.
	 */
	public boolean readLocalData(){
		Device dev = DBDevice.getInstance().queryById(id);
		
		if(dev instanceof YooseeIPC){
			ipcContact = ((YooseeIPC)dev).ipcContact;
			if(ipcContact != null && ipcContact.contactId != null){
				LogUtils.d(TAG, "read ipc secure data from loc" + this.id);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Runs later on the global thread pool: it inserts this device when no row has its id and
	 * otherwise updates the existing row.
	 */
	public void saveLocalData(){
		AppContext.getInstance().getGlobalThreadPool().execute(new Runnable(){
			@Override
			public void run() {
				Device dev = DBDevice.getInstance().queryById(id);
				
				if(dev == null){
					LogUtils.d(TAG, "insert ipc secure data from loc" + YooseeIPC.this.id);
					DBDevice.getInstance().insertDevice(YooseeIPC.this);
				}else{
					LogUtils.d(TAG, "update ipc secure data from loc" + YooseeIPC.this.id);
					DBDevice.getInstance().updateDevice(YooseeIPC.this);
				}
			}});
	}
	
	/**
	 * Needs a contact with a non-empty id and password; otherwise cb gets 1003 and no request is
	 * made. The id must parse as an int for Integer.valueOf. Request code 108 is sent, and cb gets
	 * 200 with true only on status 200, otherwise -1 with false.
	 */
	public void reqUpdateSecureData(User usr, final ResultCallback<Boolean> cb){
		if(ipcContact == null || TextUtils.isEmpty(ipcContact.contactId) 
				|| TextUtils.isEmpty(ipcContact.contactPassword)){
			if(cb != null){
				cb.onResultCallback(1003, null);
			}
		}else{
			final SetYooseeSecDataReq req = new SetYooseeSecDataReq();
			req.user_token = TokenUtils.getUserToken();
			req.device_id = this.id;
			
			req.jiwei_id = Integer.valueOf(ipcContact.contactId);
			req.jiwei_password = ipcContact.contactPassword;
			LogUtils.d(TAG, "req set ipc secure data " + req.device_id);
			CloudAPI.requestData(TAG, 108, req, new SetYooseeSecDataRes(), 
					new OnResultCallback<SetYooseeSecDataRes>(){
				@Override
				public void onSuccess(SetYooseeSecDataRes resData) {
					LogUtils.d(TAG, "res set ipc secure data " + resData);
					if(resData != null && resData.status == 200){
						if(cb != null){
							cb.onResultCallback(200, true);
						}
					}else{
						if(cb != null){
							cb.onResultCallback(-1, false);
						}
					}
				}

				@Override
				public void onError(int errorcode, Exception e) {
					LogUtils.e(TAG, "res set ipc secure data err " + errorcode);
					if(cb != null){
						cb.onResultCallback(-1, false);
					}
				}		
			});
		}
	}

	/**
	 * 回放连接
	 * @param fname 录像文件名
	 * @param idx
	 */
	public void playbackConnect(String fname, int idx){
		// Like getNPCSettings, formatSdCard, configAlarmPush and configNetType, this reads
		// ipcContact with no null check, so the contact must be loaded first.
		P2PHandler.getInstance().playbackConnect(ipcContact.contactId, ipcContact.contactPassword, fname, idx);
	}

	public void getNPCSettings(){
		P2PHandler.getInstance().getNpcSettings(ipcContact.contactId, ipcContact.contactPassword);
	}

	@Override
	public String toString() {
		return "YooseeIPC [ipcContact=" + ipcContact + ", id=" + id + ", name=" + name
				+ ", productId=" + productId + ", categoryId=" + categoryId + "]";
	}
	
	/**
	 *  请求录像文件列表
	 * @param startTime 开始时间
	 * @param endTime	结束时间
	 */
	public void requestRecordFiles(Date startTime, Date endTime){
		Log.d(TAG, "--get record files-" + startTime + "~" + endTime);
		// Returns early, sending nothing, if the contact or either date is missing. Exceptions
		// from P2PHandler are caught and logged, not thrown.
		if(ipcContact == null || startTime == null || endTime == null){
			return;
		}
		try{
			P2PHandler.getInstance().getRecordFiles(
					ipcContact.contactId, 
					ipcContact.contactPassword,
					startTime, 
					endTime);
		}catch(Exception ex){
			Log.e(TAG, "--get record files-err-" + Log.getStackTraceString(ex));
		}
	}

	/**
	 * 配置报警
	 * @param isReceiveAlarm
	 */
	public void configAlarmPush(boolean isReceiveAlarm) {
		// 开关绑定端口号
		P2PHandler.getInstance().setBindAlarmId(
				ipcContact.contactId, 
				ipcContact.contactPassword, 
				1, 
				isReceiveAlarm ? new String[] { getThreeNum() }
						: new String[] { "0" });
		// 开关动测报警
		P2PHandler.getInstance().setMotion(
				ipcContact.contactId, 
				ipcContact.contactPassword, 
				isReceiveAlarm ? 1 : 0);
	}
	
	/**
	 * Returns "0" when there is no account or its three_number is empty, otherwise prefixes a
	 * zero, so "123" becomes "0123". configAlarmPush sends this single value when enabling alarms
	 * and "0" when disabling them.
	 */
	private String getThreeNum(){
		Account account = YooseeIPCCore.getInstance().getAccount();

		return account == null || TextUtils.isEmpty(account.three_number) ?
				"0" : ("0" + account.three_number);
	}
	
	/**
	 * 请求Sd卡内存卡容量指令
	 */
	public void queryMemInf() {
		// Skips the query when no contact id is loaded.
		if(ipcContact == null || ipcContact.contactId == null){
			return;
		}
		// createCommand joins the three fixed parts into the string "80000".
		String bCommandType = "80";
		String bOption = "0";
		String SDCardCounts = "00";
		String command = createCommand(bCommandType, bOption, SDCardCounts);
		Log.e("sdcapacity", command);
		P2PHandler.getInstance().getSdCardCapacity(ipcContact.contactId, ipcContact.contactPassword, command);
	}
	
	/**
	 * 格式化
	 * @param sdId
	 */
	public void formatSdCard(int sdId) {
		P2PHandler.getInstance().setSdFormat(ipcContact.contactId, ipcContact.contactPassword, sdId);
	}
	
	/**
	 * 构建命令
	 * @param bCommandType
	 * @param bOption
	 * @param SDCardCounts
	 * @return
	 */
	public String createCommand(String bCommandType, String bOption,
			String SDCardCounts) {
		// Plain concatenation in argument order, with no padding or checks.
		return bCommandType + bOption + SDCardCounts;
	}

	public void configNetType(int netType) {
		// Only NET_TYPE_WIRED maps to 0; any other value, such as NET_TYPE_WIFI or 7, maps to 1.
		int type = netType == NET_TYPE_WIRED ? 0 : 1;

		/** 设置上网的网络类型 eg: 有线 cuNetworkName = 0 wifi cuNetworkName = 1 */
		P2PHandler.getInstance().setNetType(ipcContact.contactId, ipcContact.contactPassword, type);
	}
}
