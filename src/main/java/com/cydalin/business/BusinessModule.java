/*
 * Component whose lifecycle hooks attachContext, initialize and onDetach do nothing. It only hands
 * out two shared singletons: DeviceManager as the CloudStoreApi repository and MessageRepository
 * as the advert callback.
 */
package com.cydalin.business;

import com.cydalin.business.message2.MessageRepository;
import com.cydalin.business.advert.api.AdvertCallback;
import com.cydalin.business.device2.DeviceManager;
import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.component.AdvertComponent;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;

public class BusinessModule implements AdvertComponent {

    @Override
    public void attachContext(ComponentContext context) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public CloudStoreApi getAdvertRepository() {
        // Every call returns the same shared instance, so this module creates and keeps no state
        // of its own.
        return DeviceManager.getInstance();
    }

    @Override
    public AdvertCallback getAdvertCallback() {
        return MessageRepository.getInstance();
    }

    @Override
    public void onDetach(ComponentContext context) {

    }

}
