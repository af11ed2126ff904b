/*
 * Holds one automation scene: its trigger conditions, its timing and its device commands, and
 * converts it to and from the V5 scene format. Triggers form a two-level tree: a top-level
 * IntelligentBean whose dev_id is TYPE_GROUP carries its second-level beans as the list value of
 * its first CndBean. Commands are kept per device in InstructionWrap entries, numbered from the
 * shared maxId counter. The constructors parse SceneTask or SceneBeanForV5 into these structures,
 * old2NewSceneForV5 builds the V5 form back from them, and the editing methods address triggers by
 * first and second id and record the new selection in selFristId, selSecondId and isSelectChange.
 */
package com.cydalin.spotmau.scene.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.ControllableItem;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.cache.SceneIdGenerator;
import com.cydalin.spotmau.coredev.coap.payload.ChannelsPayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Equality and hashing use only sceneId, so two scenes with the same id but different contents
 * compare equal and collide in hash sets and maps.
 */
public class ControlScene implements Cloneable, ControllableItem {

    private static final String TAG = "ControlScene";

    /**
     * Marks "no first-level or second-level trigger chosen" in the trigger editing methods;
     * removeTrigger also uses it as the lower loop bound, so its loops run down to index 0.
     */
    private static final int DEFAULT_ROOT = -1;

    public static final String TYPE_GROUP = "group";
    /**
     * Key of the CndBean that holds a group's nested list of second-level IntelligentBeans;
     * parseCnd leaves a CndBean with this key unchanged.
     */
    private static final String CONTAIN = "contain";

    public static final int ENABLE_OFF = 0;
    public static final int ENABLE_ON = 1;

    /**
     * The three mode values select which V5 fields old2NewSceneForV5 fills: none, the "on" timing
     * list, or condition plus time_condition.
     */
    public static final int MODE_ONEKEY_CTRL = 1;
    public static final int MODE_TIMRER_CTRL = 2;
    public static final int MODE_INTELLIGENT_CTRL = 3;

    /**
     * An entry whose dev_id equals TYPE_GROUP holds its children as an ArrayList<IntelligentBean>
     * in the val of a CndBean; other entries hold plain key, comparison and value CndBeans. Null
     * and empty are both treated as "no triggers".
     */
    private ArrayList<IntelligentBean> trigger; //智能条件集合
    public String name;
    public String icon = "icon_lights_on";
    /**
     * Has at most one wrap per device id as long as wraps are added through addInternal or
     * updateInstructions, because both look the id up first; lookups are linear scans.
     */
    private ArrayList<InstructionWrap> cmds = new ArrayList<>(); //执行控制命令的集合
    public int enable = ENABLE_ON; //0 禁止 1 启用
    public boolean isAbnormity; //是否开启故障
    public boolean isMutex; //是否互斥
    public int zone_id = -1; //区域归属
    public boolean isSelectChange;
    public int selFristId = -1;
    public int selSecondId = -1;
    /**
     * A non-null value marks legacy timing; isOldTiming, getTimeMode and updateSceneMode all
     * branch on it.
     */
    private SceneTimer timing; //旧版定时模式
    /**
     * Set to null by parts of the V5 constructor; getTimingRanges recreates an empty list on
     * demand.
     */
    private ArrayList<TimingRange> timing_v2 = new ArrayList<>(); //简单定时和高级定时模式
    public int sceneId;
    private int mode = MODE_ONEKEY_CTRL; //情景模式
    public boolean isSureOneKeyCtrl; //是否设置情景模式为1
    public String desc = "";
    public String desc_video;
    /**
     * Written by the V5 constructor from the device_id of each output whose connection is not
     * zigbee, wifi or bluetooth, so the last such output wins; old2NewCmdsForV5 writes it back as
     * the device_id of every type 3 command.
     */
    private String mCboxId; //无输入无输出情景对于V5对应的设备ID
    /**
     * Null means isOldTrigger derives the advanced flag from the trigger tree; a non-null value
     * takes precedence over that tree.
     */
    private Boolean mIsAdvanced;
    /**
     * Starts at -1 so addInstructionWithoutId hands out ids 0, 1, 2 and so on.
     */
    private int maxId = -1;
    /**
     * Only the key at index 0 is read, by old2NewSceneForV5 and readFrom, and it is used as the
     * zone id.
     */
    public SparseArray<ArrayList<String>> mTempRooIdMap = new SparseArray<>(10); //临时map
    public int delay; //执行前延时多少秒
    /**
     * Reflects the last top-level trigger's asso after updateAssociate, and is flipped together
     * with every top-level asso by toggleAssociate.
     */
    private boolean isAndAssociate = true;

    /**
     * POINT is a single trigger time of day, RANGE is a time window, and NONE means no timing
     * applies.
     */
    public enum TimeMode {
        POINT,
        RANGE,
        NONE;
    }

    /**
     * Legacy timing is read through the mode, so a legacy timer in one-key mode gives NONE; newer
     * timing is read from the first TimingRange alone, and later ranges are not consulted.
     */
    public static TimeMode getTimeMode(ControlScene scene) {


        if (scene.isOldTiming()){
            if (scene.getMode() == MODE_TIMRER_CTRL){
                return TimeMode.POINT;
            }else if (scene.getMode() == MODE_INTELLIGENT_CTRL){
                return TimeMode.RANGE;
            }
        }
        else{
            if (scene.getTimingRanges() != null && !scene.getTimingRanges().isEmpty()){
                TimingRange range = scene.getTimingRanges().get(0);
                return getTimeMode(range);
            }
        }

        return TimeMode.NONE;
    }

    /**
     * Compares by intValue because the times are boxed Integers. Example: begin 28800 and end
     * 28800 gives POINT, begin 28800 and end 30600 gives RANGE, and a null end gives POINT.
     */
    public static TimeMode getTimeMode(TimingRange range) {
        if (range == null) {
            return TimeMode.NONE;
        }
        //无结束时间或结束时间与开始时间相同，为时间点模式
        if (range.trig_end_time == null || range.trig_end_time.intValue() == range.trig_bgn_time.intValue()) {
            return TimeMode.POINT;
        }
        return TimeMode.RANGE;
    }

    /**
     * Legacy timing is recognised only by a SceneTimer being present; timing_v2 is not consulted
     * here.
     */
    public boolean isOldTiming() {
        return getTiming() != null;
    }

    /**
     * 是否为高级情景模式
     */
    public boolean isOldTrigger() {
        // A value received from V5, or set through setIsAdvanced, decides first; otherwise any
        // group entry or any change of asso after the second entry makes the trigger list
        // advanced.
        if (mIsAdvanced != null) return mIsAdvanced.booleanValue();
        if (trigger == null || trigger.isEmpty()) {
            return false;
        }
        for (int i = 0; i < trigger.size(); i++) {
            IntelligentBean n_ = trigger.get(i);
            if (TYPE_GROUP.equals(n_.dev_id)) {
                return true;
            }
            // Entry 0's asso is not compared, and from index 2 on each asso is compared with entry
            // 1. Example: WITH, OR, OR stays plain; WITH, OR, WITH is advanced at index 2.
            if (trigger.size() > 2 && i >= 2 && n_.asso != trigger.get(1).asso) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fields these constructors do not take keep their initial values: one-key mode, enabled, zone
     * -1 and the default icon.
     */
    public ControlScene(int id_, String name_) {
        this.sceneId = id_;
        this.name = name_;
    }

    public ControlScene(int id_, String name_, String icon) {
        this.sceneId = id_;
        this.name = name_;
        this.icon = icon;
    }

    public ControlScene(int id_, String name_, String icon, String desc_) {
        this.sceneId = id_;
        this.name = name_;
        this.icon = icon;
        this.desc = desc_;
    }

    public ControlScene(int id_, String name_, String icon, String desc_, String desc_video_) {
        this.sceneId = id_;
        this.name = name_;
        this.icon = icon;
        this.desc = desc_;
        this.desc_video = desc_video_;
    }

    /**
     * Sets the list to null rather than emptying it; getTriggerDevices, getTriggerMDBFaceIDList
     * and updateSceneMode treat null the same as empty.
     */
    public void removeIntelligent() {
        this.trigger = null;
    }

    @Override
    public ControlScene clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference first; the following lines replace timing,
        // timing_v2, trigger and a non-empty cmds with copies, while primitives and Strings need
        // no copying.
        ControlScene clone = (ControlScene) super.clone();
        clone.sceneId = sceneId;
        clone.name = name;
        if (timing != null) {
            clone.timing = timing.clone();
        }
        if (timing_v2 != null) {
            clone.timing_v2 = getCloneTimingList(timing_v2);
        }
        if (trigger != null) {
            clone.trigger = SceneIdGenerator.cloneIntelligentBeans(trigger);
        }
        clone.mode = mode;
        clone.enable = enable;
        clone.icon = icon;
        clone.zone_id = zone_id;
        clone.mCboxId = mCboxId;
        clone.mIsAdvanced = mIsAdvanced;
        if (ListUtils.isNotEmpty(cmds)) {
            ArrayList<InstructionWrap> cmds1 = new ArrayList<>(cmds.size());
            for (InstructionWrap i_ : cmds) {
                cmds1.add((InstructionWrap) i_.clone());
            }
            clone.cmds = cmds1;
        }
        return clone;
    }

    /**
     * A range whose clone throws is logged and left out, so the result can be shorter than the
     * source list.
     */
    private ArrayList<TimingRange> getCloneTimingList(ArrayList<TimingRange> t2_) {
        ArrayList<TimingRange> clone = new ArrayList<>();
        for (TimingRange range : t2_) {
            try {
                clone.add(range.clone());
            } catch (CloneNotSupportedException e) {
                SpLogger.logError(e.getMessage());
            }
        }
        return clone;
    }

    /**
     * The timing objects and lists of the task are assigned, not copied, so later edits to them
     * are seen by both objects. Triggers pass through toTrigger, which normalises the values in
     * place, and every command is renumbered by addInstructionWithoutId in task order and grouped
     * by dev_id.
     */
    public ControlScene(SceneTask t_) {
        this.sceneId = t_.id;
        this.name = t_.name;
        this.mode = t_.mode;
        // Only this constructor and the one-key branch of the V5 constructor set isSureOneKeyCtrl.
        if (mode == ControlScene.MODE_ONEKEY_CTRL) {
            isSureOneKeyCtrl = true;
        }
        this.icon = t_.icon;
        this.timing = t_.timing;
        this.timing_v2 = t_.timing_v2;
        this.enable = t_.enable;
        desc = t_.desc;
        this.delay = t_.delay;
        this.zone_id = t_.zone_id;
        if (t_.trigger != null) {
            this.trigger = toTrigger(t_.getTrigger());
        }
        if (t_.cmds != null && !t_.cmds.isEmpty()) {
            for (Instruction i_ : t_.cmds) {
                addInstructionWithoutId(i_);
            }
        }
    }

    public ControlScene(SceneBeanForV5 st_) {
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric id, and that
        // ends construction.
        this.sceneId = Integer.parseInt(st_.id);
        this.name = st_.name;
        this.icon = st_.icon;
        this.timing = null;
        this.enable = "active".equals(st_.status) ? ENABLE_ON : ENABLE_OFF;
        desc = TextUtils.isEmpty(st_.description) ? "" : st_.description;
        // Any exception raised while copying zone_id is logged, and zone_id keeps its initial -1.
        try {
            this.zone_id = st_.zone_id;
        } catch (Exception e) {
            SpLogger.logWarn(TAG, "zone_id is null!");
        }
        String is_advanced = st_.is_advanced;
        // "true" gives TRUE, any other non-null text gives FALSE, and absence gives null so that
        // isOldTrigger falls back to the trigger structure.
        mIsAdvanced = is_advanced == null ? null : Boolean.valueOf("true".equals(is_advanced));
        if (st_.condition != null || st_.on != null) {
            // Timer mode is chosen only when "on" is present and its first entry has type "time";
            // in that case condition and time_condition are not read at all.
            if (st_.on == null || st_.on.get(0) == null || !"time".equals(st_.on.get(0).type)) {
                this.mode = MODE_INTELLIGENT_CTRL;
                // Only the first time_condition list is checked for null; when one is present
                // every list is appended to the initially empty timing_v2.
                if (st_.time_condition != null && st_.time_condition.get(0) != null) {
                    new2OldTimeFrameForV5(st_.time_condition);
                } else {
                    this.timing_v2 = null;
                }
                // Condition lists take precedence over "on": "on" entries are read as device
                // triggers only when no condition is present.
                if (st_.condition != null) {
                    //高级模式
                    new2OldAdvancedTriggerForV5(st_.condition);
                } else {
                    //普通模式
                    new2OldNormalTriggerForV5(st_.on);
                }
            } else {
                this.mode = MODE_TIMRER_CTRL;
                new2OldTimingForV5(st_.on);
            }

        } else {
            this.mode = MODE_ONEKEY_CTRL;
            this.isSureOneKeyCtrl = true;
            this.timing_v2 = null;
        }
        // The extra field arrives as JSON text and is parsed into a Map<String, String>, which
        // old2NewCmdsForV5 serialises back through JsonUtils.
        Gson st_json_builder = new GsonBuilder().setVersion(1.0).create();
        Type type_mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        // Triggers are parsed above, before this loop, because the unlock branch needs them
        // through getTriggerMDBFaceIDList.
        for (SceneBeanForV5.SceneNotify on_ : st_.out) {
            // Every delay entry overwrites delay, so the last one wins; entries with any other
            // type except "ctrl" are skipped.
            if (!TextUtils.isEmpty(on_.in_seconds) && "delay".equals(on_.type)) {
                this.delay = Integer.parseInt(on_.in_seconds);
            } else if ("ctrl".equals(on_.type)) {
                Instruction in_ = new Instruction();
                in_.action = on_.cmd;
                in_.dev_id = on_.device_id;
                in_.payload = on_.payload;
                //1 zigbee, 2 wifi, 3 中控虚拟设备, 4 蓝牙
                if ("zigbee".equals(on_.connection)) {
                    in_.type = 1;
                } else if ("wifi".equals(on_.connection)) {
                    in_.type = 2;
                } else if ("bluetooth".equals(on_.connection)) {
                    in_.type = 4;
                } else {
                    this.mCboxId = on_.device_id;
                    in_.type = 3;
                    if ("/ctrl/sys/send_notice".equals(on_.cmd)) {
                        in_.dev_id = "sendNotice";
                    }
                    if ("/ctrl/sys/send_sms".equals(on_.cmd)) {
                        in_.dev_id = "sendSms";
                    }
                }
                if (on_.extra != null) {
                    in_.extra = st_json_builder.fromJson(on_.extra, type_mapType);
                }
                // Unlock commands for a device without isSupportIgnoreLockId need a user id; only
                // the first id found in the MDB triggers is attached, under the extra key
                // "user_id", which creates the extra map if it is missing.
                if (on_.cmd.equals("dev/opera/unlocking") || on_.cmd.equals("ctrl/unlocking")){
                    if (DeviceCenter.getInstance().getDevice(on_.device_id).isSupportIgnoreLockId()){
                        addInstructionWithoutId(in_);
                    }else {
                        ArrayList<String> localUserIDList = getTriggerMDBFaceIDList();
                        if (localUserIDList == null || localUserIDList.isEmpty()) {
                            //没有可用的用户id时不再解析后续指令
                            return;
                        }
                        if (in_.extra == null){
                            in_.extra = new HashMap<>();
                        }
                        in_.extra.put("user_id", localUserIDList.get(0));
                        addInstructionWithoutId(in_);
                    }
                }else {
                    addInstructionWithoutId(in_);
                }
            }
        }
    }

    /**
     * Looks through the top-level triggers and one level into groups, reading only the first
     * CndBean of a group. For each bean whose device DeviceCenter knows and reports as an MDB
     * device, it collects the subjoin values keyed face_user_id or user_id in their order,
     * duplicates included. Returns null when there are no triggers and an empty list when nothing
     * matches.
     */
    public ArrayList<String> getTriggerMDBFaceIDList() {
        if (trigger == null || trigger.isEmpty()) {
            return null;
        }

        ArrayList<String> localUserIDList = new ArrayList<>();
        for (IntelligentBean n_ : trigger) {
            if (ControlScene.TYPE_GROUP.equals(n_.dev_id)) {
                @SuppressWarnings("unchecked")
                ArrayList<IntelligentBean> vals = (ArrayList<IntelligentBean>) n_.cnd.get(0).val;
                for (IntelligentBean dbv_ : vals) {
                    DeviceBase device = DeviceCenter.getInstance().getDevice(dbv_.dev_id);
                    if (device != null && device.isMdbDevice()) {
                        for (CndBean cv_ : dbv_.cnd) {
                            if (cv_.subjoin != null) {
                                for (SceneSubjoinBeanForV5 subBean : cv_.subjoin) {
                                    if ("face_user_id".equals(subBean.key)) {
                                        localUserIDList.add(subBean.value);
                                    }
                                    if ("user_id".equals(subBean.key)) {
                                        localUserIDList.add(subBean.value);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                DeviceBase device = DeviceCenter.getInstance().getDevice(n_.dev_id);
                if (device != null && device.isMdbDevice()) {
                    for (CndBean cv_ : n_.cnd) {
                        if (cv_.subjoin != null) {
                            for (SceneSubjoinBeanForV5 subBean : cv_.subjoin) {
                                if ("face_user_id".equals(subBean.key)) {
                                    localUserIDList.add(subBean.value);
                                }
                                if ("user_id".equals(subBean.key)) {
                                    localUserIDList.add(subBean.value);
                                }
                            }
                        }
                    }
                }
            }
        }
        return localUserIDList;
    }

    /**
     * 指令数量少于50个
     */
    public boolean checkOperation() {
        // Counts individual instructions across all wraps, not wraps. Example: wraps holding 30
        // and 19 instructions give 49 and pass, while 30 and 20 give 50 and fail; no commands also
        // passes.
        boolean res = true;
        if (cmds != null && !cmds.isEmpty()) {
            int size = 0;
            for (InstructionWrap i_ : cmds) {
                if (i_ != null && i_.instructions != null) {
                    size += i_.instructions.size();
                }
            }
            if (size >= 50) {
                res = false;
            }
        }
        return res;
    }

    public boolean checkTrigger() {
        return true;
    }

    /**
     * Only a negative count from DeviceCenter counts as missing, so a count of zero still counts
     * as existing.
     */
    private boolean assertDeviceExist(String devId) {
        int count = DeviceCenter.getInstance().getDeviceCount(devId);
        if (count < 0) {
            return false;
        }
        return true;
    }

    public ArrayList<InstructionWrap> getCmds() {
        return cmds;
    }

    public void setCmds(ArrayList<InstructionWrap> cmds) {
        this.cmds = cmds;
    }

    /**
     * Checks the scene passed in rather than this one, trigger devices first and then execution
     * devices, and returns true at the first id that assertDeviceExist rejects.
     */
    public boolean checkHasAbnormalDevices(ControlScene controllable) {
        List<String> as_trig_dev = controllable.getTriggerDevices();
        for (String dev_id : as_trig_dev) {
            if (!assertDeviceExist(dev_id)) {
                return true;
            }
        }
        //判断执行设备
        List<String> as_excu_dev = controllable.getExcuteDevices();
        for (String excu_id : as_excu_dev) {
            if (!assertDeviceExist(excu_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With sec_ equal to DEFAULT_ROOT the top-level entry with id fir_ is returned. Otherwise only
     * a group entry with that id is searched, across all of its CndBean lists; a plain entry with
     * that id yields null.
     */
    public IntelligentBean getTrigger(int fir_, int sec_) {
        if (fir_ == DEFAULT_ROOT || trigger == null || trigger.isEmpty()) {
            return null;
        }
        for (int i = 0; i < trigger.size(); i++) {
            IntelligentBean first = trigger.get(i);
            if (first.id == fir_) {
                if (sec_ == DEFAULT_ROOT) {
                    return first;
                }
                if (TYPE_GROUP.equals(first.dev_id)) {
                    List<CndBean> cndList = first.getCndList();
                    for (CndBean cn_ : cndList) {
                        if (cn_ == null || cn_.getVal() == null) {
                            continue;
                        }
                        @SuppressWarnings("unchecked")
                        ArrayList<IntelligentBean> second = (ArrayList<IntelligentBean>) cn_.getVal();
                        if (second == null) {
                            continue;
                        }
                        for (IntelligentBean n_ : second) {
                            if (n_.id == sec_) {
                                return n_;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when fir_ is DEFAULT_ROOT or there are no triggers. Inside a group it replaces
     * the first matching second-level bean in each CndBean list, and it does not stop after the
     * first matching top-level entry.
     */
    public void setTrigger(int fir_, int sec_, IntelligentBean n_) {
        if (fir_ == DEFAULT_ROOT || trigger == null || trigger.isEmpty()) {
            return;
        }
        for (int i = 0; i < trigger.size(); i++) {
            IntelligentBean first = trigger.get(i);
            if (first == null || first.id != fir_) {
                continue;
            }
            if (sec_ == DEFAULT_ROOT) {
                trigger.set(i, n_);
                return;
            }
            if (TYPE_GROUP.equals(first.dev_id)) {
                List<CndBean> cndList = first.getCndList();
                for (CndBean cn_ : cndList) {
                    if (cn_ == null) {
                        continue;
                    }
                    @SuppressWarnings("unchecked")
                    ArrayList<IntelligentBean> second = (ArrayList<IntelligentBean>) cn_.getVal();
                    if (second == null) {
                        continue;
                    }
                    for (int ii = 0; ii < second.size(); ii++) {
                        IntelligentBean k = second.get(ii);
                        if (k.id == sec_) {
                            // Removing and then inserting at the same index keeps the replacement
                            // in the old bean's position.
                            second.remove(ii);
                            second.add(ii, n_);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * DEFAULT_ROOT appends the new bean at the end; otherwise the bean is inserted right after the
     * entry with id fir_. If no entry has that id, nothing is added and the selection fields stay
     * as they were.
     */
    public void addFirstTrigger(int fir_, IntelligentBean n_) {
        if (trigger == null) {
            trigger = new ArrayList<>();
        }
        if (fir_ == DEFAULT_ROOT) {
            trigger.add(n_);
            selFristId = n_.id;
            selSecondId = DEFAULT_ROOT;
            isSelectChange = true;
            return;
        }
        for (int i = 0; i < trigger.size(); i++) {
            if (fir_ == trigger.get(i).id) {
                trigger.add(i + 1, n_);
                selFristId = n_.id;
                selSecondId = DEFAULT_ROOT;
                isSelectChange = true;
                return;
            }
        }

    }

    /**
     * Three cases. With no first level, n_ is wrapped in a new group that is appended. Under a
     * group entry, n_ goes after the chosen second-level bean, or into a new CONTAIN list when no
     * second level is chosen. Under a plain entry, a new group holding n_ is inserted right after
     * it. Each case selects the new second-level bean.
     */
    public void addSecondTrigger(int fir_, int sec_, IntelligentBean n_) {
        if (trigger == null) {
            trigger = new ArrayList<>();
        }
        if (fir_ == DEFAULT_ROOT) {
            IntelligentBean groupIntelligent = new IntelligentBean(TYPE_GROUP);
            ArrayList<IntelligentBean> val = new ArrayList<>();
            val.add(n_);
            groupIntelligent.addCndBean(CONTAIN, 1, val);
            trigger.add(groupIntelligent);
            selFristId = groupIntelligent.id;
            selSecondId = n_.id;
            isSelectChange = true;
            return;
        }
        for (int i = 0; i < trigger.size(); i++) {
            IntelligentBean t = trigger.get(i);
            if (t == null || t.id != fir_) {
                continue;
            }
            if (TYPE_GROUP.equals(t.dev_id)) {
                List<CndBean> cndList = t.getCndList();
                if (sec_ != DEFAULT_ROOT) {
                    for (int j = 0; j < cndList.size(); j++) {
                        //查找选中的二级条件，在其后插入
                        CndBean jn_ = cndList.get(j);
                        @SuppressWarnings("unchecked")
                        ArrayList<IntelligentBean> vv_ = (ArrayList<IntelligentBean>) jn_.val;
                        if (vv_ == null) {
                            // A CndBean with no list ends the search of this group, so later lists
                            // in the same group are not searched.
                            break;
                        }
                        for (int ii = 0; ii < vv_.size(); ii++) {
                            IntelligentBean vn_ = vv_.get(ii);
                            if (vn_.id == sec_) {
                                vv_.add(ii + 1, n_);
                                selFristId = t.id;
                                selSecondId = n_.id;
                                isSelectChange = true;
                                break;
                            }
                        }
                    }
                } else {
                    //判断二级存在，但是没有选择这一层
                    ArrayList<IntelligentBean> vv_ = new ArrayList<>();
                    vv_.add(n_);
                    t.addCndBean(CONTAIN, 1, vv_);
                    selFristId = t.id;
                    selSecondId = n_.id;
                    isSelectChange = true;
                }
                // Group entries have been handled, so this skips the plain-entry insertion below.
                continue;
            }
            //普通条件，在其后插入二级列表
            IntelligentBean groupIntelligent = new IntelligentBean(TYPE_GROUP);
            ArrayList<IntelligentBean> val = new ArrayList<>();
            val.add(n_);
            groupIntelligent.addCndBean(CONTAIN, 1, val);
            trigger.add(i + 1, groupIntelligent);
            selFristId = groupIntelligent.id;
            selSecondId = n_.id;
            isSelectChange = true;
        }
    }

    /**
     * Walks the list backwards so that removing an entry never shifts an index still to be
     * visited. For a group, the first bean with id sec_ is removed from each CndBean list, an
     * emptied list is dropped, and a group left with no lists is removed too. The removed
     * second-level bean is returned, or null if none matched.
     */
    public IntelligentBean removeTrigger(int fir_, int sec_) {
        if (trigger == null) {
            return null;
        }
        IntelligentBean n_ = null;
        for (int i = trigger.size() - 1; i > DEFAULT_ROOT; i--) {
            IntelligentBean t = trigger.get(i);
            if (fir_ != t.id) {
                continue;
            }
            if (sec_ == DEFAULT_ROOT) {
                return trigger.remove(i);
            }

            if (TYPE_GROUP.equals(t.dev_id)) {
                List<CndBean> cndList = t.getCndList();
                if (cndList == null) {
                    // A group without a CndBean list is removed whole, and the group itself is
                    // returned.
                    return trigger.remove(i);
                }
                for (int j = cndList.size() - 1; j > DEFAULT_ROOT; j--) {
                    CndBean jn_ = cndList.get(j);
                    @SuppressWarnings("unchecked")
                    ArrayList<IntelligentBean> vv_ = (ArrayList<IntelligentBean>) jn_.val;
                    if (vv_ == null) {
                        break;
                    }
                    for (int ii = 0; ii < vv_.size(); ii++) {
                        IntelligentBean vn_ = vv_.get(ii);
                        if (vn_.id == sec_) {
                            n_ = vv_.remove(ii);
                            break;
                        }
                    }
                    if (vv_.isEmpty()) {
                        cndList.remove(j);
                    }
                }
                if (cndList.isEmpty()) {
                    trigger.remove(i);
                }
            }
        }
        return n_;
    }

    public ArrayList<IntelligentBean> getTrigger() {
        return trigger;
    }

    public void setTrigger(ArrayList<IntelligentBean> trigger) {
        this.trigger = trigger;
    }


    public void setTiming(SceneTimer timing) {
        this.timing = timing;
    }

    public SceneTimer getTiming() {
        return timing;
    }

    public void setTimingRanges(ArrayList<TimingRange> timing_v2) {
        this.timing_v2 = timing_v2;
    }

    public ArrayList<TimingRange> getTimingRanges() {
        // Callers can rely on a non-null list, but the lazy creation happens only through this
        // getter; old2NewSceneForV5 reads the field directly.
        if (timing_v2 == null) {
            timing_v2 = new ArrayList<>();
        }

        return timing_v2;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * From now on isOldTrigger returns this value instead of inspecting the trigger tree.
     */
    public void setIsAdvanced(boolean advanced) {
        mIsAdvanced = advanced;
    }

    /**
     * Gives one id per wrap, in cmds order, and leaves out the SMS and notice pseudo devices so
     * they are never checked against DeviceCenter.
     */
    public List<String> getExcuteDevices() {
        ArrayList<String> arrs = new ArrayList<>();
        if (cmds == null || cmds.isEmpty()) {
            return arrs;
        }
        for (InstructionWrap i_ : cmds) {
            //除短信/通知外
            if (!i_.devId.equals("sendSms") && !i_.devId.equals("sendNotice")) {
                arrs.add(i_.devId);
            }
        }
        return arrs;
    }

    /**
     * Flattens the tree: a group contributes the dev_id of each bean in the list of its first
     * CndBean, and a plain entry contributes its own dev_id. Duplicates are kept.
     */
    public List<String> getTriggerDevices() {
        List<String> arrs = new ArrayList<>();
        if (trigger == null || trigger.isEmpty()) {
            return arrs;
        }

        for (IntelligentBean n_ : trigger) {
            if (TYPE_GROUP.equals(n_.dev_id)) {
                @SuppressWarnings("unchecked")
                ArrayList<IntelligentBean> val_ = (ArrayList<IntelligentBean>) n_.cnd.get(0).val;
                for (IntelligentBean vn_ : val_) {
                    arrs.add(vn_.dev_id);
                }
            } else {
                arrs.add(n_.dev_id);
            }
        }
        return arrs;
    }

    @SuppressWarnings("unchecked")
    public List<Instruction> getInstructionsBy(String id_) {
        InstructionWrap wrap = getInstructionWrap(id_);
        if (wrap == null) {
            return new ArrayList<>();
        }
        return (List<Instruction>) wrap.instructions.clone();
    }

    private InstructionWrap getInstructionWrap(String id_) {
        int index = indexOfInstructionWrap(id_);
        if (index < 0) {
            return null;
        }
        return cmds.get(index);
    }

    /**
     * Returns the first wrap whose devId equals id_, or -1 for a null id or no match; wraps that
     * are null are skipped.
     */
    private int indexOfInstructionWrap(String id_) {
        if (id_ == null) {
            return -1;
        }
        for (int i = 0; i < cmds.size(); i++) {
            InstructionWrap wrap = cmds.get(i);
            if (wrap != null && id_.equals(wrap.devId)) {
                return i;
            }
        }
        return -1;

    }

    /**
     * Replaces all instructions of devId and creates the wrap if it is missing; ids are kept as
     * given, since maxId is not used here. An empty list leaves an empty wrap in cmds, while a
     * null list changes nothing.
     */
    public void updateInstructions(String devId, List<Instruction> instructions) {
        if (instructions == null) {
            return;
        }
        InstructionWrap wrap = getInstructionWrap(devId);
        if (wrap == null) {
            wrap = new InstructionWrap();
            wrap.devId = devId;
            cmds.add(wrap);
        }
        wrap.instructions.clear();
        wrap.instructions.addAll(instructions);
    }

    /**
     * Any id the instruction already had is overwritten. Example: three commands read in a row by
     * a constructor get ids 0, 1 and 2.
     */
    private void addInstructionWithoutId(Instruction instruction) {
        if (instruction == null) {
            return;
        }
        maxId = maxId + 1;
        instruction.id = maxId;
        addInternal(instruction);
    }

    /**
     * Files the instruction under the wrap for its dev_id and appends it after that device's
     * existing instructions.
     */
    private void addInternal(Instruction instruction) {
        InstructionWrap wrapper = getInstructionWrap(instruction.dev_id);
        if (wrapper == null) {
            wrapper = new InstructionWrap();
            wrapper.devId = instruction.dev_id;
            cmds.add(wrapper);
        }
        wrapper.instructions.add(instruction);
    }


    /**
     * Drops the whole wrap, with every command for the device.
     */
    public void removeInstructionsBy(String devId_) {
        if (devId_ == null) {
            return;
        }
        int index = indexOfInstructionWrap(devId_);
        if (index < 0) {
            return;
        }
        cmds.remove(index);
    }

    /**
     * Returns null instead of throwing when the index is outside cmds.
     */
    public InstructionWrap get(int index_) {
        if (index_ < 0 || index_ >= cmds.size()) {
            return null;
        }
        return cmds.get(index_);
    }

    /**
     * An empty cmd_ removes every command of the device. For a device DeviceCenter no longer
     * knows, only the SMS and notice pseudo ids go on, through a placeholder that supplies a
     * category for the switch; other unknown devices keep their commands. The backwards loop keeps
     * removals from skipping entries that are still to be visited.
     */
    public void removeInstructionsBy(String deviceId_, String cmd_, String single_id) {
        if (deviceId_ == null) {
            return;
        }
        if (TextUtils.isEmpty(cmd_)) {
            removeInstructionsBy(deviceId_);
            return;
        }
        DeviceBase dv_ = DeviceCenter.getInstance().getDevice(deviceId_);
        int index = indexOfInstructionWrap(deviceId_);
        if (dv_ == null && index < 0) {
            return;
        }
        //指令操作的设备,在云端已经被删除
        if (dv_ == null && index >= 0) {
            if (deviceId_.equals("sendSms") || deviceId_.equals("sendNotice")) {
                //针对短信/通知已被删除的过滤
                dv_ = new PlaceholderDevice(deviceId_, -1);
            } else {
                return;
            }
        }
        //该设备在本情景中没有指令
        if (index < 0) {
            return;
        }
        InstructionWrap wrap = cmds.get(index);
        ArrayList<Instruction> is_ = wrap.instructions;
        if (is_ == null) {
            return;
        }
        for (int i = is_.size() - 1; i >= 0; --i) {
            Instruction iv_ = is_.get(i);
            if (!iv_.action.equals(cmd_)) {
                continue;
            }
            // Switches and outlets with a channel id containing "ch" lose just that channel; a
            // central box or unknown device loses the command only when no channel id is given,
            // and any other category always loses it.
            switch (dv_.category) {
                case Switcher:
                    if (single_id != null && single_id.contains("ch")) {
                        resetSwitch(single_id, index, is_, iv_, i);
                    } else {
                        removeCmd(is_, i, index);
                    }
                    break;
                case Outlet:
                    if (single_id != null && single_id.contains("ch")) {
                        resetOutlet(single_id, index, is_, iv_, i);
                    } else {
                        removeCmd(is_, i, index);
                    }
                    break;
                case CentralBox:
                case Unknown:
                    removeCmdIfChannelIsEmpty(single_id, is_, i, index);
                    break;
                default:
                    removeCmd(is_, i, index);
                    break;
            }
        }
    }

    /**
     * The wrap is dropped once its last instruction is gone, so index must still be the wrap's
     * position in cmds when this runs.
     */
    private void removeCmd(ArrayList<Instruction> is_, int i, int index) {
        is_.remove(i);
        if (is_.isEmpty()) {
            cmds.remove(index);
        }
    }

    private void removeCmdIfChannelIsEmpty(String single_id, ArrayList<Instruction> is_, int i, int index) {
        if (TextUtils.isEmpty(single_id)) {
            removeCmd(is_, i, index);
        }
    }

    /**
     * Removes one channel from the command's payload. Example: channels ch1 and ch2 with single_id
     * ch1 leave a payload holding only ch2, while channels ch1 alone removes the whole command. A
     * payload that does not parse or has no channels is left unchanged.
     */
    private void resetSwitch(String single_id, int index, ArrayList<Instruction> is_, Instruction in_, int i) {
        ChannelsPayload payLoad = (ChannelsPayload) new ChannelsPayload(null).fromJson(in_.payload);
        if (payLoad == null) {
            return;
        }

        String[] channels = payLoad.channels;
        if (channels == null) {
            return;
        }

        ArrayList<String> list = new ArrayList<>();
        for (String channel : channels) {
            if (!channel.equals(single_id)) {
                list.add(channel);
            }
        }
        if (list.isEmpty()) {
            //所有通道删除
            removeCmd(is_, i, index);
        } else {
            payLoad = new ChannelsPayload(list.toArray(new String[]{}));
            in_.payload = payLoad.toJson();
        }
    }

    /**
     * 处理情景执行中的某一个插座
     */
    private void resetOutlet(String single_id, int index, ArrayList<Instruction> is_, Instruction in_, int i) {
        // Same channel handling as resetSwitch, except that the payload is parsed through the
        // no-argument ChannelsPayload constructor.
        ChannelsPayload payLoad = (ChannelsPayload) new ChannelsPayload().fromJson(in_.payload);
        if (payLoad == null) {
            return;
        }

        String[] channels = payLoad.channels;
        if (channels == null) {
            return;
        }

        ArrayList<String> list = new ArrayList<>();
        for (String channel : channels) {
            if (!channel.equals(single_id)) {
                list.add(channel);
            }
        }
        if (list.isEmpty()) {
            //所有通道删除
            removeCmd(is_, i, index);
        } else {
            payLoad = new ChannelsPayload(list.toArray(new String[]{}));
            in_.payload = payLoad.toJson();
        }
    }

    @Override
    public String toString() {
        return "ControlScene{" +
                "sceneId=" + sceneId +
                ", zone_id=" + zone_id +
                ", timing=" + timing +
                ", timing2=" + timing_v2 +
                ", trigger=" + trigger +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", cmds=" + cmds +
                ", enable=" + enable +
                ", isAbnormity=" + isAbnormity +
                ", isMutex=" + isMutex +
                ", mode=" + mode +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ControlScene other = (ControlScene) obj;
        if (sceneId != other.sceneId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Gives 31 + sceneId, for example 36 for scene 5, which agrees with equals because both
        // use only sceneId.
        final int prime = 31;
        int result = 1;
        result = prime * result + sceneId;
        return result;
    }

    /**
     * Leaves legacy timing scenes untouched. Otherwise the first time range decides: POINT gives
     * timer mode, RANGE gives intelligent mode, and with no timing the mode is intelligent when
     * triggers exist and one-key when they do not.
     */
    public void updateSceneMode() {
        if (isOldTiming()) {
            return;
        }
        TimeMode mode_ = getTimeMode(this);
        switch (mode_) {
            case POINT:
                setMode(ControlScene.MODE_TIMRER_CTRL);
                break;
            case RANGE:
                setMode(ControlScene.MODE_INTELLIGENT_CTRL);
                break;
            case NONE:
                if (getTrigger() == null || getTrigger().isEmpty()) {
                    setMode(ControlScene.MODE_ONEKEY_CTRL);
                } else {
                    setMode(ControlScene.MODE_INTELLIGENT_CTRL);
                }
                break;
        }
    }

    /**
     * 本地情景转为 V5 情景
     */
    public SceneBeanForV5 old2NewSceneForV5() {
        SceneBeanForV5 scene = new SceneBeanForV5();
        // An id of zero or below is left out of the V5 object, which holds for scenes that do not
        // have an id yet.
        if (sceneId > 0) {
            scene.id = String.valueOf(sceneId);
        }
        scene.home_id = String.valueOf(FamilyStorage.getFamilyId());
        scene.name = name;
        scene.icon = icon;
        scene.status = enable == ENABLE_ON ? "active" : "disabled";
        scene.description = desc;
        // A pending room choice in mTempRooIdMap, if there is one, overrides the stored zone_id.
        if (mTempRooIdMap != null && mTempRooIdMap.size() > 0) {
            scene.zone_id = mTempRooIdMap.keyAt(0);
        } else {
            scene.zone_id = zone_id;
        }
        if (mode == MODE_ONEKEY_CTRL) {
            scene.on = null;
            scene.time_condition = null;
            scene.condition = null;
        } else if (mode == MODE_TIMRER_CTRL) {
            scene.time_condition = null;
            scene.condition = null;
            // The field is read directly, so timing_v2 must be non-null in timer mode.
            // getTimingRanges() would create it.
            scene.on = new ArrayList<>(timing_v2.size());
            for (TimingRange range : timing_v2) {
                scene.on.add(old2NewTimingForV5(range));
            }
        } else if (mode == MODE_INTELLIGENT_CTRL) {
            scene.on = null;
            if (isOldTrigger()) {
                scene.is_advanced = "true";
            } else {
                scene.is_advanced = "false";
            }
            // Reads trigger.size() directly, so an intelligent-mode scene needs a non-null trigger
            // list here.
            scene.condition = old2NewAdvancedTriggerForV5();
            if (timing_v2 != null && !timing_v2.isEmpty()) {
                scene.time_condition = new ArrayList<>(timing_v2.size());
                for (TimingRange range : timing_v2) {
                    scene.time_condition.add(old2NewTimeFrameForV5(range));
                }
            }
        }
        // The capacity counts wraps, not instructions; the loop below emits one output per
        // instruction, in cmds order.
        scene.out = new ArrayList<>(cmds.size());
        for (InstructionWrap wrap : cmds) {
            for (Instruction in_ : wrap.instructions) {
                scene.out.add(old2NewCmdsForV5(in_));
            }
        }
        if (delay > 0) {
            //延时作为第一条输出
            SceneBeanForV5.SceneNotify delayNotify = new SceneBeanForV5().new SceneNotify();
            delayNotify.type = "delay";
            delayNotify.in_seconds = String.valueOf(delay);
            scene.out.add(0, delayNotify);
        }
        return scene;
    }

    /**
     * V5 定时触发转为本地定时列表
     */
    private void new2OldTimingForV5(List<SceneBeanForV5.TimeRange> ts) {
        for (SceneBeanForV5.TimeRange t : ts) {
            TimingRange t2 = new TimingRange();
            t2.repeat = new TimeWindow();
            t2.trig_end_time = null;
            t2.repeat.end_time = null;
            if (!TextUtils.isEmpty(t.start)) {
                t2.repeat.begin_time = (int) (DateUtils.parseDate(t.start).getTime() / 1000L);
                t2.trig_bgn_time = DateUtils.parseDate(t.start).getHours() * 60 * 60 + DateUtils.parseDate(t.start).getMinutes() * 60 + DateUtils.parseDate(t.start).getSeconds();
            }
            if (!TextUtils.isEmpty(t.of_week)) {
                // Range form "a-b" takes a single-digit start from the first character and the end
                // from index 2 onward. Example "1-5" inserts 5 down to 1 at the front, giving
                // 1,2,3,4,5; "0-6" gives 1..6 and then appends 7, because day 0 is stored as 7.
                if (t.of_week.contains("-")) {
                    int start = Integer.parseInt(t.of_week.substring(0, 1));
                    int end = Integer.parseInt(t.of_week.substring(2));
                    for (int i = end; i >= start; i--) {
                        if (i == 0) {
                            t2.repeat.week_valid.add(7);
                        } else {
                            t2.repeat.week_valid.add(0, i);
                        }
                    }
                } else {
                    // List form maps "0" to 7; a part that does not parse is logged and skipped.
                    String[] ws = t.of_week.split(",");
                    for (String w : ws) {
                        if ("0".equals(w)) {
                            w = "7";
                        }
                        try {
                            t2.repeat.week_valid.add(Integer.parseInt(w));
                        } catch (Exception e) {
                            SpLogger.logError(e.getMessage());
                        }
                    }
                }
            }
            t2.repeat.skip_holiday_valid = !TextUtils.isEmpty(t.skip_holiday) && "true".equals(t.skip_holiday);
            if (!TextUtils.isEmpty(t.of_day)) {
                // Each comma-separated time of day gets its own clone of t2. Example
                // "07:00:00,19:00:00" adds ranges starting at 25200 and at 68400, and the continue
                // keeps the unfilled t2 itself from being added as well.
                String[] mult_trigs = t.of_day.split(",");
                if (mult_trigs.length > 0) {
                    for (String trig : mult_trigs) {
                        try {
                            TimingRange t2_clone = t2.clone();
                            String[] ds = trig.split(":");
                            t2_clone.trig_bgn_time = Integer.parseInt(ds[0]) * 60 * 60 + Integer.parseInt(ds[1]) * 60 + Integer.parseInt(ds[2]);
                            timing_v2.add(t2_clone);
                        } catch (CloneNotSupportedException e1) {
                            SpLogger.logError(e1.getMessage());
                        }
                    }
                    continue;
                } else {
                    String[] ds = t.of_day.split(":");
                    t2.trig_bgn_time = Integer.parseInt(ds[0]) * 60 * 60 + Integer.parseInt(ds[1]) * 60 + Integer.parseInt(ds[2]);
                }
            }
            this.timing_v2.add(t2);
        }
    }

    /**
     * 本地定时转为 V5 定时触发
     */
    private SceneBeanForV5.TimeRange old2NewTimingForV5(TimingRange in_) {
        SceneBeanForV5.TimeRange timeRange = new SceneBeanForV5().new TimeRange();
        timeRange.type = "time";
        String time = DateUtils.toDayTimeString(in_.trig_bgn_time);
        if (in_.repeat.begin_time != null) {
            timeRange.start = getDateBeanRight(time, in_.repeat.begin_time);
        } else {
            timeRange.of_day = time;
        }
        if (in_.repeat.week_valid != null) {
            timeRange.of_week = buildWeekString(in_);
        }
        if (in_.repeat.skip_holiday_valid) {
            timeRange.skip_holiday = "true";
        }
        return timeRange;
    }

    /**
     * V5 设备条件转为本地智能条件
     */
    private void new2OldAdvancedTriggerForV5(ArrayList<ArrayList<SceneBeanForV5.DeviceCondition>> trigger) {
        if (trigger.size() == 1) {
            this.trigger = new ArrayList<>(trigger.get(0).size());
        } else {
            this.trigger = new ArrayList<>(trigger.size());
        }
        for (int j = 0; j < trigger.size(); j++) {
            ArrayList<SceneBeanForV5.DeviceCondition> conditions = trigger.get(j);
            // Before a list is converted, it is sorted so that a device condition comes ahead of
            // the dotless extra conditions that share its group. The conjunctions are put back by
            // position after sorting, so each conjunction stays at the same position in the
            // chain.
            ArrayList<String> conjunctions = new ArrayList<>(conditions.size());
            for (SceneBeanForV5.DeviceCondition dc : conditions) {
                conjunctions.add(dc.conjunction);
            }
            // Example: A in group 1 with a dotted left, B in group 2 with a dotted left, then C in
            // group 1 with a dotless left, sort to A, C, B, so C's subjoin follows its device
            // condition.
            Collections.sort(conditions, new ConjunctionSorter(conditions));
            for (int k = 0; k < conditions.size(); k++) {
                conditions.get(k).conjunction = conjunctions.get(k);
            }
            boolean isJoined = "true".equals(conditions.get(0).grouped);
            if (isJoined) {
                IntelligentBean bean = new IntelligentBean(ControlScene.TYPE_GROUP);
                if (j == 0) {
                    bean.asso = 1;
                } else {
                    bean.asso = "AND".equals(trigger.get(j - 1).get(trigger.get(j - 1).size() - 1).conjunction) ? IntelligentBean.WITH : IntelligentBean.OR;
                }
                CndBean cn = new CndBean();
                ArrayList<IntelligentBean> con_beans = new ArrayList<>(conditions.size());
                cn.cmp = 1;
                cn.key = CONTAIN;
                cn.val = con_beans;
                bean.addCndBean(cn);
                for (int k = 0; k < conditions.size(); k++) {
                    SceneBeanForV5.DeviceCondition c = conditions.get(k);
                    // Position 1 of the split left value is the device id and position 3 is the
                    // condition key; a left value without a dot is a subjoin for the bean before
                    // it.
                    String[] left_format = c.left.split("\\.");//device.d0007.event.temp
                    if (left_format.length == 1) {
                        addSubjoinCondition(con_beans.get(con_beans.size() - 1), c, conditions.get(k - 1).group);
                    } else {
                        IntelligentBean con_bean = new IntelligentBean(left_format[1]);
                        if (k == 0) {
                            con_bean.asso = 1;
                        } else {
                            con_bean.asso = "AND".equals(conditions.get(k - 1).conjunction) ? IntelligentBean.WITH : IntelligentBean.OR;
                        }
                        // A left value with fewer than four parts adds its bean without a
                        // condition and ends the whole conversion, so later conditions and chains
                        // are not read.
                        if (left_format.length < 4) {
                            con_beans.add(con_bean);
                            SpLogger.logDebug(TAG, "advanced condition left format err == " + this.name);
                            return;
                        }
                        CndBean cndBean = new CndBean();
                        cndBean.key = left_format[3];
                        cndBean.cmp = SceneBeanForV5.Compare.getCompareValue(c.opt);
                        cndBean.val = c.right;
                        parseCnd(cndBean);
                        // A condition in the same group as the one before it becomes another
                        // CndBean of the previous bean, not a bean of its own.
                        if (k != 0) {
                            String group = conditions.get(k - 1).group;
                            if (group != null && group.equals(c.group)) {
                                con_beans.get(con_beans.size() - 1).addCndBean(cndBean);
                                continue;
                            }
                        }
                        con_bean.addCndBean(cndBean);
                        con_beans.add(con_bean);
                    }
                }
                this.trigger.add(bean);
            } else {
                for (int i = 0; i < conditions.size(); i++) {
                    SceneBeanForV5.DeviceCondition c = conditions.get(i);
                    String[] left_format = c.left.split("\\.");//device.d0007.event.temp
                    if (left_format.length == 1) {
                        if (i == 0) {
                            // A dotless condition at the start of a plain chain has no bean to
                            // attach to, so it is skipped.
                            continue;
                        }
                        if (ListUtils.isEmpty(this.trigger)) {
                            continue;
                        }
                        addSubjoinCondition(this.trigger.get(this.trigger.size() - 1), c, conditions.get(i - 1).group);
                    } else {
                        IntelligentBean bean = new IntelligentBean(left_format[1]);
                        if (j == 0 && i == 0) {
                            bean.asso = IntelligentBean.WITH;
                        } else if (i == 0) {
                            bean.asso = "AND".equals(trigger.get(j - 1).get(trigger.get(j - 1).size() - 1).conjunction) ? IntelligentBean.WITH : IntelligentBean.OR;
                        } else {
                            bean.asso = "AND".equals(conditions.get(i - 1).conjunction) ? IntelligentBean.WITH : IntelligentBean.OR;
                        }
                        if (left_format.length < 4) {
                            this.trigger.add(bean);
                            SpLogger.logDebug(TAG, "normal condition left format err == " + this.name);
                            return;
                        }
                        CndBean cndBean = new CndBean();
                        cndBean.key = left_format[3];
                        cndBean.cmp = SceneBeanForV5.Compare.getCompareValue(c.opt);
                        cndBean.val = c.right;
                        parseCnd(cndBean);
                        if (i != 0) {
                            String group = conditions.get(i - 1).group;
                            if (group != null && group.equals(c.group)) {
                                this.trigger.get(this.trigger.size() - 1).addCndBean(cndBean);
                                continue;
                            }
                        }
                        // When the previous chain held a single condition of the same group, this
                        // condition joins that chain's bean, across the chain boundary.
                        if (j != 0) {
                            ArrayList<SceneBeanForV5.DeviceCondition> pre_condition = trigger.get(j - 1);
                            if (pre_condition.size() == 1 && pre_condition.get(0).group != null && pre_condition.get(0).group.equals(c.group)) {
                                this.trigger.get(this.trigger.size() - 1).addCndBean(cndBean);
                                continue;
                            }
                        }
                        bean.addCndBean(cndBean);
                        this.trigger.add(bean);
                    }
                }
            }
        }
    }

    /**
     * V5 时间条件转为本地时间段
     */
    private void new2OldTimeFrameForV5(ArrayList<ArrayList<SceneBeanForV5.TimeCondition>> trigger) {
        TimingRange t_;
        for (ArrayList<SceneBeanForV5.TimeCondition> ts_ : trigger) {
            t_ = new TimingRange();
            t_.repeat = new TimeWindow();
            t_.repeat.skip_holiday_valid = false;
            for (SceneBeanForV5.TimeCondition condition : ts_) {
                if ("time.now".equals(condition.left)) {
                    if (">".equals(condition.opt)) {
                        t_.repeat.begin_time = (int) (DateUtils.parseDate(condition.right).getTime() / 1000L);
                    } else {
                        t_.repeat.end_time = (int) (DateUtils.parseDate(condition.right).getTime() / 1000L);
                    }
                }
                if ("time.now.ofDay".equals(condition.left)) {
                    String[] day = condition.right.split(":");
                    int hhmmss = Integer.parseInt(day[0]) * 60 * 60 + Integer.parseInt(day[1]) * 60 + Integer.parseInt(day[2]);
                    if (">".equals(condition.opt)) {
                        t_.trig_bgn_time = hhmmss;
                    } else {
                        t_.trig_end_time = hhmmss;
                    }
                }
                // The presence of a holiday condition alone enables skipping, whatever its right
                // value is.
                if ("time.now.isHoloDay".equals(condition.left)) {
                    t_.repeat.skip_holiday_valid = true;
                }
                if ("time.now.ofWeek".equals(condition.left)) {
                    String[] week = condition.right.split(",");
                    for (String w_ : week) {
                        if ("0".equals(w_)) {
                            w_ = "7";
                        }
                        t_.repeat.week_valid.add(Integer.parseInt(w_));
                    }
                }
            }
            if (t_.trig_bgn_time == null) {
                t_.trig_bgn_time = 0;
            }
            if (t_.trig_end_time == null) {
                t_.trig_end_time = 86399;
            }
            timing_v2.add(t_);
        }
    }

    /**
     * Attaches the condition only when its group equals the group passed in, and always to the
     * first CndBean of the bean, storing left, right and opt as key, value and operator.
     */
    private void addSubjoinCondition(IntelligentBean con_bean, SceneBeanForV5.DeviceCondition c, String group) {
        if (c.group.equals(group)) {
            if (con_bean.cnd.get(0).subjoin == null) {
                con_bean.cnd.get(0).subjoin = new ArrayList<>();
            }
            con_bean.cnd.get(0).subjoin.add(new SceneSubjoinBeanForV5(c.left, c.right, c.opt));
        }
    }

    /**
     * 温湿度保留为浮点数，其他条件值转为整数
     */
    private void parseCnd(CndBean cn_) {
        // Example: key "bright" with "25.0" gives the int 25 and with "12.7" gives 12, because
        // intValue truncates; key "temp" with "23.5" gives 23.5f. A value that cannot be parsed is
        // logged and left as it was.
        if (cn_ == null) {
            return;
        }
        if (cn_.key != null && !CONTAIN.equals(cn_.key)) {
            try {
                if (!"temp".equals(cn_.key) && !"humi".equals(cn_.key)) {
                    cn_.val = Double.valueOf(String.valueOf(cn_.val)).intValue();
                } else {
                    cn_.val = Double.valueOf(String.valueOf(cn_.val)).floatValue();
                }
            } catch (Exception e) {
                SpLogger.logError(e.getMessage());
            }
        }
    }

    /**
     * 将分组中的条件值重新解析为智能条件列表
     */
    private ArrayList<IntelligentBean> parseTrigger(Object val) {
        // Round-trips the value through JSON so that whatever form the group list had after an
        // earlier generic parse becomes typed IntelligentBean objects; nested groups are handled
        // by recursion.
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<IntelligentBean>>() {
        }.getType();
        ArrayList<IntelligentBean> list = gson.fromJson(gson.toJson(val), listType);
        if (list == null) {
            return null;
        }
        for (IntelligentBean n_ : list) {
            if (n_ == null || n_.dev_id == null) {
                continue;
            }
            ArrayList<CndBean> cnd = n_.cnd;
            if (cnd == null) {
                continue;
            }
            for (CndBean cn_ : cnd) {
                if (cn_ == null) {
                    continue;
                }
                if (TYPE_GROUP.equals(n_.dev_id)) {
                    cn_.val = parseTrigger(cn_.val);
                    continue;
                }
                parseCnd(cn_);
            }
        }
        return list;
    }

    /**
     * Normalises the list in place and returns the same list: group values are rebuilt as bean
     * lists and all other values are converted by parseCnd.
     */
    private ArrayList<IntelligentBean> toTrigger(ArrayList<IntelligentBean> list) {
        if (list == null) {
            return null;
        }
        for (IntelligentBean n_ : list) {
            ArrayList<CndBean> cnd = n_.cnd;
            if (cnd == null) {
                continue;
            }
            for (CndBean cn_ : cnd) {
                if (TYPE_GROUP.equals(n_.dev_id)) {
                    cn_.val = parseTrigger(cn_.val);
                    continue;
                }
                parseCnd(cn_);
            }
        }
        return list;
    }

    /**
     * 普通模式 V5 条件转为本地智能条件
     */
    private void new2OldNormalTriggerForV5(List<SceneBeanForV5.TimeRange> trigger) {
        // The first bean is WITH and every later one is OR, so normal mode always forms an OR
        // chain. Consecutive entries with the same group merge into one bean that has several
        // CndBeans.
        this.trigger = new ArrayList<>(trigger.size());
        for (int i = 0; i < trigger.size(); i++) {
            SceneBeanForV5.TimeRange timeRange = trigger.get(i);
            String[] left = timeRange.left.split("\\."); //device.d0007.event.temp
            IntelligentBean bean = new IntelligentBean(left[1]);
            if (i == 0) {
                bean.asso = IntelligentBean.WITH;
            } else {
                bean.asso = IntelligentBean.OR;
            }
            CndBean cndBean = new CndBean();
            cndBean.key = left[3];
            cndBean.cmp = SceneBeanForV5.Compare.getCompareValue(timeRange.opt);
            cndBean.val = timeRange.right;
            parseCnd(cndBean);
            if (i != 0) {
                String group = trigger.get(i - 1).group;
                if (group != null && group.equals(timeRange.group)) {
                    this.trigger.get(this.trigger.size() - 1).addCndBean(cndBean);
                    continue;
                }
            }
            bean.addCndBean(cndBean);
            this.trigger.add(bean);
        }
    }

    /**
     * 本地智能条件转为 V5 设备条件
     */
    private ArrayList<ArrayList<SceneBeanForV5.DeviceCondition>> old2NewAdvancedTriggerForV5() {
        // One V5 list is produced per top-level bean. The conjunction that links an item to what
        // comes before it is stored on the preceding condition, either the last one of the
        // previous list or the previous condition inside a group.
        ArrayList<ArrayList<SceneBeanForV5.DeviceCondition>> conditions = new ArrayList<>(trigger.size());
        for (int i = 0; i < trigger.size(); i++) {
            IntelligentBean n_ = trigger.get(i);
            ArrayList<SceneBeanForV5.DeviceCondition> conditionsList = new ArrayList<>();
            if (n_.dev_id.equals(TYPE_GROUP)) {
                @SuppressWarnings("unchecked")
                List<IntelligentBean> logicBeans = (List<IntelligentBean>) n_.cnd.get(0).val;
                for (int j = 0; j < logicBeans.size(); j++) {
                    IntelligentBean in_ = logicBeans.get(j);
                    /* 连接词记在上一条条件的末尾 */
                    if (j != 0) {
                        conditionsList.get(conditionsList.size() - 1).conjunction = in_.asso == IntelligentBean.WITH ? "AND" : "OR";
                    } else if (i != 0) {
                        ArrayList<SceneBeanForV5.DeviceCondition> lastList = conditions.get(i - 1);
                        lastList.get(lastList.size() - 1).conjunction = n_.asso == IntelligentBean.WITH ? "AND" : "OR";
                    }
                    change2NewConditionBean(in_, conditionsList, j, "true");
                }
            } else {
                if (i != 0) {
                    ArrayList<SceneBeanForV5.DeviceCondition> lastList = conditions.get(i - 1);
                    lastList.get(lastList.size() - 1).conjunction = n_.asso == IntelligentBean.WITH ? "AND" : "OR";
                }
                change2NewConditionBean(n_, conditionsList, i, null);
            }
            conditions.add(conditionsList);
        }
        return conditions;

    }

    /**
     * Emits one condition per CndBean, followed by one per subjoin. Several CndBeans share group j
     * and are joined by OR. A CndBean with subjoins gets AND, and its subjoins are joined by AND;
     * the last one has none. Example: one CndBean with two subjoins at j 0 gives cond AND, sub
     * AND, sub, all in group "0".
     */
    private void change2NewConditionBean(IntelligentBean in_, ArrayList<SceneBeanForV5.DeviceCondition> conditionsLists, int j, String grouped) {
        boolean isNewAdvanced = in_.cnd.size() > 1 ? true : false;
        for (int k = 0; k < in_.cnd.size(); k++) {
            CndBean cv = in_.cnd.get(k);
            ArrayList<SceneSubjoinBeanForV5> subjoinList = cv.subjoin;
            boolean isJoined = subjoinList != null && !subjoinList.isEmpty() ? true : false;

            SceneBeanForV5.DeviceCondition dc_ = new SceneBeanForV5().new DeviceCondition();
            // Only coap_url conditions are sent as events, and their value is passed on as a
            // String; every other key becomes an attribute whose value is turned into text.
            if ("coap_url".equals(cv.key)) { //左值为设备触发为event 其他为attr
                dc_.left = "device." + in_.dev_id + ".event." + cv.key;
                dc_.right = (String) cv.val;
            } else {
                dc_.left = "device." + in_.dev_id + ".attr." + cv.key;
                dc_.right = String.valueOf(cv.val);
            }
            dc_.opt = SceneBeanForV5.Compare.getComparKey(cv.cmp);
            dc_.grouped = grouped;
            if (isNewAdvanced) {
                dc_.group = String.valueOf(j);
                if (k != in_.cnd.size() - 1) {
                    dc_.conjunction = "OR";
                }
            }
            conditionsLists.add(dc_);
            if (isJoined) {
                dc_.conjunction = "AND";
                dc_.group = String.valueOf(j);
                for (int z = 0; z < cv.subjoin.size(); z++) {
                    SceneSubjoinBeanForV5 si_ = cv.subjoin.get(z);
                    SceneBeanForV5.DeviceCondition dc_clone = new SceneBeanForV5().new DeviceCondition();
                    dc_clone.group = String.valueOf(j);
                    dc_clone.grouped = grouped;
                    dc_clone.left = si_.key;
                    dc_clone.right = si_.value;
                    dc_clone.opt = si_.opt;
                    if (z != cv.subjoin.size() - 1) {
                        dc_clone.conjunction = "AND";
                    }
                    conditionsLists.add(dc_clone);
                }
            }
        }
    }

    /**
     * 本地时间段转为 V5 时间条件
     */
    private ArrayList<SceneBeanForV5.TimeCondition> old2NewTimeFrameForV5(TimingRange in_) {
        ArrayList<SceneBeanForV5.TimeCondition> conditions = new ArrayList<>();
        String time = DateUtils.toTimeString(in_.trig_bgn_time);
        conditions.add(generateTimeBean("time.now.ofDay", time, ">", getConjunction(in_)));
        String end_time = DateUtils.toTimeString(in_.trig_end_time);
        conditions.add(generateTimeBean("time.now.ofDay", end_time, "<", "AND"));
        if (in_.repeat.begin_time != null) {
            conditions.add(generateTimeBean("time.now", getDateBeanRight(time, in_.repeat.begin_time), ">", "AND"));
        }
        if (in_.repeat.end_time != null) {
            conditions.add(generateTimeBean("time.now", getDateBeanRight(end_time, in_.repeat.end_time), "<", "AND"));
        }
        if (in_.repeat.week_valid != null && !in_.repeat.week_valid.isEmpty() && in_.repeat.week_valid.size() != 7) {
            conditions.add(generateTimeBean("time.now.ofWeek", getWeekTimeBeanRight(in_), "in", "AND"));
        }
        if (in_.repeat.skip_holiday_valid) {
            conditions.add(generateTimeBean("time.now.isHoloDay", "false", "==", "AND"));
        }
        conditions.get(conditions.size() - 1).conjunction = "OR";
        return conditions;
    }

    /**
     * 时间条件连接词，跨天时为 OR
     */
    private String getConjunction(TimingRange in_) {
        boolean or = in_.trig_end_time >= 86400 || in_.trig_bgn_time >= in_.trig_end_time;
        return or ? "OR" : "AND";
    }

    /**
     * 生成一条时间条件
     */
    private SceneBeanForV5.TimeCondition generateTimeBean(String left, String right, String opt, String conjunction) {
        SceneBeanForV5.TimeCondition t_ = new SceneBeanForV5().new TimeCondition();
        t_.left = left;
        t_.right = right;
        t_.opt = opt;
        t_.conjunction = conjunction;
        return t_;
    }

    private String buildWeekString(TimingRange in_) {
        StringBuilder week = new StringBuilder();
        if (in_.repeat.week_valid.isEmpty()) {
            week.append("1,2,3,4,5,6,7");
        } else {
            for (int i = 0; i < in_.repeat.week_valid.size(); i++) {
                if (i == in_.repeat.week_valid.size() - 1) {
                    week.append(in_.repeat.week_valid.get(i));
                } else {
                    week.append(in_.repeat.week_valid.get(i)).append(',');
                }
            }
        }
        return week.toString();
    }

    /**
     * 将日期与时间拼接为时间右值
     */
    private String getDateBeanRight(String time, Integer mses) {
        Date start_date = new Date((long) mses * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'Z", Locale.getDefault());
        StringBuilder date = new StringBuilder(format.format(start_date));
        date.insert(date.length() - 2, ":");
        date.insert(date.length() - 6, time);
        return date.toString();
    }

    /**
     * 星期右值
     */
    private String getWeekTimeBeanRight(TimingRange in_) {
        StringBuilder weekRight = new StringBuilder();
        for (Integer w_ : in_.repeat.week_valid) {
            weekRight.append(w_).append(',');
        }
        weekRight.replace(weekRight.length() - 1, weekRight.length(), "");
        return weekRight.toString();
    }

    private SceneBeanForV5.SceneNotify old2NewCmdsForV5(Instruction i_) {
        SceneBeanForV5.SceneNotify notify = new SceneBeanForV5().new SceneNotify();
        notify.type = "ctrl";
        notify.device_id = i_.dev_id;
        // Type 3 commands are sent under mCboxId in place of their own dev_id, so the sendNotice
        // and sendSms pseudo ids go out as the box id; any unlisted type is also sent as virtual
        // but keeps its dev_id.
        switch (i_.type) {
            case 4:
                notify.connection = "bluetooth";
                break;
            case 3:
                notify.connection = "virtual";
                notify.device_id = mCboxId;
                break;
            case 2:
                notify.connection = "wifi";
                break;
            case 1:
                notify.connection = "zigbee";
                break;
            default:
                notify.connection = "virtual";
                break;
        }
        notify.cmd = i_.action;
        notify.payload = i_.payload;
        if (i_.extra != null) {
            notify.extra = JsonUtils.toJson2(i_.extra);
        }
        return notify;
    }

    /**
     * The comparator moves an entry whose left value has a dot in front of an entry of the same
     * group that has none. Entries of a group are gathered at the position of the group's first
     * entry; otherwise the original order is kept.
     */
    class ConjunctionSorter implements Comparator<SceneBeanForV5.DeviceCondition> {

        /**
         * Identity maps keep two conditions with equal field values at their own positions; index
         * holds the original position and slot holds the position of the group's first entry.
         */
        private final Map<SceneBeanForV5.DeviceCondition, Integer> index = new IdentityHashMap<>();
        private final Map<SceneBeanForV5.DeviceCondition, Integer> slot = new IdentityHashMap<>();

        ConjunctionSorter(List<SceneBeanForV5.DeviceCondition> list) {
            Map<String, Integer> first = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                SceneBeanForV5.DeviceCondition c = list.get(i);
                if (c.group != null && !first.containsKey(c.group)) {
                    first.put(c.group, i);
                }
                index.put(c, i);
                slot.put(c, c.group == null ? i : first.get(c.group));
            }
        }

        @Override
        public int compare(SceneBeanForV5.DeviceCondition in_, SceneBeanForV5.DeviceCondition in_2) {
            int res = Integer.compare(slot.get(in_), slot.get(in_2));
            if (res != 0) {
                return res;
            }
            boolean dot = in_.left.contains(".");
            boolean dot2 = in_2.left.contains(".");
            if (dot != dot2) {
                return dot ? -1 : 1;
            }
            return Integer.compare(index.get(in_), index.get(in_2));
        }
    }

    /**
     * Copies references, not copies, so lists and timing objects are afterwards shared with the
     * source scene. sceneId, maxId and the selection fields are not copied, and the zone comes
     * from the source's pending room map, which needs at least one entry.
     */
    public void readFrom(ControlScene from) {
        this.name = from.name;
        this.timing = from.timing;
        this.timing_v2 = from.timing_v2;
        this.trigger = from.trigger;
        this.mode = from.mode;
        this.enable = from.enable;
        this.icon = from.icon;
        this.zone_id = from.mTempRooIdMap.keyAt(0);
        this.cmds = from.cmds;
        this.isAbnormity = from.isAbnormity;
        this.isMutex = from.isMutex;
        this.desc = from.desc;
        this.isSureOneKeyCtrl = from.isSureOneKeyCtrl;
        this.delay = from.delay;
        this.mIsAdvanced = from.mIsAdvanced;
        this.mCboxId = from.mCboxId;
    }


    public boolean isAndAssociate() {
        return isAndAssociate;
    }

    /**
     * Writes the new asso to every top-level trigger, including the first, so the whole chain
     * becomes all-AND or all-OR.
     */
    public void toggleAssociate() {
        isAndAssociate = !isAndAssociate;
        ArrayList<IntelligentBean> ins = getTrigger();
        if (ins == null) {
            return;
        }
        for (IntelligentBean n : ins) {
            n.asso = isAndAssociate ? IntelligentBean.WITH : IntelligentBean.OR;
        }
    }

    /**
     * A scene without triggers defaults to AND; otherwise the last top-level trigger decides.
     */
    public void updateAssociate() {
        isAndAssociate = true;
        if (trigger != null && !trigger.isEmpty()) {
            isAndAssociate = trigger.get(trigger.size() - 1).asso == IntelligentBean.WITH;
        }
    }

    /**
     * Groups every instruction for one device id; clone copies each Instruction, so a cloned scene
     * can change commands without touching the original's instruction objects.
     */
    public class InstructionWrap implements Cloneable {
        public String devId;
        public ArrayList<Instruction> instructions = new ArrayList<Instruction>();

        @Override
        public Object clone() throws CloneNotSupportedException {
            InstructionWrap wrapper = (InstructionWrap) super.clone();
            wrapper.devId = this.devId;

            wrapper.instructions = new ArrayList<Instruction>();
            for (Instruction i_ : this.instructions) {
                wrapper.instructions.add((Instruction) i_.clone());
            }

            return wrapper;
        }

        @Override
        public String toString() {
            return "InstructionWrapper{" +
                    "instructions=" + instructions +
                    ", devId='" + devId + '\'' +
                    '}';
        }
    }

    /**
     * On export this id replaces the device_id of every type 3 command.
     */
    public void setCboxId(String mCboxId) {
        this.mCboxId = mCboxId;
    }

}
