/*
 * Copies user fields between the login/register result, the UserInfo message bean, the local User
 * bean and UserBaseInfo. Each method builds a new object and copies only the fields it names, so
 * every other field keeps its default value.
 */
package com.cydalin.spotmau.user.utils;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.communication.gpb.bean.UserInfo;
import com.cydalin.spotmau.user.bean.RegisterResponse;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.business.user.bean.UserBaseInfo;

public class UserInfoConverter {
    /**
     * A null input gives null. Only the id, token, autolog_password and header_perm are copied;
     * name, email, phone and avatar stay at their defaults.
     */
    public static User fromLoginUser(RegisterResponse.RegisterResult user2user) {
        if (user2user == null) {
            return null;
        }
        User user = new User();

        user.user_id = user2user.user_id;
        // The token is copied only when StringUtils.isEmpty reports it as non-empty; otherwise the
        // new User keeps its default token.
        if(!StringUtils.isEmpty(user2user.user_token)){
            user.user_token = user2user.user_token;
        }
        user.autolog_password = user2user.autolog_password;
        user.header_perm = user2user.header_perm;
        return user;
    }

    public static User fromUserInfoMessage(UserInfo userInfo) {
        // Unlike the other two methods this one has no null guard, so callers must pass a non-null
        // userInfo or reading user_id throws NullPointerException.
        User user = new User();

        user.user_id = userInfo.user_id;
        user.name = userInfo.name;
        user.email = userInfo.email;
        user.phone = userInfo.phone;
        user.avatar = userInfo.avatar;
        user.user_token = userInfo.user_token;
        user.md5File = userInfo.md5_file;
        user.autolog_password = userInfo.autolog_password;
        user.header_perm = userInfo.header_perm;
        user.full_id = userInfo.full_id;

        return user;
    }

    public static UserBaseInfo toUserBaseInfo(User user) {
        if (null == user) {
            return null;
        }

        UserBaseInfo userBaseInfo = new UserBaseInfo();
        // Only these six base fields are carried over; the token, autolog_password, header_perm
        // and full_id are not.
        userBaseInfo.md5_file = user.md5File;
        userBaseInfo.avatar = user.avatar;
        userBaseInfo.email = user.email;
        userBaseInfo.phone = user.phone;
        userBaseInfo.user_id = user.user_id;
        userBaseInfo.name = user.name;
        return userBaseInfo;
    }
}
