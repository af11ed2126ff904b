/*
 * Defines the event and error codes, plus two listener contracts, shared by an updater that checks
 * for a new version and installs it. requestUpdate reports results to an IAppVersionListener,
 * where the VersionInfo argument matters only for EVENT_GOT_NEWVERSION. startInstall reports
 * install progress to an IAppInstallListener. With EVENT_ERROR, the second value should be
 * compared against the negative ERR_* codes.
 */
package com.cydalin.business.upgrade.interfaces;

import com.cydalin.business.upgrade.bean.VersionInfo;

public interface IAppUpdater {
    public static final String APP_PLUG_IS_NEW_ACTION = "com.cydalin.is_new.action";
    public static final int EVENT_UNKNOWN = 0; //未知
    public static final int EVENT_INSTALLING = 1; //安装中....
    public static final int EVENT_INSTALLDONE = 2; //安装完成
    public static final int EVENT_GOT_NEWVERSION = 3; //获取新版本
    public static final int EVENT_GOT_NOVERSION = 4; //获取新版本为空
    public static final int EVENT_ERROR = -3; //错误，检查param是否==上述的错误码

    //ERROR
    public static final int ERR_UNKOWN = -1; //未知
    /**
     * AppDownloader reports every failed download with this value as the second argument of
     * DOWN_FAILURE.
     */
    public static final int ERR_INSTALL = -2; //安装失败

    interface IAppVersionListener {
        /**
         * **************************************************************
         * <p/>
         * 更新回调,当event==3时，返回参数2才有意义
         * <p/>
         * ****************************************************************
         */
        void onEvent(int event, VersionInfo version);
    }

    interface IAppInstallListener{
        /**
         * **************************************************************
         *
         * 更新回调,当event==2时，返回参数2才有意义
         *
         * ****************************************************************
         * */
        void onEvent(int event, int param2);
    }

    public void startInstall(IAppInstallListener listener);
    public void stopInstall();

    public void requestUpdate(IAppVersionListener listener);

    public void requestUpdate();
    public VersionInfo getNewVersion();
}
