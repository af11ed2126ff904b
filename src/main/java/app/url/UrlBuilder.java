/*
 * Builds request URLs from the app config: buildCdnUrl prefixes the embed host and buildApiUrl the
 * static host with the chosen scheme, appending path as given.
 */
package app.url;

import app.net.http.HttpHelper;

import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.main.AppConfig;

/**
 * 构造万能的URL
 */
public class UrlBuilder {
    public static String appendUserToken(String host) {
        StringBuilder sb = new StringBuilder(host);
        // The token is joined with '&', so it forms an extra query parameter only when host
        // already holds a query string.
        sb.append("&user_token=" + HttpHelper.getAuthToken());
        return sb.toString();
    }

    public static String buildCdnUrl(boolean https, String path) {
        AppConfig config = App.getInstance().getConfig();
        if (https) {
            return "https://" + config.getEmbedHost() + path;
        }
        return "http://" + config.getEmbedHost() + path;
    }

    public static String buildApiUrl(boolean https, String path) {
        AppConfig config = App.getInstance().getConfig();
        if (https) {
            return "https://" + config.getStaticHost() + path;
        }
        return "http://" + config.getStaticHost() + path;
    }
}
