/*
 * Holds four ints (cr, fr, rc and t) and two lists (frpc of Integer and ifs of untyped objects),
 * each with a plain getter and setter and no checks. Ints default to 0 and lists to null. Setters
 * keep the caller's list reference, so later changes to that list show here.
 */
package com.cydalin.smessage.bean;

import java.util.List;

/**
 * Compact payload form; field names are the serialized keys.
 */
public final class MessageExPayloadReq {
    private int cr;

    private int fr;

    private List<Integer> frpc;

    private List<Object> ifs;

    private int rc;

    private int t;

    public final int getCr() {
        return this.cr;
    }

    public final int getFr() {
        return this.fr;
    }

    public final List<Integer> getFrpc() {
        return this.frpc;
    }

    public final List<Object> getIfs() {
        return this.ifs;
    }

    public final int getRc() {
        return this.rc;
    }

    public final int getT() {
        return this.t;
    }

    public final void setCr(int cr) {
        this.cr = cr;
    }

    public final void setFr(int fr) {
        this.fr = fr;
    }

    public final void setFrpc(List<Integer> frpc) {
        this.frpc = frpc;
    }

    public final void setIfs(List<Object> ifs) {
        this.ifs = ifs;
    }

    public final void setRc(int rc) {
        this.rc = rc;
    }

    public final void setT(int t) {
        this.t = t;
    }

    /**
     * Output is labelled SMessageExPayloadReq and prints every field, with lists rendered by their
     * own toString.
     */
    @Override
    public String toString() {
        return "SMessageExPayloadReq(cr=" + this.cr + ", fr=" + this.fr + ", frpc=" + this.frpc + ", ifs=" + this.ifs + ", rc=" + this.rc + ", t=" + this.t + ')';
    }
}
