/*
 * Plain holder of extended payload values: cut_ratio, face, ring_call and type as ints, and infos
 * as an untyped list, each with a getter and setter. Ints default to 0 and infos to null, and
 * setInfos keeps the caller's list reference.
 */
package com.cydalin.smessage.bean;

import java.util.List;

public final class MessageExPayloadInfos {
    private int cut_ratio;

    private int face;

    private List<Object> infos;

    private int ring_call;

    private int type;

    public final int getCut_ratio() {
        return this.cut_ratio;
    }

    public final int getFace() {
        return this.face;
    }

    public final List<Object> getInfos() {
        return this.infos;
    }

    public final int getRing_call() {
        return this.ring_call;
    }

    public final int getType() {
        return this.type;
    }

    public final void setCut_ratio(int cut_ratio) {
        this.cut_ratio = cut_ratio;
    }

    public final void setFace(int face) {
        this.face = face;
    }

    public final void setInfos(List<Object> infos) {
        this.infos = infos;
    }

    public final void setRing_call(int ring_call) {
        this.ring_call = ring_call;
    }

    public final void setType(int type) {
        this.type = type;
    }

    /**
     * Output is labelled SMessageExPayloadInfos and lists all five fields.
     */
    @Override
    public String toString() {
        return "SMessageExPayloadInfos(cut_ratio=" + this.cut_ratio + ", face=" + this.face + ", infos=" + this.infos + ", ring_call=" + this.ring_call + ", type=" + this.type + ')';
    }
}
