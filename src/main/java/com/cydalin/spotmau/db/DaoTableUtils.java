package com.cydalin.spotmau.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

import java.lang.reflect.Method;

/**
 * Rebuilds the tables of the given DAOs on a schema change: each table is dropped, with its data,
 * and created again empty through the DAO's static dropTable and createTable.
 */
public class DaoTableUtils {

    @SafeVarargs
    public static void dropAllTables(SQLiteDatabase sqLiteDatabase, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database db = new StandardDatabase(sqLiteDatabase);
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            try {
                Method drop = daoClass.getDeclaredMethod("dropTable", Database.class, boolean.class);
                drop.invoke(null, db, true);
                Method create = daoClass.getDeclaredMethod("createTable", Database.class, boolean.class);
                create.invoke(null, db, false);
            } catch (Exception e) {
                Log.e("greenDAO", "rebuild table of " + daoClass.getSimpleName() + " failed: " + e);
            }
        }
    }
}
