/*
 * Holds one process-wide greenDAO session on the database named "ez-db" and hands out its table
 * DAOs. init must run before any getter, because daoSession stays null until then. It opens a
 * writable database through DatabaseHelper, wraps it in a DaoMaster and starts a session. Calling
 * init again replaces both the master and the session. When the schema version changes,
 * DatabaseHelper drops the listed tables, so their stored rows are lost.
 */
package com.cydalin.spotmau.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cydalin.spotmau.db.bean.DaoMaster;
import com.cydalin.spotmau.db.bean.DaoSession;
import com.cydalin.spotmau.db.bean.EFamilyDevLogDao;
import com.cydalin.spotmau.db.bean.EZDeviceDao;
import com.cydalin.spotmau.db.bean.EZFeedbackReplyInfoDao;
import com.cydalin.spotmau.db.bean.EZKeyDao;
import com.cydalin.spotmau.db.bean.EZRecordInfoDao;
import com.cydalin.spotmau.db.bean.EZUserDao;
import com.cydalin.spotmau.db.bean.EzSMessageContactDao;
import com.cydalin.spotmau.db.bean.EzSMessageDao;
import com.cydalin.spotmau.db.bean.PopupAdvertiseMessageDao;
import com.cydalin.spotmau.db.bean.TempPwdDao;

public class DaoManager {

    private DaoSession daoSession;

    private DaoMaster daoMaster;

    /**
     * Open helper whose onCreate only delegates to the parent. Its onUpgrade does not call the
     * parent and instead drops tables.
     */
    public static class DatabaseHelper extends DaoMaster.DevOpenHelper{

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            super.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Only the tables of the ten DAO classes passed here are dropped, so a DAO left out of
            // this list keeps its table across an upgrade.
            DaoTableUtils.dropAllTables(db, EZUserDao.class, EZDeviceDao.class, EZFeedbackReplyInfoDao.class, EFamilyDevLogDao.class,
                    EZRecordInfoDao.class, EzSMessageDao.class,EzSMessageContactDao.class, PopupAdvertiseMessageDao.class, TempPwdDao.class, EZKeyDao.class);

        }
    }


    /**
     * The holder class is initialized on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final DaoManager INSTANCE = new DaoManager();
    }

    public static DaoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Application application){
        // 通过 DevOpenHelper 的子类 DatabaseHelper 得到可写的数据库
        DatabaseHelper helper = new DatabaseHelper(application, "ez-db", null);
        // Getting the writable database is what creates or upgrades the schema, which runs
        // onCreate or onUpgrade above.
        SQLiteDatabase db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * The private constructor leaves getInstance as the only way to obtain the manager.
     */
    private DaoManager() {

    }

    //获取用户表操作类
    public EZUserDao getEZUserDao() {
        // Every getter reads daoSession directly, so calling one before init throws
        // NullPointerException.
        return daoSession.getEZUserDao();
    }

    //获取设备表操作类
    public EZDeviceDao getEZDeviceDao() {
        return daoSession.getEZDeviceDao();
    }

    //获取临时密码操作类
    public TempPwdDao getTempPwdDao() {
        return daoSession.getTempPwdDao();
    }

    //获取广告推送消息操作类
    public PopupAdvertiseMessageDao getPopupAdvertiseMessageDao() {
        return daoSession.getPopupAdvertiseMessageDao();
    }

    //获取联系人对应消息操作类
    public EzSMessageContactDao getEzSMessageContactDao() {
        return daoSession.getEzSMessageContactDao();
    }

    //获取消息操作类
    public EzSMessageDao getEzSMessageDao() {
        return daoSession.getEzSMessageDao();
    }

    //获取反馈回复操作类
    public EZFeedbackReplyInfoDao getEZFeedbackReplyInfoDao() {
        return daoSession.getEZFeedbackReplyInfoDao();
    }

    //获取钥匙表操作类
    public EZKeyDao getEZKeyDao() {
        return daoSession.getEZKeyDao();
    }
}
