package com.cydalin.business.product.bean;

/**
 * 产品信息
 */
public class ProductBase {
    /**
     * 是否是新添加的产品
     */
    public boolean isNew;
    /**
     * 设备id
     */
    public String deviceId;
    /**
     * 产品的名称
     */
    public String productName;
    /**
     * 设备的资源id
     */
    public int drawable;
}
