/*
 * Provides static helpers over the greenDAO EZKey table, where rows are scoped by user id and
 * device id. saveKey inserts a row, getKey returns the key string of the single row matching both
 * ids (or null if none matches), and deleteKey removes every matching row.
 */
package com.cydalin.ui.doorlock.cache;

import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.db.bean.EZKey;
import com.cydalin.spotmau.db.bean.EZKeyDao;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class KeyCache {
    private static EZKeyDao keyDao = DaoManager.getInstance().getEZKeyDao();

    public static void saveKey(EZKey ezKey) {
        keyDao.insert(ezKey);
    }

    public static String getKey(int uid, String deviceID) {
        QueryBuilder<EZKey> qb = keyDao.queryBuilder();
        qb.where(EZKeyDao.Properties.UserId.eq(uid), new WhereCondition[]{EZKeyDao.Properties.DeviceId.eq(deviceID)});
        EZKey key = qb.unique();
        return key == null ? null : key.getKey();
    }

    public static void deleteKey(int uid, String deviceID) {
        QueryBuilder<EZKey> qb = keyDao.queryBuilder();
        qb.where(EZKeyDao.Properties.UserId.eq(uid), new WhereCondition[]{EZKeyDao.Properties.DeviceId.eq(deviceID)});
        // The delete runs in the database without detaching entities cached in the session.
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

}
