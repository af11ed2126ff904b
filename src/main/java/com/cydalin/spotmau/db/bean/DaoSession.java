/*
 * Builds one greenDAO session over a database: the constructor copies each of ten table
 * configurations from the supplied map, gives each copy an identity scope of the requested type,
 * creates one DAO per copy bound to this session, and registers each DAO under an entity class so
 * generic session calls can find it. Because the configs are copies, their scope caches belong to
 * this session alone and not to the shared map. The getters hand out the DAOs, and clear() empties
 * every scope cache while leaving the DAOs usable.
 */
package com.cydalin.spotmau.db.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 说明描述：所有表的Dao样板类<p>
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session configuration copies. Each holds the identity scope that its matching DAO uses,
     * which is why clear() works through these fields rather than through the DAOs.
     */
    private final DaoConfig eZFeedbackReplyInfoDaoConfig;
    private final DaoConfig popupAdvertiseMessageDaoConfig;
    private final DaoConfig eZDeviceDaoConfig;
    private final DaoConfig eZRecordInfoDaoConfig;
    private final DaoConfig tempPwdDaoConfig;
    private final DaoConfig eZUserDaoConfig;
    private final DaoConfig eFamilyDevLogDaoConfig;
    private final DaoConfig ezSMessageDaoConfig;
    private final DaoConfig ezSMessageContactDaoConfig;
    private final DaoConfig eZKeyDaoConfig;

    /**
     * DAOs built once in the constructor. Every caller of the getters shares the same instance for
     * the whole life of the session.
     */
    private final EZFeedbackReplyInfoDao eZFeedbackReplyInfoDao;
    private final PopupAdvertiseMessageDao popupAdvertiseMessageDao;
    private final EZDeviceDao eZDeviceDao;
    private final EZRecordInfoDao eZRecordInfoDao;
    private final TempPwdDao tempPwdDao;
    private final EZUserDao eZUserDao;
    private final EFamilyDevLogDao eFamilyDevLogDao;
    private final EzSMessageDao ezSMessageDao;
    private final EzSMessageContactDao ezSMessageContactDao;
    private final EZKeyDao eZKeyDao;

    /**
     * daoConfigMap must hold an entry for each of the ten DAO classes. A missing key makes get
     * return null, and the clone call then throws NullPointerException, so no session is built.
     * type decides what kind of entity cache each table gets.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the scope off the map's template config. Two
        // sessions built from the same map therefore do not share cached entities.
        eZFeedbackReplyInfoDaoConfig = daoConfigMap.get(EZFeedbackReplyInfoDao.class).clone();
        eZFeedbackReplyInfoDaoConfig.initIdentityScope(type);

        popupAdvertiseMessageDaoConfig = daoConfigMap.get(PopupAdvertiseMessageDao.class).clone();
        popupAdvertiseMessageDaoConfig.initIdentityScope(type);

        eZDeviceDaoConfig = daoConfigMap.get(EZDeviceDao.class).clone();
        eZDeviceDaoConfig.initIdentityScope(type);

        eZRecordInfoDaoConfig = daoConfigMap.get(EZRecordInfoDao.class).clone();
        eZRecordInfoDaoConfig.initIdentityScope(type);

        tempPwdDaoConfig = daoConfigMap.get(TempPwdDao.class).clone();
        tempPwdDaoConfig.initIdentityScope(type);

        eZUserDaoConfig = daoConfigMap.get(EZUserDao.class).clone();
        eZUserDaoConfig.initIdentityScope(type);

        eFamilyDevLogDaoConfig = daoConfigMap.get(EFamilyDevLogDao.class).clone();
        eFamilyDevLogDaoConfig.initIdentityScope(type);

        ezSMessageDaoConfig = daoConfigMap.get(EzSMessageDao.class).clone();
        ezSMessageDaoConfig.initIdentityScope(type);

        ezSMessageContactDaoConfig = daoConfigMap.get(EzSMessageContactDao.class).clone();
        ezSMessageContactDaoConfig.initIdentityScope(type);

        eZKeyDaoConfig = daoConfigMap.get(EZKeyDao.class).clone();
        eZKeyDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its scope, because a greenDAO DAO takes its
        // identity scope from the config it receives. Passing this lets each DAO reach back to the
        // session.
        eZFeedbackReplyInfoDao = new EZFeedbackReplyInfoDao(eZFeedbackReplyInfoDaoConfig, this);
        popupAdvertiseMessageDao = new PopupAdvertiseMessageDao(popupAdvertiseMessageDaoConfig,
                this);
        eZDeviceDao = new EZDeviceDao(eZDeviceDaoConfig, this);
        eZRecordInfoDao = new EZRecordInfoDao(eZRecordInfoDaoConfig, this);
        tempPwdDao = new TempPwdDao(tempPwdDaoConfig, this);
        eZUserDao = new EZUserDao(eZUserDaoConfig, this);
        eFamilyDevLogDao = new EFamilyDevLogDao(eFamilyDevLogDaoConfig, this);
        ezSMessageDao = new EzSMessageDao(ezSMessageDaoConfig, this);
        ezSMessageContactDao = new EzSMessageContactDao(ezSMessageContactDaoConfig, this);
        eZKeyDao = new EZKeyDao(eZKeyDaoConfig, this);

        // Each class passed here is the key that session-level calls such as insert(entity) or
        // load use to pick a DAO. When a DAO is added or its entity changes, the pairing must be
        // updated here as well as in the getters.
        registerDao(EZFeedbackReplyInfo.class, eZFeedbackReplyInfoDao);
        registerDao(HomeNotice.class, popupAdvertiseMessageDao);
        registerDao(EZDevice.class, eZDeviceDao);
        registerDao(EZRecordInfo.class, eZRecordInfoDao);
        registerDao(DeviceCredential.class, tempPwdDao);
        registerDao(EZUser.class, eZUserDao);
        registerDao(EFamilyDevLog.class, eFamilyDevLogDao);
        registerDao(EzSMessage.class, ezSMessageDao);
        registerDao(HomeMessage.class, ezSMessageContactDao);
        registerDao(EZKey.class, eZKeyDao);
    }

    /**
     * Empties each table's identity-scope cache, so later loads build fresh objects from the
     * database instead of returning earlier instances. Rows already in the database are untouched,
     * and the same DAOs stay in use.
     */
    public void clear() {
        eZFeedbackReplyInfoDaoConfig.clearIdentityScope();
        popupAdvertiseMessageDaoConfig.clearIdentityScope();
        eZDeviceDaoConfig.clearIdentityScope();
        eZRecordInfoDaoConfig.clearIdentityScope();
        tempPwdDaoConfig.clearIdentityScope();
        eZUserDaoConfig.clearIdentityScope();
        eFamilyDevLogDaoConfig.clearIdentityScope();
        ezSMessageDaoConfig.clearIdentityScope();
        ezSMessageContactDaoConfig.clearIdentityScope();
        eZKeyDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the final instance assigned with new in the constructor, so it never
     * returns null and never creates a second DAO.
     */
    public EFamilyDevLogDao getEFamilyDevLogDao() {
        return eFamilyDevLogDao;
    }

    public EZDeviceDao getEZDeviceDao() {
        return eZDeviceDao;
    }

    public EZFeedbackReplyInfoDao getEZFeedbackReplyInfoDao() {
        return eZFeedbackReplyInfoDao;
    }

    public EZKeyDao getEZKeyDao() {
        return eZKeyDao;
    }

    public EZRecordInfoDao getEZRecordInfoDao() {
        return eZRecordInfoDao;
    }

    public EZUserDao getEZUserDao() {
        return eZUserDao;
    }

    public EzSMessageContactDao getEzSMessageContactDao() {
        return ezSMessageContactDao;
    }

    public EzSMessageDao getEzSMessageDao() {
        return ezSMessageDao;
    }

    public PopupAdvertiseMessageDao getPopupAdvertiseMessageDao() {
        return popupAdvertiseMessageDao;
    }

    public TempPwdDao getTempPwdDao() {
        return tempPwdDao;
    }
}
