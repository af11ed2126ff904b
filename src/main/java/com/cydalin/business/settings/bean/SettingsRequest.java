package com.cydalin.business.settings.bean;

/**
 * A settings request as JSON: {"action":..,"thread":..,"params":{"values":[..],"ringing":..,"vibrate":..}}.
 */
public class SettingsRequest {

    public String action;
    public String thread;
    public Params params;

    public static class Params {
        /** keys of the settings asked for */
        public String[] values;
        public boolean ringing;
        public boolean vibrate;
    }
}
