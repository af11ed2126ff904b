/*
 * Public-field holder of three int fields and an untyped value v; toString prints v, dsn and cst
 * but not cns.
 */
package com.cydalin.spotmau.coredev.hal.attr;

public class AttrSucceed {
    public int dsn;
    public int cst;
    public int cns;
    public Object v;

    @Override
    public String toString() {
        return "AttrSucceed{" +
                "v=" + v +
                ", dsn=" + dsn +
                ", cst=" + cst +
                '}';
    }
}
