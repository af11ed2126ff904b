package com.cydalin.core.db.bean;

import android.database.Cursor;
import android.util.Log;

import com.cydalin.common.util.Logger;
import com.cydalin.core.db.DataBaseEz;
import com.cydalin.core.db.dao.EZMessageDao;
import com.cydalin.core.db.dao.EZMessageDao.Properties;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the msg table, built on EZMessageDao. The dao is fetched once, when this
 * class is first loaded.
 */
public class DBMessage {
	private static DBMessage instance;

	/**
	 * Read during class initialisation, so DataBaseEz must be usable before DBMessage is first
	 * touched.
	 */
	private static EZMessageDao	mDao = DataBaseEz.getInstance().getEZMessageDao();

	public static final String	TABLE_MSG = "msg";

	public static final String	_ID = "_id";

	public static final String	DBField_Msg_id = EZMessageDao.Properties.MsgId.columnName;														//消息远端id
	public static final String	DBField_User_id = EZMessageDao.Properties.UserId.columnName;													//用户id
	public static final String	DBField_Msg_type = EZMessageDao.Properties.MsgType.columnName;													//消息类型
	public static final String	DBField_BD_ID = EZMessageDao.Properties.Bd_id.columnName;														//消息体id
	public static final String	DBField_Title = EZMessageDao.Properties.Title.columnName;													//推送标题
	public static final String	DBField_Text = EZMessageDao.Properties.Text.columnName;													//推送文本内容
	public static final String	DBField_Go = EZMessageDao.Properties.Go.columnName;														//跳转到哪
	public static final String	DBField_Go_v = EZMessageDao.Properties.Go_v.columnName;													//跳转的自定义值
	public static final String	DBField_Data = EZMessageDao.Properties.Data.columnName;													//推送数据
	public static final String	DBField_CT = EZMessageDao.Properties.Ct.columnName;														//创建时间
	public static final String	DBField_ET = EZMessageDao.Properties.Et.columnName;														//过期时间
	public static final String	DBField_RT = EZMessageDao.Properties.Rt.columnName;														//修改时间
	public static final String	DBField_Seen = EZMessageDao.Properties.Seen.columnName;													//已读状态（标识是否已被看到）
	public static final String	DBField_Read = EZMessageDao.Properties.Read.columnName;													//查阅状态（标识是否已被查阅）
	public static final String	DBField_Box = EZMessageDao.Properties.Inbox.columnName;													//是否在盒子中
	public static final String	DBField_Thread = EZMessageDao.Properties.Thread.columnName;												//消息序列ID
	public static final String	DBField_Device = EZMessageDao.Properties.DeviceId.columnName;//设备ID
	public static final String	DBFiled_Action = EZMessageDao.Properties.Action.columnName;

	public static final int		MSG_READ = 1;
	public static final int		MSG_UNREAD = 0;

	public static final int		MSG_SEEN = 1;
	public static final int		MSG_UNSEEN = 0;

	private static final String	TAG = "DBMessage";


	public static final int DEFAULT_LIMIT = 30;
	public static final int DEFAULT_USER_ID = -1;
	/**
	 * Creates the shared instance on the first call and returns it after that.
	 */
	public static DBMessage getInstance() {
		if (instance == null) {
			instance = new DBMessage();
		}
		return instance;
	}

	/**
	 * Matches on the thread column, not the message id column. Returns how many rows carry that
	 * thread, or 0 when none do.
	 */
	public int checkMsgExist(String msgId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		builer.where(EZMessageDao.Properties.Thread.eq(msgId));
		return (int) builer.count();
	}

	public int delete(int msg_id) {
		// The id is concatenated into the where clause, for example 5 gives "<msg id column>=5".
		return delete(DBField_Msg_id + "=" + msg_id);
	}

	/**
	 * 按条件删除消息
	 */

	public int delete(String limitStr) {
		// A null limitStr deletes every row, as SQLiteDatabase.delete does. The result is 1
		// whatever number of rows was removed.
		mDao.getDatabase().delete(TABLE_MSG, limitStr, null);
		return 1;
	}


	/**
	 * Joins the ids with commas, so [3, 7, 9] becomes "<msg id column> in(3,7,9)". An empty list
	 * yields an empty in() list.
	 */
	public int delete(final List<Integer> selectData) {
		StringBuilder sb = new StringBuilder();
		int count = selectData.size();
		for (int i = 0; i < count; i++) {
			sb.append(selectData.get(i));
			if (i != count - 1) {
				sb.append(",");
			}
		}

		String limitWhere = DBField_Msg_id + " in" + "(" + sb + ")";

		return delete(limitWhere);
	}


	//获取未读的设备消息条数
	public int getUnReadDevMsgCount(int userId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		builer.where(EZMessageDao.Properties.Read.eq(MSG_UNREAD));
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		// Type 3 is EZMessage.ID_TYPE_USER, so a device message here is any message of another
		// type.
		builer.where(EZMessageDao.Properties.MsgType.notEq(3));
		return (int) builer.count();
	}

	/**
	 * 按用户、家庭和跳转值查询消息
	 *
	 */
	public List<EZMessage> getUnReadMessages(int userId, int homeId, List<String> go_v) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		// Each filter is optional: DEFAULT_USER_ID skips the user filter, -1 skips the home
		// filter, and a null or empty go_v skips the go_v filter.
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		if (homeId != -1) {
			builer.where(Properties.HomeId.eq(homeId));
		}
		if (go_v != null && !go_v.isEmpty()) {
			builer.where(Properties.Go_v.in(go_v));
		}
		return builer.list();
	}

	/**
	 * 按用户、家庭和跳转值获取未读消息条数
	 *
	 */
	public int getUnReadMsgCount(int userId, int homeId, List<String> go_v) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		if (homeId != -1) {
			builer.where(Properties.HomeId.eq(homeId));
		}
		if (go_v != null && !go_v.isEmpty()) {
			builer.where(Properties.Go_v.in(go_v));
		}
		// The same optional filters as getUnReadMessages, with the unread condition always added.
		builer.where(EZMessageDao.Properties.Read.eq(MSG_UNREAD));
		return (int) builer.count();

	}

	/**
	 * 获取未读的用户消息条数
	 */

	public int getUnReadUserMsgCount(int userId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		builer.where(EZMessageDao.Properties.Read.eq(MSG_UNREAD));
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		// Type 3 is EZMessage.ID_TYPE_USER.
		builer.where(EZMessageDao.Properties.MsgType.eq(3));
		return (int) builer.count();

	}

	/**
	 * 获取全部，或指定用户的未显示的消息条数
	 */
	public int getUnSeenMsgCount(int userId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		builer.where(EZMessageDao.Properties.Seen.eq(MSG_UNSEEN));
		return (int) builer.count();
	}


	/**
	 * 获取未读消息条数
	 */
	public int getUnreadMsgCount(int userId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		builer.where(EZMessageDao.Properties.Read.eq(MSG_UNREAD));
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		return (int) builer.count();
	}

	/**
	 * 插入一条消息
	 */
	public long insert(EZMessage message) {
		return mDao.insert(message);
	}

	/**
	 * 批量插入消息记录
	 */
	public int insertWithTransaction(List<EZMessage> msgList) {
		// All inserts run in one transaction. The result is always 1.
		mDao.insertInTx(msgList);
		return 1;
	}

	/**
	 * 查询全部或指定用户的消息
	 */
	public List<EZMessage> queryAllMessage(int userId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		return builer.list();
	}

	/**
	 * Ids are matched against the row primary key, not the message id. They are boxed into a list
	 * for the in() condition.
	 */
	public List<EZMessage> queryAllMessages(long[] selectIds) {
		QueryBuilder<EZMessage> builder = mDao.queryBuilder();
		List<Long> list = new ArrayList<>();
		for (long selectId : selectIds) {
			list.add(selectId);
		}
		builder.where(Properties.Id.in(list));
		return builder.list();
	}

	/**
	 * 查询全部未读消息
	 */

	public List<EZMessage> queryAllUnreadMessage(int userId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		builer.where(EZMessageDao.Properties.Read.eq(MSG_UNREAD));

		return builer.list();
	}


	/**
	 * 查询全部或指定用户的设备消息
	 */
	public List<EZMessage> queryAllDevMsgs(int userId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		// Everything except type 3 (ID_TYPE_USER).
		builer.where(EZMessageDao.Properties.MsgType.notEq(3));

		return builer.list();
	}

	/**
	 * 查询指定用户的全部用户消息
	 */
	public List<EZMessage> queryAllUserMsgs(int userId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		if (userId != DEFAULT_USER_ID) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}
		builer.where(EZMessageDao.Properties.MsgType.eq(3));

		return builer.list();
	}


	public EZMessage queryById(long id) {
		return mDao.load(id);
	}


	/**
	 * 分页查询
	 */
	public List<EZMessage> queryByPage(int userId, int[] types, long ct, boolean after, int limit) {
		return this.queryByPage(userId, types, ct, after, limit, true);
	}

	/**
	 * 分页查询
	 *
	 * @param isDesc    是否按照时间排序降序
	 */
	public List<EZMessage> queryByPage(int userId, int[] types, long ct, boolean after, int limit, boolean isDesc) {

		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		// Keyset paging on create time. after = true returns rows strictly newer than ct, false
		// returns rows strictly older, and ct itself is never included.
		if (after) {
			builer.where(EZMessageDao.Properties.Ct.gt(ct));
		} else {
			builer.where(EZMessageDao.Properties.Ct.lt(ct));
		}

		if (types != null && types.length > 0) {
			// One type uses eq; several types use in().
			if (types.length == 1) {
				builer.where(EZMessageDao.Properties.MsgType.eq(types[0]));
			} else {
				List<Integer> vals = new ArrayList<>();
				for (int type : types) {
					vals.add(type);
				}
				builer.where(EZMessageDao.Properties.MsgType.in(vals));
			}
		}

		// Any negative userId, not only DEFAULT_USER_ID, means all users.
		if (userId >= 0) {
			builer.where(EZMessageDao.Properties.UserId.eq(userId));
		}

		// A limit of 0 or below falls back to DEFAULT_LIMIT (30).
		if (limit <= 0) {
			limit = DEFAULT_LIMIT;
		}

		if (isDesc) {
			builer.orderDesc(EZMessageDao.Properties.Ct);
		} else {
			builer.orderAsc(EZMessageDao.Properties.Ct);
		}

		builer.limit(limit);

		return builer.list();
	}

	public List<EZMessage> queryByUserId(int userId) {
		QueryBuilder<EZMessage> builder = mDao.queryBuilder();
		builder.where(EZMessageDao.Properties.UserId.eq(userId));
		builder.orderDesc(EZMessageDao.Properties.Ct);
		return builder.list();
	}

	public List<EZMessage> queryByUserId(String userId) {
		QueryBuilder<EZMessage> builer = mDao.queryBuilder();
		builer.where(EZMessageDao.Properties.UserId.eq(userId));
		return builer.list();
	}

	/**
	 * 原生的sql查询，注意使用orderBy
	 *
	 */
	public List<EZMessage> rawQuery(String[] columns, String selection,
	                                    String[] selectionArgs, String orderBy) {

		List<EZMessage> msgList = new ArrayList<>();
		// Without an order, rows come newest first by create time.
		if (orderBy == null || orderBy.isEmpty()) {
			orderBy = DBField_CT + " DESC";
		}

		// fromCursor reads by DAO column ordinal, so columns must be null or list every column in
		// table order. Otherwise values land in the wrong fields.
		Cursor cursor = mDao.getDatabase().query(TABLE_MSG, columns, selection,
				selectionArgs, null, null, orderBy);

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					msgList.add(fromCursor(cursor));
				}
			} catch (Exception e) {
				Logger.e(TAG, Log.getStackTraceString(e));
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return msgList;
	}

	/**
	 * Always returns 1.
	 */
	public int update(EZMessage msg) {
		mDao.update(msg);
		return 1;
	}

	public void updateWithTransaction(List<EZMessage> list) {
		mDao.updateInTx(list);
	}

	/**
	 * Reads columns by DAO ordinal position. Type, action and home id are not read, so they keep
	 * their defaults (0, null, -1). Inbox is true only when the column holds exactly 1.
	 */
	public static EZMessage fromCursor(Cursor cursor) {
		EZMessage message = new EZMessage();
		message.setId(cursor.getLong(EZMessageDao.Properties.Id.ordinal));
		message.setMsgId(cursor.getInt(EZMessageDao.Properties.MsgId.ordinal));
		message.setUserId(cursor.getInt(EZMessageDao.Properties.UserId.ordinal));
		message.setBd_id(cursor.getString(EZMessageDao.Properties.Bd_id.ordinal));
		message.setTitle(cursor.getString(EZMessageDao.Properties.Title.ordinal));
		message.setText(cursor.getString(EZMessageDao.Properties.Text.ordinal));
		message.setGo(cursor.getString(EZMessageDao.Properties.Go.ordinal));
		message.setGo_v(cursor.getString(EZMessageDao.Properties.Go_v.ordinal));
		message.setData(cursor.getString(EZMessageDao.Properties.Data.ordinal));
		message.setCt(cursor.getLong(EZMessageDao.Properties.Ct.ordinal));
		message.setEt(cursor.getLong(EZMessageDao.Properties.Et.ordinal));
		message.setRt(cursor.getLong(EZMessageDao.Properties.Rt.ordinal));
		message.setSeen(cursor.getInt(EZMessageDao.Properties.Seen.ordinal));
		message.setRead(cursor.getInt(EZMessageDao.Properties.Read.ordinal));
		message.setInbox(cursor.getInt(EZMessageDao.Properties.Inbox.ordinal) == 1);
		message.setThread(cursor.getString(EZMessageDao.Properties.Thread.ordinal));
		message.setDeviceId(cursor.getString(EZMessageDao.Properties.DeviceId.ordinal));

		return message;
	}
}
