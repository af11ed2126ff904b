/*
 * Retrofit service for the upgrade check. checkUpgrade posts an UpgradeRequest as the request body
 * and yields the server reply as an ApiResponse wrapping VersionInfo. The remaining methods carry
 * no HTTP annotation and have the same signatures as the upgrade operations in UpgradeManager.
 */
package com.cydalin.spotmau.upgrade.api;

import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.upgrade.bean.UpgradeRequest;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;

import app.net.http.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UpgradeApi {

    /**
     * With a leading slash, Retrofit resolves this path against the host of the base URL and drops
     * any path the base URL has.
     */
    @POST("/v1/ota/common/check-upgrade/")
    Call<ApiResponse<VersionInfo>> checkUpgrade(@Body UpgradeRequest request);

    void addCallback(ResultCallback<VersionInfo> cb);


    void prepareUpgrade(Context context, String downDir); // 升级准备工作

    /**
     * 开始下载升级包
     */
    void startDownload(Context context, VersionInfo.VersionEntry info, String downDir, DownloadListener callback);

    /**
     * 停止下载升级包
     */
    void stopDownload();

    /**
     * 设置是否强制更新
     */
    void setForced(boolean f);

    /**
     * 判断当前是否正在下载升级包。
     */
    boolean isDownloading();

    /**
     * 内部测试包标签
     */
    void setTestMode(boolean test);

    VersionInfo getUpgradeInfo(); // 获取升级检查的结果信息。

}
