package com.cydalin.business.facerecog.api;

import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.business.facerecog.bean.FaceRegisterInfo;
import com.cydalin.business.facerecog.bean.StrangerFaceInfo;
import com.cydalin.business.facerecog.bean.FaceStatus;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.business.facerecog.bean.ImageRequest;
import com.cydalin.business.facerecog.bean.StrangerFaceAddRequest;

import java.util.List;

import retrofit2.b_2;
import retrofit2.v.e;
import retrofit2.v.l;
import retrofit2.v.p;
import retrofit2.v.q;

/**
 * Each user-face path is keyed by an int user id, and each stranger-face path by a String home id.
 * Listing, submitting and deleting share one path, so the method annotation alone decides which
 * operation a call makes. The ids parameter goes into the query string as a single String.
 */
public interface FaceRecogApi {

    // 获取用户已录入的人脸
    @e("/v5/facerecog/user/{userId}/face")
    b_2<List<FaceInfo>> getUserFaces(@p("userId") int userId);

    // 提交人脸录入信息
    @l("/v5/facerecog/user/{userId}/face")
    b_2<FaceRegisterInfo> updateUserFace(@p("userId") int userId, @retrofit2.v.a_2 ImageRequest imageRequest);

    // 删除已录入的人脸
    @retrofit2.v.b_2("/v5/facerecog/user/{userId}/face")
    b_2<Void> deleteUserFaces(@p("userId") int userId, @q("ids") String ids);

    // 获取陌生人人脸分类
    @e("/v5/facerecog/stranger/category")
    b_2<List<FaceCategoryInfo>> getStrangerCategories();

    // 获取家庭已录入的人脸库信息
    @e("/v5/facerecog/stranger/home/{homeId}")
    b_2<List<StrangerFaceInfo>> getHomeFaces(@p("homeId") String homeId, @q("category_id") int category);

    // 添加人脸
    @l("/v5/facerecog/stranger/home/{homeId}")
    b_2<FaceStatus> updateHomeFace(@p("homeId") String homeId, @retrofit2.v.a_2 StrangerFaceAddRequest faceInfo);

    // 删除人脸
    @retrofit2.v.b_2("/v5/facerecog/stranger/home/{homeId}/face")
    b_2<Void> deleteHomeFaces(@p("homeId") String homeId, @q("ids") String ids);

    // 删除单个人脸
    @retrofit2.v.b_2("/v5/facerecog/stranger/home/{homeId}/face/{faceId}")
    b_2<Void> deleteHomeFace(@p("homeId") String homeId, @p("faceId") String ids);


}
