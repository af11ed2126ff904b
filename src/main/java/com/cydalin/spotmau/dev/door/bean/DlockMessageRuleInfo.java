/*
 * Describes one lock message notification rule: which event types trigger it, which users are
 * told, during which time windows and through which channels. The int constants are event codes
 * held in msg_type_list, and the String constants are channel values for remind_methods. The class
 * is Parcelable only. writeToParcel and the Parcel constructor move rule_id, dev_id and the five
 * lists in one fixed order.
 */
package com.cydalin.spotmau.dev.door.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 门锁消息通知规则信息
 */
public class DlockMessageRuleInfo implements Parcelable {

    /**
     * The value stored for this channel is the string "SMS", even though the constant is named
     * MSG.
     */
    public static final String MSG = "SMS";
    public static final String APP = "APP";
    /**
     * 威胁开门
     */
    public static final int OPEN_THREAT = 100002;
    /**
     * 操作检测
     */
    public static final int OPEN_CHECK = 100001;
    /**
     * 开门失败
     */
    public static final int OPEN_FAIL = 100004;
    /**
     * 开锁成功
     */
    public static final int OPEN_SUCCEED = 100003;
    /**
     * 误报警
     */
    public static final int OPEN_FALSE = 100005;

    /**
     * 规则ID
     */
    public int rule_id;

    /**
     * 消息触发类型
     */
    public ArrayList<Integer> msg_type_list;
    /**
     * 手机号对应的用户列表id
     */
    public ArrayList<Integer> user_id_list;

    /**
     * The time windows in which reminders apply; writeTypedList lets each DlockMessageTimeInfo
     * write itself, and a null list stays null.
     */
    public ArrayList<DlockMessageTimeInfo> remind_time_list;

    /**
     * 通知方式(MSG / APP)
     */
    public ArrayList<String> remind_methods;

    /**
     * 用户名称列表
     */
    public ArrayList<String> user_name_list;

    /**
     * Left out of toString, but parceled right after rule_id.
     */
    public String dev_id;

    public DlockMessageRuleInfo() {

    }

    @Override
    public String toString() {
        // Builds a debug string from rule_id and the five lists, each printed through the list's
        // own toString.
        return "DlockMessageRuleInfo{" +
                ", rule_id=" + rule_id +
                ", msg_type_list=" + msg_type_list +
                ", user_id_list=" + user_id_list +
                ", remind_time_list=" + remind_time_list +
                ", remind_methods=" + remind_methods +
                ", user_name_list=" + user_name_list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rule_id);
        // dev_id goes second even though it is declared last, and the constructor reads in this
        // same order, so any new field must sit at the same position on both sides.
        dest.writeString(this.dev_id);
        dest.writeList(this.msg_type_list);
        dest.writeList(this.user_id_list);
        dest.writeTypedList(this.remind_time_list);
        dest.writeStringList(this.remind_methods);
        dest.writeStringList(this.user_name_list);
    }

    protected DlockMessageRuleInfo(Parcel in) {
        this.rule_id = in.readInt();
        this.dev_id = in.readString();
        // readList fills a fresh list, so a list written as null comes back empty, while
        // createTypedArrayList and createStringArrayList below return null for a list written as
        // null.
        this.msg_type_list = new ArrayList<Integer>();
        in.readList(this.msg_type_list, Integer.class.getClassLoader());
        this.user_id_list = new ArrayList<Integer>();
        in.readList(this.user_id_list, Integer.class.getClassLoader());
        this.remind_time_list = in.createTypedArrayList(DlockMessageTimeInfo.CREATOR);
        this.remind_methods = in.createStringArrayList();
        this.user_name_list = in.createStringArrayList();
    }

    public static final Creator<DlockMessageRuleInfo> CREATOR = new Creator<DlockMessageRuleInfo>() {
        @Override
        public DlockMessageRuleInfo createFromParcel(Parcel source) {
            return new DlockMessageRuleInfo(source);
        }

        @Override
        public DlockMessageRuleInfo[] newArray(int size) {
            return new DlockMessageRuleInfo[size];
        }
    };
}
