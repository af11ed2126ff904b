/*
 * Holds one category entry as a mutable bean, the element type that ProductApi.listCategories
 * returns. Fields its source leaves unset keep 0 or null.
 */
package com.cydalin.spotmau.coredev.product;

public final class CategoryInfo {

    private int id;
    private String name;

    private String description;

    /**
     * parent_id and the other snake_case fields keep those names in their accessors, as in
     * getParent_id.
     */
    private int parent_id;
    private String layer;
    private int sort;

    public final String getDescription() {
        return this.description;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLayer() {
        return this.layer;
    }

    public final String getName() {
        return this.name;
    }

    public final int getParent_id() {
        return this.parent_id;
    }

    public final int getSort() {
        return this.sort;
    }

    public final void setDescription(String value) {
        this.description = value;
    }

    public final void setId(int value) {
        this.id = value;
    }

    public final void setLayer(String value) {
        this.layer = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setParent_id(int value) {
        this.parent_id = value;
    }

    public final void setSort(int value) {
        this.sort = value;
    }

    /**
     * Prints every field after the prefix CategoryInf, showing unset strings as null.
     */
    public String toString() {
        return "CategoryInf(id=" + this.id + ", name=" + this.name + ", description=" + this.description + ", parent_id=" + this.parent_id + ", layer=" + this.layer + ", sort=" + this.sort + ")";
    }
}
