/*
 * Every password command is built by a public method, sent by send as one confirmable command, and
 * answered through a ResultCallback of reply code and payload text. toBoolean reduces that answer
 * to whether the code was 200. The admin password in the password field is shared state:
 * verifyPassword (on 200), modifyUserPassword (admin change on 200) and setPassword write it, and
 * every user, voice and mode command reads it. verifyPassword therefore has to succeed before
 * those commands, or they go out with a null password.
 */
package com.cydalin.business.device.door;

import com.cydalin.business.device.door.bean.DLockOpreateReqPayload;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Logger;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.hal.bean.SecureData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门锁: locks and unlocks through {@link DoorManager}; its password commands go to the lock as
 * CON CoAP requests on a "ctrl/..." path over the best channel, carrying the admin password the
 * user last verified. The status report is a {@link DLockStatusResPayload}.
 */
public class DoorLockDevice extends Device {

	private static final String TAG = "DoorLockDevice";

	/**
	 * Fixes the product type to the door lock's id, so only the device id varies.
	 */
	public DoorLockDevice(String id) {
		super(id, ProductType.DoorLock.id);
	}

	/**
	 * Goes through DoorManager, unlike unlock(String, ResultCallback) below, which sends
	 * ctrl/unlocking straight to the lock with a given password.
	 */
	public void unlock(OnCallback<String> callback) {
		DoorManager.getInstance().openDoorLock(this, callback);
	}

	public void lock(OnCallback<String> callback) {
		DoorManager.getInstance().closeDoorLock(this, callback);
	}

	/**
	 * Answers at once with code 1001 and null data and sends nothing, so this device never loads
	 * extend data; the three methods below behave the same.
	 */
	@Override
	public void reqExtendData(ResultCallback<ExtendData> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqSecureData(User user, ResultCallback<SecureData> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqUpdateExtendData(User user, ResultCallback<Boolean> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	@Override
	public void reqUpdateSecureData(User user, ResultCallback<Boolean> callback) {
		if (callback != null) {
			callback.onResultCallback(1001, null);
		}
	}

	/**
	 * Each path is used unchanged as the command path in send; URI_ENABLE_THREAT_PWD also serves
	 * changePassword, and URI_MODIFY_USER serves both modifyUserPassword and updateUser.
	 */
	public static final String URI_CHECK_PWD = "ctrl/check_pwd";
	public static final String URI_UNLOCKING = "ctrl/unlocking";
	public static final String URI_ADD_USER = "ctrl/add_user";
	public static final String URI_MODIFY_USER = "ctrl/modify_user";
	public static final String URI_DEL_USER = "ctrl/del_user";
	public static final String URI_SET_VOICE = "ctrl/set_voice";
	public static final String URI_ENABLE_ALWAYS_OPEN = "ctrl/enable_always_open";
	public static final String URI_DISABLE_ALWAYS_OPEN = "ctrl/disable_always_open";
	public static final String URI_ENABLE_REMOTE_UNLOCK = "ctrl/enable_remote_unlock";
	public static final String URI_DISABLE_REMOTE_UNLOCK = "ctrl/disable_remote_unlock";
	public static final String URI_ENABLE_THREAT_PWD = "ctrl/enable_threat_pwd";
	public static final String URI_DISABLE_THREAT_PWD = "ctrl/disable_threat_pwd";

	/** Admin password verified on the lock; null until verified or after the lock rejected it. */
	private String password;

	public String getPassword() {
		return password;
	}

	/**
	 * Stores the value without asking the lock, and later commands send it as their admin
	 * password.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/** Checks the admin password on the lock; a 200 keeps it and hands it back. */
	public void verifyPassword(final String pwd, final ResultCallback<String> callback) {
		// The candidate goes out in the request itself, not the stored password, so a check can
		// run before any password is known.
		send(URI_CHECK_PWD, new DLockOpreateReqPayload(pwd), new ResultCallback<String>() {
			@Override
			public void onResultCallback(int code, String data) {
				// Only a 200 replaces the stored password; any other code leaves the previous
				// value in place.
				if (200 == code) {
					password = pwd;
				}
				if (callback != null) {
					// On success the caller gets back the password it passed, for example "1234";
					// on failure it gets the lock's reply text, which may be null.
					callback.onResultCallback(code, 200 == code ? pwd : data);
				}
			}
		});
	}

	/** Unlocks with the given password. */
	public void unlock(String pwd, ResultCallback<Boolean> callback) {
		// Uses the given password for this call only and leaves the stored admin password
		// unchanged.
		send(URI_UNLOCKING, new DLockOpreateReqPayload(pwd), toBoolean(callback));
	}

	/** Adds a user with its password; the callback gets the user id the lock gave it. */
	public void addUserPassword(String userPwd, final ResultCallback<Integer> callback) {
		// The stored admin password authenticates the request; the new user's password travels
		// separately in user_pwd.
		UserReqPayload req = new UserReqPayload(password);
		req.user_pwd = userPwd;
		send(URI_ADD_USER, req, new ResultCallback<String>() {
			@Override
			public void onResultCallback(int code, String data) {
				Integer userId = null;
				// A reply body such as {"user_id":3} yields 3; a non-200 code, a missing key or
				// bad JSON leaves null, and the code is still passed on.
				if (200 == code && data != null) {
					try {
						JSONObject json = new JSONObject(data);
						if (json.has("user_id")) {
							userId = json.getInt("user_id");
						}
					} catch (JSONException e) {
						// A parse failure is only logged, so the caller sees a 200 with a null id.
						Logger.error(TAG, "addUserPassword:" + e);
					}
				}
				if (callback != null) {
					callback.onResultCallback(code, userId);
				}
			}
		});
	}

	/**
	 * Sets a new password of user userId, or of the admin when isAdmin; a new admin password
	 * is kept once the lock took it.
	 */
	public void modifyUserPassword(final boolean isAdmin, final String newPwd, int userId, final ResultCallback<String> callback) {
		// Shares the modify_user path with updateUser; the two differ only in which fields they
		// fill.
		UserReqPayload req = new UserReqPayload(password);
		req.user_id = userId;
		req.user_pwd = newPwd;
		// The lock receives the admin flag as 1 or 0 instead of a boolean.
		req.admin = isAdmin ? 1 : 0;
		send(URI_MODIFY_USER, req, new ResultCallback<String>() {
			@Override
			public void onResultCallback(int code, String data) {
				// Only an admin change is kept, so later commands authenticate with the new
				// password; a user's change leaves the stored one as it was.
				if (200 == code && isAdmin) {
					password = newPwd;
				}
				if (callback != null) {
					callback.onResultCallback(code, data);
				}
			}
		});
	}

	/** Sets the valid period and use count of user userId. */
	public void updateUser(long startTime, long endTime, int count, int userId, ResultCallback<String> callback) {
		UserReqPayload req = new UserReqPayload(password);
		req.user_id = userId;
		req.start_time = startTime;
		req.end_time = endTime;
		req.count = count;
		// The reply text goes to the caller as is, without being turned into a boolean.
		send(URI_MODIFY_USER, req, callback);
	}

	/** Deletes user userId. */
	public void deleteUser(int userId, ResultCallback<Boolean> callback) {
		UserReqPayload req = new UserReqPayload(password);
		req.user_id = userId;
		send(URI_DEL_USER, req, toBoolean(callback));
	}

	/** Sets (or changes) the threat password. */
	public void changePassword(String threatPwd, ResultCallback<Boolean> callback) {
		UserReqPayload req = new UserReqPayload(password);
		req.threat_pwd = threatPwd;
		// Setting and changing the threat password are the same command; only threat_pwd carries
		// the new value.
		send(URI_ENABLE_THREAT_PWD, req, toBoolean(callback));
	}

	public void disableThreatPwd(ResultCallback<Boolean> callback) {
		// Needs only the admin password, so the plain operate payload is used instead of
		// UserReqPayload.
		send(URI_DISABLE_THREAT_PWD, new DLockOpreateReqPayload(password), toBoolean(callback));
	}

	public void setVoice(int voice, ResultCallback<Boolean> callback) {
		UserReqPayload req = new UserReqPayload(password);
		req.voice = voice;
		send(URI_SET_VOICE, req, toBoolean(callback));
	}

	public void enableAlwaysOpen(ResultCallback<Boolean> callback) {
		send(URI_ENABLE_ALWAYS_OPEN, new DLockOpreateReqPayload(password), toBoolean(callback));
	}

	public void disableAlwaysOpen(ResultCallback<Boolean> callback) {
		send(URI_DISABLE_ALWAYS_OPEN, new DLockOpreateReqPayload(password), toBoolean(callback));
	}

	public void enableRemoteUnlock(ResultCallback<Boolean> callback) {
		send(URI_ENABLE_REMOTE_UNLOCK, new DLockOpreateReqPayload(password), toBoolean(callback));
	}

	public void disableRemoteUnlock(ResultCallback<Boolean> callback) {
		send(URI_DISABLE_REMOTE_UNLOCK, new DLockOpreateReqPayload(password), toBoolean(callback));
	}

	/** Queries the status now; the callback gets it parsed as a {@link DLockStatusResPayload}. */
	public void queryRealTimeStatusPayload(final ResultCallback<ResPayload> callback) {
		// The status comes from Device's queryRealTimeStatus; only a 200 reply is parsed, and any
		// other code gives a null payload.
		queryRealTimeStatus(new ResultCallback<String>() {
			@Override
			public void onResultCallback(int code, String data) {
				if (callback != null) {
					callback.onResultCallback(code, 200 == code ? transformRealTimeStatus(data) : null);
				}
			}
		});
	}

	@Override
	public ResPayload transformRealTimeStatus(String msg) {
		// An empty or missing status yields null instead of a parse attempt.
		if (msg == null || msg.isEmpty()) {
			return null;
		}
		return (ResPayload) new DLockStatusResPayload().fromJson(msg);
	}

	private void send(String path, ReqPayload payload, final ResultCallback<String> callback) {
		// AdapterType.Auto lets the device layer pick the channel, and CON asks for a confirmed
		// reply.
		Commond commond = new Commond(this, AdapterType.Auto, Commond.Type.CON, path, payload);
		commond.setCmdListener(new OnCommondListener() {
			@Override
			public void onReply(Commond cmd, Reply reply) {
				Logger.debug(TAG, cmd.getUri() + " " + reply);
				if (callback != null) {
					// A null reply is reported as code -1 with null data; a reply without a
					// payload keeps its own error code with null data.
					callback.onResultCallback(reply == null ? -1 : reply.error,
							reply == null || reply.payload == null ? null : reply.payload.getPayloadString());
				}
			}
		});
		// The listener is attached before the command is sent.
		sendCommond(commond);
	}

	private static ResultCallback<String> toBoolean(final ResultCallback<Boolean> callback) {
		// The payload text is dropped and the code passes through, so callers still see why a call
		// failed; for example, code 200 gives true and code 401 gives false.
		return new ResultCallback<String>() {
			@Override
			public void onResultCallback(int code, String data) {
				if (callback != null) {
					callback.onResultCallback(code, 200 == code);
				}
			}
		};
	}

	/** Request of the user commands: the admin password and the fields a command sets. */
	static class UserReqPayload extends ReqPayload {
		/**
		 * Boxed types let each command leave the fields it does not set as null.
		 */
		public String pwd;
		public Integer user_id;
		public String user_pwd;
		public Integer admin;
		public Long start_time;
		public Long end_time;
		public Integer count;
		public String threat_pwd;
		public Integer voice;

		UserReqPayload(String pwd) {
			this.pwd = pwd;
		}

		@Override
		public ResPayload newResPayload() {
			// A plain ResPayload suffices because send reads the reply only as payload text.
			return new ResPayload();
		}

		@Override
		public int valid() {
			// Returns 0 whatever the fields hold, so no field is checked before sending.
			return 0;
		}
	}
}
