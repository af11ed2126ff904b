/*
 * Provides static helpers over the greenDAO table of DeviceCredential rows, each scoped by user id
 * and device id. saveTempPwds writes rows in bulk, getTempPwd reads one at a time, and
 * countTempPwd counts what remains. Rows are deleted either by password value or all at once for a
 * user and device.
 */
package com.cydalin.ui.doorlock.cache;

import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.db.bean.DeviceCredential;
import com.cydalin.spotmau.db.bean.TempPwdDao;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class TempPwdCache {
    private static TempPwdDao tempPwdDao = DaoManager.getInstance().getTempPwdDao();

    /**
     * Removes every row that matches user, device and password, so duplicate copies of one
     * password all go.
     */
    public static void deleteTempPwd(int uid, String deviceID, String pwd) {
        QueryBuilder<DeviceCredential> qb = tempPwdDao.queryBuilder();
        qb.where(TempPwdDao.Properties.UserId.eq(uid),
                new WhereCondition[]{TempPwdDao.Properties.DeviceId.eq(deviceID), TempPwdDao.Properties.Pwd.eq(pwd)});
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static String getTempPwd(int uid, String deviceID) {
        QueryBuilder<DeviceCredential> qb = tempPwdDao.queryBuilder();
        qb.where(TempPwdDao.Properties.UserId.eq(uid),
                new WhereCondition[]{TempPwdDao.Properties.DeviceId.eq(deviceID)});
        qb.orderAsc(new Property[]{TempPwdDao.Properties.I});
        qb.limit(1);
        DeviceCredential key = qb.unique();
        return key == null ? null : key.getPwd();
    }

    public static long countTempPwd(int uid, String deviceID) {
        QueryBuilder<DeviceCredential> qb = tempPwdDao.queryBuilder();
        qb.where(TempPwdDao.Properties.UserId.eq(uid),
                new WhereCondition[]{TempPwdDao.Properties.DeviceId.eq(deviceID)});
        return qb.count();
    }

    public static void deleteAllTempPwd(int uid, String deviceID) {
        QueryBuilder<DeviceCredential> qb = tempPwdDao.queryBuilder();
        qb.where(TempPwdDao.Properties.UserId.eq(uid),
                new WhereCondition[]{TempPwdDao.Properties.DeviceId.eq(deviceID)});
        qb.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void saveTempPwds(List<DeviceCredential> toInsertPwd) {
        // insertInTx writes the whole list in one transaction.
        tempPwdDao.insertInTx(toInsertPwd);
    }
}
