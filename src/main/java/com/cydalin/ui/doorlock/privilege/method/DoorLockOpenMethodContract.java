package com.cydalin.ui.doorlock.privilege.method;

public interface DoorLockOpenMethodContract {

    /**
     * 门锁5个开锁方式
     */
    public enum Method {
        /**
         * One password, three fingerprints and one card. In deletion fp1 to fp3 become finger indexes
         * 1 to 3.
         */
        pwd1,       //密码1
        fp1,        //指纹1
        fp2,        //指纹2
        fp3,        //指纹3
        card1;      //卡1
    }
}
