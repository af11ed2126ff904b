package com.cydalin.asr;

import com.cydalin.asr.aiui.AiuiAsrEngine;
import com.cydalin.asr.api.VoiceClient;
import com.cydalin.asr.api.VoiceController;
import com.cydalin.asr.api.VoiceService;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;

/**
 * The voice component: hands out one AIUI engine, made on first use, and drops it (agent,
 * player and listeners) when the component is detached.
 */
public class AsrModule implements VoiceController {

    private VoiceClient client;

    @Override
    public void attachContext(ComponentContext context) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public synchronized VoiceService getService() {
        if (client == null) {
            client = new AiuiAsrEngine();
        }
        return client;
    }

    @Override
    public synchronized void onDetach(ComponentContext context) {
        if (client != null) {
            client.reset();
            client = null;
        }
    }
}
