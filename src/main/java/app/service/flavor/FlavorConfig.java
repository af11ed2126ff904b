/*
 * Builds the server fields of this flavor from one Properties table. loadSettings reads the
 * resource and then lays the prefixed system properties over it with the prefix cut off; the
 * package-private constructor maps each key to its field. String fields fall back to the "server"
 * key, which itself falls back to an empty string. Numeric fields go through intSetting, which
 * uses a fixed default for a missing, blank or non-numeric value.
 */
package app.service.flavor;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.HostConfig;
import com.cydalin.spotmau.main.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Server settings of this build flavor, read from the flavor.properties settings beside this
 * class. Each key may be overridden by the system property "flavor." + key, so the app can be
 * pointed at a server on this machine without a rebuild. A server field, or a cloud API host
 * (apiHost, ucHost, ocsApiHost, staticHost, embedHost, statHost) or push-link host (talk1Host,
 * talk2Host), with no key of its own takes the "server" setting.
 */
public class FlavorConfig extends ServerConfig {

    static final String SETTINGS_FILE = "flavor.properties";
    static final String OVERRIDE_PREFIX = "flavor.";

    public FlavorConfig() {
        // Each new FlavorConfig reads the resource and the system properties again.
        this(loadSettings());
    }

    FlavorConfig(Properties settings) {
        // With no server key, every field that falls back to it is an empty string, not null.
        String server = settings.getProperty("server", "");
        productType = settings.getProperty("productType", "");

        cloudServer = settings.getProperty("cloudServer", server);
        accountServer = settings.getProperty("accountServer", server);
        loginServer = settings.getProperty("loginServer", server);
        authServer = settings.getProperty("authServer", server);
        deviceServer = settings.getProperty("deviceServer", server);
        eventServer = settings.getProperty("eventServer", server);
        messageServer = settings.getProperty("messageServer", server);
        secondaryServer = settings.getProperty("secondaryServer", server);
        realtimeServer = settings.getProperty("realtimeServer", server);
        videoServer = settings.getProperty("videoServer", server);
        mediaServer = settings.getProperty("mediaServer", server);
        talkServer = settings.getProperty("talkServer", server);
        uploadServer = settings.getProperty("uploadServer", server);
        logServer = settings.getProperty("logServer", server);
        dataServer = settings.getProperty("dataServer", server);
        smartServer = settings.getProperty("smartServer", server);
        cloudStorageServer = settings.getProperty("cloudStorageServer", server);
        // The device-find host does not fall back to server; when unset it is the broadcast
        // address.
        deviceFindHost = settings.getProperty("deviceFindHost", "255.255.255.255");

        // The eight host fields below are then set from the settings, replacing whatever forDomain
        // put in them.
        hosts = HostConfig.forDomain(null);
        hosts.apiHost = settings.getProperty("apiHost", server);
        hosts.ucHost = settings.getProperty("ucHost", server);
        hosts.ocsApiHost = settings.getProperty("ocsApiHost", server);
        hosts.staticHost = settings.getProperty("staticHost", server);
        hosts.embedHost = settings.getProperty("embedHost", server);
        hosts.statHost = settings.getProperty("statHost", server);
        hosts.talk1Host = settings.getProperty("talk1Host", server);
        hosts.talk2Host = settings.getProperty("talk2Host", server);

        serverPort = intSetting(settings, "serverPort", 0);
        // serverVersion defaults to -1, unlike the other numbers, which default to 0.
        serverVersion = intSetting(settings, "serverVersion", -1);
        factoryType = intSetting(settings, "factoryType", 0);

        buglyAppId = settings.getProperty("buglyAppId", "");
    }

    static Properties loadSettings() {
        Properties settings = new Properties();
        // A relative resource name is looked up in this class's package; when the resource is
        // missing the stream is null and only the overrides fill the table.
        InputStream in = FlavorConfig.class.getResourceAsStream(SETTINGS_FILE);
        if (in != null) {
            try {
                // A failed read is logged, not thrown, so construction goes on with whatever the
                // table holds plus the overrides.
                settings.load(in);
            } catch (IOException e) {
                SpLogger.logError("FlavorConfig", "read " + SETTINGS_FILE + " error:" + e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(OVERRIDE_PREFIX)) {
                // Overrides replace file values; for example flavor.serverPort=8080 makes
                // serverPort 8080.
                settings.setProperty(name.substring(OVERRIDE_PREFIX.length()), System.getProperty(name));
            }
        }
        return settings;
    }

    private static int intSetting(Properties settings, String key, int fallback) {
        String value = settings.getProperty(key);
        // Whitespace is trimmed, so " 80 " gives 80, and a blank value counts as missing.
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // A non-numeric value such as "80a" is logged and replaced by the fallback, so
            // construction still completes.
            SpLogger.logError("FlavorConfig", "bad " + key + ":" + value);
            return fallback;
        }
    }
}
