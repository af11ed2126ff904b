package com.cydalin.business.device.ipc.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalin.business.device.ipc.bean.Account;
import com.google.gson.Gson;

/**
 * Keeps the active Yoosee P2P account in the app's preferences, so it is reused until a new one
 * is fetched.
 */
public class AccountPersist {

	private static final String PREFS = "yoosee_account";
	private static final String KEY_ACTIVE = "active_account";

	private static final AccountPersist INSTANCE = new AccountPersist();

	public static AccountPersist getInstance() {
		return INSTANCE;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setActiveAccount(Context context, Account account) {
		prefs(context).edit().putString(KEY_ACTIVE, new Gson().toJson(account)).apply();
	}

	/**
	 * The stored account, or null when none is stored.
	 */
	public Account getActiveAccountInfo(Context context) {
		String json = prefs(context).getString(KEY_ACTIVE, null);
		return json == null ? null : new Gson().fromJson(json, Account.class);
	}
}
