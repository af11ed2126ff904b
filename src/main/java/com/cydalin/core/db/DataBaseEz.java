package com.cydalin.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.cydalin.core.db.dao.DaoMaster;
import com.cydalin.core.db.dao.DaoSession;
import com.cydalin.core.db.dao.EFamilyDevLogDao;
import com.cydalin.core.db.dao.EZDeviceDao;
import com.cydalin.core.db.dao.EZMessageDao;
import com.cydalin.core.db.dao.FeedbackReplyInfoDao;
import com.cydalin.core.db.dao.UserDao;
import com.cydalin.main.AppContext;

/**
 * Holds one process-wide greenDAO session over the ez-db database, so every DAO comes from the
 * same session.
 */
public class DataBaseEz {

    private static final String DB_NAME = "ez-db";

    /**
     * volatile, so the double-checked lock in getInstance never publishes a partly built instance.
     */
    private static volatile DataBaseEz mDataBaseEz;
    private static SQLiteDatabase db;
    private DataBaseEz$EZDbOpenHelper mEZDbOpenHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private DataBaseEz() {
        // AppContext must already be initialised, or this throws on first getInstance.
        mEZDbOpenHelper = new DataBaseEz$EZDbOpenHelper(AppContext.getInstance().getApplication(), DB_NAME, null);
        // Opening the writable database runs the helper's onCreate or onUpgrade on first use.
        db = mEZDbOpenHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public static DataBaseEz getInstance() {
        if (mDataBaseEz == null) {
            synchronized (DataBaseEz.class) {
                if (mDataBaseEz == null) {
                    mDataBaseEz = new DataBaseEz();
                }
            }
        }
        return mDataBaseEz;
    }

    public EFamilyDevLogDao getEFamilyDevLogDao() {
        return mDaoSession.getEFamilyDevLogDao();
    }

    public EZDeviceDao getEZDeviceDao() {
        return mDaoSession.getEZDeviceDao();
    }

    public EZMessageDao getEZMessageDao() {
        return mDaoSession.getEZMessageDao();
    }

    public FeedbackReplyInfoDao getFeedbackReplyInfoDao() {
        return mDaoSession.getFeedbackReplyInfoDao();
    }

    public UserDao getUserDao() {
        return mDaoSession.getUserDao();
    }
}
