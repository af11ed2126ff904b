package com.cydalin.ui.doorlock.cache;

import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.db.bean.EZKey;
import com.cydalin.spotmau.db.bean.EZKeyDao;

import org.greenrobot.greendao.i.h;
import org.greenrobot.greendao.i.j;

/**
 * Every lookup and delete is keyed on the pair of user id and device id; neither field is used
 * alone.
 */
public class KeyCache {
    private static EZKeyDao keyDao = DaoManager.getInstance().getEZKeyDao();

    public static void saveKey(EZKey ezKey) {
        keyDao.insert(ezKey);
    }

    public static String getKey(int uid, String deviceID) {
        h<EZKey> qb = keyDao.queryBuilder();
        qb.a(EZKeyDao.Properties.UserId.a(uid), new j[]{EZKeyDao.Properties.DeviceId.a(deviceID)});
        // No matching row gives null. A matching row whose key is null also gives null, so callers
        // cannot tell these apart.
        EZKey key = qb.f();
        return key == null ? null : key.getKey();
    }

    public static void deleteKey(int uid, String deviceID) {
        h<EZKey> qb = keyDao.queryBuilder();
        qb.a(EZKeyDao.Properties.UserId.a(uid), new j[]{EZKeyDao.Properties.DeviceId.a(deviceID)});
        // Removes on the same user and device condition as getKey, so any stored key for that pair
        // goes.
        qb.c().b();
    }

}
