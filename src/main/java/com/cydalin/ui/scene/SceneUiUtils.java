/*
 * Turns scene data into display models for the scene screens. buildDeviceExecute looks up one
 * device in DeviceCenter and, by device category, turns its instruction wrap into
 * OnekeyExecuteGroup children plus a "/"-joined status summary. buildSystemExecute does the same
 * for the app-notice and SMS actions, and buildTriggerDesc joins the trigger descriptions of an
 * IntelligentBean's conditions. Switch and outlet channel actions depend on parseChannelIndex to
 * read a number from a channel name and to order the resulting children, and formatDuration
 * renders second counts as day/hour/minute/second text. Every method is static and keeps no state
 * between calls.
 */
package com.cydalin.ui.scene;

import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.coap.payload.ChannelsPayload;
import com.cydalin.spotmau.coredev.coap.payload.TimestampReq;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.v4.payload.TimePayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.AttrsRequest;
import com.cydalin.spotmau.cache.SceneIdGenerator;
import com.cydalin.spotmau.dev.curtain.payload.CurtainClosePayload;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.bean.PowerSavingBean;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.OnekeyExecuteGroup;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.ui.onekey.execute.SceneExecute;
import com.cydalin.ui.onekey.trigger.SceneTrigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SceneUiUtils {
    /**
     * Returns the number after the first two characters of a trimmed channel name, or -1 in three
     * cases: the name is null, it is shorter than three characters after trimming, or its tail is
     * not an integer. For example "ab12" gives 12 and "ab" gives -1. Callers treat any negative
     * result as a channel to skip.
     */
    private static int parseChannelIndex(String channelName){
        if (channelName == null || channelName.isEmpty() || channelName.trim().length() < 3) {
            SpLogger.logDebug("SceneUIUtils","switcher's channelName is empty");
            return -1;
        }
        channelName = channelName.trim();

        int index = -1;
        try {
            // A non-numeric tail, such as "x1" from "abx1", throws here and is caught below and
            // returned as -1, so callers never see an exception from this method.
            index = Integer.parseInt(channelName.substring(2, channelName.length()));
        } catch (Exception e) {
            SpLogger.logDebug("SceneUIUtils","switcher's index can not parse to int");
            return index;
        }
        return index;
    }

    /**
     * 构建执行列表
     * @param instructionWarp 报文
     * @return
     */
    public static OnekeyExecuteGroup buildDeviceExecute(ControlScene.InstructionWrap instructionWarp){
        // Returns null only for a null wrap. When the device id is not found in DeviceCenter, the
        // method still returns an empty OnekeyExecuteGroup with no id, name or status, so callers
        // must handle both outcomes.
        if (instructionWarp == null) return null;

        ArrayList<Instruction> instructions = instructionWarp.instructions;

        // This buffer builds the status text for the door-lock, LED, IPC, sensor and curtain
        // branches; the switch and outlet branches append to status instead.
        StringBuffer sb = new StringBuffer();
        DeviceBase dev = DeviceCenter.getInstance().getDevice(instructionWarp.devId);
        OnekeyExecuteGroup executeGroup = new OnekeyExecuteGroup();
        if(dev != null) {
            executeGroup.devId = dev.id;
            executeGroup.devName = dev.name;
            executeGroup.productId = dev.productId;
            executeGroup.categoryId = dev.category.id;
            // status starts empty so the switch and outlet branches can append "status/" pieces
            // and trim the final "/" at the end.
            String status = "";
            switch (dev.category){
                case DoorLock:
                case DoorLockYW:
                {
                    executeGroup.executeChildList = new ArrayList<>();
                    // Each non-null instruction becomes one child whose id and action are the raw
                    // action string, and whose name and status come from the LockExecute lookup on
                    // action and payload; statuses are joined with "/".
                    for (Instruction i:instructions) {
                        if (i == null)
                            continue;
                        OnekeyExecuteGroup.ExecuteChild executeChild = new OnekeyExecuteGroup.ExecuteChild();
                        SceneExecute.LockExecute execute = SceneExecute.LockExecute.getLockExecute(i.action, i.payload);
                        executeChild.childId = i.action;
                        executeChild.childName = execute.nameText;
                        executeChild.childStatus = execute.statusText;
                        executeChild.action = i.action;
                        sb.append(execute.statusText);
                        sb.append("/");
                        executeGroup.executeChildList.add(executeChild);
                    }
                    if (sb.length() > 0) {
                        // Removes the trailing "/", so two instructions give "A/B". With no usable
                        // instruction the buffer stays empty and devStatus is left unset.
                        status = sb.delete(sb.length() - 1, sb.length()).toString();
                        executeGroup.devStatus = status;
                    }
                }
                break;
                case LedLight:
                    // LED statuses are concatenated without a separator and no children are built,
                    // so the group only carries devStatus.
                    for (Instruction instruction:instructions) {
                        SceneExecute.LedExecute execute = SceneExecute.LedExecute.getLedExecute(instruction.action, instruction.payload);
                        sb.append(execute.statusText);
                    }
                    executeGroup.devStatus = sb.toString();
                    break;
                case Switcher:
                    // The cast assumes a Switcher-category device is a SwitcherDevice; its channel
                    // count bounds which channel indexes are shown.
                    SwitcherDevice switcherDevice = (SwitcherDevice) dev;
                    executeGroup.executeChildList = new ArrayList<>();
                    OnekeyExecuteGroup.ExecuteChild ledExecuteChild = null;
                    for (Instruction instruction:instructions) {
                        if (instruction == null) continue;
                        SceneExecute.SwitchExecute execute = SceneExecute.SwitchExecute.getExecute(instruction.action);
                        if (execute == null) continue;
                        // Light on/off actions are not tied to channels. Only one such child is
                        // kept, a later one replacing an earlier one, and it is added after
                        // sorting so it always ends the list.
                        if (execute == SceneExecute.SwitchExecute.CLOSE_LIGHT || execute == SceneExecute.SwitchExecute.OPEN_LIGHT) {

                            ledExecuteChild = new OnekeyExecuteGroup.ExecuteChild();
                            ledExecuteChild.childId = execute.chanelKey;
                            ledExecuteChild.childStatus = execute.channelState;
                            ledExecuteChild.childName = execute.channelName;
                            ledExecuteChild.action = execute.action;
                        } else {
                            // Every other switch action carries a ChannelsPayload, and each
                            // channel name in it becomes its own child, so one action on three
                            // channels yields three children.
                            ChannelsPayload payload = (ChannelsPayload) new ChannelsPayload(null).fromJson(instruction.payload);
                            String[] channels = payload.channels;
                            for (String c:channels) {
                                int index = parseChannelIndex(c);
                                // Indexes from 0 up to and including the device's channel number
                                // pass; the -1 from an unparsable name is dropped.
                                if (index < 0 || index > switcherDevice.getChannelNumber()) continue;
                                OnekeyExecuteGroup.ExecuteChild executeChild = new OnekeyExecuteGroup.ExecuteChild();
                                // The child id is the execute's channel key followed by the index,
                                // which the sort below parses back with parseChannelIndex. The
                                // display name adds 1, so index 0 is shown as channel 1.
                                executeChild.childId = execute.chanelKey + String.valueOf(index);
                                executeChild.childStatus = execute.channelState;
                                executeChild.childName = execute.channelName + (index + 1);
                                executeChild.action = execute.action;
                                executeGroup.executeChildList.add(executeChild);
                            }
                        }
                    }
                    if (!executeGroup.executeChildList.isEmpty()) {
                        // Orders channel children by the index parsed from their ids, so children
                        // from several actions end up in channel order rather than instruction
                        // order.
                        Collections.sort(executeGroup.executeChildList, new Comparator<OnekeyExecuteGroup.ExecuteChild>() {
                            @Override
                            public int compare(OnekeyExecuteGroup.ExecuteChild instructio1, OnekeyExecuteGroup.ExecuteChild instruction2) {
                                if (parseChannelIndex(instructio1.childId) > parseChannelIndex(instruction2.childId))
                                    return 1;
                                else
                                    return -1;
                            }
                        });
                        // Status pieces follow the sorted order, e.g. "S0/S1/", before the light
                        // child is added and the final trim is made.
                        for (OnekeyExecuteGroup.ExecuteChild child:executeGroup.executeChildList) {
                            status += (child.childStatus + "/");
                        }

                    }
                    if (ledExecuteChild != null) {
                        executeGroup.executeChildList.add(ledExecuteChild);
                        status += ledExecuteChild.childStatus + "/";
                    }
                    // Drops the trailing "/" from the joined text, so "A/B/" becomes "A/B"; an
                    // empty status is left as is.
                    if (status.length() > 1) {
                        status = status.substring(0, status.length() - 1);
                    }
                    executeGroup.devStatus = status;
                    break;
                case Outlet:
                    OutletDevice outletDevice = (OutletDevice) dev;
                    // Product 2403 uses only its first instruction, building one child from the
                    // OutletExecute for that action, and that child's status becomes devStatus. An
                    // empty list, a null first instruction, a blank action or an unknown action
                    // leaves the group with no child list and no status.
                    if (2403 == outletDevice.productId) {
                        if (instructions == null || instructions.isEmpty()) {
                            SpLogger.logDebug("SceneUIUtils", "2403 instructions is null");
                            break;
                        }
                        Instruction instruction = instructions.get(0);
                        if (instruction == null || TextUtils.isEmpty(instruction.action)) {
                            SpLogger.logDebug("SceneUIUtils", "2403 instruction0 is null");
                            break;
                        }
                        SceneExecute.OutletExecute execute = SceneExecute.OutletExecute.getExecute(instruction.action);
                        if (execute == null) break;
                        OnekeyExecuteGroup.ExecuteChild executeChild = new OnekeyExecuteGroup.ExecuteChild();
                        executeChild.childId = execute.action;
                        executeChild.childName = execute.channelName;
                        executeChild.childStatus = execute.statusText;
                        executeChild.action = instruction.action;
                        executeGroup.executeChildList = new ArrayList<>();
                        executeGroup.executeChildList.add(executeChild);
                        executeGroup.devStatus = executeChild.childStatus;
                        break;
                    }
                    executeGroup.executeChildList = new ArrayList<>();
                    // The valid index range covers outlet channels plus USB channels, plus one
                    // more when the outlet has a night light. For example, 2 outlet channels and 1
                    // USB channel with a night light accept indexes 0 to 4.
                    int usbNum = outletDevice.getUsbChannelNumber();
                    int num = outletDevice.getChannelNumber() + usbNum;
                    // With no outlet or USB channels the branch stops here, before the night light
                    // is counted, leaving an empty child list and no status.
                    if (num <= 0) {
                        SpLogger.logDebug("SceneUIUtils", "outlet channelNum is 0");
                        break;
                    }
                    if (outletDevice.isHasNightLight()) {
                        num += 1;
                    }
                    OnekeyExecuteGroup.ExecuteChild outletExecuteChild = null;
                    for (Instruction instruction:instructions) {
                        if (instruction == null) continue;
                        SceneExecute.OutletExecute execute = SceneExecute.OutletExecute.getExecute(instruction.action);
                        if (execute == null) continue;
                        // As with switches, only the last light on/off action is kept, and it is
                        // appended after all channel children.
                        if (execute == SceneExecute.OutletExecute.CLOSE_LIGHT || execute == SceneExecute.OutletExecute.OPEN_LIGHT) {

                            outletExecuteChild = new OnekeyExecuteGroup.ExecuteChild();
                            outletExecuteChild.childId = execute.chanelKey;
                            outletExecuteChild.childStatus = execute.channelState;
                            outletExecuteChild.childName = execute.channelName;
                            outletExecuteChild.action = execute.action;
                        } else {
                            ChannelsPayload payload = (ChannelsPayload) new ChannelsPayload(null).fromJson(instruction.payload);
                            String[] channels = payload.channels;
                            for (String c:channels) {
                                int index = parseChannelIndex(c);
                                // When the outlet has USB channels, indexes up to usbNum are
                                // labelled "USB" and higher ones "插座"; with usbNum 1, indexes 0
                                // and 1 are "USB" and 2 is "插座". The name is chosen before the
                                // range check, so it is discarded for skipped indexes.
                                String channelName = "插座";
                                if (usbNum == 0) {
                                    channelName = "插座";
                                } else {
                                    if (index > usbNum) {
                                        channelName = "插座";
                                    } else {
                                        channelName = "USB";
                                    }
                                }
                                if (index < 0 || index > num) continue;
                                OnekeyExecuteGroup.ExecuteChild executeChild = new OnekeyExecuteGroup.ExecuteChild();
                                executeChild.childId = execute.chanelKey + String.valueOf(index);
                                executeChild.childStatus = execute.channelState;
                                executeChild.childName = channelName;
                                executeChild.action = execute.action;
                                executeGroup.executeChildList.add(executeChild);
                                // Unlike the switch branch, outlet children are not sorted, so
                                // their order and the status pieces follow instruction and payload
                                // order.
                                status += executeChild.childStatus + "/";
                            }
                        }
                    }
                    if (outletExecuteChild != null) {
                        executeGroup.executeChildList.add(outletExecuteChild);
                        status += outletExecuteChild.childStatus + "/";
                    }
                    if (status.length() > 1) {
                        status = status.substring(0, status.length() - 1);
                    }
                    executeGroup.devStatus = status;
                    break;
                case MDB:
                case IPC:
                    // IPC and MDB devices share this branch. Each non-null instruction becomes a
                    // child whose default status comes from IpcExecute and may be replaced below
                    // by a more specific text.
                    executeGroup.executeChildList = new ArrayList<>();
                    for (Instruction i:instructions) {
                        if (i == null)
                            continue;
                        OnekeyExecuteGroup.ExecuteChild executeChild = new OnekeyExecuteGroup.ExecuteChild();
                        SceneExecute.IpcExecute execute = SceneExecute.IpcExecute.getIpcExecute(i.action, i.payload);
                        executeChild.childId = i.action;
                        executeChild.childName = execute.nameText;
                        executeChild.childStatus = execute.statusText;
                        // Video-capture statuses get a duration suffix: older variants read
                        // seconds from TimestampReq.time, the V4 variant from TimePayload.t. A
                        // missing payload passes 0, which formatDuration turns into "", giving
                        // "status()". For example, 90 seconds gives "status(1分30秒)".
                        if (execute == SceneExecute.IpcExecute.CAPT_VIDEO || execute == SceneExecute.IpcExecute.CAPT_VIDEO_V3) {
                            TimestampReq timestampReq = (TimestampReq) JsonUtils.fromJson2(i.payload, TimestampReq.class);
                            executeChild.childStatus =  execute.statusText + "(" + formatDuration(timestampReq == null ? 0 : timestampReq.time) + ")";
                        } else if (execute == SceneExecute.IpcExecute.CAPT_VIDEO_V4) {
                            TimePayload timestampReq = (TimePayload) JsonUtils.fromJson2(i.payload, TimePayload.class);
                            executeChild.childStatus =  execute.statusText + "(" + formatDuration(timestampReq == null ? 0 : timestampReq.t) + ")";
                        }
                        // Custom voice actions show the voice name from the instruction's extra
                        // map in parentheses; when the map or the name is missing, the status
                        // stays as set above.
                        if (execute == SceneExecute.IpcExecute.CUSTOM_VOICE_V3 || execute == SceneExecute.IpcExecute.CUSTOM_VOICE_V4) {
                            if (i.extra != null) {
                                String voiceName = i.extra.get("voice_name");
                                if (!TextUtils.isEmpty(voiceName)) {
                                    executeChild.childStatus = execute.statusText  + "(" + voiceName + ")";
                                }
                            }
                        }
                        // The power_saving attribute value is serialised back to JSON and parsed
                        // as a PowerSavingBean so its time field can be formatted; a null bean
                        // leaves the default status.
                        if (execute == SceneExecute.IpcExecute.MODE_SAVING_V3) {
                            AttrsRequest attrsRequest = (AttrsRequest) JsonUtils.fromJson2(i.payload, AttrsRequest.class);
                            PowerSavingBean powerSavingBean = (PowerSavingBean) JsonUtils.fromJson2(JsonUtils.toJson2(attrsRequest.getAttr("power_saving").getAttrValue()), PowerSavingBean.class);
                            if (powerSavingBean != null) {
                                executeChild.childStatus =  execute.statusText + "(" + formatDuration(powerSavingBean.time) + ")";
                            }
                        }
                        executeChild.action = i.action;
                        sb.append(executeChild.childStatus);
                        sb.append("/");
                        executeGroup.executeChildList.add(executeChild);
                    }
                    // Joins the children's final statuses with "/" and trims the trailing one;
                    // devStatus is set only when at least one child was built.
                    status = sb.toString();
                    if (status.length() > 0) {
                        status = status.substring(0, status.length() - 1);
                        executeGroup.devStatus = status;
                    }
                    break;
                case SensorInfrared:
                case SensorDoorContact:
                    // Sensor statuses are concatenated without a separator and no children are
                    // built.
                    for (Instruction instruction:instructions) {
                        if (instruction == null) continue;
                        SceneExecute.InfraredExecute execute = SceneExecute.InfraredExecute.getExecuteByAction(instruction.action);
                        sb.append(execute.statusText);
                    }
                    executeGroup.devStatus = sb.toString();
                    break;
                case Curtain:
                    for (Instruction instruction:instructions) {
                        // Only the closing action contributes, and the payload percent is inverted
                        // into an opening percentage. Payload 30 shows "打开70%", 100 shows "完全关闭"
                        // and 0 shows "完全打开"; a null parse result counts as fully closed.
                        if (("/" + CoapPath.REQ_CTRL_CLOSING.getPath()).equals(instruction.action)) {
                            CurtainClosePayload payload = (CurtainClosePayload) new CurtainClosePayload(0).fromJson(instruction.payload);
                            int percent = payload != null ? 100 - payload.percent : 0;
                            String percStr = (percent == 0 ? "完全关闭" : (100 == percent ? "完全打开"  : ("打开" + percent + "%")));
                            sb.append(percStr);
                        }
                    }
                    executeGroup.devStatus = sb.toString();
                    break;
                default:
                    break;
            }
        }
        return executeGroup;
    }


    /**
     * 构建系统执行列表
     * @param instruction 报文
     * @return
     */
    public static OnekeyExecuteGroup buildSystemExecute(Instruction instruction, DeviceBase sysDev){
        // Returns null when either argument is null. Otherwise the group carries the device
        // fields, and action, the name override and status are set only for the notice and SMS
        // actions, so any other action yields a group with action and devStatus unset.
        if (sysDev == null || instruction == null) return null;
        OnekeyExecuteGroup executeGroup = new OnekeyExecuteGroup();
        executeGroup.devId = sysDev.id;
        executeGroup.devName = sysDev.name;
        executeGroup.productId = sysDev.productId;
        executeGroup.categoryId = sysDev.category.id;
        if ("/ctrl/sys/send_notice".equals(instruction.action)) {
            executeGroup.action = instruction.action;
            executeGroup.devName = "App消息系统";
            executeGroup.devStatus = "发送APP消息";
        } else if ("/ctrl/sys/send_sms".equals(instruction.action)) {
            executeGroup.action = instruction.action;
            executeGroup.devName = "短信系统";
            executeGroup.devStatus = "发送手机短信";
        }


        return executeGroup;
    }

    /**
     * 将秒转化为指定时间
     * @param second
     * @return
     */
    public static String formatDuration(long second) {
        // Non-positive input gives "", which makes a missing payload show as empty parentheses in
        // the IPC branch.
        if (second <= 0) {
            return "";
        }
        // Exactly 60 is special-cased as "1分"; larger values are split into hours, leftover
        // minutes, leftover seconds and days.
        if (second < 60) {
            return second + "秒";
        } else if (second == 60) {
            return "1分";
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            // Example: 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and seconds 5, producing
            // "1时2分5秒".
            long hour = second / 3600;
            long minute = (second - hour * 3600) / 60;
            long seconds = second % 60;
            long day = hour / 24;
            // From one day upward seconds are never shown: 86400 gives "1天", 90000 gives "1天1时"
            // and 90061 gives "1天1时1分". When minutes are nonzero the hour is always written, so
            // 86460 gives "1天0时1分".
            if(day > 0) {
                //大于一天
                stringBuffer.append(day + "天");
                if(minute == 0) {
                    long hours = hour % 24;
                    if(hours == 0) {
                        return stringBuffer.toString();
                    } else {
                        return stringBuffer.append(hours + "时").toString();
                    }
                } else {
                    return day + "天" + hour %24 + "时"  + minute + "分";
                }
            }
            if(hour > 0) {
                stringBuffer.append(hour + "时");//小时
                // When seconds are 0, minutes are added only if nonzero: 7200 gives "2时" and 7260
                // gives "2时1分". When seconds are present, minutes are always written, so 3605
                // gives "1时0分5秒".
                if(seconds == 0) { //时分
                    if(minute == 0) {
                        return stringBuffer.toString();
                    } else {
                        return stringBuffer.append(minute + "分").toString();
                    }
                } else {//时分秒
                    return stringBuffer.append(minute + "分").append(seconds + "秒").toString();
                }
            }
            // Under an hour, zero parts are left out: 120 gives "2分" and 125 gives "2分5秒".
            return  (minute == 0 ? "" : ( minute + "分")) + (seconds == 0 ? "" : (seconds + "秒"));
        }
    }

    /**
     * Maps each condition that has a key and value to a SceneTrigger and joins their descriptions
     * with "/". A user name found in subjoin entries is then appended for MDB devices or prepended
     * for door locks. Returns "" for a null bean, an empty condition list or a device not found in
     * DeviceCenter.
     */
    public static String buildTriggerDesc(IntelligentBean intelligentBean) {
        if (null == intelligentBean || null == intelligentBean.cnd || intelligentBean.cnd.isEmpty())
            return "";
        DeviceBase dev = DeviceCenter.getInstance().getDevice(intelligentBean.dev_id);
        if (dev == null) return "";
        if (dev instanceof SwitcherDevice) {
            // For switch devices, the bean's own cnd list is sorted in place with
            // CndKeyComparator, so the caller's list order changes as a side effect.
            Collections.sort(intelligentBean.cnd, new SceneIdGenerator.CndKeyComparator());
        }
        StringBuilder sb = new StringBuilder();
        SceneTrigger sceneTrigger = null;

        // The user name is shared across all conditions, and the last "__USER_NAME__" subjoin
        // found wins.
        String username = null;
        for (int i = 0; i < intelligentBean.cnd.size(); i++) {
            // Reset for each condition so that a null or incomplete condition adds nothing instead
            // of repeating the previous trigger.
            sceneTrigger = null;
            CndBean cnd = intelligentBean.cnd.get(i);
            if (cnd != null && cnd.key != null && cnd.val != null) {
                sceneTrigger = SceneTrigger.getSceneTrigger(dev.category, cnd.key, cnd.cmp, cnd.val);
                switch (dev.category) {
                    case MDB:
                        {
                            ArrayList<SceneSubjoinBeanForV5> subjoins = cnd.subjoin;
                            if (subjoins != null) {
                                for (SceneSubjoinBeanForV5 subjoin:subjoins) {
                                    // A face_result of "1" or "2" replaces the generic trigger
                                    // with the MDB_6 or MDB_5 variant, using the _V4 form when the
                                    // device reports CoAP version 4; other values keep the generic
                                    // trigger.
                                    if ("face_result".equals(subjoin.key)) {
                                        if ("1".equals(subjoin.value)) {
                                            if (isCoapV4(dev)) {
                                                sceneTrigger = SceneTrigger.MDB_6_V4;
                                            } else {
                                                sceneTrigger = SceneTrigger.MDB_6;
                                            }
                                        } else if ("2".equals(subjoin.value)) {
                                            if (isCoapV4(dev)) {
                                                sceneTrigger = SceneTrigger.MDB_5_V4;
                                            } else {
                                                sceneTrigger = SceneTrigger.MDB_5;
                                            }
                                        }
                                    }
                                    if ("__USER_NAME__".equals(subjoin.key)) {
                                        username = subjoin.value;
                                    }
                                }
                            }
                        }

                        break;
                    case DoorLockYW:
                    case DoorLock:
                        {
                            ArrayList<SceneSubjoinBeanForV5> subjoins = cnd.subjoin;
                            // The exact-user trigger needs both a privilege_id subjoin and a
                            // device that is a DoorLock instance; a device failing the instanceof
                            // check keeps the generic trigger and gives no user name.
                            if (subjoins != null && dev instanceof DoorLock) {
                                for (SceneSubjoinBeanForV5 subjoin:subjoins) {
                                    if ("privilege_id".equals(subjoin.key))
                                        sceneTrigger = SceneTrigger.getSceneTriggerExactUser((DoorLock) dev);
                                    if ("__USER_NAME__".equals(subjoin.key))
                                        username = subjoin.value;
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
                if (sceneTrigger != null) {
                    sb.append(sceneTrigger.getTriggerDesc(cnd.cmp, cnd.val));
                    sb.append("/");
                }
            }
        }
        // Removes the trailing "/" only when more than one character was built; text of length 1
        // is left unchanged.
        if (sb.length() > 1)
            sb.delete(sb.length() - 1, sb.length());
        // The name goes after the description for MDB devices and before it for door locks:
        // description "D" and name "N" give "DN" or "ND". Other categories ignore it.
        if (!TextUtils.isEmpty(username)) {
            switch (dev.category) {
                case MDB:
                    sb.append(username);
                    break;
                case DoorLockYW:
                case DoorLock:
                    sb.insert(0, username);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Only a CoAP version of exactly 4 counts as V4; any other value selects the older trigger
     * constants.
     */
    private static boolean isCoapV4(DeviceBase deviceBase) {
        return deviceBase.getCoapVer() == 4;
    }
}
