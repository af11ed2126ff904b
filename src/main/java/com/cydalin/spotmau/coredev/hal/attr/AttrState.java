/*
 * Mutable record of one attribute's name, value and state code. The name is given to the only
 * constructor, but setName can replace it later. The value starts as null, and cst starts at 0
 * because it is a primitive int.
 */
package com.cydalin.spotmau.coredev.hal.attr;

/**
 * 属性状态
 */

public class AttrState {
    /**
     * 属性名称
     */
    private String name;
    /**
     * Untyped, so callers must know what kind of object a given attribute name carries.
     */
    private Object value;

    /**
     * 属性状态
     */
    private int cst;

    public int getCst() {
        return cst;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setCst(int cst) {
        this.cst = cst;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AttrState{");
        sb.append("name=").append(name);
        sb.append(", value=").append(value);
        sb.append(", cst=").append(cst);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Leaves value null and cst 0 until the setters run.
     */
    public AttrState(String name){
        this.name = name;
    }
}
