/*
 * Sends scene and timer requests to a device through the shared command queue and turns each reply
 * into a callback result. Every request method follows the same order: return at once if the
 * callback or device is null, log the device id, create a CON-type command for the device with a
 * topic path, attach a payload if the request needs one, register a reply listener, and then
 * enqueue the command. On success the callback receives code 200 with either a typed reply payload
 * or true. On failure it receives the reply's error code with null or false.
 */
package com.cydalin.business.device.cbox.impl;

import com.cydalin.business.device.cbox.bean.CAddSceneReqPayload;
import com.cydalin.business.device.cbox.bean.CCommonTimerReqPayload;
import com.cydalin.business.device.cbox.bean.CDelSceneCmdReqPayload;
import com.cydalin.business.device.cbox.bean.CGetSceneInfoResPayload;
import com.cydalin.business.device.cbox.bean.CGetSceneListResPayload;
import com.cydalin.business.device.cbox.bean.CGetSceneReqPayload;
import com.cydalin.business.device.cbox.bean.CGetTimerListResPayload;
import com.cydalin.business.device.cbox.bean.CInvokeSceneCmdReqPayload;
import com.cydalin.business.device.cbox.bean.CRemoveTimerReqPayload;
import com.cydalin.business.device.cbox.bean.CUpdateSceneReqPayload;
import com.cydalin.business.device.cbox.bean.DevSceneListFromAPIReqPayload;
import com.cydalin.business.device.cbox.interfaces.ICBoxMessaging;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.command.CommondQueue;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;
import com.cydalin.core.command.interfaces.OnCommondListener;
import com.cydalin.core.hal.bean.Device;

public class CBoxMessaging implements ICBoxMessaging {

    private static final String TAG="CBoxMessaging";
    /**
     * Taken from the CommondQueue singleton in the constructor, so every CBoxMessaging instance
     * sends through the same queue.
     */
    private CommondQueue mCmdQueue;
    public CBoxMessaging(){
        mCmdQueue = CommondQueue.getInstance();
    }

    /**
     * Enqueues a command exactly as given, with no null check and no listener added here; any
     * reply handling has to be set on the command beforehand.
     */
    public void sendCommond(Commond cmd) {
        mCmdQueue.send(cmd);
    }

    /**
     * Requests the scene list on topic ctrl-b/scene/get_list with no payload; on success the reply
     * payload is cast to CGetSceneListResPayload.
     */
    @Override
    public void requestGetAllScenes(Device dev, final OnCallback<CGetSceneListResPayload> cb) {
        // With a null device or callback nothing is sent and the callback is never called, so the
        // caller gets no result at all.
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl-b/scene/get_list");
        // The listener is registered before the command is enqueued, so it is already attached
        // when the queue handles the command.
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                // This cmd is the onReply parameter, which shadows the outer final cmd; its id is
                // what appears in the log.
                LogUtils.d(TAG,"requestGetAllScenes " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    // Success always reports the fixed code 200; the reply's own status code is
                    // not passed on.
                    cb.onResultCallback(200, (CGetSceneListResPayload)res.payload);
                }else{
                    // On failure the payload is not read, and the callback gets the reply's error
                    // code with null.
                    cb.onResultCallback(res.error, null);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Sends the caller's CAddSceneReqPayload unchanged on ctrl-b/scene/add; the result is only
     * true or false, with no returned scene data.
     */
    @Override
    public void requestAddScene(Device dev, CAddSceneReqPayload req, final OnCallback<Boolean> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl-b/scene/add");
        // req is attached without a null check.
        cmd.setPayload(req);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestAddScene " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, true);
                }else{
                    cb.onResultCallback(res.error, false);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Builds a CDelSceneCmdReqPayload with only id set to sceneId and sends it on ctrl/scene/del.
     * requestRemoveSceneCmd uses the same payload type, but the caller fills it and it goes on
     * ctrl/scene/del_cmd.
     */
    @Override
    public void requestRemoveScene(Device dev,int  sceneId, final OnCallback<Boolean> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl/scene/del");
        CDelSceneCmdReqPayload payload = new CDelSceneCmdReqPayload();
        payload.id = sceneId;
        cmd.setPayload(payload);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestRemoveScene " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, true);
                }else{
                    cb.onResultCallback(res.error, false);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Sends the caller's update payload on ctrl-b/scene/update; requestDownScenesFromAPI uses the
     * similar path ctrl/scene/update without the -b.
     */
    @Override
    public void requestUpdateScene(Device dev, CUpdateSceneReqPayload req, final OnCallback<Boolean> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl-b/scene/update");
        cmd.setPayload(req);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestUpdateScene " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, true);
                }else{
                    cb.onResultCallback(res.error, false);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Wraps sceneId in a CGetSceneReqPayload on ctrl-b/scene/get_detail; on success the reply
     * payload is cast to CGetSceneInfoResPayload, so a reply carrying another type throws inside
     * the listener.
     */
    @Override
    public void requestGetScene(Device dev, int sceneId, final OnCallback<CGetSceneInfoResPayload> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl-b/scene/get_detail");
        CGetSceneReqPayload req = new CGetSceneReqPayload();
        req.id = sceneId;
        cmd.setPayload(req);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestGetScene " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, (CGetSceneInfoResPayload)res.payload);
                }else{
                    cb.onResultCallback(res.error, null);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Sends a caller-built CDelSceneCmdReqPayload on ctrl/scene/del_cmd and reports only success
     * as a Boolean.
     */
    @Override
    public void requestRemoveSceneCmd(Device dev, CDelSceneCmdReqPayload req, final OnCallback<Boolean> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl/scene/del_cmd");
        cmd.setPayload(req);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestRemoveSceneCmd " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, true);
                }else{
                    cb.onResultCallback(res.error, false);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Sends a CCommonTimerReqPayload on ctrl/timing/add; requestUpdateTimer takes the same payload
     * type and differs only in its topic path.
     */
    @Override
    public void requestAddTimer(Device dev, CCommonTimerReqPayload req, final OnCallback<Boolean> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl/timing/add");
        cmd.setPayload(req);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestAddTimer " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, true);
                }else{
                    cb.onResultCallback(res.error, false);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Sends the caller's CRemoveTimerReqPayload on ctrl/timing/del and reports true or false.
     */
    @Override
    public void requestRemoveTimer(Device dev, CRemoveTimerReqPayload req, final OnCallback<Boolean> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl/timing/del");
        cmd.setPayload(req);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestRemoveTimer " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, true);
                }else{
                    cb.onResultCallback(res.error, false);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Same flow as requestAddTimer, but the topic is ctrl/timing/update.
     */
    @Override
    public void requestUpdateTimer(Device dev, CCommonTimerReqPayload req, final OnCallback<Boolean> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl/timing/update");
        cmd.setPayload(req);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestUpdateTimer " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, true);
                }else{
                    cb.onResultCallback(res.error, false);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Requests the timer list on ctrl-b/timing/get_list with no payload; on success the reply
     * payload is cast to CGetTimerListResPayload.
     */
    @Override
    public void requestGetAllTimers(Device dev, final OnCallback<CGetTimerListResPayload> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl-b/timing/get_list");
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestGetAllTimers " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, (CGetTimerListResPayload)res.payload);
                }else{
                    cb.onResultCallback(res.error, null);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Sends a DevSceneListFromAPIReqPayload on ctrl/scene/update.
     */
    @Override
    public void requestDownScenesFromAPI(Device dev, DevSceneListFromAPIReqPayload req, final OnCallback<Boolean> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl/scene/update");
        cmd.setPayload(req);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestDownScenesFromAPI " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, true);
                }else{
                    // On failure the callback gets the error code with a null Boolean, so callers
                    // must check for null before unboxing it.
                    cb.onResultCallback(res.error, null);
                }
            }
        });
        mCmdQueue.send(cmd);
    }

    /**
     * Wraps sceneId in a CInvokeSceneCmdReqPayload and sends it on ctrl/scene/invoke; true only
     * tells that the reply succeeded.
     */
    @Override
    public void requestInvokeScene(Device dev, int sceneId, final OnCallback<Boolean> cb) {
        if(cb == null || dev == null) return;
        LogUtils.d(TAG, "request key " + ("#" + dev.id));
        final Commond cmd = Commond.newCommond(dev, Commond.Type.CON, "ctrl/scene/invoke");
        CInvokeSceneCmdReqPayload payload = new CInvokeSceneCmdReqPayload();
        payload.id = sceneId;
        cmd.setPayload(payload);
        cmd.setCmdListener(new OnCommondListener() {
            @Override
            public void onReply(Commond cmd, Reply res) {
                LogUtils.d(TAG,"requestInvokeScene " + ("cmd#"+cmd.getCmdID()) + " res:" + res);
                if(res.isSuccess()){
                    cb.onResultCallback(200, true);
                }else{
                    cb.onResultCallback(res.error, false);
                }
            }
        });
        mCmdQueue.send(cmd);
    }
}
