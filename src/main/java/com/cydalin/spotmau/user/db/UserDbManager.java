/*
 * Stores the signed-in user through greenDAO by mapping between the User model and the EZUser
 * entity. Every method is static and shares one EZUserDao, which is taken from DaoManager when the
 * class loads. Writes pass through toEzUser, which encrypts a non-empty password and marks the row
 * "new"; reads pass through toUser, which decrypts only rows that carry that mark. The current
 * user is the row with the largest id.
 */
package com.cydalin.spotmau.user.db;

import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.CipherUtils;
import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.db.bean.EZUser;
import com.cydalin.spotmau.db.bean.EZUserDao;
import com.cydalin.spotmau.user.bean.User;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class UserDbManager {
	
	/**
	 * Fetched during class initialization, so DaoManager must be ready before any method here is
	 * first used.
	 */
	private static EZUserDao dao = DaoManager.getInstance().getEZUserDao();

	/**
	 * 清空用户数据
	 */
	public static boolean clearAll(){
		// Removes every row, so getCurrentUser returns null afterwards.
		dao.deleteAll();
		return true;
	}
	
	/**
	 * 获得当前的用户
	 * @return 当前用户的数据，若没有，则返回为null
	 */
	public static User getCurrentUser(){
		QueryBuilder<EZUser> queryBuilder =  dao.queryBuilder();
		// Sorting descending by id puts the highest id first; for example, rows with ids 3 and 7
		// yield the user with id 7.
		queryBuilder.orderDesc(EZUserDao.Properties.Id);
		List<EZUser> list = queryBuilder.list();
		EZUser user = (list != null && list.size() > 0) ? list.get(0) : null;
		if (user == null) {
			return null;
		}
		return toUser(user);
	}
	
	public static boolean saveUser(User user){
		// insertOrReplace keys on id, so saving a User whose id already exists overwrites that
		// row.
		dao.insertOrReplace(toEzUser(user));
		return true;
	}
	
	/**
	 * 依据id修改用户信息
	 * @param user
	 * @return
	 */
	public static boolean updateUser(User user){
		// Writes over the row whose key equals user.id.
		dao.update(toEzUser(user));
        dao.updateInTx();
        return true;
	}
	
	
	private static User toUser(EZUser ezUser) {
		User user = new User();
		user.id = ezUser.getId();
		user.avatar = ezUser.getAvatar();
		user.email = ezUser.getEmail();
		user.md5File = ezUser.getMd5File();
		user.name = ezUser.getName();

		String userpwd = ezUser.getPassword();
		user.password = userpwd;
		// Rows without the "new" mark return their stored password unchanged.
		if("new".equals(ezUser.getPwdStatus())) {
			try {
				if (null != userpwd && !TextUtils.isEmpty(userpwd)) {
					user.password = CipherUtils.decrypt(userpwd);
				}
			} catch (Exception e) {
				SpLogger.logDebug("UserManager", "convertEZUser2User:" + e.getMessage());
			}
		}

		user.phone = ezUser.getPhone();
		user.user_id = ezUser.getUser_id();
		user.user_token = ezUser.getUser_token();
		// Any stored value other than 1 reads as false.
		user.header_perm = ezUser.getHeaderPerm() == 1;
		user.full_id = ezUser.getFull_id();
		return user;
	}
	
	
	/**
	 * md5_file and autolog_password are not copied here or in toUser, so they come back null after
	 * a save and a load.
	 */
	private static EZUser toEzUser(User user) {
		EZUser ezUser = new EZUser();
		ezUser.setId(user.id);
		ezUser.setAvatar(user.avatar);
		ezUser.setEmail(user.email);
		ezUser.setMd5File(user.md5File);
		ezUser.setName(user.name);

		String userPwd = user.password;
		ezUser.setPassword(userPwd);
		if(null != userPwd && !TextUtils.isEmpty(userPwd)) {
			try {
				ezUser.setPassword(CipherUtils.encrypt(userPwd));
				ezUser.setPwdStatus("new");
			} catch(Exception e) {
				SpLogger.logDebug("UserManager", "convertUser2EZUser:" + e.getMessage());
			}
		}

		ezUser.setPhone(user.phone);
		ezUser.setUser_id(user.user_id);
		ezUser.setUser_token(user.user_token);
		// Stored as 1 or 0, which matches the == 1 check in toUser.
		ezUser.setHeaderPerm(user.header_perm ? 1 : 0);
		ezUser.setFull_id(user.full_id);
		return ezUser;
	}

}
