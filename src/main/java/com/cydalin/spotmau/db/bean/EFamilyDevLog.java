/*
 * Holds one device log entry as plain fields and is registered in DaoSession as the entity for
 * EFamilyDevLogDao; it only stores and returns values, with no checks or conversions.
 */
package com.cydalin.spotmau.db.bean;

/**
 * 说明描述：设备日志表<p>
 */
public class EFamilyDevLog {
    /**
     * The key is a String supplied by the caller; nothing here generates it.
     */
    private String id;
    private String name;
    private String device_id;
    /**
     * Numeric fields are boxed Integers, so an absent value stays null instead of becoming 0.
     */
    private Integer product_id;
    /**
     * The creation time is kept as text exactly as given and is never parsed here.
     */
    private String ctime;
    private String action;
    private Integer user_id;
    private String username;
    private String msg;
    private String params;
    private String data;
    private Integer type;
    private Integer level;
    private String go;

    /**
     * The parameter order differs from the field order (device_id comes before name, and level
     * follows msg). Swapping two String or Integer arguments still compiles but stores values in
     * the wrong fields.
     */
    public EFamilyDevLog(String id, String device_id, String name, String action,
                         String msg, Integer level, Integer user_id, String username,
                         Integer product_id, String ctime, String go, String params,
                         String data, Integer type) {
        this.id = id;
        this.device_id = device_id;
        this.name = name;
        this.action = action;
        this.msg = msg;
        this.level = level;
        this.user_id = user_id;
        this.username = username;
        this.product_id = product_id;
        this.ctime = ctime;
        this.go = go;
        this.params = params;
        this.data = data;
        this.type = type;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public EFamilyDevLog() {
    }

    /**
     * Getters return the stored references unchanged, which is null for anything never set.
     */
    public String getAction() {
        return action;
    }

    public String getCtime() {
        return ctime;
    }

    public String getData() {
        return data;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getGo() {
        return go;
    }

    public String getId() {
        return id;
    }

    public Integer getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }

    public Integer getProduct_id() {
        return product_id;
    }

    public Integer getType() {
        return type;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setGo(String go) {
        this.go = go;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setProduct_id(Integer product_id) {
        this.product_id = product_id;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
