package com.cydalin.spotmau.upgrade.api;

import io.reactivex.i;

import okhttp3.c0;

import retrofit2.v.e;
import retrofit2.v.h;
import retrofit2.v.t;
import retrofit2.v.u;

/**
 * The range argument is bound to "Range"; AppDownloader passes "bytes=N-" to resume from byte N.
 */
public interface RangeDownloadApi {
    @e
    @t
    i<c0> downloadRange(@h("Range") String range, @u String url);
}
