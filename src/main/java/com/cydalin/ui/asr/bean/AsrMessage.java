package com.cydalin.ui.asr.bean;

import com.cydalin.asr.model.VoiceResult.DeviceInfo;
import com.cydalin.asr.model.VoiceResult.SceneInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语音助手对话中的一条消息
 */
public class AsrMessage {

    /**
     * 说话人：0 用户，1 助手
     */
    public int speaker_type;

    /**
     * 显示/播报的文字
     */
    public String tts;

    /**
     * 消息时间
     */
    public String ctime;

    /**
     * 是否为历史记录中的消息
     */
    public boolean isHistroy;

    /**
     * 结果动作（如 set_scene、unlock、open_log_page）
     */
    public String action;

    /**
     * 动作携带的数据
     */
    public HashMap<String, Object> data;

    /**
     * 对话上下文，继续查询时回传
     */
    public HashMap<String, Object> context;

    /**
     * 同名设备列表
     */
    public ArrayList<DeviceInfo> sameDevList;

    /**
     * 同名场景列表
     */
    public ArrayList<SceneInfo> sameSceneList;
}
