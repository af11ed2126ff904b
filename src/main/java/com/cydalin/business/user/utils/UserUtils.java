/*
 * Converts beans received from the server into the app's User and ContactInfo objects. Each
 * converter returns null for a null input and otherwise builds a new object. It copies a text
 * field only when that field is non-empty, so an empty or null server value leaves the target
 * field as the new object starts it.
 */
package com.cydalin.business.user.utils;

import com.cydalin.business.user.ContactInfo;
import com.cydalin.core.cloudapi.bean.EContact;
import com.cydalin.business.user.bean.ERegister;
import com.cydalin.business.user.bean.EUsr;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.StringUtils;

public class UserUtils {

    public static final String REGIETER_PLATFORM_APP = "ezu_app_android";
    public static boolean flagBelogout = false;

    public static User eUser2User(EUsr data) {
        User user = null;
        if (null == data) {
            return user;
        } else {
            user = new User();

            // The id is copied without any check, unlike the text fields below.
            user.user_id = data.user_id;
            if (!StringUtils.isEmpty(data.password)) {
                user.password = data.password;
            }
            if (!StringUtils.isEmpty(data.email)) {
                user.email = data.email;
            }
            if (!StringUtils.isEmpty(data.phone)) {
                user.phone = data.phone;
            }
            if (!StringUtils.isEmpty(data.name)) {
                user.name = data.name;
            }
            if (!StringUtils.isEmpty(data.avatar)) {
                user.avatar = data.avatar;
            }
            if (!StringUtils.isEmpty(data.md5_file)) {
                user.md5File = data.md5_file;
            }
            if (!StringUtils.isEmpty(data.user_token)) {
                user.user_token = data.user_token;
            }
        }

        return user;
    }

    public static User eRegister2User(ERegister data) {
        User user = null;
        if (null == data) {
            return user;
        } else {
            user = new User();

            // Integer.parseInt throws NumberFormatException when the server sends a null or
            // non-numeric id, and nothing here catches it.
            user.user_id = Integer.parseInt(data.user_id);
            if (!StringUtils.isEmpty(data.user_token)) {
                user.user_token = data.user_token;
            }

        }
        return user;
    }

    public static ContactInfo eContact2ContactInfo(EContact data) {
        ContactInfo contact = null;
        if (null == data) {
            return contact;
        } else {
            contact = new ContactInfo();
            // An empty send_type or information leaves the matching ContactInfo field null, since
            // ContactInfo declares them without initial values.
            if (!StringUtils.isEmpty(data.send_type)) {
                contact.sendType = data.send_type;
            }
            if (!StringUtils.isEmpty(data.information)) {
                contact.information = data.information;
            }
        }
        return contact;
    }
}
