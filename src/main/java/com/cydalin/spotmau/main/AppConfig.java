/*
 * Central application configuration. It takes server endpoints from the ServerConfig given to init
 * and host names from a HostConfig, and reads page URLs, texts and switches from a cloud config
 * with built-in fallbacks. A local config (device id and help URLs) and the cloud config are
 * persisted together as JSON through JsonConfig by loadConfig, saveConfig and writeConfig. Before
 * init, hosts is the legacy set, serverConfig is null so server getters return empty strings or
 * fixed numbers, and storageDir and context are null. Many getters are aliases that forward to
 * another getter under the name a screen expects.
 */
package com.cydalin.spotmau.main;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LocaleUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.main.cloudconfig.CloudConfig;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public class AppConfig {
    /**
     * Static and recomputed by every init call as the external storage root, a separator and the
     * package name; the download, cache, icon and file paths each append one folder to it.
     */
    public static String storageDir;

    private Context context;
    /**
     * Stays 1 until init; getProductType treats platform 2 specially.
     */
    private int platform = 1;
    /**
     * Set only by loadConfig, so isLoaded tells whether the persisted config has been read in this
     * process.
     */
    private boolean loaded = false;
    private boolean switchingHome = false;

    /**
     * Replaced wholesale by loadConfig; getters read it through getConfigValue, passing a key and
     * a fallback value.
     */
    public CloudConfig cloud = new CloudConfig();
    /**
     * Persisted together with cloud; loadConfig replaces it from the stored "local" object.
     */
    public LocalConfig local = new LocalConfig();

    // 服务器地址.
    private HostConfig hosts = HostConfig.forDomain(null);

    /**
     * Null until init; every server getter checks it and returns a fallback instead of throwing.
     */
    private ServerConfig serverConfig = null;

    /**
     * Built on the first getUserAgent call and cached from then on.
     */
    private String userAgent = null;

    /**
     * Serialized to and from JSON by JsonUtils in saveConfig and loadConfig; the field defaults
     * are what a fresh LocalConfig holds when nothing is stored.
     */
    static class LocalConfig {
        /**
         * Written through setImei, which also persists it.
         */
        public String imei = null;
        private String dev_guide_url = "https://my.homeapp.example/homeevent/app#/deviceManagement/addDevice/addDeviceGuidance";
        private String pad_help_url = "https://my.homeapp.example/homeevent/app#/deviceManagement/addDevice/faq";

        public String param_night = "?model=night";
    }

    /**
     * Host getters read hosts: the legacy set of forDomain(null) until init, then the hosts of the
     * ServerConfig when it has them.
     */
    public String getTalk1Host() {
        return hosts.talk1Host;
    }

    public String getTalk2Host() {
        return hosts.talk2Host;
    }

    public String getHiddenPolicyUrl() {
        return cloud.getConfigValue("hidden_policy", "https://embed.homeportal.example/yw_service/hidden_policy.html");
    }

    public String getStatHost() {
        return hosts.statHost;
    }

    public String getImei() {
        return local.imei;
    }

    public String getLegalNoticeUrl() {
        return cloud.getConfigValue("legal_notice", "https://embed.homeportal.example/yw_service/legal_notice.html");
    }

    /**
     * Returns the current locale string that LocaleUtils gives for the stored context, so it needs
     * init first.
     */
    public String getDeviceInfo() {
        return LocaleUtils.getCurrentLocale(context);
    }

    public int getServerPort() {
        // Returns 0 when there is no ServerConfig; getFactoryType does the same.
        return serverConfig != null ? serverConfig.serverPort : 0;
    }

    public int getFactoryType() {
        return serverConfig != null ? serverConfig.factoryType : 0;
    }

    public String getOcsApiHost() {
        return hosts.ocsApiHost;
    }

    public String getFaqOtherQuestionUrl() {
        return cloud.getConfigValue("faq_other_question", "https://embed.homeportal.example/yw_service/faq-other-question.html");
    }

    public String getExtraHost() {
        return hosts.extraHost;
    }

    public int getPlatform() {
        return platform;
    }

    public String getProductType() {
        // Platform 2 always gets this fixed product type, even without a ServerConfig; other
        // platforms take it from the ServerConfig or get "".
        if (getPlatform() == 2) {
            return "sl_app_android_pad";
        }
        return serverConfig != null ? serverConfig.productType : "";
    }

    public String getAccountServer() {
        return serverConfig != null ? serverConfig.accountServer : "";
    }

    public String getLoginServer() {
        return serverConfig != null ? serverConfig.loginServer : "";
    }

    public String getServiceFaqUrl() {
        return cloud.getConfigValue("service_faq", "https://embed.homeportal.example/yw_service/service-faq.html");
    }

    public String getEventServer() {
        return serverConfig != null ? serverConfig.eventServer : "";
    }

    public String getSecondaryServer() {
        return serverConfig != null ? serverConfig.secondaryServer : "";
    }

    public String getVideoServer() {
        return serverConfig != null ? serverConfig.videoServer : "";
    }

    public String getTalkServer() {
        return serverConfig != null ? serverConfig.talkServer : "";
    }

    public String getUploadServer() {
        return serverConfig != null ? serverConfig.uploadServer : "";
    }

    public String getShareContent() {
        return cloud.getConfigValue("share_content", "我正在使用小威管家，快跟我一起来体验吧！");
    }

    public String getShareUrl() {
        return cloud.getConfigValue("share_url", "http://m.homeportal.example/download-ywapp.html");
    }

    public String getStaticHost() {
        return hosts.staticHost;
    }

    public String getSupportUrl() {
        // Built from the current embed host, so it follows whichever host set init picked, unlike
        // the fixed fallback URLs of the cloud getters.
        return "https://" + hosts.embedHost + "/support/index";
    }

    public String getUpgradeType() {
        // Without a cloud value this falls back to getProductType, so the result depends on the
        // platform and the ServerConfig.
        return cloud.getConfigValue("upgrade_type", getProductType());
    }

    public void init(Context context, int platform, ServerConfig cfg) {
        this.context = context;
        this.platform = platform;
        // Because the field is static, this value is shared by all AppConfig instances and the
        // last init wins.
        storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                context.getPackageName();
        this.serverConfig = cfg;
        // The host set is replaced only when the ServerConfig carries one; otherwise the legacy
        // set from the field initializer stays.
        if (cfg != null && cfg.hosts != null) {
            hosts = cfg.hosts;
        }
    }

    public String getCloudServer() {
        return serverConfig != null ? serverConfig.cloudServer : "";
    }


    public void setImei(String imei) {
        // Empty or unchanged values are ignored, so the config is written only on a real change,
        // and saveConfig rewrites the cloud config as well.
        if (!TextUtils.isEmpty(imei) && !imei.equals(local.imei)) {
            local.imei = imei;
            saveConfig();
        }
    }

    public String getUserAgent() {
        if (userAgent == null) {
            // Captures the network type, cloud server and app version at the first call, so later
            // changes to them never reach the cached string. The cloud server comes from the App
            // singleton's config, not from this instance.
            userAgent = String.format(Locale.getDefault(),
                    "Mozilla/5.0 (Linux; Android %s) NET/%d %s/%s",
                    Build.VERSION.RELEASE, NetworkUtils.getNetType(), App.getInstance().getConfig().getCloudServer(), AppInfoUtils.getAppVersion(context));
        }

        return userAgent;
    }

    public String getAppId() {
        // Stored in the app module of the settings under "app_id"; setAppId writes the same key.
        return AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.APP, "app_id");
    }

    public String getUserAgreementUrl() {
        return cloud.getConfigValue("user_agreement", "https://embed.homeportal.example/yw_service/user_agreement.html");
    }


    public String getLogServer() {
        return this.serverConfig != null ? this.serverConfig.logServer : "";
    }

    public String getEmbedHost() {
        return hosts.embedHost;
    }

    public String getAuthServer() {
        return serverConfig != null ? serverConfig.authServer : "";
    }

    public String getUcHost() {
        return hosts.ucHost;
    }

    public String getRealtimeServer() {
        return this.serverConfig != null ? this.serverConfig.realtimeServer : "";
    }

    public String getDeviceServer() {
        return this.serverConfig != null ? this.serverConfig.deviceServer : "";
    }

    public String getDeviceFindHost() {
        // Without a ServerConfig this returns a fixed address instead of an empty string.
        return this.serverConfig != null ? this.serverConfig.deviceFindHost : "255.255.255.255";
    }

    public String getMediaServer() {
        return this.serverConfig != null ? this.serverConfig.mediaServer : "";
    }

    public String getMessageServer() {
        return this.serverConfig != null ? this.serverConfig.messageServer : "";
    }

    public String getCloudStorageServer() {
        return this.serverConfig != null ? this.serverConfig.cloudStorageServer : "";
    }

    public String getWechatGuideUrl() {
        return cloud.getConfigValue("wechat_guid", "https://embed.homeportal.example/yw_service/wechat-guid.html");
    }

    public String getDailyEventUrl() {
        return "https://" + hosts.embedHost + "/homeevent/daily/";
    }

    public String getSmartServer() {
        return this.serverConfig != null ? this.serverConfig.smartServer : "";
    }

    public String getCollectionBaseUrl() {
        return this.serverConfig != null ? this.serverConfig.collectionBaseUrl : "";
    }

    public String getWeChatAppId() {
        return this.serverConfig != null ? this.serverConfig.wechatAppId : "";
    }

    public String getWxAppSecret() {
        return this.serverConfig != null ? this.serverConfig.wechatAppSecret : "";
    }

    public String getWxPayAppId() {
        return this.serverConfig != null ? this.serverConfig.wxPayAppId : "";
    }

    public String getQqAppId() {
        return this.serverConfig != null ? this.serverConfig.qqAppId : "";
    }

    public String getWeiboAppKey() {
        return this.serverConfig != null ? this.serverConfig.weiboAppKey : "";
    }

    public String getWeiboRedirectUrl() {
        return this.serverConfig != null ? this.serverConfig.weiboRedirectUrl : "";
    }

    public String getBuglyAppId() {
        return this.serverConfig != null ? this.serverConfig.buglyAppId : "";
    }

    public String getDataServer() {
        return this.serverConfig != null ? this.serverConfig.dataServer : "";
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getDownloadDir() {
        // storageDir is null until init, so this path and the other storageDir paths are only
        // meaningful after it.
        return storageDir + File.separator + "downloads";
    }

    public String getCacheDirPath() {
        return storageDir + File.separator + "cache";
    }

    public void loadConfig() {
        // Reads the same JsonConfig name and keys, "clouds" and "local", that writeConfig stores.
        JsonConfig cfg = JsonConfig.getInstance("spotmau_app_cfg");
        JSONObject json = cfg.getJsonObject("clouds");
        // A missing stored object resets that part to a fresh default instance instead of keeping
        // an earlier value.
        if (json == null) {
            this.cloud = new CloudConfig();
        } else {
            this.cloud = JsonUtils.fromJson2(json.toString(), CloudConfig.class);
        }

        json = cfg.getJsonObject("local");
        if (json == null) {
            this.local = new LocalConfig();
        } else {
            this.local = JsonUtils.fromJson2(json.toString(), LocalConfig.class);
        }
        // The config is marked loaded even when nothing was stored and both parts are defaults.
        this.loaded = true;
    }

    public int getServerVersion() {
        // Returns -1 when there is no ServerConfig.
        return this.serverConfig != null ? this.serverConfig.serverVersion : -1;
    }

    public void saveConfig() {
        // A null cloud or local part is passed on to writeConfig as a null object.
        JSONObject jCloud = null, jLocal = null;
        if (null != cloud) {
            jCloud = JsonUtils.parseJsonObject(JsonUtils.toJson2(cloud));
        }

        if (null != local) {
            jLocal = JsonUtils.parseJsonObject(JsonUtils.toJson2(local));
        }

        writeConfig(jCloud, jLocal);
    }

    public String getFaqBlindLeadUrl() {
        return cloud.getConfigValue("faq_blind_lead", "https://embed.homeportal.example/yw_service/faq-blind-lead.html");
    }

    public String getFaqCateyeLeadUrl() {
        return cloud.getConfigValue("faq_cateye_lead", "https://embed.homeportal.example/yw_service/faq-cateye-lead.html");
    }

    public String getFaqDoorbellLeadUrl() {
        return cloud.getConfigValue("faq_doorbell_lead", "http://embed.homeportal.example/yw_service/faq-doorbell-lead.html");
    }

    public String getFaqInfraredLeadUrl() {
        return cloud.getConfigValue("faq_infrared_lead", "https://embed.homeportal.example/yw_service/faq-infrared-lead.html");
    }

    public String getFaqIpcLeadUrl() {
        return cloud.getConfigValue("faq_ipc_lead", "https://embed.homeportal.example/yw_service/faq-ipc-lead.html");
    }

    public String getFaqLockLeadUrl() {
        return cloud.getConfigValue("faq_lock_leadTotal", "https://embed.homeportal.example/yw_service/faq-lock-leadTotal.html");
    }

    public String getFaqManagerLeadUrl() {
        return cloud.getConfigValue("faq_managet_lead", "https://embed.homeportal.example/yw_service/faq-managet-lead.html");
    }

    public String getFaqNetLeadUrl() {
        return cloud.getConfigValue("faq_net_lead", "https://embed.homeportal.example/yw_service/faq-net-lead.html");
    }

    public String getFaqSocketLeadUrl() {
        return cloud.getConfigValue("faq_socket_lead", "https://embed.homeportal.example/yw_service/faq-socket-lead.html");
    }

    public String getFaqSwitchLeadUrl() {
        return cloud.getConfigValue("faq_switch_lead", "https://embed.homeportal.example/yw_service/faq-switch-lead.html");
    }

    public String getFaqWifiCardUrl() {
        return cloud.getConfigValue("faq_wifi_card", "https://embed.homeportal.example/yw_service/faq-wifi-card.html");
    }

    public String getFaqWifiFingerUrl() {
        return cloud.getConfigValue("faq_wifi_finger", "https://embed.homeportal.example/yw_service/faq-wifi-finger.html");
    }

    public String getFaqZigbeeCardUrl() {
        return cloud.getConfigValue("faq_zigbee_card", "https://embed.homeportal.example/yw_service/faq-zigbee-card.html");
    }

    public String getFaqZigbeeFingerUrl() {
        return cloud.getConfigValue("faq_zigbee_finger", "https://embed.homeportal.example/yw_service/faq-zigbee-finger.html");
    }


    /**
     * Always returns null.
     */
    public String getDefaultAppId() {
        return null;
    }

    public String getApiHost() {
        return hosts.apiHost;
    }

    /**
     * Overwrites both stored objects and saves them in one step, so callers pass both parts even
     * when only one changed.
     */
    public void writeConfig(JSONObject jCloud, JSONObject jLocal) {
        JsonConfig cfg = JsonConfig.getInstance("spotmau_app_cfg");
        cfg.putJsonObject("clouds", jCloud);
        cfg.putJsonObject("local", jLocal);
        cfg.save();
    }

    public void setAppId(String appId) {
        AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.APP, "app_id", appId);
    }

    /*
     * Getters the screens (com.cydalin.ui) read: cloud config values with built-in defaults, or
     * the settings above under the names the screens use.
     */

    public String getCopyrightText() {
        return cloud.getConfigValue("copyright", "Copyright \u00a9 Smart Home. All rights reserved.");
    }

    public String getCopyright() {
        return getCopyrightText();
    }

    /**
     * The helper (debug tools) service runs only when the cloud config turns it on with "1".
     */
    public boolean isHelperServiceEnabled() {
        return "1".equals(cloud.getConfigValue("helper_service", "0"));
    }

    public boolean isHelpToolsEnabled() {
        return isHelperServiceEnabled();
    }

    public String getServerHost() {
        return hosts.apiHost;
    }

    /**
     * The host that relative image and media paths of the cloud API are joined to.
     */
    public String getHost() {
        return getServerHost();
    }

    public String getServerUrl() {
        // Uses the same API host as getApiHost, prefixed with the https scheme.
        return "https://" + getServerHost();
    }

    public String getHomeUrl() {
        // The fallback points at the app path on the current embed host; getH5Url uses the same
        // fallback under its own key.
        return cloud.getConfigValue("home_url", "https://" + hosts.embedHost + "/homeevent/app");
    }

    public String getPrimaryUrl() {
        return cloud.getConfigValue("primary_url", "https://" + hosts.embedHost + "/");
    }

    public String getH5Url() {
        return cloud.getConfigValue("h5_url", "https://" + hosts.embedHost + "/homeevent/app");
    }

    /**
     * The three protocol getters forward to the user agreement, privacy (hidden policy) and legal
     * notice pages, so each one resolves to a cloud value or its fixed fallback.
     */
    public String getFirstProtocolUrl() {
        return getUserAgreementUrl();
    }

    public String getSecondProtocolUrl() {
        return getPrivacyUrl();
    }

    public String getThirdProtocolUrl() {
        return getNoticeUrl();
    }

    public String getPrivacyUrl() {
        return getHiddenPolicyUrl();
    }

    public String getNoticeUrl() {
        return getLegalNoticeUrl();
    }

    public String getShareTitle() {
        return cloud.getConfigValue("share_title", "Smart Home");
    }

    public String getShareSummary() {
        return getShareContent();
    }

    public String getIconDir() {
        return storageDir + File.separator + "icons";
    }

    public String getAvatarDir() {
        // Delegates to AvatarUtils and does not build on storageDir.
        return com.cydalin.spotmau.user.utils.AvatarUtils.getAvatarDir();
    }

    public String getDevelopIdent() {
        return cloud.getConfigValue("develop_ident", getProductType());
    }

    /**
     * The app's launcher icon.
     */
    public int getLogoResId() {
        // Returns 0 before init, while no context is stored.
        return context != null ? context.getApplicationInfo().icon : 0;
    }

    public String getSavingGuideUrl() {
        return cloud.getConfigValue("saving_guide", "https://" + hosts.embedHost + "/yw_service/saving-guide.html");
    }

    public String getOnlineLockHelpUrl() {
        return cloud.getConfigValue("online_lock_help", "https://" + hosts.embedHost + "/yw_service/online-lock-help.html");
    }

    public String getOfflineLockHelpUrl() {
        return cloud.getConfigValue("offline_lock_help", "https://" + hosts.embedHost + "/yw_service/offline-lock-help.html");
    }

    public String getDisclaimerUrl() {
        return cloud.getConfigValue("disclaimer", "https://" + hosts.embedHost + "/yw_service/disclaimer.html");
    }

    public String getFileDir() {
        return storageDir + File.separator + "files";
    }

    public String getHelpUrl() {
        // Comes from the persisted local config, so a value read by loadConfig overrides the field
        // default.
        return local.pad_help_url;
    }

    /**
     * Only the cloud config gives this image; without it the value is empty.
     */
    public String getAddDeviceImageUrl() {
        return cloud.getConfigValue("add_device_image", "");
    }

    /*
     * Help pages per device category (CategoryNameUtils).
     */

    public String getMdbName() {
        // This getter and getDoorContactName build their fallbacks on the current embed host; the
        // other category getters forward to the FAQ getters above.
        return cloud.getConfigValue("faq_mdb_lead", "https://" + hosts.embedHost + "/yw_service/faq-mdb-lead.html");
    }

    public String getCurtainName() {
        return getFaqBlindLeadUrl();
    }

    public String getSensorInfraredName() {
        return getFaqInfraredLeadUrl();
    }

    public String getIpcName() {
        return getFaqIpcLeadUrl();
    }

    public String getDoorContactName() {
        return cloud.getConfigValue("faq_door_contact_lead", "https://" + hosts.embedHost + "/yw_service/faq-door-contact-lead.html");
    }

    public String getCentralBoxName() {
        return getFaqManagerLeadUrl();
    }

    public String getOutletName() {
        return getFaqSocketLeadUrl();
    }

    public String getSwitcherName() {
        return getFaqSwitchLeadUrl();
    }

    public String getDoorbellName() {
        return getFaqDoorbellLeadUrl();
    }

    public String getDoorLockName() {
        return getFaqLockLeadUrl();
    }

    public String getDefaultName() {
        // Falls back to the local help URL given by getHelpUrl.
        return getHelpUrl();
    }

    public String getWechatHost() {
        // The fallback here is a plain word, not a URL.
        return cloud.getConfigValue("wechat_host", "wechat");
    }

    public String getClientId() {
        // Returns the same settings value as getAppId.
        return getAppId();
    }

    public String getUserId() {
        // Read on each call from UserSettings, which keeps it in the user module of the settings.
        return com.cydalin.spotmau.util.UserSettings.getCurUserFullId();
    }

    /**
     * Title of the summary notification: the app's name.
     */
    public String getNotifyTitle() {
        // Returns "" before init, while no context is stored.
        return context != null ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : "";
    }

    public int getHomeId() {
        // Read from FamilyStorage on each call, not cached.
        return com.cydalin.spotmau.family.storage.FamilyStorage.getFamilyId();
    }

    /**
     * Raised by the main screen while it reloads after a change of home.
     */
    public boolean isSwitchingHome() {
        return switchingHome;
    }

    public void setSwitchingHome(boolean switchingHome) {
        this.switchingHome = switchingHome;
    }

    /**
     * Help page of the face sign-in screen, from the cloud config.
     */
    public String getFaceHelpUrl() {
        return cloud.getConfigValue("face_help", "https://embed.homeportal.example/yw_service/face_help.html");
    }

    /**
     * Terms a user accepts before uploading a voice file to a door bell, from the cloud config.
     */
    public String getAgreementUrl() {
        return cloud.getConfigValue("voice_agreement", "https://embed.homeportal.example/yw_service/voice_agreement.html");
    }

    /**
     * Help page of the door bell voice manager, from the cloud config.
     */
    public String getVoiceHelpUrl() {
        return cloud.getConfigValue("voice_help", "https://embed.homeportal.example/yw_service/voice_help.html");
    }

    /**
     * 1 when the cloud config asks to check the app version a central box depends on (the box
     * validators then report an app upgrade); 0, the default, skips that check.
     */
    public int getAppVerifyMode() {
        // Any value other than "1", including a missing key, gives 0.
        return "1".equals(cloud.getConfigValue("app_verify_mode", "0")) ? 1 : 0;
    }

    /**
     * Shop page where devices are bought, from the cloud config.
     */
    public String getShopUrl() {
        return cloud.getConfigValue("shop_url", "https://embed.homeportal.example/yw_service/shop.html");
    }
}
