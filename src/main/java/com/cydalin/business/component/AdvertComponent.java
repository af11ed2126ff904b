/*
 * Service component contract that exposes the advert callback and a CloudStoreApi instance through
 * getAdvertRepository.
 */
package com.cydalin.business.component;

import com.cydalin.business.advert.api.AdvertCallback;
import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.spotmau.corecomponent.api.ServiceComponent;

public interface AdvertComponent extends ServiceComponent {

    AdvertCallback getAdvertCallback();

	CloudStoreApi getAdvertRepository();
}
