/*
 * Holds one row of the devlog table as mutable fields, one per column. EFamilyDevLogDao builds
 * instances through the fourteen-argument constructor when reading a cursor and overwrites them
 * through the setters when refreshing. It reads them through the getters when binding insert and
 * update statements. Every field is a reference type, so null stands for SQL NULL in both
 * directions.
 */
package com.cydalin.core.db.dao;

/**
 * Plain holder for a device log row of the devlog table, as EFamilyDevLogDao stores it.
 */
public class EFamilyDevLog {
    private String action;
    /**
     * Kept as the stored text; nothing here parses it as a time.
     */
    private String ctime;
    private String data;
    private String device_id;
    private String go;
    /**
     * Primary key of the row and the DAO's key; it has to be set before insert because the ID
     * column is NOT NULL and the DAO never fills it in from the row id.
     */
    private String id;
    /**
     * Integer rather than int, so an absent LEVEL stays null instead of becoming 0; the same holds
     * for user_id, product_id and type.
     */
    private Integer level;
    private String msg;
    private String name;
    private String params;
    private Integer product_id;
    private Integer user_id;
    private String username;
    private Integer type;

    public EFamilyDevLog() {
    }

    /**
     * Key-only instance: every other field stays null, so inserting it as is writes NULL to the
     * other thirteen columns.
     */
    public EFamilyDevLog(String id) {
        this.id = id;
    }

    /**
     * Sets every column except TYPE, which stays null.
     */
    public EFamilyDevLog(String id, String device_id, String name, String action, String msg, Integer level, Integer user_id, String username, Integer product_id, String ctime, String go, String params, String data) {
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
    }

    /**
     * Arguments follow the devlog column order, from ID to TYPE.
     */
    public EFamilyDevLog(String id, String device_id, String name, String action, String msg, Integer level, Integer user_id, String username, Integer product_id, String ctime, String go, String params, String data, Integer type) {
        // Delegates the first thirteen columns, then adds TYPE, the fourteenth column that
        // readEntity passes last.
        this(id, device_id, name, action, msg, level, user_id, username, product_id, ctime, go, params, data);
        this.type = type;
    }

    /**
     * Read by bindValues as parameter 14; a null leaves that parameter unbound, so the column is
     * stored as NULL.
     */
    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getAction() {
        return this.action;
    }

    public String getCtime() {
        return this.ctime;
    }

    public String getData() {
        return this.data;
    }

    public String getDevice_id() {
        return this.device_id;
    }

    public String getGo() {
        return this.go;
    }

    public String getId() {
        return this.id;
    }

    public Integer getLevel() {
        return this.level;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getName() {
        return this.name;
    }

    public String getParams() {
        return this.params;
    }

    public Integer getProduct_id() {
        return this.product_id;
    }

    public Integer getUser_id() {
        return this.user_id;
    }

    public String getUsername() {
        return this.username;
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

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
