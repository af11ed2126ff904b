/*
 * One page of matching users plus the total match count; toString labels it SearchUserInfo.
 */
package com.cydalin.business.search.model;

import com.cydalin.business.user.bean.UserBaseInfo;

import java.util.List;

public class SearchUserResult {

    public int total;
    public List<UserBaseInfo> data;


    @Override
    public String toString() {
        return "SearchUserInfo{" +
                "total=" + total +
                ", data=" + data +
                '}';
    }
}
