/*
 * Declares a streaming Retrofit GET that takes its full URL and Range header per call, so a
 * download can resume at any byte offset.
 */
package com.cydalin.spotmau.upgrade.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RangeDownloadApi {
    @GET
    @Streaming
    Observable<ResponseBody> downloadRange(@Header("Range") String range, @Url String url);
}
