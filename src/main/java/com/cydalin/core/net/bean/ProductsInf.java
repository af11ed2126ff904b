package com.cydalin.core.net.bean;

/**
 * One product as the product calls (get_products, get_all_product) return it in "result"; gson
 * fills the fields by their JSON names. layer is a comma-separated list whose second-to-last entry
 * is the device type.
 */
public class ProductsInf {
    private int id;
    private String name;
    private String icon;
    private String layer;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLayer() {
        return layer;
    }

    @Override
    public String toString() {
        return "ProductsInf [id=" + id + ", name=" + name + ", icon=" + icon + ", layer=" + layer + "]";
    }
}
