/*
 * Two fixed sets of service host names, one per domain, chosen by forDomain; isKnownDomain checks
 * whether a host string belongs to either domain. Each set is a subclass that fills the public
 * fields in its constructor, so callers read them directly and can overwrite them.
 */
package com.cydalin.spotmau.main;

import android.text.TextUtils;

public class HostConfig {
    public static class LegacyHosts extends HostConfig {
        public LegacyHosts() {
            apiHost = "api.homeapp.example";
            embedHost = "embed.homeportal.example";
            staticHost = "static.homeapp.example";
            statHost = "stat.homeapp.example";
            talk1Host = "talk1.homeapp.example";
            talk2Host = "talk2.homeapp.example";
            ocsApiHost = "ocs-api.homeapp.example";
            extraHost = "EBGDEJBJKDJOGCJNEMGIFKEGHGMFHLIKHEAPEAGPBHIDONOFGJFMHBLECHOJJEPJBCMKOBDLLKJHENDPIJIBNEFMJDKGEDHOFKDLGOAPNJ";
        }
    }

    public static class SpotmauHosts extends HostConfig {
        public SpotmauHosts() {
            apiHost = "api.smarthome.example";
            embedHost = "embed.smarthome.example";
            staticHost = "static.smarthome.example";
            statHost = "stat.smarthome.example";
            talk1Host = "talk1.smarthome.example";
            talk2Host = "talk2.smarthome.example";
            ocsApiHost = "ocs-api.smarthome.example";
            extraHost = "EBGDEJBJKDJOGCJNEMGIFKEGHGMFHLIKHEAPEAGPBHIDONOFGJBOHEOPDBLMMDLEBMILKHCBKKMEFDGCMIMAJEECIPKDAEHABFGDDEFJNGPEABHPEJ";
        }
    }

    private static final CharSequence legacyDomain = "homeapp.example";
    private static final CharSequence spotmauDomain = "smarthome.example";


    public static HostConfig forDomain(String domain) {
        // Exact match only: null, empty or a subdomain string such as api.<domain> all get the
        // legacy set.
        if (spotmauDomain.equals(domain)) {
            return new SpotmauHosts();
        } else {
            return new LegacyHosts();
        }
    }

    public static boolean isKnownDomain(String domain) {
        // A substring test, so any host under either domain counts; null or empty gives false.
        return TextUtils.isEmpty(domain) ? false : domain.contains(legacyDomain) || domain.contains(spotmauDomain);
    }

    public String apiHost = null;
    public String embedHost = null;
    public String staticHost = null;
    public String statHost = null;
    public String talk1Host = null;
    public String talk2Host = null;
    public String ocsApiHost = null;

    public String extraHost = null;
    /**
     * Neither subclass sets this field, so both host sets share this default.
     */
    public String ucHost = "uc.smarthome.example";
}
