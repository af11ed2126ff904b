package com.cydalin.business.device;

import com.cydalin.business.device.bean.DoorlockRecord;
import com.cydalin.business.device.bean.DoorlockRecordReq;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud requests of the door-lock record screens. The unlock records come from the cloud's
 * get_unlock_record call (through {@link DoorlockManager#getRecords}); the reply's records are
 * handed on as {@link DoorlockRecord}s.
 */
public class DeviceApi {

	private static final DeviceApi INSTANCE = new DeviceApi();

	private final Gson gson = new Gson();

	public static DeviceApi getInstance() {
		return INSTANCE;
	}

	/**
	 * Asks for the unlock records of req.device_id; a lock_user_id above 0 or a username narrows
	 * them to one lock user. The callback gets the reply code and the records (null on failure).
	 */
	public void request(String tag, DoorlockRecordReq req, final ResultCallback<List<DoorlockRecord>> callback) {
		com.cydalin.spotmau.dev.door.bean.DoorlockRecordReq recordReq = new com.cydalin.spotmau.dev.door.bean.DoorlockRecordReq();
		recordReq.device_id = req.device_id;
		recordReq.user_token = req.user_token;
		recordReq.time_point = req.time_point;
		recordReq.compare = req.compare;
		recordReq.username = req.username;
		if (req.limit > 0) {
			recordReq.limit = req.limit;
		}
		if (req.lock_user_id > 0) {
			recordReq.lock_user_id = new ArrayList<>();
			recordReq.lock_user_id.add(req.lock_user_id);
		}
		DoorlockManager.getInstance().getRecords(tag, recordReq,
				new ResultCallback<ArrayList<com.cydalin.spotmau.dev.door.bean.DoorlockRecord>>() {
					@Override
					public void onResultCallback(int code, ArrayList<com.cydalin.spotmau.dev.door.bean.DoorlockRecord> records) {
						if (callback == null) {
							return;
						}
						List<DoorlockRecord> result = null;
						if (records != null) {
							result = gson.fromJson(gson.toJson(records), new TypeToken<List<DoorlockRecord>>() {
							}.getType());
						}
						callback.onResultCallback(code, result);
					}
				});
	}
}
