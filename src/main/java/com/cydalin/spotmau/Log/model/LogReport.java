/*
 * Carries a log or fault report in public fields whose snake_case names serve as the request body
 * for LogApi.reportFault. The constructor sets only code and type; the others stay null until
 * assigned.
 */
package com.cydalin.spotmau.Log.model;

public class LogReport {

    /**
     * 设备id
     */
    public String device_id;

    /**
     * 日志性质
     */
    public String code;

    public String type;

    /**
     * 家id
     */
    public Integer home_id;

    /**
     * 用户提交log 时候的备注信息
     */
    public String remark;

    public String file;

    public String user_token;

    public String app_id;

    public LogReport(String code , String type){
        this.code = code ;
        this.type = type ;
    }

}
