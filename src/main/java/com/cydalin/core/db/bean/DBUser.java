/*
 * Wraps a greenDAO UserDao in static helpers that create the user table and read, count, insert,
 * update and delete User rows. Every method goes through the one static DAO, so the instance from
 * getInstance holds no state of its own. updateUserExitType chains queryUserByUserId and
 * updateUser as a read-modify-write of one row.
 */
package com.cydalin.core.db.bean;

import android.database.sqlite.SQLiteDatabase;

import com.cydalin.business.user.bean.User;
import com.cydalin.core.db.DataBaseEz;
import com.cydalin.core.db.dao.UserDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBUser {

    private static DBUser instance;

    /**
     * Fetched from DataBaseEz when the class is first loaded, so DataBaseEz must be able to supply
     * its DAO before any DBUser method runs.
     */
    private static UserDao mUserDao = DataBaseEz.getInstance().getUserDao();

    public static final String  TB_NAME = "myuser_t";                           //用户信息表名

    public static final String _ID = "_id";

    //用户信息字段
    public static final String DBField_LoginID = "u_id";                      //用户唯一标识
    public static final String DBField_Password = "u_pass";                    //用户登录密码
    public static final String DBField_LoginType = "u_ltype";                   //电话-email等当前登录标识方式
    public static final String DBField_Login_Email = "u_email";                  //电子邮箱
    public static final String DBField_Login_Phone = "u_phone";                  //电话号码
    public static final String DBField_NickName = "u_nickname";                //当前用户昵称
    public static final String DBField_IconPath = "u_icon";                     //头像存储路径
    public static final String DBField_Sex = "sex";               //性别
    public static final String DBField_Birthday = "bd";               //生日
    public static final String DBField_StarSign = "star";           //用户星座
    public static final String DBField_UrgencyContact = "urgent_contact";  //用户紧急联系人
    public static final String DBField_UrgencyPhone = "urgent_phone";    //用户紧急联系人电话
    public static final String DBField_Education = "education";        //学历
    public static final String DBField_Profession = "pro_id";         //职业
    public static final String DBField_Wechat = "webchat";          //微信
    public static final String DBField_Weibo = "weibo";            //微博
    public static final String DBField_Hobby = "hobby";            //兴趣爱好
    public static final String DBField_Address = "address";          //住址
    public static final String DBField_IsMarried = "is_married";       //是否已婚
    public static final String DBField_Cert = "cert";             //证件类型
    public static final String DBField_Exit_Type = "exit_type";        //退出时的情况

    public static DBUser getInstance() {
        if (instance == null) {
            instance = new DBUser();
        }
        return instance;
    }


    public static void onCreate(SQLiteDatabase db) {
        // The true flag is greenDAO's ifNotExists, so running this on a database that already has
        // the table does nothing instead of failing.
        UserDao.createTable(db, true);
    }


    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * 查询用户
     */

    public static User queryUserByUserId(int u_id) {
        // Loads every row whose User_id equals u_id; when several match, the first in the returned
        // list wins, and no match gives null.
        List<User> res = mUserDao.queryBuilder()
                .where(UserDao.Properties.User_id.eq(u_id))
                .list();

        if (res != null && res.size() > 0) {

            return res.get(0);
        }

        return null;
    }


    /**
     * 获取用户数量
     */
    public static int getUserCount() {
        return (int) mUserDao.count();
    }

    /**
     * 更新用户的信息
     */
    public static boolean updateUser(User user) {
        // Returns true on every path that gets past the DAO call, so the result says nothing about
        // whether a row changed.
        mUserDao.update(user);
        return true;
    }


    /**
     * 插入用户
     */
    public static boolean insertUser(User user) {

        mUserDao.insert(user);
        return true;
    }

    /**
     * 删除全部用户
     */
    public static boolean deleteAllUser() {

        mUserDao.deleteAll();
        return true;
    }

    /**
     * 获取最近登录的一个用户
     */
    public static User getLastLoginUser() {
        QueryBuilder<User> qb = mUserDao.queryBuilder();
        // Sorts by the Id key descending and takes the head, so the user with the largest Id
        // counts as the last login; an empty table gives null.
        List<User> list = qb.orderDesc(UserDao.Properties.Id).list();

        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 更新退出类型
     */
    public static void updateUserExitType(int u_id, int type) {
        // When no user has this id nothing is written; otherwise the loaded row gets the new
        // exitType and is saved back whole.
        User user = queryUserByUserId(u_id);
        if (user != null) {
            user.exitType = type;
            updateUser(user);
        }
    }

}
