/*
 * Keeps the current family selection for each user in preferences named "family_" plus a user id:
 * home id, name, description, image, member count and role. Every setter, and getCurHomeByUsr,
 * stores the given user id in the shared static mUserId before touching storage. The single-value
 * getters read under whichever id was stored last, so a getter returns another user's data, or
 * user 0's, unless a setter or getCurHomeByUsr ran first for the right user. setCurHomeByUsr and
 * getCurHomeByUsr write and read the whole record at once straight through SharedPreferences,
 * while the other methods go through AppSharedDataUtils.
 */
package com.cydalin.business.family.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.common.util.AppSharedDataUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.main.AppContext;

public class FamilyUtils
{
	private static final String PREFERENCE_NAME = "family";
	/**
	 * Last user id passed to any setter or to getCurHomeByUsr; it starts at 0, which makes the
	 * getters use the name family_0.
	 */
	private static int mUserId = 0;

	final private static String USER_ROLE = "user_role";
	final private static String FAMILY_HOMEID = "home_id";
	final private static String FAMILY_NAME = "home_name";
	final private static String FAMILY_MEMBER = "home_member";
	final private static String FAMILY_DESC = "home_desc";
	final private static String FAMILY_IMAGE = "home_image";
	

	/**
	 * 获取当前是否为家长
	 * @return
	 */
	public static boolean isCurrenUsrHeader(){
		String role;
		role = AppSharedDataUtils.getStringData(PREFERENCE_NAME+"_"+mUserId, USER_ROLE);
		// Only the exact role string family_head counts; a missing (null) role or any other value
		// gives false, since equals is called on the literal.
		if("family_head".equals(role)){	//升为家长
			return true;
		}
		return false;
	}
	

	/**
	 * 设置当前用户某个家庭的角色
	 * @param role
	 */
	public static void setCurrentUsrRole(String role,int userId) {
		mUserId = userId;
		AppSharedDataUtils.setStringData(PREFERENCE_NAME + "_" + mUserId,
				USER_ROLE, role);
	}

	/**
	 * 获取当前该用户在该家庭的角色
	 * @return
	 */
	public static String getCurrentUsrRole() {
		return AppSharedDataUtils.getStringData(
				PREFERENCE_NAME + "_" + mUserId, USER_ROLE);
	}
	
	public static void setCurrentHomeId(int id,int userId) {
		mUserId = userId;
		AppSharedDataUtils.setIntData(PREFERENCE_NAME + "_" + mUserId,
				FAMILY_HOMEID, id);
	}

	public static int getCurrentHomeId() {
		return AppSharedDataUtils.getIntData(PREFERENCE_NAME + "_" + mUserId,
				FAMILY_HOMEID);
	}

	public static String getCurrentHomeName() {
		return AppSharedDataUtils.getStringData(PREFERENCE_NAME + "_" + mUserId,FAMILY_NAME);
	}

	public static void setCurrentHomeName(String homeName,int userId) {
		mUserId = userId;
		AppSharedDataUtils.setStringData(PREFERENCE_NAME + "_" + mUserId, FAMILY_NAME, homeName);
	}
	
	public static void setCurrentMemCount(int count,int userId) {
		mUserId = userId;
		AppSharedDataUtils.setIntData(PREFERENCE_NAME + "_" + mUserId,
				FAMILY_MEMBER, count);
	}

	public static int getCurrentMemCount() {
		return AppSharedDataUtils.getIntData(PREFERENCE_NAME + "_" + mUserId,
				FAMILY_MEMBER);
	}


	public static void setCurrentHomeDes(String des,int userId) {
		mUserId = userId;
		AppSharedDataUtils.setStringData(PREFERENCE_NAME + "_" + mUserId,
				FAMILY_DESC, des);
	}

	public static String getCurrentHomeDes() {
		return AppSharedDataUtils.getStringData(PREFERENCE_NAME + "_" + mUserId,
				FAMILY_DESC);
	}

	/**
	 * info must be non-null, because info.id is read without a check; info.image is rewritten on
	 * the caller's object as well as stored, and the member count is not written here.
	 */
	public static void setCurHomeByUsr(FamilyInfo info, int userID) {
		LogUtils.d("FamilyUtils",info+":"+userID);
		mUserId = userID;
		SharedPreferences sp = AppContext.getInstance().getApplication()
				.getSharedPreferences(PREFERENCE_NAME + "_" + userID,
						Context.MODE_PRIVATE);
		if (null == sp) {
			return;
		}

		Editor edit = sp.edit();
		edit.putInt(FAMILY_HOMEID, info.id);
		edit.putString(FAMILY_NAME, info.name);
		// 相对路径的图片补全服务器地址
		if(!StringUtils.stringEmpty(info.image)
				&& !info.image.startsWith("http://static.example")){
			info.image = "http://static.example"+info.image;
		}
		edit.putString(FAMILY_IMAGE, info.image);
		edit.putString(FAMILY_DESC, info.desc);
		edit.putString(USER_ROLE, info.role);
		// commit writes synchronously before returning; its boolean result is ignored.
		edit.commit();
	}

	public static FamilyInfo getCurHomeByUsr(int userId) {
		mUserId = userId;
		SharedPreferences sp = AppContext.getInstance().getApplication()
				.getSharedPreferences(PREFERENCE_NAME + "_" + userId,
						Context.MODE_PRIVATE);
		FamilyInfo info = null;
		if (null == sp) {
			return info;
		}
		info = new FamilyInfo();
		info.role = sp.getString(USER_ROLE, null);
		// A missing home id reads back as -1 and missing strings as null; a FamilyInfo is returned
		// even when nothing was ever saved for this user.
		info.id = sp.getInt(FAMILY_HOMEID, -1);
		info.desc = sp.getString(FAMILY_DESC, null);
		info.image = sp.getString(FAMILY_IMAGE, null);
		info.name = sp.getString(FAMILY_NAME, null);
		return info;
	}

	
}
