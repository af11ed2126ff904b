/*
 * Maps each polling rate to a numeric code and to a delay in milliseconds. valueOf(int) turns a
 * stored code back into a constant and falls back to Medium for unknown codes, while getValue
 * switches on the same codes to pick the delay, so both switches have to match the constructor
 * codes.
 */
package com.cydalin.business.center.device;

public enum Frequency {

    High(1), // 高频率
    Medium(2), // 中频率
    Low(3), // 低频率
    XLow(45), // 低频率
    XXLow(280), // 低频率
    Silence(3000), // 静默频率
    ;

    private static final int FREQUENCY_HIGH = 5000;
    private static final int FREQUENCY_LOW = 30000;
    private static final int FREQUENCY_MEDIUM = 12000;
    private static final int FREQUENCY_XX_LOW = 280000;
    private static final int FREQUENCY_X_LOW = 45000;

    int value;
    int code;

    Frequency(int code) {
        this.code = code;
    }

    public static Frequency valueOf(int code) {
        switch (code) {
            case 1:
                return High;
            case 2:
                return Medium;
            case 3:
                return Low;
            case 45:
                return XLow;
            case 280:
                return XXLow;
            case 3000:
                return Silence;
            default:
                return Medium;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * 获取执行间隔（毫秒）.
     */
    public int getValue() {
        // Medium's code 2 has no case and falls to the default of 12000 ms. Silence returns
        // Integer.MAX_VALUE, the longest delay an int allows.
        switch (code) {
            case 1:
                return FREQUENCY_HIGH;
            case 3:
                return FREQUENCY_LOW;
            case 45:
                return FREQUENCY_X_LOW;
            case 280:
                return FREQUENCY_XX_LOW;
            case 3000:
                return Integer.MAX_VALUE;
            default:
                return FREQUENCY_MEDIUM;
        }
    }
}
