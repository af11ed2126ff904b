/*
 * Carries one diagnostic report for the box as a JSON request: a progress value, a finished flag,
 * results of the network, DNS, server connection, flash and memory checks, and a map from a key to
 * a list of strings for the communicating sub-devices. Every value is a boxed Integer or a map, so
 * an unset value stays null instead of reading as 0. The public fields and the getter and setter
 * pairs reach the same storage.
 */
package com.cydalin.spotmau.dev.cbox.payload;

import com.cydalin.common.json.JsonRequest2;
import com.cydalin.common.json.JsonPayload2;

import java.util.List;
import java.util.Map;

public class CBoxDiagnosePayload extends JsonRequest2 {
    /**
     * 进度百分比
     */
    public Integer progress;
    /**
     * 全部检测结束
     */
    public Integer finish;
    /**
     * 是否连接到入网端
     */
    public Integer innet;
    /**
     * 检测当前是否可通信
     */
    public Integer dns;
    /**
     * 检测是否可连上服务器
     */
    public Integer server_conn;

    /**
     * Flash存储
     */
    public Integer flash;

    /**
     * 运行内存存储
     */
    public Integer memory;

    /**
     * 各通信子设备情况
     */
    public Map<String, List<String>> onlines;

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Integer getFinish() {
        return finish;
    }

    public void setFinish(Integer finish) {
        this.finish = finish;
    }

    public Integer getInnet() {
        return innet;
    }

    public void setInnet(Integer innet) {
        this.innet = innet;
    }

    public Integer getDns() {
        return dns;
    }

    public void setDns(Integer dns) {
        this.dns = dns;
    }

    public Integer getServer_conn() {
        return server_conn;
    }

    public void setServer_conn(Integer server_conn) {
        this.server_conn = server_conn;
    }

    public Integer getFlash() {
        return flash;
    }

    public void setFlash(Integer flash) {
        this.flash = flash;
    }

    public Integer getMemory() {
        return memory;
    }

    public void setMemory(Integer memory) {
        this.memory = memory;
    }

    public Map<String, List<String>> getOnlines() {
        return onlines;
    }

    public void setOnlines(Map<String, List<String>> onlines) {
        this.onlines = onlines;
    }

    /**
     * No field is checked: valid() returns 0 whatever the payload holds.
     */
    @Override
    public int valid() {
        return 0;
    }

    /**
     * Pairs this request with a bare JsonPayload2 response that declares no fields of its own.
     */
    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
