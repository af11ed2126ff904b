/*
 * Holds one product entry as a mutable bean, the element type that ProductApi.listProducts
 * returns. It carries category id and name, display data, and string arrays of attributes and
 * actions.
 */
package com.cydalin.spotmau.coredev.product;

import java.util.Arrays;

public final class ProductInfo {

    /**
     * Unset ints stay 0 and unset references stay null, since no constructor or initializer
     * assigns them.
     */
    private int category_id;
    private int id;
    private String name;
    private String icon;
    private String lang;
    private String adapt_min_version;
    private String product_model;
    private String category;
    private String layer;
    /**
     * The arrays are stored and returned as the same objects, so editing the array that getAttrs
     * or getActions returns changes this product.
     */
    private String[] attrs;
    private String[] actions;

    public final String[] getActions() {
        return this.actions;
    }

    public final String getAdapt_min_version() {
        return this.adapt_min_version;
    }

    public final String[] getAttrs() {
        return this.attrs;
    }

    public final String getCategory() {
        return this.category;
    }

    public final int getCategory_id() {
        return this.category_id;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLang() {
        return this.lang;
    }

    public final String getLayer() {
        return this.layer;
    }

    public final String getName() {
        return this.name;
    }

    public final String getProduct_model() {
        return this.product_model;
    }

    /**
     * Keeps the caller's array itself, so the caller's later edits show through here.
     */
    public final void setActions(String[] value) {
        this.actions = value;
    }

    public final void setAdapt_min_version(String value) {
        this.adapt_min_version = value;
    }

    public final void setAttrs(String[] value) {
        this.attrs = value;
    }

    public final void setCategory(String value) {
        this.category = value;
    }

    public final void setCategory_id(int value) {
        this.category_id = value;
    }

    public final void setIcon(String value) {
        this.icon = value;
    }

    public final void setId(int value) {
        this.id = value;
    }

    public final void setLang(String value) {
        this.lang = value;
    }

    public final void setLayer(String value) {
        this.layer = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setProduct_model(String value) {
        this.product_model = value;
    }

    /**
     * Arrays.toString prints array contents, or null for an absent array, instead of an identity
     * hash.
     */
    public String toString() {
        return "ProductInf(id=" + this.id + ",name=" + this.name + ",icon=" + this.icon + ",lang=" + this.lang + ",category_id=" + this.category_id + ",category=" + this.category + ",attrs=" + Arrays.toString(this.attrs) + ",layer=" + this.layer + ",adapt_min_version=" + this.adapt_min_version + ",actions=" + Arrays.toString(this.actions) + ",product_model=" + this.product_model + ")";
    }
}
