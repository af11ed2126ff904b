/*
 * Declares the Retrofit endpoints for a device's voice clips: list, upload, delete and rename
 * under one audio path keyed by devId and voiceId, a device settings read, and text-to-speech
 * synthesis that returns the audio as raw bytes.
 */
package com.cydalin.business.voice.api;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.bean.VoiceDefaults;
import com.cydalin.business.voice.bean.VoiceFileInfo;
import com.cydalin.business.voice.bean.VoiceName;
import com.cydalin.business.voice.bean.VoiceText;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VoiceApi {

    @GET("/v5/voice/device/{devId}/audio")
    Call<List<VoiceData>> getDeviceVoices(@Path("devId") String devId);

    @POST("/v5/voice/device/{devId}/audio")
    Call<VoiceData> uploadDeviceVoice(@Path("devId") String devId, @Body VoiceFileInfo fileInfo);

    @DELETE("/v5/voice/device/{devId}/audio/{voiceId}")
    Call<Void> deleteDeviceVoice(@Path("devId") String devId, @Path("voiceId") Long voiceId);

    @PUT("/v5/voice/device/{devId}/audio/{voiceId}")
    Call<Void> updateDeviceVoice(@Path("devId") String devId, @Path("voiceId") Long voiceId, @Body VoiceName voiceName);

    /**
     * VoiceManager passes "default_ring_tones" or "default_alert_tones" as params and reads the
     * matching list from the returned VoiceDefaults.
     */
    @GET("/v5/dev/setting/mdb/{device_id}")
    Call<VoiceDefaults> getDeviceSettings(@Path("device_id") String devId, @Query("params") String params);

    /**
     * The response body is the synthesized audio itself, which VoiceManager writes to an mp3 file.
     */
    @POST("/v5/voice/tts")
    Call<byte[]> synthesizeTts(@Body VoiceText text);
}
