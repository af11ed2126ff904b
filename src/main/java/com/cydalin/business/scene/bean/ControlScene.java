/*
 * Models an editable scene as per-device instruction groups plus an optional timer and a tree of
 * trigger conditions, and converts it to and from SceneBean. Instructions live in the cmds list,
 * in one InstructionWrapper per device id; maxId holds the highest instruction id so that
 * instructions added without an id continue above it. Triggers form two levels: top-level
 * IntelligentBean nodes, where a node whose dev_id is "group" holds CndBean entries keyed
 * "contain" whose val is a list of second-level nodes. Trigger edits address a node by a (firstId,
 * secondId) pair, with DEFAULT_ROOT meaning no node at that level, and the add methods record the
 * touched pair in the selection fields. DeviceCenter lookups choose how instructions are trimmed
 * by channel and described as status text.
 */
package com.cydalin.business.scene.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.cbox.bean.Instruction;
import com.cydalin.business.device.cbox.bean.SceneInfo;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.business.device.outlet.bean.OutletReqPayload;
import com.cydalin.business.device.switcher.bean.SwitchOnReqPayload;
import com.cydalin.common.util.CloneUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.hal.bean.Device;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ControlScene implements Cloneable {
    /**
     * 场景是否生效：生效
     */
    public static final int ENABLE_ON = 1;
    /**
     * 场景是否生效：失效
     */
    public static final int ENABLE_OFF = 0;
    /**
     * 执行方式: 一键执行
     */
    public static final int MODE_ONEKEY_CTRL = 1;
    /**
     * 执行方式: 定时执行
     */
    public static final int MODE_TIMRER_CTRL = 2;
    /**
     * 执行方式: 条件触发
     */
    public static final int MODE_INTELLIGENT_CTRL = 3;

    /**
     * Sentinel for firstId or secondId meaning no node at that level; also the reset value of the
     * selection ids.
     */
    public static final int DEFAULT_ROOT = -1;

    /**
     * The only field that equals and hashCode compare, so two scenes with the same id are equal
     * whatever their content.
     */
    public int sceneId;
    /**
     * 控制场景名字
     */
    public String name;
    /**
     * 控制场景的定时设置
     */
    private TimerBean timing;
    /**
     * 控制场景触发设置
     */
    private ArrayList<IntelligentBean> trigger;
    /**
     * 控制场景执行方式：定时、一键
     */
    private int mode = MODE_ONEKEY_CTRL;
    /**
     * 场景是否生效：默认为生效
     */
    public int enable = ENABLE_ON;
    /**
     * 场景图标
     */
    public String icon = "icon_lights_on";
    /**
     * 备注
     */
    public String desc = "";

    /**
     * 控制指令
     */
    private ArrayList<InstructionWrapper> cmds = new ArrayList<>();

    /**
     * 内部id序号
     */
    protected int maxId = -1;
    /**
     * 延时执行
     */
    public int delay;
    public boolean isAbnormity = false;
    //条件显示
    public boolean isSelectChange = false;
    /**
     * Top-level trigger id most recently touched by addFirstTrigger or addSecondTrigger; these
     * always set isSelectChange to true at the same moment, and this class never clears it.
     */
    public int selFristId = -1;
    /**
     * Second-level id of that same selection, reset to DEFAULT_ROOT when only a top-level node was
     * added.
     */
    public int selSecondId = -1;

    // create and modify
    public ControlScene(int id, String name) {
        sceneId = id;
        this.name = name;
    }

    public ControlScene(int id, String name, String icon) {
        sceneId = id;
        this.name = name;
        this.icon = icon;
    }

    /**
     * Copies only the id and name; every other field keeps its default value.
     */
    public ControlScene(SceneInfo sceneInfo) {
        sceneId = sceneInfo.id;
        name = sceneInfo.name;
        if (sceneInfo.cmds != null && sceneInfo.cmds.isEmpty()) {
        }
    }

    /**
     * Builds the editable form of a stored scene: the trigger tree is normalised by toTrigger and
     * every command is regrouped by device. Ids are renumbered from 0 because maxId starts at -1,
     * so stored ids are overwritten on the same Instruction objects the SceneBean holds. For
     * example, three commands get ids 0, 1 and 2.
     */
    public ControlScene(SceneBean sceneBean) {
        sceneId = sceneBean.id;
        name = sceneBean.name;
        mode = sceneBean.mode;
        icon = sceneBean.icon;
        // The timer is shared by reference here, whereas toBean hands out a clone.
        timing = sceneBean.timing;
        enable = sceneBean.enable;
        desc = sceneBean.desc;
        delay = sceneBean.delay;
        if (sceneBean.trigger != null) {
            // toTrigger converts the passed list in place and returns it, so this scene and
            // sceneBean end up holding the same list object.
            trigger = toTrigger(sceneBean.getTrigger());
        }
        if ((sceneBean.cmds != null) && !sceneBean.cmds.isEmpty()) {
            for (Instruction instruction : sceneBean.cmds) {
                addInstructionWithoutId(instruction);
            }
        }
    }

    /**
     * Appends to the wrapper for the instruction's dev_id, creating one at the end of cmds when
     * none exists, so devices keep their first-seen order. A null dev_id never matches, so each
     * such instruction gets a wrapper of its own.
     */
    private void addInternal(Instruction instruction) {
        InstructionWrapper instructionWrapper = getInstructionWrap(instruction.dev_id);
        if (instructionWrapper == null) {
            instructionWrapper = new InstructionWrapper(this);
            instructionWrapper.devId = instruction.dev_id;
            cmds.add(instructionWrapper);
        }
        instructionWrapper.instructions.add(instruction);
    }

    /**
     * Returns null when no wrapper has this device id or the id is null.
     */
    private InstructionWrapper getInstructionWrap(String sourceId) {
        int index = indexOfInstructionWrap(sourceId);
        return (index < 0) ? null : cmds.get(index);
    }

    /**
     * Linear search for the first wrapper whose devId equals sourceId; null entries are skipped
     * and a null id returns -1 without scanning.
     */
    private int indexOfInstructionWrap(String sourceId) {
        if (sourceId == null) {
            return -1;
        }

        for (int i = 0; i < cmds.size(); i++) {
            InstructionWrapper tmp = cmds.get(i);
            if (tmp != null && sourceId.equals(tmp.devId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置跟随级条件
     *
     * @param firstId
     * @param bean
     */
    public void addFirstTrigger(int firstId, IntelligentBean bean) {
        // With DEFAULT_ROOT the node is appended at the end; otherwise it is inserted directly
        // after the top-level node whose id is firstId. If no node has that id, nothing is added
        // and the selection is left unchanged. Example: ids [3, 7, 9] with firstId 7 become [3, 7,
        // new, 9].
        if (trigger == null) {
            trigger = new ArrayList<>();
        }
        if (firstId != DEFAULT_ROOT) {
            for (int i = 0; i < trigger.size(); i++) {
                IntelligentBean item = trigger.get(i);
                if (firstId == item.id) {
                    // The break stops the scan right after the insert, so the grown list is not
                    // walked any further.
                    trigger.add(i + 1, bean);
                    selFristId = bean.id;
                    selSecondId = -1;
                    isSelectChange = true;
                    break;
                }
            }
        } else {
            trigger.add(bean);
            selFristId = bean.id;
            selSecondId = -1;
            isSelectChange = true;
        }
    }

    /**
     * 追加指令，沿用指令自带的ID
     */
    public void addInstructionWithId(Instruction instruction) {
        // Needs a non-empty dev_id and keeps the instruction's own id, raising maxId so later
        // id-less additions continue above it. Example: maxId 2 and an incoming id 5 give maxId 5,
        // and the next addInstructionWithoutId assigns 6.
        if (instruction != null && !TextUtils.isEmpty(instruction.dev_id)) {
            if (maxId < 0 || instruction.id > maxId) {
                maxId = instruction.id;
            }
            addInternal(instruction);
        }
    }

    /**
     * 追加指令，一个设备可有多条指令。按内部id序号为指令分配新的ID
     */
    public void addInstructionWithoutId(Instruction instruction) {
        // Unlike addInstructionWithId, this does not check dev_id.
        if (instruction != null) {
            // Pre-increment: from the initial maxId of -1 the first assigned id is 0, and any id
            // the instruction already had is overwritten.
            instruction.id = ++maxId;
            addInternal(instruction);
        }
    }

    /**
     * @param firstId 根级条件
     * @param bean    新增条件
     */
    public void addSecondTrigger(int firstId, int secondId, IntelligentBean bean) {
        // Adds a second-level condition. With root firstId the bean is wrapped in a new group node
        // (one "contain" entry) appended at the end. If firstId names a group, a root secondId
        // adds another "contain" entry holding only the bean, while any other secondId inserts the
        // bean right after that second-level node. If firstId names a non-group node, a new group
        // holding the bean is inserted directly after it.
        if (trigger == null) {
            trigger = new ArrayList<>();
        }
        if (firstId == DEFAULT_ROOT) {
            IntelligentBean temp = new IntelligentBean("group");
            ArrayList<IntelligentBean> val = new ArrayList<>();
            val.add(bean);
            temp.addCndBean("contain", 1, val);
            trigger.add(temp);
            selFristId = temp.id;
            selSecondId = bean.id;
            isSelectChange = true;
        } else {
            for (int i = 0; i < trigger.size(); i++) {
                IntelligentBean temp = trigger.get(i);
                if (temp.id == firstId) {
                    // dev_id must be non-null on a node whose id matches, since equals is called
                    // on it.
                    if (temp.dev_id.equals("group")) {
                        ArrayList<CndBean> tempSecodList = temp.getCndList();
                        if (secondId != DEFAULT_ROOT) { //判断是否为根级路线
                            for (int k = 0; k < tempSecodList.size(); k++) {
                                CndBean cndBean = tempSecodList.get(k);
                                // A null val ends the scan, so any later CndBean entries of this
                                // group are not searched.
                                if (cndBean.val == null) {
                                    break;
                                }
                                // Unchecked cast: assumes the val of a group entry has already
                                // been turned into a list of IntelligentBean, as parseTrigger and
                                // toTrigger do.
                                ArrayList<IntelligentBean> cndVal = (ArrayList<IntelligentBean>) cndBean.val;
                                for (int j = 0; j < cndVal.size(); j++) {
                                    IntelligentBean secondTemp = cndVal.get(j);
                                    if (secondTemp.id == secondId) {
                                        // The new bean goes right after the matching node; the
                                        // inner break stops before the loop reaches the inserted
                                        // element.
                                        cndVal.add(j + 1, bean);
                                        selFristId = temp.id;
                                        selSecondId = bean.id;
                                        isSelectChange = true;
                                        break;
                                    }
                                }
                            }
                        } else {
                            ArrayList<IntelligentBean> addValue = new ArrayList<>();
                            addValue.add(bean);
                            temp.addCndBean("contain", 1, addValue);
                            selFristId = temp.id;
                            selSecondId = bean.id;
                            isSelectChange = true;
                        }
                    } else {
                        IntelligentBean newGroup = new IntelligentBean("group");
                        ArrayList<IntelligentBean> val = new ArrayList<>();
                        val.add(bean);
                        newGroup.addCndBean("contain", 1, val);
                        // The new group is placed right after the matched non-group node, so it
                        // sits next to it in the list.
                        trigger.add(i + 1, newGroup);
                        selFristId = newGroup.id;
                        selSecondId = bean.id;
                        isSelectChange = true;
                    }
                }
            }
        }
    }

    /**
     * 判断设备是否超出最大限制
     *
     * @return
     */
    public boolean checkOperation() {
        // Counts device wrappers, not instructions: false once 50 devices are in the scene, so a
        // device can hold any number of instructions.
        if (cmds.size() >= 50) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检测最新条件是否超出最大限制
     *
     * @param addId
     * @return
     */
    public boolean checkTrigger(int firstId, int addId) {
        // Returns false when adding under firstId would pass a limit: 60 top-level nodes. For a
        // group target with a non-root addId, the limits are 20 CndBean entries, 60 nodes in any
        // entry's list, or 20 CndBeans on the second-level node addId. For other targets the limit
        // is 20 CndBeans on the target. A root firstId always passes. Example: a group with 20
        // entries and any addId returns false.
        if (firstId != DEFAULT_ROOT) {
            if (trigger != null) {
                int num = trigger.size();
                if (num >= 60) return false;
                for (int i = 0; i < num; i++) {
                    IntelligentBean secondTemp = trigger.get(i);
                    if (secondTemp.id == firstId) {
                        if (secondTemp.dev_id.equals("group") && addId != DEFAULT_ROOT) {
                            ArrayList<CndBean> cndBeans = secondTemp.getCndList();
                            // A group with no cnd list has room, so the check passes.
                            if (cndBeans == null) {
                                return true;
                            }
                            int cdnNum = cndBeans.size();
                            if (cdnNum >= 20) return false;
                            for (int k = 0; k < cdnNum; k++) {
                                CndBean cndBean = cndBeans.get(k);
                                // A null val ends the check with true, so entries after it are not
                                // tested.
                                if (cndBean.val == null) return true;
                                ArrayList<IntelligentBean> cndVals = (ArrayList<IntelligentBean>) cndBean.val;
                                int valsNum = cndVals.size();
                                if (valsNum >= 60) return false;
                                for (int j = 0; j < valsNum; j++) {
                                    IntelligentBean thirdTemp = cndVals.get(j);
                                    if (thirdTemp.id == addId) {
                                        ArrayList<CndBean> thirdTempCnd = thirdTemp.getCndList();
                                        if (thirdTempCnd != null && thirdTempCnd.size() >= 20) {
                                            return false;
                                        }
                                    }
                                }
                            }
                        } else {
                            ArrayList<CndBean> cndBeans = secondTemp.getCndList();
                            if (cndBeans != null && cndBeans.size() >= 20) {
                                return false;
                            }
                        }
                    }
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 清除控制指令
     */
    public void clearInstructions() {
        cmds.clear();
    }

    @Override
    public ControlScene clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly. The assignments below set sceneId, name, mode,
        // enable and icon to the values it already copied; only timing, trigger and cmds get new
        // objects.
        ControlScene clone = (ControlScene) super.clone();
        clone.sceneId = this.sceneId;
        clone.name = this.name;

        if (this.timing != null) {
            clone.timing = this.timing.clone();
        }
        if (this.trigger != null) {
            // Deep copy so that editing the clone's trigger tree leaves this scene's nodes
            // untouched.
            clone.trigger = CloneUtils.deepCopy(this.trigger);
        }
        clone.mode = this.mode;
        clone.enable = this.enable;
        clone.icon = this.icon;

        if (cmds != null) {
            ArrayList<InstructionWrapper> cmdsClone = new ArrayList<InstructionWrapper>(cmds.size());
            for (InstructionWrapper wrap : cmds) {
                // Each wrapper clone also clones its Instruction objects, but its scene field
                // still refers to this scene, not the clone.
                cmdsClone.add((InstructionWrapper) wrap.clone());
            }
            clone.cmds = cmdsClone;
        }

        return clone;
    }

    /**
     * 计算指令内部id
     */
    public void computeMaxId() {
        // Only ever raises maxId, never lowers it. Use it after instructions were added with their
        // own ids by other means, such as updateInstructions. Example: ids 4, 1 and 9 leave maxId
        // at 9; ids removed later still leave it at 9.
        for (InstructionWrapper wrap : cmds) {
            for (Instruction instruct : wrap.instructions) {
                if (maxId < 0 || instruct.id > maxId) {
                    maxId = instruct.id;
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Identity, then exact class, then sceneId only; name, commands and triggers are ignored.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ControlScene other = (ControlScene) obj;
        if (sceneId != other.sceneId) {
            return false;
        }
        return true;
    }

    /**
     * Out-of-range indexes, negative ones included, return null instead of throwing.
     */
    public InstructionWrapper get(int index) {
        return ((index >= 0) && (index < cmds.size())) ? cmds.get(index) : null;
    }

    /**
     * Returns the live list, so changes made through it change this scene.
     */
    public ArrayList<InstructionWrapper> getCmds() {
        return cmds;
    }

    /**
     * 场景为便于管理，将同一设备的指令放在一起，该方法为获取依赖的设备ID即该场景执行对应的设备
     */
    public List<String> getDependedDevices() {
        // One entry per wrapper in cmds order; a wrapper with a null devId contributes a null.
        ArrayList<String> devices = new ArrayList<String>();
        for (InstructionWrapper wrapper : cmds) {
            devices.add(wrapper.devId);
        }
        return devices;
    }

    /**
     * Returns null when the device has no wrapper or no instruction with that id.
     */
    public Instruction getInstructionBy(String devId, int instructionId) {
        Instruction ret = null;
        InstructionWrapper wrap = getInstructionWrap(devId);
        if (wrap != null) {
            int index = wrap.indexOfInstruction(instructionId);
            if (index >= 0) {
                ret = wrap.instructions.get(index);
            }
        }
        return ret;
    }

    public List<Instruction> getInstructionsBy(String devId) {
        InstructionWrapper ret = getInstructionWrap(devId);
        // ArrayList.clone is shallow: callers may add or remove entries without touching the
        // scene, but the Instruction objects are shared.
        return (ret == null) ? new ArrayList<Instruction>() : (List<Instruction>) ret.instructions.clone();
    }

    public int getMode() {
        return mode;
    }

    public TimerBean getTiming() {
        return timing;
    }

    /**
     * With a root secondId, returns the top-level node firstId. Otherwise it searches that node's
     * "contain" lists, only if it is a group, for a second-level node with id secondId. A root
     * firstId, an empty or null tree, or no match gives null.
     */
    public IntelligentBean getTrigger(int firstId, int secondId) {
        IntelligentBean retBean = null;
        if (firstId != DEFAULT_ROOT && trigger != null && !trigger.isEmpty()) {
            for (int i = 0; i < trigger.size(); i++) {
                retBean = trigger.get(i);
                if (retBean.id == firstId) {
                    if (secondId == DEFAULT_ROOT) {
                        return retBean;
                    } else if (retBean.dev_id.equals("group")) {
                        // A matched group node must have a non-null cnd list here, since its size
                        // is read directly.
                        ArrayList<CndBean> cdnBeans = retBean.getCndList();
                        for (int k = 0; k < cdnBeans.size(); k++) {
                            CndBean cdnBean = cdnBeans.get(k);
                            if (cdnBean.getVal() != null) {
                                ArrayList<IntelligentBean> val = (ArrayList<IntelligentBean>) cdnBean.getVal();
                                if (val != null) {
                                    for (int j = 0; j < val.size(); j++) {
                                        IntelligentBean intelligentBean = val.get(j);
                                        if (intelligentBean.id == secondId) {
                                            return intelligentBean;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public ArrayList<IntelligentBean> getTrigger() {
        return trigger;
    }

    public boolean hasInstruction(String devId) {
        int index = indexOfInstructionWrap(devId);
        return (index >= 0);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes only sceneId, so it agrees with equals: sceneId 5 gives 31 * 1 + 5 = 36.
        result = prime * result + sceneId;
        return result;
    }

    /**
     * Normalises a leaf condition value after JSON parsing by converting it through its string
     * form. Keys "temp" and "humi" become float, any other key becomes int, and fractions are
     * truncated: "23.7" gives 23. A val that does not parse as a number is left unchanged because
     * the exception is swallowed. key must be non-null, since it is read before the try.
     */
    public void parseCnd(CndBean cndBean) {
        if (cndBean == null) return;
        // "contain" entries hold a list of nodes, not a number, so they are left for the recursive
        // parsers.
        if (cndBean.key.equals("contain")) {
            return;
        }
        try {
            String key = cndBean.key;
            if (key.equals("temp") || key.equals("humi")) {
                cndBean.val = Double.valueOf(String.valueOf(cndBean.val)).floatValue();
            } else {
                cndBean.val = Double.valueOf(String.valueOf(cndBean.val)).intValue();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Serialises the untyped object back to JSON with Gson and reads it as a list of
     * IntelligentBean, so a val that Gson left as generic maps becomes typed nodes. A null object
     * gives JSON null and returns null. Nested groups recurse and leaves go through parseCnd, so
     * the whole subtree ends up typed.
     */
    public ArrayList<IntelligentBean> parseTrigger(Object object) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<IntelligentBean>>() {
        }.getType();
        ArrayList<IntelligentBean> newTrigger = gson.fromJson(gson.toJson(object), type);
        if (newTrigger == null) {
            return null;
        }
        for (int i = 0; i < newTrigger.size(); i++) {
            IntelligentBean intelligentBean = newTrigger.get(i);
            ArrayList<CndBean> cdnbeans = intelligentBean.cnd;
            if (cdnbeans != null) {
                for (CndBean cndBean : cdnbeans) {
                    // For a group node every cnd entry's val is a node list and is parsed
                    // recursively; the continue keeps parseCnd away from these entries.
                    if (intelligentBean.dev_id.equals("group")) { //递归进行json数组解析
                        cndBean.val = parseTrigger(cndBean.val);
                        continue;
                    }
                    parseCnd(cndBean);
                }
            }
        }
        return newTrigger;
    }

    /**
     * 删除指定设备的指定指令
     */
    public void removeInstruction(String devId, int instructionId) {
        // Removes a single instruction, and drops the device's wrapper once its last instruction
        // is gone, so no empty group stays in cmds.
        if (devId != null) {
            InstructionWrapper wrap = getInstructionWrap(devId);
            if (wrap != null) {
                int index = wrap.indexOfInstruction(instructionId);
                if (index >= 0) {
                    wrap.instructions.remove(index);
                    if (wrap.instructions.isEmpty()) {
                        removeInstructionsBy(devId);
                    }
                }
            }
        }
    }

    /**
     * 删除依赖指定ID的所有指令
     */
    public void removeInstructionsBy(String devId) {
        // Removes the first wrapper with this device id, together with all its instructions; an
        // unknown id changes nothing.
        if (devId != null) {
            int index = indexOfInstructionWrap(devId);
            if (index >= 0) {
                cmds.remove(index);
            }
        }
    }

    /**
     * 删除依赖指定ID和渠道的所有指令
     *
     * @param action  某指令的行为
     * @param channel 某指令的渠道
     */
    public void removeInstructionsBy(String devId, String action, String channel) {
        // An empty action removes all of the device's instructions. Otherwise the device must be
        // known to DeviceCenter, or nothing happens. A null channel then removes the whole
        // wrapper, whatever the action. Else, for instructions with this action on products 2300
        // and 2400, channel is removed from the payload's channel list. Example: ["1","2"] minus
        // "2" rewrites the payload with ["1"]; ["2"] minus "2" removes the instruction.
        if (devId != null) {
            if (action == null || action.isEmpty()) {
                removeInstructionsBy(devId);
            } else {
                Device device = DeviceCenter.getInstance().getDeviceById(devId);
                if (device != null) {
                    int index = indexOfInstructionWrap(devId);
                    if (index >= 0) {
                        if (channel == null) {
                            cmds.remove(index);
                        } else {
                            InstructionWrapper wrap = cmds.get(index);
                            ArrayList<Instruction> instructions = wrap.instructions;
                            if (instructions != null) {
                                for (int i = 0; i < instructions.size(); i++) {
                                    Instruction ins = instructions.get(i);
                                    // action must be non-null on every instruction checked here.
                                    if (ins.action.equals(action)) {
                                        switch (device.productId) {
                                            case 2300: {
                                                SwitchOnReqPayload payload = (SwitchOnReqPayload) new SwitchOnReqPayload(null).fromJson(ins.payload);
                                                if (payload != null) {
                                                    String[] channels = payload.channels;
                                                    if (channels != null) {
                                                        ArrayList<String> newChannels = new ArrayList<>();
                                                        for (int j = 0; j < channels.length; j++) {
                                                            if (!channels[j].equals(channel)) {
                                                                newChannels.add(channels[j]);
                                                            }
                                                        }
                                                        if (newChannels.isEmpty()) {
                                                            instructions.remove(i);
                                                            // Steps back after the removal so the element
                                                            // shifted into slot i is not skipped.
                                                            i--;
                                                            if (instructions.isEmpty()) {
                                                                // The wrapper goes once its last instruction is
                                                                // removed; the loop then ends because the
                                                                // instruction list is empty.
                                                                cmds.remove(index);
                                                            }
                                                        } else {
                                                            ins.payload = new SwitchOnReqPayload(newChannels.toArray(new String[newChannels.size()])).toJson();
                                                        }
                                                    } else {
                                                        // A payload without a channel array ends the whole
                                                        // method, so later instructions are not processed.
                                                        return;
                                                    }
                                                } else {
                                                    return;
                                                }
                                                break;
                                            }
                                            // Same trimming as the case above, but with
                                            // OutletReqPayload; the block has no break and falls
                                            // into default, which only breaks.
                                            case 2400: {//插座
                                                OutletReqPayload payload = (OutletReqPayload) new OutletReqPayload().fromJson(ins.payload);
                                                if (payload != null) {
                                                    String[] channels = payload.channels;
                                                    if (channels != null) {
                                                        ArrayList<String> newChannels = new ArrayList<>();
                                                        for (int j = 0; j < channels.length; j++) {
                                                            if (!channels[j].equals(channel)) {
                                                                newChannels.add(channels[j]);
                                                            }
                                                        }
                                                        if (newChannels.isEmpty()) {
                                                            instructions.remove(i);
                                                            i--;
                                                            if (instructions.isEmpty()) {
                                                                cmds.remove(index);
                                                            }
                                                        } else {
                                                            ins.payload = new OutletReqPayload(newChannels.toArray(new String[newChannels.size()])).toJson();
                                                        }
                                                    } else {
                                                        return;
                                                    }
                                                } else {
                                                    return;
                                                }
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Later trigger additions recreate an empty list, because each add method checks for null.
     */
    public void removeIntelligent() {
        trigger = null;
    }

    /**
     * 删除指定的条件
     */
    public void removeTrigger(int firstId, int secondId) {
        // Scans top-level nodes from the end, so removals never shift indexes still to visit. A
        // root secondId removes the last node with id firstId and returns. For a group, the node
        // secondId is removed from each entry's list; entries left empty are dropped, and the
        // group is dropped when no entries remain. A non-root secondId on a non-group node changes
        // nothing.
        if (trigger != null) {
            for (int i = trigger.size() - 1; i > -1; i--) {
                IntelligentBean bean = trigger.get(i);
                if (firstId == bean.id) {
                    if (secondId == DEFAULT_ROOT) {
                        trigger.remove(i);
                        return;
                    } else {
                        if (bean.dev_id.equals("group")) {
                            ArrayList<CndBean> secondBeans = bean.getCndList();
                            if (secondBeans == null) {
                                // A group with no entry list is removed as a whole.
                                trigger.remove(i);
                                return;
                            }
                            for (int j = secondBeans.size() - 1; j > -1; j--) {
                                CndBean secondBean = secondBeans.get(j);
                                ArrayList<IntelligentBean> thirdBeans = (ArrayList<IntelligentBean>) secondBean.val;
                                if (thirdBeans == null) {
                                    // A null val ends the entry scan, so earlier entries are not
                                    // visited.
                                    break;
                                }
                                for (int k = 0; k < thirdBeans.size(); k++) {
                                    IntelligentBean thirdBean = thirdBeans.get(k);
                                    if (thirdBean.id == secondId) {
                                        // Only the first match in each list is removed; the break
                                        // stops the search there.
                                        thirdBeans.remove(k);
                                        break;
                                    }
                                }
                                if (thirdBeans.isEmpty()) {
                                    secondBeans.remove(j);
                                }
                            }
                            if (secondBeans.isEmpty()) {
                                trigger.remove(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Always makes sure the list exists, but a null node is not appended.
     */
    public void setIntelligent(IntelligentBean intelligent) {
        if (trigger == null) {
            trigger = new ArrayList<>();
        }
        if (intelligent != null) {
            trigger.add(intelligent);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTiming(TimerBean timing) {
        this.timing = timing;
    }

    /**
     * 更新指定条件
     */
    public void setTrigger(int firstId, int secondId, IntelligentBean newBean) {
        // Replaces a node in place, keeping its position, and leaves the selection fields alone. A
        // root firstId or an empty tree does nothing. A non-root secondId replaces matching
        // second-level nodes, but only inside a group.
        if (firstId != DEFAULT_ROOT && trigger != null && !trigger.isEmpty()) {
            for (int i = 0; i < trigger.size(); i++) {
                IntelligentBean bean = trigger.get(i);
                if (bean.id == firstId) {
                    if (secondId == DEFAULT_ROOT) {
                        trigger.set(i, newBean);
                        return;
                    } else {
                        if (bean.dev_id.equals("group")) {
                            ArrayList<CndBean> secondBeans = bean.getCndList();
                            // A group node must have a non-null cnd list here, as its size is read
                            // directly.
                            for (int j = 0; j < secondBeans.size(); j++) {
                                CndBean secondBean = secondBeans.get(j);
                                if (secondBean.getVal() != null) {
                                    ArrayList<IntelligentBean> thirdBeans = (ArrayList<IntelligentBean>) secondBean.getVal();
                                    if (thirdBeans != null) {
                                        for (int k = 0; k < thirdBeans.size(); k++) {
                                            IntelligentBean thirdBean = thirdBeans.get(k);
                                            if (thirdBean.id == secondId) {
                                                thirdBeans.remove(k);
                                                // Removing and then adding at index k puts newBean
                                                // exactly where the old node was.
                                                thirdBeans.add(k, newBean);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setTrigger(ArrayList<IntelligentBean> trigger) {
        // Stores the list as given, without the normalising that toTrigger applies in the
        // SceneBean constructor.
        this.trigger = trigger;
    }

    /**
     * Flattens every wrapper's instructions into one list in device order; the Instruction objects
     * are shared, not copied. Timing and trigger are copied inside one try, so if the trigger copy
     * fails after the timing clone succeeded, the bean has timing but no trigger, and the failure
     * is only logged.
     */
    public SceneBean toBean() {
        SceneBean ret = new SceneBean();
        ret.id = sceneId;
        ret.name = name;
        ret.mode = mode;
        ret.icon = icon;
        ret.enable = enable;
        ret.desc = desc;
        ret.delay = delay;
        try {
            if (timing != null) {
                ret.timing = timing.clone();
            }
            if (trigger != null) {
                ret.trigger = CloneUtils.deepCopy(trigger);
            }
        } catch (Exception ex) {
            Logger.error("ControlScene.toBean", "克隆失败!");
        }

        if (!cmds.isEmpty()) {
            for (InstructionWrapper wrap : cmds) {
                ret.cmds.addAll(wrap.instructions);
            }
        }
        return ret;
    }

    public SceneInfo toSceneInfo() {
        return null;
    }

    @Override
    public String toString() {
        return "SScene [id=" + sceneId + ", name=" + name + ", cmds=" + cmds
                + "]";
    }

    /**
     * Works like parseTrigger but keeps the given top-level list and its nodes, converting values
     * in place. Only the values of group entries are rebuilt through a JSON round trip. A null
     * list returns null.
     */
    public ArrayList<IntelligentBean> toTrigger(ArrayList<IntelligentBean> list) {
        ArrayList<IntelligentBean> newTrigger = list;
        if (newTrigger == null) {
            return null;
        }
        for (IntelligentBean intelligentBean : newTrigger) {
            ArrayList<CndBean> cdnbeans = intelligentBean.cnd;
            if (cdnbeans != null) {
                for (CndBean cndBean : cdnbeans) {
                    if (intelligentBean.dev_id.equals("group")) { //递归进行json数组解析
                        cndBean.val = parseTrigger(cndBean.val);
                    } else {
                        parseCnd(cndBean);
                    }
                }
            }
        }
        return newTrigger;
    }

    /**
     * 更新指定设备的指令
     */
    public void updateInstructions(String devId, List<Instruction> instructions) {
        // Replaces a device's instructions wholesale, creating a wrapper at the end of cmds if
        // needed. Ids are kept as given and maxId is not updated; call computeMaxId afterwards if
        // new ids will follow. A null list is ignored, while an empty one leaves an empty wrapper.
        if (instructions != null) {
            InstructionWrapper wrap = getInstructionWrap(devId);
            if (wrap == null) {
                wrap = new InstructionWrapper(this);
                wrap.devId = devId;
                cmds.add(wrap);
            }
            wrap.instructions.clear();
            wrap.instructions.addAll(instructions);
        }
    }

    /**
     * Groups the instructions aimed at one device and builds the status text shown for that
     * device.
     */
    public static class InstructionWrapper implements Cloneable {
        final ControlScene scene;
        public String devId;
        public ArrayList<Instruction> instructions;

        public InstructionWrapper(ControlScene scene) {
            this.scene = scene;
            instructions = new ArrayList<Instruction>();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // super.clone copies the scene and devId references; the instruction list and every
            // Instruction are then cloned, so the copy shares neither with this wrapper.
            InstructionWrapper ret = (InstructionWrapper) super.clone();
            ret.devId = this.devId;
            ret.instructions = new ArrayList<Instruction>();
            for (Instruction instruct : instructions) {
                ret.instructions.add((Instruction) instruct.clone());
            }
            return ret;
        }

        /**
         * Builds a display bean from the DeviceCenter record; an unknown device yields a bean with
         * only defaults. Product 2000 gets one fixed label. Product 2101 appends one of two labels
         * for every set_def or cancel_def instruction. Product 2104 looks only at the first
         * instruction, since its loop breaks at once. Products 2300 and 2400 work as shown below.
         */
        public OnekeyExecuteGroupBean getInstructionsInf() {
            StringBuffer execStatus = new StringBuffer();
            Device device = DeviceCenter.getInstance().getDeviceById(devId);
            OnekeyExecuteGroupBean qna = new OnekeyExecuteGroupBean();
            if (device != null) {
                qna.devId = device.id;
                qna.devName = device.name;
                qna.productId = device.productId;
                switch (device.productId) {
                    case 2000:
                        qna.devStatus = "开门";
                        break;
                    case 2101:
                        for (Instruction instru : instructions) {
                            if (instru.action.equals("/ctrl/set_def")) {
                                execStatus.append("布防");
                            } else if (instru.action.equals("/ctrl/cancel_def")) {
                                execStatus.append("撤防");
                            }
                        }
                        qna.devStatus = execStatus.toString();
                        break;
                    case 2104:
                        for (Instruction instru : instructions) {
                            if (instru.action.equals("/ctrl/set_def")) {
                                execStatus.append("布防");
                            } else if (instru.action.equals("/ctrl/cancel_def")) {
                                execStatus.append("撤防");
                            }
                            break;
                        }
                        qna.devStatus = execStatus.toString();
                        break;
                    case 2300: {
                        qna.executeChildList = new ArrayList<>();
                        // One entry per channel per instruction: [channel, "1" for switch-on or
                        // "2" otherwise, action].
                        ArrayList<String[]> arrayList = new ArrayList<>();
                        for (Instruction ins : instructions) {
                            SwitchOnReqPayload switchOnReqPayload = (SwitchOnReqPayload) new SwitchOnReqPayload(null).fromJson(ins.payload);
                            String action = ins.action;
                            // Assumes every payload parses and has a non-null channel array;
                            // unlike removeInstructionsBy, there is no null check here.
                            for (String channel : switchOnReqPayload.channels) {
                                // Only the path of REQ_CTRL_SWITCHON with a leading slash counts
                                // as on; any other action counts as off.
                                if (ins.action.equals("/" + CoapPath.REQ_CTRL_SWITCHON.getPath())) {
                                    arrayList.add(new String[]{channel, "1", action});
                                } else {
                                    arrayList.add(new String[]{channel, "2", action});
                                }
                            }
                        }
                        Collections.sort(arrayList, new Comparator<String[]>() {
                            @Override
                            public int compare(String[] lhs, String[] rhs) {
                                // Arguments swapped, so channels sort in descending string order:
                                // "1", "10", "2" become "2", "10", "1".
                                return rhs[0].compareTo(lhs[0]);
                            }
                        });
                        for (int i = 0; i < arrayList.size(); i++) {
                            OnekeyExecuteGroupBean.ExecuteChild child = new OnekeyExecuteGroupBean.ExecuteChild();
                            child.childId = arrayList.get(i)[0];
                            child.childStatus = arrayList.get(i)[1].equals("1") ? "开" : "关";
                            execStatus.append(arrayList.get(i)[1].equals("1") ? "开" : "关");
                            // The separator goes only between entries, giving one on/off label per
                            // channel in sorted order, such as three labels joined by two slashes.
                            if (i != arrayList.size() - 1) {
                                execStatus.append("/");
                            }
                            child.action = arrayList.get(i)[2];
                            qna.executeChildList.add(child);
                        }
                        qna.devStatus = execStatus.toString();
                        break;
                    }
                    case 2400: {
                        // Only the first instruction decides which of two labels is shown, so the
                        // list must not be empty or get(0) throws.
                        if (instructions.get(0).action.equals("/" + CoapPath.REQ_CTRL_SWITCHON.getPath())) {
                            execStatus.append("通电");
                        } else {
                            execStatus.append("断电");
                        }
                        qna.devStatus = execStatus.toString();
                        break;
                    }
                    default:
                        break;
                }
            }
            return qna;
        }

        /**
         * 作用 获取设备执行任务状态描述
         *
         * @return
         */
        public String getInstructionsStatus() {
            StringBuffer status = new StringBuffer();
            Device device = DeviceCenter.getInstance().getDeviceById(devId);
            if (device != null) {
                switch (device.productId) {
                    case 2000:
                        status.append("开门");
                        break;
                    case 2101:
                        for (Instruction instru : instructions) {
                            if (instru.action.equals("/ctrl/set_def")) {
                                status.append("布防");
                            } else if (instru.action.equals("/ctrl/cancel_def")) {
                                status.append("撤防");
                            }
                            break;
                        }
                        break;
                    case 2104:
                        for (Instruction instru : instructions) {
                            if (instru.action.equals("/ctrl/set_def")) {
                                status.append("布防");
                            } else if (instru.action.equals("/ctrl/cancel_def")) {
                                status.append("撤防");
                            }
                            break;
                        }
                        break;
                    case 2300: {
                        ArrayList<String[]> arrayList = new ArrayList<>();
                        for (Instruction ins : instructions) {
                            SwitchOnReqPayload switchOnReqPayload = (SwitchOnReqPayload) new SwitchOnReqPayload(null).fromJson(ins.payload);
                            for (String channel : switchOnReqPayload.channels) {
                                if (ins.action.equals("/" + CoapPath.REQ_CTRL_SWITCHON.getPath())) {
                                    arrayList.add(new String[]{channel, "1"});
                                } else {
                                    arrayList.add(new String[]{channel, "2"});
                                }
                            }
                        }
                        Collections.sort(arrayList, new Comparator<String[]>() {
                            @Override
                            public int compare(String[] lhs, String[] rhs) {
                                // Same descending string order as in getInstructionsInf, so the
                                // labels line up with the child list built there.
                                return rhs[0].compareTo(lhs[0]);
                            }
                        });
                        for (int i = 0; i < arrayList.size(); i++) {
                            status.append(arrayList.get(i)[1].equals("1") ? "开" : "关");
                            if (i != arrayList.size() - 1) {
                                status.append("/");
                            }
                        }
                        break;
                    }
                    case 2400: {
                        // The list must hold at least one instruction, as only the first one is
                        // read.
                        if (instructions.get(0).action.equals("/" + CoapPath.REQ_CTRL_SWITCHON.getPath())) {
                            status.append("通电");
                        } else {
                            status.append("断电");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            return status.toString();
        }

        /**
         * Returns the index of the first instruction with this id, skipping nulls, or -1 when none
         * matches.
         */
        public int indexOfInstruction(int instructionId) {
            for (int i = 0; i < instructions.size(); i++) {
                Instruction instruct = instructions.get(i);
                if (instruct != null && (instruct.id == instructionId)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public String toString() {
            return "Wrap [instructions=" + instructions + ", dev_id=" + devId
                    + "]";
        }

    }
}
