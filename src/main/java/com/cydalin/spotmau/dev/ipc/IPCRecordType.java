/*
 * Recording modes with int codes from 0 to 4, converted both ways through the code field and
 * valueOf.
 */
package com.cydalin.spotmau.dev.ipc;

public enum IPCRecordType {
    Off(0), Full(1), Alarm(2), Manual(3), Timer(4);

    public final int code;

    IPCRecordType(int code)
    {
        this.code = code;
    }
    @Override
    public String toString()
    {
        // Prints name and code joined by a dollar sign, for example "Alarm$2".
        return super.toString() + "$" + code;
    }

    public static IPCRecordType valueOf(int code)
    {
        switch (code) {
            // Falls through to case 0, so any unmatched code, such as 9, maps to Off.
            default:
            case 0:
                return Off;
            case 1:
                return Full;
            case 2:
                return Alarm;
            case 3:
                return Manual;
            case 4:
                return Timer;
        }
    }

}
