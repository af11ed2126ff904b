/*
 * Holds one device record for EZDeviceDao: identity, names, product and category ids, network
 * address data, and extra strings. Only extraStatus has a default; every other field starts null.
 */
package com.cydalin.spotmau.db.bean;

/**
 * 说明描述：设备信息表<p>
 */
public class EZDevice {

    //order 设备ID 设备名 昵称 产品ID 品类ID
    private Integer order;
    /**
     * The device key is a caller-supplied String.
     */
    private String id;
    private String name;
    private String nickNo;
    private Integer productId;
    private Integer categoryId;
    /**
     * The firmware text is stored as given, under this spelling, in both the getter and the
     * setter.
     */
    private String firmwareVerion;
    private String ip;
    private String mac;
    /**
     * port is a boxed Integer, so an unknown port is null, not 0.
     */
    private Integer port;
    private String extendData;
    private String secureData;
    private String gateway;

    private String extra;

    /**
     * The field initializer runs before either constructor body. The no-arg constructor therefore
     * yields "old", while the full constructor overwrites it, even with null when null is passed.
     */
    private String extraStatus="old";

    /**
     * All fields are null except extraStatus, which is "old".
     */
    public EZDevice() {
    }

    /**
     * The parameter order differs from the field order: gateway comes before extendData and
     * secureData. Swapping these String arguments compiles silently.
     */
    public EZDevice(Integer order, String id, String name, String nickNo,
                    Integer productId, Integer categoryId, String firmwareVerion,
                    String ip, String mac, Integer port, String gateway,
                    String extendData, String secureData, String extra, String extraStatus) {
        this.order = order;
        this.id = id;
        this.name = name;
        this.nickNo = nickNo;
        this.productId = productId;
        this.categoryId = categoryId;
        this.firmwareVerion = firmwareVerion;
        this.ip = ip;
        this.mac = mac;
        this.port = port;
        this.gateway = gateway;
        this.extendData = extendData;
        this.secureData = secureData;
        this.extra = extra;
        this.extraStatus = extraStatus;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getExtendData() {
        return extendData;
    }

    public String getExtra() {
        return extra;
    }

    public String getExtraStatus() {
        return extraStatus;
    }

    public String getFirmwareVerion() {
        return firmwareVerion;
    }

    public String getGateway() {
        return gateway;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getNickNo() {
        return nickNo;
    }

    public Integer getOrder() {
        return order;
    }

    public Integer getPort() {
        return port;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getSecureData() {
        return secureData;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Accepts any value, including null; the "old" default does not come back after it is
     * overwritten.
     */
    public void setExtraStatus(String extraStatus) {
        this.extraStatus = extraStatus;
    }

    public void setFirmwareVerion(String firmwareVerion) {
        this.firmwareVerion = firmwareVerion;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickNo(String nickNo) {
        this.nickNo = nickNo;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setSecureData(String secureData) {
        this.secureData = secureData;
    }
}
