/*
 * Defines seven query-frequency levels, each with a code from 1 to 7 and a polling interval in
 * milliseconds. valueOf(int) turns a stored code back into a level.
 */
package com.cydalin.spotmau.coredev.devmgr;

/**
 * 查询频次。
 * <p/>
 *（1）表示不需要query，比如断电断网，模型变为了不需要查询仅依僻subscribe和trap机制的模型
 *（2）表示可以低频率query，比如断电状态，若发现在线，可以改为高频率
 *（3）表示高、中、低分别5、12、30s的query频率
 */
public enum Frequency{
    /**
     * 高频率
     */
    High(1),
    /**
     * 中频率
     */
    Medium(2),
    /**
     * 低频率
     */
    Low(3),
    /**
     * X低频率
     */
    XLow(4),
    /**
     * XX低频率
     */
    XXLow(5),
    /**
     * 接近不可能
     */
    Lowest(6),
    /**
     * 不需要频率控制
     */
    Silence(7);

    final int code;

    Frequency(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Example intervals: XLow is 30000×3 = 90000 ms, XXLow is 90000×3+10000 = 280000 ms, and
     * Lowest is 720000 ms; Silence returns Integer.MAX_VALUE.
     */
    public int getValue(){
        switch (this){
            case High:
                return FREQUENCY_HIGH;
            case Medium:
                return FREQUENCY_MEDIUM;
            case Low:
                return FREQUENCY_LOW;
            case XLow:
                return FREQUENCY_X_LOW;
            case XXLow:
                return FREQUENCY_XX_LOW;
            case Lowest:
                return FREQUENCY_LOWEST;
            case Silence:
            default:
                return Integer.MAX_VALUE;
        }
    }

    /**
     * These are compile-time constants, so getValue can read them although they are declared after
     * the enum constants.
     */
    private static final int FREQUENCY_HIGH = 5*1000;
    private static final int FREQUENCY_MEDIUM = 12*1000;
    private static final int FREQUENCY_LOW = 30*1000;
    private static final int FREQUENCY_X_LOW = FREQUENCY_LOW*3;
    private static final int FREQUENCY_XX_LOW = FREQUENCY_X_LOW*3+10*1000;
    private static final int FREQUENCY_LOWEST = 12*60*1000;

    /**
     * Overloads the generated valueOf(String); any code outside 1–7, such as 0, falls back to
     * Medium rather than failing.
     */
    public static Frequency valueOf(int code){

        switch (code){
            case 1:
                return High;
            case 2:
                return Medium;
            case 3:
                return Low;
            case 4:
                return XLow;
            case 5:
                return XXLow;
            case 6:
                return Lowest;
            case 7:
                return Silence;
            default:
                break;
        }
        return  Medium;
    }
}
