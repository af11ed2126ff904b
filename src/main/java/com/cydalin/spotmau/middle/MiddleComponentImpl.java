/*
 * Component that, when loaded, installs a PushMessageListener as the event listener of the client
 * returned by ServiceLocator.getGpbClient. It then initializes VoiceManager with the application
 * from the context. initialize and attachContext do nothing.
 */
package com.cydalin.spotmau.middle;

import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.log.SpLogger;
import com.cydalin.main.push.PushMessageListener;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.middle.api.MiddleComponent;
import app.service.ServiceLocator;

public class MiddleComponentImpl implements MiddleComponent {

    @Override
    public void attachContext(ComponentContext data) {

    }

    @Override
    public void loadComponent(ComponentContext data) {
        SpLogger.logDebug("SpotmauMd","load middle component.");
        ServiceLocator.getGpbClient().setEventListener(new PushMessageListener());

        // data.application must already be set when loadComponent runs, because it is passed
        // straight to VoiceManager.
        VoiceManager.getInstance().init(data.application);
    }

    @Override
    public void initialize() {

    }
}
