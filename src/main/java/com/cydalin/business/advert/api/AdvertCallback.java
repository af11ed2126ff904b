package com.cydalin.business.advert.api;

import com.cydalin.business.advert.model.Advert;
import com.cydalin.common.ResultCallback;

import java.util.List;

/**
 * 广告数据返回接口
 */

public interface AdvertCallback {
    void onSuccess(ResultCallback<List<Advert>> bean);

    /**
     * Failure path; receives the same result wrapper type as onSuccess.
     */
    void fetchCloudMallAdverts(ResultCallback<List<Advert>> bean);
}
