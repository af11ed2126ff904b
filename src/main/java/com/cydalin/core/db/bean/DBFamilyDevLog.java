/*
 * Stores family device log entries in the EFamilyDevLog table and reads them back ordered by ctime
 * descending. Inserts convert each FamilyDevLog with convert2ELog, tagging it with an int type (0
 * by default), serialising data to JSON and params with toString; reads convert rows back through
 * convertData and convert2DevLog. getFamilyLogLastTime considers only type-0 rows. The DAO is
 * fetched from DataBaseEz when the class loads.
 */
package com.cydalin.core.db.bean;

import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.common.util.JsonParser;
import com.cydalin.core.db.DataBaseEz;
import com.cydalin.core.db.dao.EFamilyDevLog;
import com.cydalin.core.db.dao.EFamilyDevLogDao;

import java.util.ArrayList;
import java.util.List;

public class DBFamilyDevLog {

    private static EFamilyDevLogDao mDao = DataBaseEz.getInstance().getEFamilyDevLogDao();
    private static DBFamilyDevLog mDbFamilyDevLog;

    /**
     * Copies the row back field by field; params and type are not carried into the FamilyDevLog.
     */
    private FamilyDevLog convert2DevLog(EFamilyDevLog elog) {
        FamilyDevLog log = new FamilyDevLog();
        log.id = elog.getId();
        log.action = elog.getAction();
        log.ctime = elog.getCtime();
        log.data = elog.getData();
        log.device_id = elog.getDevice_id();
        log.go = elog.getGo();
        log.level = elog.getLevel();
        log.msg = elog.getMsg();
        log.name = elog.getName();
        log.product_id = elog.getProduct_id();
        log.user_id = elog.getUser_id();
        log.username = elog.getUsername();
        return log;
    }

    private EFamilyDevLog convert2ELog(FamilyDevLog log, int type) {
        EFamilyDevLog elog = new EFamilyDevLog();
        elog.setId(log.id);
        elog.setAction(log.action);
        elog.setCtime(log.ctime);
        elog.setData(log.data == null ? null : JsonParser.toJson(log.data));
        elog.setDevice_id(log.device_id);
        elog.setGo(log.go);
        elog.setLevel(log.level);
        elog.setMsg(log.msg);
        elog.setName(log.name);
        elog.setParams(log.params == null ? null : log.params.toString());
        elog.setProduct_id(log.product_id);
        elog.setUser_id(log.user_id);
        elog.setUsername(log.username);
        elog.setType(type);
        return elog;
    }

    /**
     * Returns null, not an empty list, when the query gave no rows, so callers of queryDevLog must
     * check for null.
     */
    private List<FamilyDevLog> convertData(List<EFamilyDevLog> data) {
        List<FamilyDevLog> logs = null;
        if (data != null && !data.isEmpty()) {
            logs = new ArrayList<>();
            for (EFamilyDevLog eLog : data) {
                logs.add(convert2DevLog(eLog));
            }
        }
        return logs;
    }

    public static DBFamilyDevLog getInstance() {
        if (mDbFamilyDevLog == null) {
            mDbFamilyDevLog = new DBFamilyDevLog();
        }
        return mDbFamilyDevLog;
    }

    public void delAll() {
        mDao.deleteAll();
    }

    public String getFamilyLogLastTime() {
        // Sorts type-0 rows by ctime ascending and takes the first, so the smallest ctime value is
        // returned; with no type-0 rows the result is null.
        List<EFamilyDevLog> list = mDao.queryBuilder().where(
                EFamilyDevLogDao.Properties.Type.eq(0)).orderAsc(
                EFamilyDevLogDao.Properties.Ctime).list();

        String ctime = null;
        if (list != null && list.size() > 0) {
            ctime = list.get(0).getCtime();
        }
        return ctime;
    }

    public void insertDevLog(List<FamilyDevLog> logs) {
        insertDevLog(logs, 0);
    }

    /**
     * Each log goes into its own insert-or-replace transaction, so a log whose key matches a
     * stored row overwrites it, and a later duplicate in the same list wins over an earlier one. A
     * null or empty list writes nothing.
     */
    public void insertDevLog(List<FamilyDevLog> logs, int type) {
        if (logs != null && !logs.isEmpty()) {
            for (FamilyDevLog log : logs) {
                mDao.insertOrReplaceInTx(new EFamilyDevLog[]{convert2ELog(log, type)});
            }
        }
    }

    public List<FamilyDevLog> queryDevLog(String device_id) {
        List<FamilyDevLog> newData;

        // A null device_id returns logs of every device; otherwise only that device's logs, both
        // ordered by ctime descending.
        if (device_id == null) {
            List<EFamilyDevLog> queryData = mDao.queryBuilder().orderDesc(EFamilyDevLogDao.Properties.Ctime).list();
            newData = convertData(queryData);
        } else {
            List<EFamilyDevLog> queryData = mDao.queryBuilder().where(EFamilyDevLogDao.Properties.Device_id.eq(device_id))
                    .orderDesc(EFamilyDevLogDao.Properties.Ctime).list();
            newData = convertData(queryData);
        }
        return newData;
    }
}
