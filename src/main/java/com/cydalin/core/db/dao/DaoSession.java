/*
 * Binds one SQLite database to five greenDAO DAOs and keeps them together as a session. The
 * constructor copies each DAO's shared config from the given map and sets up that copy's identity
 * scope with the requested type. It then builds the DAO on the copy and registers it under its
 * entity class, so the session's class-based entity calls reach the right DAO. clear() empties
 * those five per-session scopes, and the getters hand out the DAOs built once in the constructor.
 */
package com.cydalin.core.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.user.bean.User;
import com.cydalin.spotmau.db.bean.EZDevice;
import com.cydalin.core.db.bean.EZMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; clear() reaches each DAO's identity scope through them, so they
     * must be the same objects the DAOs were built on.
     */
    private final DaoConfig eFamilyDevLogDaoConfig;
    private final DaoConfig eZDeviceDaoConfig;
    private final DaoConfig eZMessageDaoConfig;
    private final DaoConfig feedbackReplyInfoDaoConfig;
    private final DaoConfig userDaoConfig;

    private final EFamilyDevLogDao eFamilyDevLogDao;
    private final EZDeviceDao eZDeviceDao;
    private final EZMessageDao eZMessageDao;
    private final FeedbackReplyInfoDao feedbackReplyInfoDao;
    private final UserDao userDao;

    public DaoSession(SQLiteDatabase database, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(database);

        // The map must hold an entry for each of the five DAO classes: a missing one makes get
        // return null and clone throw NullPointerException. Cloning lets initIdentityScope act on
        // this session's copy rather than on the map's shared entry.
        this.eZMessageDaoConfig = daoConfigMap.get(EZMessageDao.class).clone();
        this.eZMessageDaoConfig.initIdentityScope(type);

        this.userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        this.userDaoConfig.initIdentityScope(type);

        this.feedbackReplyInfoDaoConfig = daoConfigMap.get(FeedbackReplyInfoDao.class).clone();
        this.feedbackReplyInfoDaoConfig.initIdentityScope(type);

        this.eZDeviceDaoConfig = daoConfigMap.get(EZDeviceDao.class).clone();
        this.eZDeviceDaoConfig.initIdentityScope(type);

        this.eFamilyDevLogDaoConfig = daoConfigMap.get(EFamilyDevLogDao.class).clone();
        this.eFamilyDevLogDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its scope, since each DAO is built on its
        // config and linked back to this session.
        this.eZMessageDao = new EZMessageDao(this.eZMessageDaoConfig, this);
        this.userDao = new UserDao(this.userDaoConfig, this);
        this.feedbackReplyInfoDao = new FeedbackReplyInfoDao(this.feedbackReplyInfoDaoConfig, this);
        this.eZDeviceDao = new EZDeviceDao(this.eZDeviceDaoConfig, this);
        this.eFamilyDevLogDao = new EFamilyDevLogDao(this.eFamilyDevLogDaoConfig, this);

        // Registration maps each entity class to its DAO; without it the session's class-based
        // calls would find no DAO for that entity.
        registerDao(EZMessage.class, this.eZMessageDao);
        registerDao(User.class, this.userDao);
        registerDao(FeedbackReplyInfo.class, this.feedbackReplyInfoDao);
        registerDao(EZDevice.class, this.eZDeviceDao);
        // The DAO stores the bean-package entity, not the same-named class in this package
        registerDao(EFamilyDevLog.class, this.eFamilyDevLogDao);
    }

    /**
     * Drops the cached entities of all five DAOs so later loads go back to the database; the
     * stored rows are not touched.
     */
    public void clear() {
        this.eZMessageDaoConfig.getIdentityScope().clear();
        this.userDaoConfig.getIdentityScope().clear();
        this.feedbackReplyInfoDaoConfig.getIdentityScope().clear();
        this.eZDeviceDaoConfig.getIdentityScope().clear();
        this.eFamilyDevLogDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO instance built in the constructor.
     */
    public EFamilyDevLogDao getEFamilyDevLogDao() {
        return this.eFamilyDevLogDao;
    }

    public EZDeviceDao getEZDeviceDao() {
        return this.eZDeviceDao;
    }

    public EZMessageDao getEZMessageDao() {
        return this.eZMessageDao;
    }

    public FeedbackReplyInfoDao getFeedbackReplyInfoDao() {
        return this.feedbackReplyInfoDao;
    }

    public UserDao getUserDao() {
        return this.userDao;
    }
}
