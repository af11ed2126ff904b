/*
 * Drives speech recognition, text queries and speech synthesis through an AIUIAgent and reports
 * progress to registered VoiceEventListeners as (event, code, data) triples. setMode must run
 * first: it builds the agent from a bundled config and creates the flags that start and sendText
 * read. Requests are posted to a Handler with a delay, and the same Handler carries timeout
 * messages that cancel recognition when no speech or no reply arrives in time. Agent callbacks
 * flow through AiuiEventListener and handleEvent, which parse results, update the listening,
 * textMode and voiceInvalid flags and clear timeouts. In user play mode, synthesized audio is
 * regrouped into fixed-size blocks and queued for a TtsPlayerThread.
 */
package com.cydalin.asr.aiui;

import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.cydalin.asr.VoiceType;
import com.cydalin.asr.api.VoiceClient;
import com.cydalin.asr.api.VoiceEventListener;
import com.cydalin.asr.result.AsrRequest;
import com.cydalin.asr.result.AsrResponse;
import com.cydalin.asr.result.ResultEnvelope;
import com.cydalin.asr.result.SentenceResult;
import com.cydalin.asr.model.QueryResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.Md5Util;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.util.UserSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音—AIUI类
 */
public class AiuiAsrEngine implements VoiceClient {

    private static final String TAG = "IFLYEngine";
    private ArrayList<VoiceEventListener> listeners;//监听器列表
    private AIUIAgent agent;//AIUI代理
    private StringBuffer ttsParams;//在线合成参数
    /**
     * Always equals the summed length of the byte arrays in audioChunks; flushTtsChunks compares
     * it with the block size to decide when a full block can be cut.
     */
    private int pendingBytes;//尚未放入播放队列的音频字节数
    /**
     * Overwritten by each state event from the agent; any value other than 3 makes a new voice or
     * text request send the wake-up message first.
     */
    private int engineState = 1;//引擎当前状态
    private int minBufferSize;//AudioTrack最小缓冲区大小
    private AtomicBoolean listening;//语音（asr）正在监听
    private AtomicBoolean textMode;//文本模式
    private AtomicBoolean voiceInvalid;//无效的语音监听，废弃监听过程中的结果
    private StringBuffer resultBuffer;//识别的文本缓存
    private AsrRequest requestParams;//发送的普通语音请求参数
    private Gson gson;
    private AtomicBoolean ttsPaused;//音频流播放已暂停
    private boolean userPlayMode;//终端播放模式
    private TtsPlayerThread ttsThread;//音频播放线程
    private ArrayList<byte[]> audioChunks;//播放的音频块列表
    private ArrayBlockingQueue<byte[]> audioQueue;//播放的音频队列


    /**
     * Values 101 and 102 are delayed requests, while 7000, 3000 and 11000 are timeouts armed by
     * scheduleTimeout. cancelTimeout(0) drops every message, so it also discards a request still
     * waiting for its delay.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false leaves the message unhandled when the agent was never created or has
            // been destroyed by reset.
            if (agent == null) {
                return false;
            }

            if (msg == null) {
                return false;
            }

            switch (msg.what) {
                case 101: {
                    //开始语音输入
                    stop();
                    if(3 != engineState){
                        wakeUp();
                    }
                    AIUIMessage startMsg =
                            new AIUIMessage(22, 0, 0, "sample_rate=16000,data_type=audio", null);
                    if (null != agent) {
                        agent.sendMessage(startMsg);
                    }
                }
                break;

                case 102: {
                    stop();
                    if(3 != engineState){
                        wakeUp();
                    }
                    try {
                        // The text comes from sendText as msg.obj and is sent UTF-8 encoded as a
                        // type-2 message with an empty uid.
                        String text = (String) msg.obj;
                        byte[] textData = text.getBytes("utf-8");
                        AIUIMessage writeMsg = new AIUIMessage(2, 0, 0, "data_type=text,tag=text-tag" +
                                ",pers_param={\"uid\":\"\"}", textData);
                        if (null != agent) {
                            agent.sendMessage(writeMsg);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case 3000:
                case 7000: {
                    // Reply timeout, armed 7 s after sendText or the end of speech: cancels the
                    // agent's work, reports 1104 and clears all listen flags so a new request is
                    // accepted.
                    SpLogger.logError(TAG, "custom result time out");
                    cancelRecognition();
                    notifyListeners(0, 1104, null);
                    resetListenFlags();
                }
                break;

                case 11000: {
                    // Fires 11 s after start when no speech begin was detected; the speech-begin
                    // event removes it first.
                    SpLogger.logError(TAG, "custom voice bos time out");
                    cancelRecognition();
                    notifyListeners(0, 1106, null);
                    resetListenFlags();
                }
                break;
            }
            return true;
        }
    });

    /**
     * Drops the player thread and audio buffers and turns off user play mode; loadConfig turns it
     * back on and rebuilds the buffers on the next setMode.
     */
    private void resetState(){
        userPlayMode = false;
        ttsPaused = null;
        audioQueue = null;
        audioChunks = null;
        pendingBytes = 0;
        ttsThread = null;
    }

    /**
     * Creates the pause flag, a fair queue holding at most 5000 blocks and the chunk list on first
     * use, then empties them. The minimum buffer size is taken for 8000 Hz stereo 16-bit PCM, the
     * same format TtsPlayerThread opens its AudioTrack with, and twice that size is the playback
     * block length.
     */
    private void initAudioBuffers(){
        if(null == ttsPaused){
            ttsPaused = new AtomicBoolean(false);
        }
        if(null == audioQueue){
            audioQueue = new ArrayBlockingQueue<>(5000, true);
        }
        if(null == audioChunks){
            audioChunks = new ArrayList<>();
        }
        ttsPaused.set(false);
        audioQueue.clear();
        audioChunks.clear();
        pendingBytes = 0;

        minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Needs setMode to have created the flags and buffer; reset checks listening for null before
     * calling it.
     */
    private void resetListenFlags() {
        listening.set(false);
        textMode.set(false);
        voiceInvalid.set(false);
        resultBuffer.setLength(0);
    }

    public void wakeUp(){
        AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
        if(null != agent){
            agent.sendMessage(wakeupMsg);
        }
    }

    /**
     * 发送停止指令并重置监听标志
     */
    public void stopAndReset() {
        // Unlike reset, this keeps the agent and listeners and only sends a type-4 message and
        // clears the listen flags.
        AIUIMessage stopMsg = new AIUIMessage(4, 0, 0, "", null);
        if(null != agent){
            agent.sendMessage(stopMsg);
        }
        resetListenFlags();
    }

    public void goToSleep(){
        AIUIMessage sleepMsg = new AIUIMessage(5, 0, 0, "", null);
        agent.sendMessage(sleepMsg);
    }

    public void resumeWakeup(){
        AIUIMessage resMsg = new AIUIMessage(6, 0, 0, "", null);
        if(null != agent){
            agent.sendMessage(resMsg);
        }
    }

    @Override
    public void release(){
        // Sends a type-23 message with the same audio parameters as the start request; the
        // speech-begin, no-speech and speech-end handlers call this.
        AIUIMessage msg = new AIUIMessage(23, 0, 0, "sample_rate=16000,data_type=audio", null);
        if(null != agent){
            agent.sendMessage(msg);
        }
    }

    @Override
    public void reset() {
        SpLogger.logError(TAG, "destroyASR");

        // Pending requests and timeouts go first, then the player thread is shut down, and the
        // agent is destroyed last after a type-6 message, leaving agent null so setMode can build
        // a new one.
        cancelTimeout(0);
        if(null != listening){
            resetListenFlags();
        }
        if(null != ttsThread){
            ttsThread.shutdown();
            resetState();
        }

        if (null != listeners) {
            listeners.clear();
            listeners = null;
        }

        if (null != agent) {
            resumeWakeup();
            agent.destroy();
            agent = null;
        }
    }

    public void cancelRecognition() {
        AIUIMessage msg = new AIUIMessage(8, 0, 0, "", null);
        if(null != agent){
            agent.sendMessage(msg);
        }
    }

    /**
     * Reads the whole asset into memory, sizing the buffer from available(), and overrides the
     * login section; auth_id is the MD5 of the home id as decimal text, so each home id maps to
     * one stable id. A tts play_mode of "user" switches on user play mode. Any read or JSON error
     * returns an empty string, which is still handed to createAgent.
     */
    private String loadConfig(int homeId){
        AssetManager am = App.getInstance().getApplication().getAssets();
        try{
            InputStream is = am.open("cfg/aiui_phone.cfg");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();

            JSONObject baseJson = new JSONObject(new String(buffer));

            JSONObject loginJson = baseJson.getJSONObject("login");
            if(null == loginJson){
                JSONObject json = new JSONObject();
                baseJson.put("login", json);
                loginJson = baseJson.getJSONObject("login");
            }
            loginJson.put("appid", "YOUR_APP_ID");
            loginJson.put("key", "YOUR_API_KEY");
            loginJson.put("auth_id", Md5Util.getStringMd5(homeId+""));

            JSONObject ttsJson = baseJson.getJSONObject("tts");
            if(null != ttsJson){
                userPlayMode = "user".equals(ttsJson.getString("play_mode"));
                if(userPlayMode) initAudioBuffers();
            }
            return baseJson.toString();
        }catch (IOException e){
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the whole request, with the access token and home id set in setMode, as a type-10
     * message; null clears the context. requestParams exists only after setMode.
     */
    private void updateContext(String context) {
        requestParams.userparams.context = context;
        AIUIMessage message = new AIUIMessage(10, 0, 0, JsonUtils.toJson2(requestParams), null);
        if(null != agent){
            agent.sendMessage(message);
        }
    }

    @Override
    public void setMode(int homeId) {
        // Repeated calls are ignored while an agent exists; once reset nulls it, the engine can be
        // set up again.
        if (agent != null) {
            //已初始化
            return;
        }

        SpLogger.logError(TAG, "init IFLYEngine");

        // loadConfig is evaluated before createAgent, so user play mode and its buffers are set
        // before the agent is made.
        agent = AIUIAgent.createAgent(App.getInstance().getApplication(), loadConfig(homeId), new AiuiEventListener());
        if (agent == null) {
            //初始化失败
            notifyListeners(0, 1101, null);
            return;
        }

        // Created only after a successful agent; start and sendText read these flags and would
        // fail before this point.
        listening = new AtomicBoolean(false);
        textMode = new AtomicBoolean(false);
        voiceInvalid = new AtomicBoolean(false);
        resultBuffer = new StringBuffer();
        requestParams = new AsrRequest();
        requestParams.userparams.access_token = UserSettings.getUserToken();
        requestParams.userparams.home_id = homeId;
        updateContext(null);

        // Default voice with speed, pitch and volume 50; setContext sends these parameters with
        // every synthesis.
        buildTtsParams(VoiceType.ChongChong, 50, 50, 50);
    }

    /**
     * A key below 1 clears every pending message and callback, including delayed requests 101 and
     * 102; a positive key removes only that timeout.
     */
    private void cancelTimeout(int key) {
        if (handler == null) {
            return;
        }

        if (key < 1) {
            handler.removeCallbacksAndMessages(null);
        } else {
            handler.removeMessages(key);
        }
    }

    /**
     * Maps the reply status: 100 reports event 1 with the whole response, 200 reports event 4,
     * code 1303 with its result, 506 is reported as 406, and any other status is passed on as the
     * code with the result text. Only a 100 reply keeps its context for the next request; every
     * other status clears it. gson is created in handleEvent before this runs.
     */
    private void disposeCustomCloudResult(String json) {
        AsrResponse response = gson.fromJson(json, AsrResponse.class);
        SpLogger.logDebug(TAG, "disposeCustomCloudResult == " + response.status);
        switch (response.status) {
            case 100://匹配到结果
                notifyListeners(1, 100, response);
                break;
            case 200:
                notifyListeners(4, 1303, response.result);
                break;
            case 506:
                notifyListeners(1, 406, response.result.text);
                break;
            default:
                notifyListeners(1, response.status, response.result.text);
                break;
        }
        updateContext(100 == response.status ? response.context : null);
    }

    @Override
    public void start(){
        // A second start while a voice request is active is ignored.
        if (listening.get()) {
            return;
        }

        SpLogger.logDebug(TAG, "startForVoice");
        // Clears old timeouts and any queued request before posting the new one; it runs 100 ms
        // later on the handler, and an 11 s no-speech timeout is armed.
        cancelTimeout(0);
        listening.set(true);
        voiceInvalid.set(false);

        stop();
        handler.sendEmptyMessageDelayed(101, 100);
        scheduleTimeout(11000, 11000);
    }

    @Override
    public void setContext(String text) {
        // Speaks the given text: ends current output, then sends a type-27 message with arg1 1,
        // the ttsParams string and the UTF-8 text. Null is ignored.
        if(null == text) return;

        SpLogger.logDebug(TAG, "speakTTS");
        cancelTimeout(0);
        stop();
        try {
            AIUIMessage wttsMsg = new AIUIMessage(27, 1, 0, ttsParams.toString(), text.getBytes("utf-8"));
            agent.sendMessage(wttsMsg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // stop just paused user-mode playback through playTts(false), so the pause flag must be
        // cleared here before playTts(true) creates or resumes the player thread.
        if(userPlayMode){
            ttsPaused.set(false);
            playTts(true);
        }
    }

    @Override
    public void sendText(String text) {
        // Refused while a voice request is listening or when empty; a second call within the 1 s
        // delay replaces the first, since cancelTimeout(0) removes its queued message.
        if (listening.get() || TextUtils.isEmpty(text)) {
            return;
        }

        SpLogger.logDebug(TAG, "starForText");
        cancelTimeout(0);
        textMode.set(true);

        stop();
        Message msg = Message.obtain();
        msg.obj = text;
        msg.what = 102;
        // The 102 message carries the text and runs after 1 s; the 7 s reply timeout is counted
        // from now.
        handler.sendMessageDelayed(msg, 1000);
        scheduleTimeout(7000, 7000);//开始监听回应
    }

    @Override
    public void stop() {
        // Sent as type 27 with arg1 4; in user play mode the player is also paused, which leaves
        // ttsPaused set until setContext clears it.
        AIUIMessage stopWrite = new AIUIMessage(27, 4, 0, "", null);

        if(null != agent){
            SpLogger.logDebug(TAG, "stop TTS");
            agent.sendMessage(stopWrite);
        }

        if(userPlayMode){
            playTts(false);
        }
    }

    @Override
    public void loadRecords(int page, String keyword, ResultCallback<ArrayList<QueryResult>> resultCallback) {
        //no implement
    }

    @Override
    public void addListener(VoiceEventListener listener) {
        if (null == listeners) {
            listeners = new ArrayList<>();
        }

        // indexOf compares with equals, so the same listener is registered only once.
        if (listeners.indexOf(listener) < 0) {
            listeners.add(listener);
        }
    }

    @Override
    public void sendParams(HashMap<String, Object> params) {
        // The map is serialized to JSON and sent as the context of the stored request.
        updateContext(JsonUtils.toJson2(params));
    }

    /**
     * Rebuilds the string in place, e.g. vcn=<voice name>,speed=50,pitch=50,volume=50,ent=x_tts;
     * the string order differs from the argument order volume, speed, pitch.
     */
    public void buildTtsParams(VoiceType type, int volume, int speed, int pitch){
        if(null == ttsParams){
            ttsParams = new StringBuffer();
        }else{
            ttsParams.setLength(0);
        }
        ttsParams.append("vcn=").append(type.getName());
        ttsParams.append(",speed=").append(speed);
        ttsParams.append(",pitch=").append(pitch);
        ttsParams.append(",volume=").append(volume);
        ttsParams.append(",ent=x_tts");
    }

    /**
     * True starts or resumes playback, false pauses it. The first true call creates the thread
     * with an 8000 Hz track, a buffer of twice the minimum size and the shared audioQueue; a false
     * call with no thread does nothing. While paused every call returns at once, which also keeps
     * the stop() in the catch block from reentering here.
     */
    private void playTts(boolean startSuccess){
        if(ttsPaused.get()) return;

        try{
            if(null == ttsThread){
                if(startSuccess){
                    ttsThread = new TtsPlayerThread(8000, minBufferSize * 2, audioQueue);
                    ttsThread.start();
                    SpLogger.logDebug(TAG, "tts thread start");
                }
            }else{
                if(startSuccess){
                    ttsThread.startPlay();
                }else{
                    ttsPaused.set(true);
                    ttsThread.stopPlay();
                }
            }
        }catch (IllegalStateException e){
            ttsPaused.set(true);
            stop();
            SpLogger.logError(TAG, "play() called on uninitialized AudioTrack. cannot speak tts ");
        }
    }

    @Override
    public void removeListener(VoiceEventListener listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Walks the list backwards so a listener that removes itself inside onEvent does not shift the
     * ones still to be called.
     */
    private void notifyListeners(int event, int errorCode, Object data) {
        if (null == listeners) {
            return;
        }

        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onEvent(event, errorCode, data);
        }
    }


    /**
     * Receives every agent callback; event types 1, 2, 3 and 6 change engine state or report to
     * listeners, type 11 wakes the engine and stops speech output, and the rest are only logged.
     */
    class AiuiEventListener implements AIUIListener{
        @Override
        public void onEvent(AIUIEvent event) {
            switch (event.eventType) {
                case 4:
                    SpLogger.logDebug(TAG, " EVENT_WAKEUP");
                    break;

                case 1: {
                    handleEvent(event);
                }
                break;

                case 2: {
                    // Errors end listening. 20011 only clears flags and timeouts without a report.
                    // If the current speech was marked invalid, this error is dropped and only the
                    // mark is cleared. Otherwise 10120, 10146 and 10147 become 1104, 20006 becomes
                    // 1103, 21022 becomes 1105 plus a wake-up, 22001 becomes 1101 plus sleep,
                    // 20001 to 20003 become 1102; anything else is reported raw and followed by
                    // stopAndReset.
                    listening.set(false);
                    int errorCode = event.arg1;
                    SpLogger.logError(TAG, "errorCode = " + errorCode + ", info = " + event.info);
                    if (errorCode == 20011) {
                        resetListenFlags();
                        cancelTimeout(0);
                        break;
                    }

                    if(voiceInvalid.get()){
                        SpLogger.logError(TAG, "invalid voice result err!!!");
                        voiceInvalid.set(false);
                        break;
                    }

                    resetListenFlags();
                    cancelTimeout(0);
                    switch (errorCode) {
                        case 10120:
                        case 10146:
                        case 10147:
                            notifyListeners(0, 1104, null);
                            break;

                        case 20006:
                            notifyListeners(0, 1103, null);
                            break;

                        case 21022:
                            notifyListeners(0, 1105, null);
                            wakeUp();
                            break;

                        case 22001:
                            notifyListeners(0, 1101, null);
                            goToSleep();
                            break;

                        case 20001:
                        case 20002:
                        case 20003:
                            notifyListeners(0, 1102, null);
                            break;

                        default:
                            notifyListeners(0, errorCode, null);
                            stopAndReset();
                    }
                }
                break;

                case 6: {
                    switch (event.arg1) {
                        case 0: {
                            SpLogger.logDebug(TAG, " EVENT_VAD == VAD_BOS, start speak");
                            // Speech began without an active start request: its results are marked
                            // invalid, capture is released and a 7 s timeout is armed to end the
                            // wait. The no-speech timeout is removed and speech begin is reported
                            // either way.
                            if(!listening.get()){
                                voiceInvalid.set(true);
                                release();
                                scheduleTimeout(7000, 7000);//开始监听回应
                                SpLogger.logError(TAG, "has invalid voice start speak!!!");
                            }
                            cancelTimeout(11000);
                            notifyListeners(3, 1200, null);
                        }
                        break;

                        case 3: {
                            SpLogger.logDebug(TAG, " EVENT_VAD == VAD_BOS_TIMEOUT, no speak");
                            // Only listening is cleared here; textMode and the result buffer keep
                            // their values.
                            release();
                            cancelTimeout(11000);
                            listening.set(false);
                            notifyListeners(0, 1106, null);
                        }
                        break;

                        case 1: {
                            // arg2 scaled by four, e.g. 10 becomes 40, reported boxed as event 3,
                            // code 1201.
                            int volume = 4 * event.arg2;//音量放大4倍
                            notifyListeners(3, 1201, Integer.valueOf(volume));
                        }
                        break;

                        case 2: {
                            SpLogger.logDebug(TAG, " EVENT_VAD == VAD_EOS, stop speak");
                            // A listening request reports 1202, while speech without one is marked
                            // invalid so its results are discarded. Both paths release capture and
                            // arm the 7 s reply timeout.
                            if(listening.get()){
                                listening.set(false);
                                release();
                                notifyListeners(3, 1202, null);
                            }else{
                                SpLogger.logError(TAG, "has invalid voice stop speak!!!");
                                release();
                                voiceInvalid.set(true);
                            }
                            scheduleTimeout(7000, 7000);//开始监听回应
                        }
                        break;
                    }
                }
                break;

                case 11:{
                    SpLogger.logDebug(TAG, " EVENT_START_RECORD");
                    if(3 != engineState){
                        wakeUp();
                    }
                    stop();
                }
                break;

                case 12:{
                    SpLogger.logDebug(TAG, " EVENT_STOP_RECORD");
                }
                break;

                case 3: {
                    // 状态事件
                    engineState = event.arg1;
                    SpLogger.logDebug(TAG, " EVENT_STATE == " + engineState);
                    int index;
                    if (engineState == 1) {
                        index = 1000;
                    } else if (engineState == 2) {
                        index = 1001;
                    } else if (engineState == 3) {
                        index = 1002;
                    } else {
                        index = 1003;
                    }
                    notifyListeners(2, index, null);
                }
                break;

                case 5: {
                    SpLogger.logDebug(TAG, " EVENT_SLEEP");
                }
                break;

                case 15:
                    break;

                default: {
                    SpLogger.logDebug(TAG, " default == " + event.eventType);
                }
                break;
            }
        }
    }

    /**
     * gson (version 1.0) parses recognized text and replies, while the envelope is parsed with a
     * new default Gson. Only the first data item and its first content entry are read; an empty
     * list or missing field throws into the catch, which reports 1107.
     */
    private void handleEvent(AIUIEvent event){
        if(null == gson){
            gson = new GsonBuilder().setVersion(1.0).create();
        }
        try {
            ResultEnvelope envelope = new Gson().fromJson(event.info, ResultEnvelope.class);

            String sub = envelope.data.get(0).params.sub;
            String cnt_id = envelope.data.get(0).content.get(0).cnt_id;
            if("tts".equals(sub)){
                // Synthesized audio is dropped and output stopped while listening, in text mode or
                // with no resumed activity; otherwise it is buffered only in user play mode with a
                // running, unpaused player.
                if(listening.get() || textMode.get() || null == ActivityTracker.getInstance().getResumedActivity()){
                    stop();
                }else if(userPlayMode && null != ttsThread && !ttsPaused.get()){
                    handleTtsAudio(event, cnt_id, envelope.data.get(0).content.get(0).dts);
                }
                return;
            }
            // Non-TTS payloads are read from the event bundle under the content id and decoded as
            // UTF-8; an empty or "{}" payload is ignored.
            String jsonString = new String(event.data.getByteArray(cnt_id), "utf-8");

            long bosRsltTime = event.data.getLong("bos_rslt",-1);
            long eosRsltTime = event.data.getLong("eos_rslt",-1);
            SpLogger.logDebug(TAG, "bosRsltTime == " + bosRsltTime + ", eosRsltTime == " + eosRsltTime);

            if(TextUtils.isEmpty(jsonString) || jsonString.equals("{}")){
                return;
            }

            JSONObject cntJson = new JSONObject(jsonString);
            SpLogger.logDebug(TAG, "jsonString == " + jsonString);
            if("iat".equals(sub)){
                SpLogger.logDebug(TAG, "IAT");
                if(textMode.get() || voiceInvalid.get()){
                    return;
                }

                String voiceJson = cntJson.optString("text");
                SentenceResult voiceResult = gson.fromJson(voiceJson, SentenceResult.class);

                // A pgs of "rpl" empties the buffer first so this result replaces the text so far;
                // otherwise words accumulate. Every non-empty candidate word of every segment is
                // appended, and the whole text so far is reported trimmed as event 4, code 1300.
                if("rpl".equals(voiceResult.pgs)){
                    resultBuffer.setLength(0);
                }
                Iterator<SentenceResult.WordSegment> wordSegmentIterator = voiceResult.ws.iterator();
                SentenceResult.WordSegment segment;
                while (wordSegmentIterator.hasNext()){
                    segment = wordSegmentIterator.next();
                    Iterator<SentenceResult.WordCandidate> candidateIterator = segment.cw.iterator();
                    SentenceResult.WordCandidate candidate;
                    while (candidateIterator.hasNext()){
                        candidate = candidateIterator.next();
                        if(!TextUtils.isEmpty(candidate.w)){
                            resultBuffer.append(candidate.w);
                        }
                    }
                }

                if(TextUtils.isEmpty(resultBuffer)){
                    return;
                }

                notifyListeners(4, 1300, resultBuffer.toString().trim());

                // On the last result listening ends, the 7 s reply timeout restarts from now and
                // the buffer is cleared for the next request.
                if(voiceResult.ls){
                    listening.set(false);
                    cancelTimeout(7000);//监听回应超时
                    scheduleTimeout(7000, 7000);//开始监听回应
                    resultBuffer.setLength(0);
                    SpLogger.logDebug(TAG, "ASR the end == " + resultBuffer);
                }
            }else if("tpp".equals(sub)){
                SpLogger.logDebug(TAG, "TPP");
                // A reply for speech marked invalid is dropped once and clears the mark; a valid
                // one ends text mode, its timeout and the agent's current work before being
                // dispatched.
                if(voiceInvalid.get()){
                    SpLogger.logError(TAG, "invalid voice waive result");
                    voiceInvalid.set(false);
                    return;
                }
                textMode.set(false);
                cancelTimeout(7000);//监听回应超时
                cancelRecognition();
                disposeCustomCloudResult(jsonString);
            }else if("nlp".equals(sub)){
                SpLogger.logDebug(TAG, "NLP do not process");
            }
        } catch (Exception e) {
            SpLogger.logError(TAG, e.getMessage());
            cancelTimeout(7000);//监听回应超时
            notifyListeners(0, 1107, null);
        }
    }

    /**
     * key is both the message id and, as called here, the delay in ms, so 11000 and 7000 fire
     * after 11 s and 7 s.
     */
    private void scheduleTimeout(int key, int interval) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(key, interval);
        }
    }

    /**
     * A dts of 0 discards leftover audio from an earlier stream; a dts of 2 or 3 makes the flush
     * push out everything left, including a final partial block.
     */
    private void handleTtsAudio(AIUIEvent event, String cntId, int dts) {
        byte[] ttsData = event.data.getByteArray(cntId);
        if(null == ttsData) return;

        if(0 == dts){
            audioChunks.clear();
            audioQueue.clear();
            pendingBytes = 0;
        }
        audioChunks.add(ttsData);
        pendingBytes += ttsData.length;
        flushTtsChunks(2 == dts || 3 == dts);
    }

    /**
     * Cuts the pending bytes into blocks of minBufferSize*2. Example with a block of 1000: chunks
     * of 600 and 700 give 1300 pending; 600 bytes are copied, then the first 400 of the last chunk
     * fill the block, which is queued, and its last 300 bytes become the only chunk with
     * pendingBytes 300. With isWaive set, the recursive call queues those 300 bytes as a short
     * final block.
     */
    private void flushTtsChunks(boolean isWaive) {
        if(null == ttsThread || ttsPaused.get()) return;
        if (pendingBytes >= minBufferSize * 2) {
            byte[] audio = new byte[minBufferSize * 2];
            int offset = 0;
            for (int i = 0; i < audioChunks.size(); i++) {
                byte[] chunk = audioChunks.get(i);
                // When chunks are flushed as they are added, the bytes before the last chunk stay
                // below one block, so the surplus is smaller than the last chunk and the copy
                // length stays positive.
                if (i == (audioChunks.size() - 1)) { // 最后一个chunk
                    // 拷贝需要拷贝的部分
                    System.arraycopy(chunk, 0, audio, offset, chunk.length - (pendingBytes - minBufferSize * 2));
                    // 剩余部分未拷贝，代表了一个新的chunk的开始，重置 offset
                    offset = pendingBytes - minBufferSize * 2;
                } else {
                    System.arraycopy(chunk, 0, audio, offset, chunk.length);
                    offset += chunk.length;
                }
            }

            // offer does not block; when the 5000-block queue is full this block is lost and only
            // logged.
            if (!audioQueue.offer(audio)) {
                SpLogger.logError(TAG, "offer full err !!! ");
            }

            // A zero surplus means the block ended exactly at the end of the last chunk, so
            // nothing carries over.
            if (offset > 0) {
                byte[] remainingChunk = new byte[offset];
                byte[] lastChunk = audioChunks.get(audioChunks.size() - 1);
                System.arraycopy(lastChunk, lastChunk.length - offset, remainingChunk, 0, remainingChunk.length);
                audioChunks.clear();
                audioChunks.add(remainingChunk);
                pendingBytes = offset;
                if (offset >= minBufferSize * 2 || isWaive) {
                    flushTtsChunks(isWaive);
                }
            } else {
                audioChunks.clear();
                pendingBytes = 0;
            }
        } else if (isWaive) {
            // Less than one block remains at stream end: the chunks are joined into one shorter
            // block and queued.
            byte[] rest = new byte[pendingBytes];
            int pos = 0;
            for (byte[] chunk : audioChunks) {
                System.arraycopy(chunk, 0, rest, pos, chunk.length);
                pos += chunk.length;
            }
            audioQueue.offer(rest);
            audioChunks.clear();
            pendingBytes = 0;
            SpLogger.logDebug(TAG, "cloud tts over");
        }
    }
}
