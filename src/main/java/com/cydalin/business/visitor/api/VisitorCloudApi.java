/*
 * Declares the Retrofit endpoints for visitor cloud storage. One GET turns comma-joined file names
 * into signed links. Three POSTs read visitor statistics, read visitor records and delete records.
 * The sign-link call returns a bare list, while the other three wrap their payload in ApiResponse,
 * and callers read its status field.
 */
package com.cydalin.business.visitor.api;

import app.net.http.model.ApiResponse;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.CloudVisitorTimeRangeRequest;
import com.cydalin.business.visitor.bean.DeleteRecordsRequest;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordRequest;
import com.cydalin.business.visitor.bean.SignedUrlInfo;
import com.cydalin.business.visitor.bean.VisitorStat;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * @PackageName: com.cydalin.business.visitor.api.VisitorCloudApi
 * @Description: 访客云存储的接口
 */
public interface VisitorCloudApi {

    // 获取文件的临时签名访问链接，多个文件名以逗号分隔
    @GET("/v5/cloud_store/file/sign_url")
    Call<List<SignedUrlInfo>> getSignUrl(@Query("filename") String filename);


    @POST("/V4/devbiz_doorbell/get_visitor_stat/")
    Call<ApiResponse<VisitorStat>> getVisitorStat(@Body CloudVisitorTimeRangeRequest req);

    @POST("/V4/devbiz_doorbell/get_visitor_record/")
    Call<ApiResponse<List<CloudVisitorRecord>>> getVisitorRecords(@Body GetCloudVisitorRecordRequest req);


    /**
     * The payload is Void, so success can only be judged from the wrapper's status.
     */
    @POST("/V4/devbiz_doorbell/del_visitor_records/")
    Call<ApiResponse<Void>> deleteVisitorRecords(@Body DeleteRecordsRequest request);
}
