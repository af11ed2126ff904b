/*
 * Holds one device attribute: a name, an untyped value, optional input params, a state code and
 * two error codes. The nullable Integer fields are read back as int, with 0 standing in for null.
 * The value can be read raw, as a String, as an int, or parsed by Gson into a caller-given class.
 * The conversions log failures and return a fallback instead of throwing.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.google.gson.Gson;
import com.cydalin.common.log.SpLogger;

public class Attr {
    public static final String TAG = "a";
    private Integer cst;//属性的状态
    private Object params;//输入参数
    private String attr_name;//			属性的名称
    private Object attr_value;//			属性的值

    private Integer err_code; //取值成功的属性包含该字段
    private Integer detail_err_code; //取值未成功的属性包含该字段,返回该属性的错误码


    public String getAttrName() {
        return attr_name;
    }

    public Object getAttrValue() {
        return attr_value;
    }

    /**
     * A missing cst and an explicit 0 both read as 0, so callers cannot tell them apart; the same
     * holds for the two error-code getters below.
     */
    public int getCst() {
        return cst == null ? 0 : cst;
    }

    public int getDetailErrCode() {
        return detail_err_code == null ? 0 : detail_err_code;
    }

    public int getErrCode() {
        return err_code == null ? 0 : err_code;
    }

    /**
     * A Double is truncated toward zero, so 3.9 gives 3 and -2.7 gives -2. Any other non-Integer
     * value, such as the String "5", makes the cast throw ClassCastException, which is logged
     * before defaultValue is returned. A null value returns defaultValue without logging.
     */
    public Integer getIntAttrValue(int defaultValue) {
        try {
            if (attr_value != null) {
                if (attr_value instanceof Double) {
                    return (int) ((Double) attr_value).doubleValue();
                }
                return (Integer) attr_value;
            }
        } catch (Exception e) {
            SpLogger.logError(TAG, e.toString());
        }
        return defaultValue;
    }

    public Object getParams() {
        return this.params;
    }

    public String getStringAttrValue() {
        return this.attr_value != null ? attr_value.toString() : null;
    }

    /**
     * Works by turning the value back into text and parsing that with a new Gson instance. It
     * suits a value held as a JSON string. A null value, or any parse error, gives null, and parse
     * errors are also logged.
     */
    public <T> T getTypeAttrValue(Class<T> clazz) {
        try {
            if (this.attr_value != null) {
                return new Gson().fromJson(attr_value.toString(), clazz);
            }
        } catch (Exception e) {
            SpLogger.logError(e.getMessage());
        }
        return null;
    }

    /**
     * 设置属性的名称
     */
    public void setAttrName(String attrName) {
        this.attr_name = attrName;
    }

    /**
     * 设置属性的值
     */
    public void setAttrValue(Object attrValue) {
        this.attr_value = attrValue;
    }

    /**
     * 设置输入参数
     */
    public void setParams(Object params) {
        this.params = params;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Attr{");
        sb.append("attr_name='").append(attr_name).append('\'');
        sb.append(", attr_value=").append(attr_value);
        sb.append(", err_code=").append(err_code);
        sb.append(", detail_err_code=").append(detail_err_code);
        sb.append(", params='").append(params).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * 创建属性
     *
     * @param attrName  属性的名称
     * @param attrValue 属性的值
     */
    public Attr(String attrName, Object attrValue) {
        this.attr_name = attrName;
        this.attr_value = attrValue;
    }

    public Attr() {
    }
}
