/*
 * Mutable bean for a notice tied to a home and user. It carries two Long ids, type and action
 * strings, time values kept as raw strings, per-platform activity targets, click, image and link
 * data, and a local read flag. Every field has a plain getter and setter, and the all-field
 * constructor fills them in one call.
 */
package com.cydalin.spotmau.db.bean;

public class HomeNotice {
    /**
     * msgId and id are separate Long values, and the constructor takes id first and msgId second,
     * the reverse of this declaration order.
     */
    private Long msgId;
    private Long id;
    private Integer homeId;
    private Integer userId;
    /**
     * Several fields keep snake_case names and their accessors follow them, as in getEnterprise_id
     * and getIs_fixed, so renaming a field means renaming its getter and setter too. Note that
     * is_fixed is a String, not a boolean.
     */
    private String enterprise_id;
    private String baseType;
    private String action;
    /**
     * expireTime and createTime are stored as unparsed strings, and the bean does no conversion,
     * so any expiry or ordering check has to parse them itself.
     */
    private String expireTime;
    private String createTime;
    private String activity_android;
    private String activity_ios;
    private String click;
    private String client_type;
    private String develop_ident;
    private String images;
    private String url;
    private String is_fixed;
    private String platform;
    /**
     * isRead is the only primitive field. A bean built by the no-arg constructor starts with
     * isRead false and every other field null.
     */
    private boolean isRead = false;

    public String getAction() {
        return this.action;
    }

    public String getActivity_android() {
        return this.activity_android;
    }

    public String getActivity_ios() {
        return this.activity_ios;
    }

    public String getBaseType() {
        return this.baseType;
    }

    public String getClick() {
        return this.click;
    }

    public String getClient_type() {
        return this.client_type;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getDevelop_ident() {
        return this.develop_ident;
    }

    public String getEnterprise_id() {
        return this.enterprise_id;
    }

    public String getExpireTime() {
        return this.expireTime;
    }

    public Integer getHomeId() {
        return this.homeId;
    }

    public Long getId() {
        return this.id;
    }

    public String getImages() {
        return this.images;
    }

    /**
     * The accessor pair is getIsRead and setIsRead rather than a bean-style isRead(), so callers
     * must use these exact names.
     */
    public boolean getIsRead() {
        return this.isRead;
    }

    public String getIs_fixed() {
        return this.is_fixed;
    }

    public Long getMsgId() {
        return this.msgId;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getUrl() {
        return this.url;
    }

    public Integer getUserId() {
        return this.userId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActivity_android(String activity_android) {
        this.activity_android = activity_android;
    }

    public void setActivity_ios(String activity_ios) {
        this.activity_ios = activity_ios;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDevelop_ident(String develop_ident) {
        this.develop_ident = develop_ident;
    }

    public void setEnterprise_id(String enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setIs_fixed(String is_fixed) {
        this.is_fixed = is_fixed;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Positional arguments run id, msgId, homeId, userId, then the strings in the listed order,
     * ending with isRead. Swapping two adjacent String parameters still compiles, so match each
     * argument to its name carefully.
     */
    public HomeNotice(Long id, Long msgId, Integer homeId,
                      Integer userId, String enterprise_id,
                      String baseType, String action,
                      String expireTime, String createTime,
                      String activity_android, String activity_ios,
                      String click, String client_type,
                      String develop_ident, String images, String url,
                      String is_fixed, String platform,
                      boolean isRead) {
        this.id = id;
        this.msgId = msgId;
        this.homeId = homeId;
        this.userId = userId;
        this.enterprise_id = enterprise_id;
        this.baseType = baseType;
        this.action = action;
        this.expireTime = expireTime;
        this.createTime = createTime;
        this.activity_android = activity_android;
        this.activity_ios = activity_ios;
        this.click = click;
        this.client_type = client_type;
        this.develop_ident = develop_ident;
        this.images = images;
        this.url = url;
        this.is_fixed = is_fixed;
        this.platform = platform;
        this.isRead = isRead;
    }

    /**
     * A notice built here has every field null and isRead false until the setters run.
     */
    public HomeNotice() {
    }
}
