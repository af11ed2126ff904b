/*
 * Wraps one int row type for a zone list footer. FooterViewHolder.bind reads it: TYPE_OFTEN_HINT,
 * TYPE_OFTEN_HINT_NONE and TYPE_PLUS_BUTTON each get their own layout, and other values share one.
 */
package com.cydalin.ui.zone.bean;

/**
 * 区域设备和场景列表的多行显示类型
 */
public class ZoneRowType {
    /**
     * 显示拖动排序提示
     */
    public static final int TYPE_OFTEN_HINT = 1;
    /**
     * 显示普通
     */
    public static final int TYPE_NORNAL = 2;

    /**
     * 不显示提示和加号
     */
    public static final int TYPE_NONE = 3;

    /**
     * 全部隐藏
     */
    public static final int TYPE_OFTEN_HINT_NONE = 4;

    /**
     * 显示加号按钮
     */
    public static final int TYPE_PLUS_BUTTON = 5;

    /**
     * Any int is accepted. Unknown values get FooterViewHolder's default layout.
     */
    public int type;

    public ZoneRowType(int type) {
        this.type = type;
    }
}
