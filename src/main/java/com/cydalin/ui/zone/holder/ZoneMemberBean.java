/*
 * Pairs a zone member with a selection flag that ZoneMemberViewHolder reads on bind and flips on
 * each tap.
 */
package com.cydalin.ui.zone.holder;

import com.cydalin.spotmau.zone.bean.ZoneMember;

public class ZoneMemberBean {

    public boolean isSelected = false;
    public ZoneMember zoneMember;

    public ZoneMemberBean(ZoneMember zoneMember , boolean isSelected) {
        this.zoneMember = zoneMember;
        this.isSelected = isSelected;
    }
}
