/*
 * Plain public-field holder of two int codes and a message string, printed by toString for
 * logging.
 */
package com.cydalin.spotmau.coredev.hal.attr;

public class AttrError {
    public int ec;
    public int dec;
    public String msg;

    @Override
    public String toString() {
        return "AttrError{" +
                "ec=" + ec +
                ", dec=" + dec +
                ", msg='" + msg + '\'' +
                '}';
    }
}
