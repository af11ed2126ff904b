package com.cydalin.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cydalin.core.db.dao.DaoMaster$OpenHelper;
import com.cydalin.core.db.dao.EFamilyDevLogDao;
import com.cydalin.core.db.dao.EZDeviceDao;
import com.cydalin.core.db.dao.EZMessageDao;
import com.cydalin.core.db.dao.FeedbackReplyInfoDao;
import com.cydalin.core.db.dao.UserDao;

public class DataBaseEz$EZDbOpenHelper extends DaoMaster$OpenHelper {

    public DataBaseEz$EZDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("greenDAO", "Creating tables for schema version 4");
        // Tables are created with the if-not-exists flag, so running this again on an existing
        // file is harmless.
        UserDao.createTable(db, true);
        EZMessageDao.createTable(db, true);
        FeedbackReplyInfoDao.createTable(db, true);
        EZDeviceDao.createTable(db, true);
        EFamilyDevLogDao.createTable(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DAO upgrades its own table; a table added to onCreate must also be added here.
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        UserDao.onUpgrade(db, oldVersion, newVersion);
        EZMessageDao.onUpgrade(db, oldVersion, newVersion);
        FeedbackReplyInfoDao.onUpgrade(db, oldVersion, newVersion);
        EZDeviceDao.onUpgrade(db, oldVersion, newVersion);
        EFamilyDevLogDao.onUpgrade(db, oldVersion, newVersion);
    }
}
