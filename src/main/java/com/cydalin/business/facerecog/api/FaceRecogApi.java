/*
 * Retrofit service interface for REST endpoints under /v5/facerecog that list, submit and delete
 * faces. Per-user faces are addressed by an int user id, and per-home stranger faces by a string
 * home id. Every method returns an unexecuted Retrofit Call, so the caller chooses between
 * synchronous execute and asynchronous enqueue.
 */
package com.cydalin.business.facerecog.api;

import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.business.facerecog.bean.StrangerFaceInfo;
import com.cydalin.business.facerecog.bean.FaceStatus;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.business.facerecog.bean.ImageRequest;
import com.cydalin.business.facerecog.bean.StrangerFaceAddRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The bulk delete endpoints pass the ids as one query string, so a caller with several ids must
 * join them itself; deleteHomeFace instead puts a single id in the path.
 */
public interface FaceRecogApi {

    // 获取用户已录入的人脸
    @GET("/v5/facerecog/user/{userId}/face")
    Call<List<FaceInfo>> getUserFaces(@Path("userId") int userId);

    // 提交人脸录入信息
    @POST("/v5/facerecog/user/{userId}/face")
    Call<FaceRegisterInfo> updateUserFace(@Path("userId") int userId, @retrofit2.http.Body ImageRequest imageRequest);

    // 删除已录入的人脸
    @retrofit2.http.DELETE("/v5/facerecog/user/{userId}/face")
    Call<Void> deleteUserFaces(@Path("userId") int userId, @Query("ids") String ids);

    // 获取陌生人人脸分类
    @GET("/v5/facerecog/stranger/category")
    Call<List<FaceCategoryInfo>> getStrangerCategories();

    // 获取家庭已录入的人脸库信息
    @GET("/v5/facerecog/stranger/home/{homeId}")
    Call<List<StrangerFaceInfo>> getHomeFaces(@Path("homeId") String homeId, @Query("category_id") int category);

    // 添加人脸
    @POST("/v5/facerecog/stranger/home/{homeId}")
    Call<FaceStatus> updateHomeFace(@Path("homeId") String homeId, @retrofit2.http.Body StrangerFaceAddRequest faceInfo);

    // 删除人脸
    @retrofit2.http.DELETE("/v5/facerecog/stranger/home/{homeId}/face")
    Call<Void> deleteHomeFaces(@Path("homeId") String homeId, @Query("ids") String ids);

    // 删除单个人脸
    @retrofit2.http.DELETE("/v5/facerecog/stranger/home/{homeId}/face/{faceId}")
    Call<Void> deleteHomeFace(@Path("homeId") String homeId, @Path("faceId") String ids);


}
