/*
 * Retrofit interface for the scene rules of one home: listing, creating, updating, deleting and
 * running rules, plus fetching recommended scenes and marking one as used. Every path carries the
 * home id, and each method returns a Call that sends its request only when it is executed or
 * enqueued.
 */
package com.cydalin.spotmau.scene.api;

import com.cydalin.spotmau.scene.bean.SceneBeanForV5;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface SceneApi {

    /**
     * The homeId argument fills the path, and the reply is parsed as a list of scenes.
     */
    @GET("/v5/link/home/{homeId}/rule")
    Call<List<SceneBeanForV5>> getRules(@Path("homeId") int homeId);

    /**
     * 删除规则
     */
    @DELETE("/v5/link/home/{homeId}/rule/{sceneId}")
    Call<Void> deleteRule(@Path("homeId") int homeId, @Path("sceneId") int sceneId);


    /**
     * 修改规则
     */
    @PUT("/v5/link/home/{homeId}/rule/{sceneId}")
    Call<Void> updateRule(@Path("homeId") int homeId, @Path("sceneId") int sceneId,
                          @Body SceneBeanForV5 sceneBeanForV5);


    /**
     * The scene goes in the body with no scene id in the path, and the reply is parsed as a single
     * scene.
     */
    @POST("/v5/link/home/{homeId}/rule")
    Call<SceneBeanForV5> createRule(@Path("homeId") int homeId,
                                    @Body SceneBeanForV5 sceneBeanForV5);


    @GET("/v5/link/senses/recommend/{homeId}")
    Call<List<SceneBeanForV5>> getRecommendScenes(@Path("homeId") int homeId);

    /**
     * Running a rule uses GET, so a plain fetch of this path starts the rule.
     */
    @GET("/v5/link/home/{homeId}/rule/{sceneId}/run")
    Call<Void> runRule(@Path("homeId") int homeId, @Path("sceneId") int sceneId);

    /**
     * The reply body is ignored through Void.
     */
    @GET("/v5/link/senses/recommend/{homeId}/{recommendId}/used")
    Call<Void> markRecommendUsed(@Path("homeId") int homeId, @Path("recommendId") int recommendId);

}
