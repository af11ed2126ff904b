/*
 * Controls a switch device: reads its live status, fetches and updates its switch info through the
 * cloud, and sends on and off commands. queryStatus works from this object's own id.
 * requestSwitcherInf, on and off address the device through mDevice. Every result reaches the
 * caller through an OnCallback. The cloud requests report 200 for success and -1 for errors, and
 * the commands report only replies whose error is 200.
 */
package com.cydalin.business.device.switcher;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydalin.business.center.device.DeviceMonitor;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.volleyframe.OnResultCallback;

public class Switcher extends Device {

	protected static final String TAG = "Switcher";
	
	SwitcherInf switcherInf;

	/**
	 * Target device of the on and off commands, and the source of device_id in the info request.
	 */
	Device mDevice;

    DeviceMonitor switchMonitor;

	public Switcher(String id, int productId) {
		super(id, productId);
	}

	@Override
	public ResPayload transformRealTimeStatus(String jsStatus) {
		return null;
	}

	@Override
	public void reqSecureData(User usr, OnCallback<SecureData> cb) {
	}

	@Override
	public void reqExtraData(OnCallback<ExtendData> cb) {
	}

    /**
     * 查询开关状态
     */
    public void queryStatus(final OnCallback<SwitchStatus> cb) {
        // With no id, no query is sent and the caller gets (-1, null) at once.
        if (TextUtils.isEmpty(this.id)) {
            cb.onResultCallback(-1, null);
            return;
        }

        queryRealTimeStatus(new OnCallback<String>() {
            @Override
            public void onResultCallback(int ret, String str) {
                Gson gson = new Gson();
                // The raw string is parsed into SwitchStatus. Gson returns null for a null string,
                // so reSort is skipped and the caller gets ret with a null status.
                SwitchStatus gsonStatus = gson.fromJson(str, SwitchStatus.class);
                if (gsonStatus != null) {
                    gsonStatus.reSort();
                }
                cb.onResultCallback(ret, gsonStatus);
                LogUtils.d(TAG, str);
            }
        });
    }

	public void requestSwitcherInf(final OnCallback<SwitcherInf> cb) {
	
		GetSwitcherInfReq req = new GetSwitcherInfReq();
		req.device_id = mDevice.id;
		
		// Cloud request 101 under "Switcher". A non-null response is reported as (200,
		// result.result), and any error as (-1, null).
		CloudAPI.requestData("Switcher", 101, req, new GetSwitcherInfRes(), new OnResultCallback<GetSwitcherInfRes>() {

			@Override
			public void onSuccess(GetSwitcherInfRes result) {
				if(null != result){
					cb.onResultCallback(200, result.result);
				}
			}

			@Override
			public void onError(int error, Exception e) {
				cb.onResultCallback(-1, null);
			}
		});
	}
	
	public void requestUpdateSwitcherNames(SetSwitcherNamesReq req, final OnCallback<Boolean> cb) {
		
		// Cloud request 102. The response content is not inspected: any success becomes (200,
		// true) and any error becomes (-1, false).
		CloudAPI.requestData("Switcher", 102, req, new SetSwitcherInfRes(), new OnResultCallback<SetSwitcherInfRes>() {

			@Override
			public void onError(int error, Exception e) {
				cb.onResultCallback(-1, false);
			}

			@Override
			public void onSuccess(SetSwitcherInfRes result) {
				cb.onResultCallback(200, true);
			}
		});
	}

	public void on(String[] endpoints, final OnCallback<Boolean> cb) {
		
		// Confirmable command to the switch-on path, sent through the Auto adapter, carrying the
		// endpoints to act on.
		Commond common = new Commond(this.mDevice, AdapterType.Auto, Commond.Type.CON, CoapPath.REQ_CTRL_SWITCHON.getPath(),
			new SwitchOnReqPayload(endpoints));
		
		common.setCmdListener(new OnCommondListener() {
			@Override
			public void onReply(Commond cmd, Reply res) {
				// Only a reply with error 200 reaches cb, as (200, true). Other replies produce no
				// callback.
				if(res.error == 200){
					cb.onResultCallback(res.error, true);
				}
			}
		});
		sendCommond(common);
	}
	
	public void off(String[] endpoints,final OnCallback<Boolean> cb) {
		
		// Uses the same payload class as on; only the switch-off path differs.
		Commond common = new Commond(this.mDevice, AdapterType.Auto, Commond.Type.CON, CoapPath.REQ_CTRL_SWITCHOFF.getPath(),
			new SwitchOnReqPayload(endpoints));
		
		common.setCmdListener(new OnCommondListener() {
			@Override
			public void onReply(Commond cmd, Reply res) {
				if(res.error == 200){
					cb.onResultCallback(res.error, true);
				}
			}
		});
		sendCommond(common);
	}

	/**
	 * Builds the request for requestUpdateSwitcherNames from fetched info. The channels list is
	 * assigned by reference, so the request and inf share one list.
	 */
	public SetSwitcherNamesReq getSetInfReq(SwitcherInf inf) {
		
		SetSwitcherNamesReq req = new SetSwitcherNamesReq();
		req.device_id = inf.device_id;
		req.name = inf.name;
		req.channels = inf.channels;
		
		return req;
	}
}
