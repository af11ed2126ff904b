/*
 * Stores feedback reply messages locally through a greenDAO FeedbackReplyInfoDao, keyed by
 * feedback_id and, within one thread, by a local message id. All operations are static and share
 * one DAO taken from DataBaseEz when the class is first loaded. Server replies are inserted in
 * bulk or singly, and a locally created message is later updated in place by its feedback_id and
 * local id; readers page through a thread newest first or load it oldest first. A trigger
 * definition caps each thread at twelve stored messages.
 */
package com.cydalin.business.feedback;

import android.database.sqlite.SQLiteDatabase;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.core.db.DataBaseEz;
import com.cydalin.core.db.dao.FeedbackReplyInfoDao;
import com.cydalin.core.db.dao.FeedbackReplyInfoDao.Properties;

import java.util.List;

public class DBFeedback  
{
	private static final String TAG = "DBFeedback";
	public static final String TB_NAME = "feedback_t";
	
	public static final String _ID="_id";
	public static final String FB_MESSAGE_ID ="message_id";
	public static final String FB_LOCAL_MESSAGE_ID="local_messageid";
	public static final String FB_FEEDBACK_ID = "feedback_id";
	public static final String FB_CONTENT ="content";
	public static final String FB_LOCAL_PATH ="local_path";
	public static final String FB_CONTENT_TYPE ="content_type";
	public static final String FB_REPLAY_USER ="replay_user";
	public static final String FB_CTIME ="ctime";
	public static final String FB_TYPE = "type";
	public static final String FB_STATUS = "status";
	
	private static DBFeedback mFeedback = null; 
	/**
	 * Must stay declared above the trigger string: it is not final, so that string is built in
	 * declaration order and would read 0 if this field came later.
	 */
	private static int FEEDBACK_CONUT = 12;//最大回复留言数目

	/**
	 * Evaluated during class initialization, so DataBaseEz must be ready before any DBFeedback
	 * member is first used.
	 */
	private static FeedbackReplyInfoDao mFBDao = DataBaseEz.getInstance().getFeedbackReplyInfoDao();
	
	/**
	 * Table Feedback触发器
	 */
	private static void createFeedbackTrigger(SQLiteDatabase db) {  
		db.execSQL(DELETE_MSG_ON_INSTER_IF_MORE_THAN_12_TRIGGER);  
	} 
	
	/**
	 * After each insert, if the new row's feedback_id now has more than 12 rows, this deletes
	 * every row past the newest 12 by ctime; with 13 rows the inner select uses limit 13 offset
	 * 12, which picks just the single oldest row.
	 */
	private static final String DELETE_MSG_ON_INSTER_IF_MORE_THAN_12_TRIGGER = "CREATE TRIGGER delete_feedback_if_more_than_12 "+
			" AFTER INSERT ON "+"feedback"+
			" BEGIN "+
			" DELETE FROM "+"feedback" +
			" WHERE (SELECT count("+_ID+") from "+"feedback" +" where "+"feedback"+"."+FB_FEEDBACK_ID+"=new."+FB_FEEDBACK_ID+") >"+FEEDBACK_CONUT+" and "+"feedback"+"."+_ID +" in (SELECT "+"feedback"+"."+_ID+" FROM "+"feedback" +" where "+"feedback"+"."+FB_FEEDBACK_ID+"=new."+FB_FEEDBACK_ID+" order by "+FB_CTIME+" DESC limit (select count("+_ID+") from "+"feedback"+" where "+"feedback"+"."+FB_FEEDBACK_ID+"=new."+FB_FEEDBACK_ID+") offset "+FEEDBACK_CONUT+");"+
			" END;";
	
	public static DBFeedback getInstance()
	{
		if(mFeedback == null)
			mFeedback = new DBFeedback();
		return mFeedback;
	}
	
	public static void insertListByOnline(List<FeedbackReplyInfo> infolist){
		// The true flag makes greenDAO write each generated row id back into its entity, and the
		// whole list is inserted in one transaction.
		mFBDao.insertInTx(infolist, true);
	}
	
	public static Boolean insertMsgByOnline(FeedbackReplyInfo info){
		// Inserts without writing the row id back into info; the result is true in every case.
		mFBDao.insertWithoutSettingPk(info);
		return true;
	}
	
	public static Boolean deleteFeedbackMsg(String feedback_id,int local_messageid){
			mFBDao.deleteInTx(mFBDao.queryBuilder().
					where(Properties.Feedback_id.eq(feedback_id),Properties.LocalMessageid.eq(local_messageid)).list());
		return true;
	}
	/**
	 * 获取feedbackid 对应到所有回复信息
	 */
	public static List<FeedbackReplyInfo> getAllByFeedbackId(String feedback_id){
		return mFBDao.queryBuilder().where(Properties.Feedback_id.eq(feedback_id)).orderAsc(Properties.Ctime).list();
	}
	
	/**
	 * 分页获取count条的anwser 信息
	 */
	public static List<FeedbackReplyInfo> get10FeedbackMsg(String feedback_id,int count,int page){
		// page is zero-based: count 10 and page 2 give offset 20, which returns the 21st to 30th
		// newest messages.
		return mFBDao.queryBuilder().where(Properties.Feedback_id.eq(feedback_id)).orderDesc(Properties.Ctime).limit(count).offset(count*page).list();
	}
	
	
	public static boolean updateFeedBackInfo(FeedbackReplyInfo info){
		boolean flag = false;
		// Finds the stored row by feedback_id and localMessageid, then copies only message_id,
		// status and content onto it; returns false when no row matches.
		FeedbackReplyInfo in = getFeedbackInfo(info.feedback_id, info.localMessageid);
		if(in != null){
			in.message_id = info.message_id;
			in.status = info.status;
			in.content = info.content;
			mFBDao.update(in);
			flag = true;
		}
		return flag;
	}
	
	public static boolean updateLocalPath(FeedbackReplyInfo info){
		boolean flag = false;
		FeedbackReplyInfo in = getFeedbackInfo(info.feedback_id, info.localMessageid);
		if(in != null){
			in.localPath = info.localPath;
			mFBDao.update(in);
			flag = true;
		}
		return flag;
	}
	
	public static FeedbackReplyInfo getFeedbackInfo(String feedback_id,int local_messageid){
		List<FeedbackReplyInfo>infolist =mFBDao.queryBuilder().
				where(Properties.Feedback_id.eq(feedback_id),Properties.LocalMessageid.eq(local_messageid)).list();
		// When several rows share the same pair, the first row the query returns is used.
		if(infolist != null && infolist.size() > 0){
			return infolist.get(0);
		}
		return null;
	}
	
	public static int getCountByFeedbackId(String feedback_id){
		List<FeedbackReplyInfo>infolist =mFBDao.queryBuilder().
				where(Properties.Feedback_id.eq(feedback_id)).list();
				if(infolist != null && infolist.size() > 0){
					return infolist.size();
				}
		return 0;
	}
	
	public static boolean deleteTable(){
		return true;
	}
	
	/**
	 * 获取所有的feedback 的回复信息数目
	 */
	public static int getCountAllMsg(){
		return (int)mFBDao.count();
	}
	
	/**
	 * 获取某个feedbackid对应的最后一条发送成功的信息
	 */
	public static FeedbackReplyInfo getLastSuccessFeedbackInfo(String feedbackid){
		List<FeedbackReplyInfo> list = mFBDao.queryBuilder().where(Properties.Feedback_id.eq(feedbackid)).orderDesc(Properties.Ctime).list();
		if(list != null && list.size()>0 ){
			for(int i=0;i<list.size();i++){
				// Rows come newest first, so the first one with STATUS_SUCCESS is the latest
				// successful message; null comes back when none qualifies or the thread is empty.
				if(list.get(i).status == FeedbackReplyInfo.STATUS_SUCCESS){
					return list.get(i);
				}
			}
		}else{
			return null;
		}
		return null;
	}
}
