/*
 * Models a switch device with several channels. It keeps its channel info in switcherInf, which
 * comes from the local device database or the cloud (request code 101) and is uploaded with code
 * 102. It sends on/off commands through the command layer. reqExtendData answers from the stored
 * copy first when there is one, then refreshes from the cloud through reqExtendDataInternal, which
 * replaces switcherInf and queues saveLocalData. queryStatus parses real-time status JSON with
 * transformRealTimeStatus. switcherInf stays null until readLocalData, setExtendData or a
 * successful cloud fetch fills it, and getExtendData and reqUpdateExtendData depend on it.
 */
package com.cydalin.business.device.switcher.bean;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.manager.SwitchMonitor;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.Logger;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Commond.Type;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.db.bean.DBDevice;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.main.AppContext;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关设备
 */
public class SwitcherDevice extends Device{

	protected static final String TAG = "Switcher";

	public SwitcherInf switcherInf;
	
	public SwitcherDevice(String deviceId) {
		super(deviceId,ProductType.Switcher.id);
	}
	
	/**
	 * A null callback is allowed, and reqExtendData uses that for a silent refresh. A null
	 * response produces no callback at all. On success, switcherInf is replaced and a background
	 * save is queued before the callback runs.
	 */
	private void reqExtendDataInternal(final ResultCallback<ExtendData> callback)
	{
		GetSwitcherInfReq req = new GetSwitcherInfReq();
		req.device_id = id;
		CloudAPI.requestData(TAG, 101, req, new GetSwitcherInfRes(), new OnResultCallback<GetSwitcherInfRes>(){
			@Override
			public void onError(int errorCode, Exception e) {
				if(callback != null)
					callback.onResultCallback(-1, null);
			}
			@Override
			public void onSuccess(GetSwitcherInfRes res) {
				if(res != null){
					
					switcherInf = res.result;
					saveLocalData();
					if(callback != null)
						callback.onResultCallback(200, res.result);
				}
			}
		});	
	}
	
	@Override
	public String getExtendData() {
		// Returns an empty string, not null, when no info is loaded. setExtendData parses this
		// same JSON back.
		return switcherInf!=null? JsonParser.toJson(switcherInf):"";
	}
	
	/**
	 * Copies only the id, name and channel list; the channel list is the same object, not a copy.
	 */
	public SetSwitcherNamesReq getSetInfReq(SwitcherInf info)
	{
		SetSwitcherNamesReq req = new SetSwitcherNamesReq();
		req.device_id = info.device_id;
		req.name = info.name;
		req.channels = info.channels;
		return req;
	}
	
	/**
	 * 关闭开关
	 */
	public void off(String[] channelIds, final ResultCallback<Boolean> requestinfCallback)
	{
		// Uses the same payload class as on; only the switch-off path differs.
		Commond cmd = new Commond(this, AdapterType.Auto, Type.CON,CoapPath.REQ_CTRL_SWITCHOFF.getPath(),new SwitchOnReqPayload(channelIds));
		cmd.setCmdListener(new OnCommondListener(){
			@Override
			public void onReply(Commond cmd, Reply reply) {	
					// Only reply code 200 counts as success; any other code is passed on with
					// false. requestinfCallback is used without a null check.
					if(reply.error==200){
						requestinfCallback.onResultCallback(reply.error, true);
						return;
					}
					requestinfCallback.onResultCallback(reply.error, false);
			}	
		});
		sendCommond(cmd);	
		
	}

	/**
	 * 开
	 */
	public void on(String[] channelIds,final ResultCallback<Boolean> requestinfCallback)
	{
		// Same as off, but with the switch-on path.
		Commond cmd = new Commond(this, AdapterType.Auto, Type.CON,CoapPath.REQ_CTRL_SWITCHON.getPath(),new SwitchOnReqPayload(channelIds));
		cmd.setCmdListener(new OnCommondListener(){			
			@Override
			public void onReply(Commond cmd, Reply reply)
			{	
				if(reply.error==200){					
					requestinfCallback.onResultCallback(reply.error, true);
					return;
				}			
				requestinfCallback.onResultCallback(reply.error, false);

			}
		});	
		sendCommond(cmd);
	}
	
	/**
	 * The query's code is forwarded unchanged. DeviceCenter gets the raw string only when it
	 * parsed into a status, so a failed parse reaches callback as null.
	 */
	public void queryStatus(final ResultCallback<SwitchStatus> callback){
		queryRealTimeStatus(new ResultCallback<String>(){
		@Override
		public void onResultCallback(int code, String result) {
			SwitchStatus res =  (SwitchStatus) transformRealTimeStatus(result);
			if(res != null){
				DeviceCenter.getInstance().updateMonitorDeviceStatus(id,result);
			}
			callback.onResultCallback(code, res);
		}
	});}
	
	/**
	 * If the stored row is a SwitcherDevice, its info replaces switcherInf even when that info is
	 * null. Returns true only when the copied info is non-null.
	 */
	public boolean readLocalData()
	{
		Device currentDevice = DBDevice.getInstance().queryById(id);
		if(currentDevice instanceof SwitcherDevice)
		{
			switcherInf = ((SwitcherDevice) currentDevice).switcherInf;
			if(switcherInf != null)
			{
				Logger.info(TAG, "read switcher extend data from loc"+id);
				return true;
			}
		}
		return false;
	}
	
	
	SwitchMonitor switchMonitor;
	
	/**
	 * 有本地数据时先回调本地数据，再从云端刷新。
	 */
	@Override
	public void reqExtendData(final ResultCallback<ExtendData> callback) {
		// The caller gets code 200 at once, and the cloud refresh runs without a callback. A newer
		// cloud value then only lands in switcherInf and the database.
		if (readLocalData()){
			if (callback!= null){
				callback.onResultCallback(200,switcherInf);
			}
			reqExtendDataInternal(null);
		} else {
			reqExtendDataInternal(callback);
		}
		

	}

	@Override
	public void reqSecureData(User user, ResultCallback<SecureData> callback) {
		// Secure data is not fetched here: any caller gets code 1001 and null.
		if(callback != null)
			callback.onResultCallback(1001,null);
	}

	@Override
	public void reqUpdateExtendData(User user, final ResultCallback<Boolean> callback) {
		
		// With nothing loaded, nothing is uploaded, and the callback receives -1 paired with true.
		if(switcherInf == null){
			if(callback != null)
				callback.onResultCallback(-1,true);
			return;
		}
			// Uploads the whole switcherInf under code 102, the code requestUpdateSwitcherNames
			// also uses. The success callback runs before the local save is queued.
			CloudAPI.requestData(TAG, 102, switcherInf, new SetSwitcherInfRes(), new OnResultCallback<SetSwitcherInfRes>(){

				@Override
				public void onError(int errorCode, Exception e) {
					if(callback != null)
						callback.onResultCallback(-1,false);
				}

				@Override
				public void onSuccess(SetSwitcherInfRes res) {
					if(callback != null)
						callback.onResultCallback(200,true);
					saveLocalData();
				}
			});
		
	}

	@Override
	public void reqUpdateSecureData(User user,ResultCallback<Boolean> callback) {
		if(callback != null)
			callback.onResultCallback(1001,null);
	}


	@Override
	public void setExtendData(String extneded) {
		// Null input or unparseable JSON leaves switcherInf as it was; a parse error is only
		// logged.
		if(extneded != null){
			try
			{
				Object obj = JsonParser.fromJson(extneded,new TypeToken<SwitcherInf>() {}.getType());
				if(obj instanceof SwitcherInf)
					switcherInf = (SwitcherInf) obj;
				
			} catch(Exception e){
				Logger.info(TAG, "--set secure data-"+e);
			}										
		}
	}
	
	
	/**
	 * 从云端获取开关信息，结果只通过回调返回，不修改 switcherInf。
	 */
	public void requestSwitcherInf(final ResultCallback<SwitcherInf> requestinfCallback){
		GetSwitcherInfReq req = new GetSwitcherInfReq();
		req.device_id = id;
		// As in reqExtendDataInternal, a null response produces no callback, and
		// requestinfCallback is used without a null check.
		CloudAPI.requestData(TAG, 101, req, new GetSwitcherInfRes(), new OnResultCallback<GetSwitcherInfRes>(){
			@Override
			public void onError(int errorCode, Exception e) {
				requestinfCallback.onResultCallback(-1, null);
			}

			@Override
			public void onSuccess(GetSwitcherInfRes res) {
				if(res != null){
					requestinfCallback.onResultCallback(200, res.result);
				}
			}
		});
		

	}
	
	public void requestUpdateSwitcherNames(SetSwitcherNamesReq req,final ResultCallback<Boolean> changeNameCallback){
		
		// Neither switcherInf nor the database is changed here, so local state is left to the
		// caller.
		CloudAPI.requestData(TAG, 102, req, new SetSwitcherInfRes(), new OnResultCallback<SetSwitcherInfRes>(){

			@Override
			public void onError(int errorCode, Exception e) {
				changeNameCallback.onResultCallback(-1, false);//重命名失败
			}

			@Override
			public void onSuccess(SetSwitcherInfRes res) {
				changeNameCallback.onResultCallback(200, true);//重命名成功
			}
		});


	
	}

	/**
	 * 在后台线程中把当前设备写入本地数据库（不存在则插入，否则更新）。
	 */
	public void saveLocalData()
	{
		AppContext.getInstance().getGlobalThreadPool().execute(new Runnable(){
			@Override
			public void run() {
				// Stores the whole device, so whatever switcherInf holds when the task runs is
				// what gets written.
				if(DBDevice.getInstance().queryById(id) == null){
					Logger.info(TAG, "insert switcher extend data from loc"+id);
					DBDevice.getInstance().insertDevice(SwitcherDevice.this);
				} else {
					Logger.info(TAG, "update switcher extend data from loc"+id);
					DBDevice.getInstance().updateDevice(SwitcherDevice.this);
				}
			}
		});
	}

	@Override
	public ResPayload transformRealTimeStatus(String string) {
		SwitchStatus status = null;
		// Null or empty input returns null.
		if(!TextUtils.isEmpty(string))
		{
			try {
				JSONObject json = new JSONObject(string);
				SwitchStatus parsed = new SwitchStatus();
				parsed.signal = json.getInt("signal");
				parsed.channel_num=json.getInt("channel_num");
				parsed.channels=new ArrayList<SwitchStatus.Channel>();
				// Keys are numbered from 1: with channel_num 2 it reads ch1, ch1_status, ch2 and
				// ch2_status. Each channel keeps the key name in ch, the value of chN in id, and
				// the status key name in channel_status. The status is parsed from its string
				// value.
				for (int i = 0; i < parsed.channel_num; i++) {
					String chi=new String("ch");
					chi=chi+(i+1);
					String chi_st;
					chi_st=chi+"_status";
					SwitchStatus.Channel cha=new SwitchStatus.Channel();
					cha.ch=chi;
					cha.id=json.getString(chi);
					cha.channel_status=chi_st;
					cha.status=Integer.parseInt(json.getString(chi_st));
					parsed.channels.add(cha);
				}
				status = parsed;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	

}
