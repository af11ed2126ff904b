/*
 * Image flip modes, each carrying a byte code from 0 to 3; valueOf turns a byte back into its
 * mode.
 */
package com.cydalin.spotmau.dev.ipc;

public enum IPCFlipType {
    FlipNone((byte) 0), FlipVertical((byte) 1), FlipHorizontal((byte) 2), FlipAll((byte) 3);
    public final byte code;

    IPCFlipType(byte code) {
        this.code = code;
    }

    @Override
    public String toString() { return super.toString() + "$" + code; }

    public static IPCFlipType valueOf(byte code) {
        switch (code) {
            // Default falls through to case 0, so any code outside 0 to 3, such as 7 or -1, yields
            // FlipNone.
            default:
            case 0:
                return FlipNone;
            case 1:
                return FlipVertical;
            case 2:
                return FlipHorizontal;
            case 3:
                return FlipAll;
        }
    }
}
