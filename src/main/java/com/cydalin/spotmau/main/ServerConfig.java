package com.cydalin.spotmau.main;

/**
 * Server endpoints of one build flavor. The application hands an instance to App.initialize, and
 * AppConfig answers its server getters from these fields.
 */
public class ServerConfig {
    public String productType;

    public String cloudServer;
    public String accountServer;
    public String loginServer;
    public String authServer;
    public String deviceServer;
    public String eventServer;
    public String messageServer;
    public String secondaryServer;
    public String realtimeServer;
    public String videoServer;
    public String mediaServer;
    public String talkServer;
    public String uploadServer;
    public String logServer;
    public String dataServer;
    public String smartServer;
    public String cloudStorageServer;
    /**
     * Where the LAN device search is sent: "address" or "address:port".
     */
    public String deviceFindHost;

    /**
     * Host names of the cloud API (AppConfig's getApiHost, getUcHost, ...); null keeps the legacy set.
     */
    public HostConfig hosts;

    public int serverPort;
    public int serverVersion;
    public int factoryType;

    public String buglyAppId;

    /**
     * Base URL of the usage-collection upload service.
     */
    public String collectionBaseUrl;

    /**
     * App credentials of the sign-in, share and pay services of this flavor.
     */
    public String wechatAppId;
    public String wechatAppSecret;
    public String wxPayAppId;
    public String qqAppId;
    public String weiboAppKey;
    public String weiboRedirectUrl;
}
