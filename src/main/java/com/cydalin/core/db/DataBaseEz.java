/*
 * Lazily opens one writable SQLite database named ez-db and exposes greenDAO DAOs for five tables
 * from one shared DaoSession. The first getInstance call builds the open helper from the
 * application returned by AppContext, so it must come after that application is available; it then
 * opens the database and wraps it in a DaoMaster and a session. Every DAO getter reads from that
 * single session, so all callers share it. EZDbOpenHelper decides the schema: it creates the five
 * tables on a fresh file and hands version upgrades to each DAO.
 */
package com.cydalin.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cydalin.core.db.dao.DaoMaster;
import com.cydalin.core.db.dao.DaoSession;
import com.cydalin.core.db.dao.EFamilyDevLogDao;
import com.cydalin.core.db.dao.EZDeviceDao;
import com.cydalin.core.db.dao.EZMessageDao;
import com.cydalin.core.db.dao.FeedbackReplyInfoDao;
import com.cydalin.core.db.dao.UserDao;
import com.cydalin.main.AppContext;

public class DataBaseEz {

    private static final String DB_NAME = "ez-db";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile DataBaseEz mDataBaseEz;
    private static SQLiteDatabase db;
    private EZDbOpenHelper mEZDbOpenHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    /**
     * Order matters: the DaoMaster needs the already opened writable database, and the session can
     * only be derived from that master.
     */
    private DataBaseEz() {
        mEZDbOpenHelper = new EZDbOpenHelper(AppContext.getInstance().getApplication(), DB_NAME, null);
        db = mEZDbOpenHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public static DataBaseEz getInstance() {
        // Checked once without the lock to skip locking after setup, then again inside the lock so
        // two threads racing past the first check build only one instance.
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

    public static class EZDbOpenHelper extends DaoMaster.OpenHelper {

        public EZDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version 4");
            UserDao.createTable(db, true);
            EZMessageDao.createTable(db, true);
            FeedbackReplyInfoDao.createTable(db, true);
            EZDeviceDao.createTable(db, true);
            EFamilyDevLogDao.createTable(db, true);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            UserDao.onUpgrade(db, oldVersion, newVersion);
            EZMessageDao.onUpgrade(db, oldVersion, newVersion);
            FeedbackReplyInfoDao.onUpgrade(db, oldVersion, newVersion);
            EZDeviceDao.onUpgrade(db, oldVersion, newVersion);
            EFamilyDevLogDao.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
