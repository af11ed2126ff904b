package com.cydalin.ui.doorlock.cache;

import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.db.bean.DeviceCredential;
import com.cydalin.spotmau.db.bean.TempPwdDao;

import java.util.List;

import org.greenrobot.greendao.f;
import org.greenrobot.greendao.i.h;
import org.greenrobot.greendao.i.j;

public class TempPwdCache {
    private static TempPwdDao tempPwdDao = DaoManager.getInstance().getTempPwdDao();

    /**
     * Unlike deleteAllTempPwd, the password is part of the condition, so only rows holding that
     * exact value for this user and device are touched.
     */
    public static void deleteTempPwd(int uid, String deviceID, String pwd) {
        h<DeviceCredential> qb = tempPwdDao.queryBuilder();
        qb.a(TempPwdDao.Properties.UserId.a(uid),
                new j[]{TempPwdDao.Properties.DeviceId.a(deviceID), TempPwdDao.Properties.Pwd.a(pwd)});
        qb.c().b();
    }

    public static String getTempPwd(int uid, String deviceID) {
        h<DeviceCredential> qb = tempPwdDao.queryBuilder();
        qb.a(TempPwdDao.Properties.UserId.a(uid),
                new j[]{TempPwdDao.Properties.DeviceId.a(deviceID)});
        qb.a(new f[]{TempPwdDao.Properties.I});
        qb.a(1);
        DeviceCredential key = qb.f();
        // Null when the user and device have no row, or when the row's password field is null.
        return key == null ? null : key.getPwd();
    }

    public static long countTempPwd(int uid, String deviceID) {
        h<DeviceCredential> qb = tempPwdDao.queryBuilder();
        qb.a(TempPwdDao.Properties.UserId.a(uid),
                new j[]{TempPwdDao.Properties.DeviceId.a(deviceID)});
        // Counts on the same user and device condition that deleteAllTempPwd removes on.
        return qb.d();
    }

    public static void deleteAllTempPwd(int uid, String deviceID) {
        h<DeviceCredential> qb = tempPwdDao.queryBuilder();
        qb.a(TempPwdDao.Properties.UserId.a(uid),
                new j[]{TempPwdDao.Properties.DeviceId.a(deviceID)});
        qb.c().b();
    }

    public static void saveTempPwds(List<DeviceCredential> toInsertPwd) {
        // greenDAO's insertInTx writes the whole list in one transaction, so a failure part way
        // leaves none of it inserted.
        tempPwdDao.insertInTx(toInsertPwd);
    }
}
