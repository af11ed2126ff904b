/*
 * Retrofit declaration of one GET request: homeId fills the path segment, every map entry is
 * appended as a query parameter, and the reply is parsed into a list of QueryResult.
 */
package com.cydalin.asr.api;

import com.cydalin.asr.model.QueryResult;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface VoiceRecordApi {

    /** 语音查询记录 */
    @GET("/v5/voice/talk/record/{homeId}")
    Call<ArrayList<QueryResult>> listRecords(@Path("homeId") int homeId, @QueryMap Map<String, String> params);
}
