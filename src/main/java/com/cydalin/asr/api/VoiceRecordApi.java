package com.cydalin.asr.api;

import com.cydalin.asr.model.QueryResult;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.v.e;
import retrofit2.v.p;
import retrofit2.v.r;

/**
 * Retrofit interface; listRecords only builds a Call, which sends nothing until executed or
 * enqueued.
 */
public interface VoiceRecordApi {

    /** 语音查询记录 */
    @e("/v5/voice/talk/record/{homeId}")
    Call<ArrayList<QueryResult>> listRecords(@p("homeId") int homeId, @r Map<String, String> params);
}
