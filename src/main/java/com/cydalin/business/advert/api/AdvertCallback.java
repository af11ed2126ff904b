package com.cydalin.business.advert.api;

import com.cydalin.business.advert.model.Advert;
import com.cydalin.common.ResultCallback;

import java.util.List;

/**
 * 广告数据返回接口
 */

public interface AdvertCallback {
    void fetchMessageCenterAdverts(ResultCallback<List<Advert>> callback);

    /**
     * Same request as fetchMessageCenterAdverts, for the cloud_mall channel.
     */
    void fetchCloudMallAdverts(ResultCallback<List<Advert>> callback);
}
