/*
 * Backs a RecyclerView timeline that mixes day headers and messages in one list, items.
 * addMessages feeds each SMessage through addMessage. addMessage first lets addDateHeaderIfNeeded
 * add a DateItem for a day not yet present, then appends the MessageItem at the tail, or at index
 * 1 when toHead is set. getItemCount, getItemViewType and onBindViewHolder all map adapter
 * position p to items[p + 1], so items[0] is not bound to any row. unreadIds can be shared with
 * the caller through setUnreadIds and is read whenever a message row is bound.
 */
package com.cydalin.ui.home.timeline;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.DateUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.helper.MsgIconResolver;
import com.cydalin.ui.message.data.MessageDateUtils;
import com.cydalin.ui.message.data.MessageLoader;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Headers and messages in display order; a head insert puts a new header at index 0 and the
     * message at index 1.
     */
    private List<TimelineItem> items = new ArrayList<>();
    /**
     * Base ids of unread messages; setUnreadIds can swap in the caller's own list.
     */
    private List<Long> unreadIds = new ArrayList<>();

    /**
     * Used to inflate rows, read string resources, show toasts and open the message detail screen.
     */
    private Activity activity;

    public TimelineAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Drops every header and message; unreadIds keeps its ids.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Indexes items by pos directly, with no one-step shift, and returns null when pos is outside
     * 0..size-1.
     */
    public Date getItemDate(int pos) {
        if(pos >= 0 && pos < items.size()) {
            TimelineItem item = items.get(pos);
            return DateUtils.parseDate(item.createTime);
        }
        return null;
    }

    /**
     * 设置未读消息 ID
     *
     * @param unread 未读列表
     */
    public void setUnreadIds(List<Long> unread) {
        // Kept by reference, not copied, so ids that addMessage appends later also appear in the
        // caller's list.
        unreadIds = unread;
    }

    /**
     * 增加消息项
     *
     * @param toHead   添加到头部
     * @param messages 消息列表
     */
    public void addMessages(boolean toHead, List<SMessage> messages) {
        // Null or empty input returns before notifyDataSetChanged, so nothing is redrawn.
        if (messages == null || messages.size() == 0) {
            return;
        }

        // 处理每条消息
        for (int i = 0; i < messages.size(); i++) {
            addMessage(toHead, messages.get(i));
        }

        // One full refresh after the whole batch, since the single inserts are not notified.
        notifyDataSetChanged();
    }

    /**
     * 插入一条消息
     *
     * @param toHead  添加到头部
     * @param message 待添加消息
     */
    private void addMessage(boolean toHead, SMessage message) {
        // Null entries in a batch are skipped before any header is added.
        if (message == null) {
            return;
        }

        // 是否需要插入标题
        addDateHeaderIfNeeded(toHead, message);

        // item
        MessageItem item = new MessageItem();
        item.message = message;

        // 处理时间显示
        if (!TextUtils.isEmpty(message.getCreateTime())) {
            Date date = DateUtils.parseDate(message.getCreateTime());
            if (date != null) {
                item.displayTime = MessageDateUtils.formatDefault(date.getTime());
            }
        }

        // 原始时间
        item.createTime = message.getCreateTime();

        // 添加到列表
        if (toHead) {
            items.add(1, item);
        } else {
            items.add(item);
        }

        // 检查未读
        if (!message.isRead() && !unreadIds.contains(message.getId())) {
            unreadIds.add(message.getBaseId());
        }
    }

    /**
     * 当前是否需要增加时间标题项
     *
     * @param toHead  是否插入到头部
     * @param message 当前消息
     */
    private void addDateHeaderIfNeeded(boolean toHead, SMessage message) {
        // Starts true so an empty list always gets a header first, which also gives a head insert
        // the element that items.add(1, ...) needs.
        boolean needHeader = true;

        // 无数据需要插入
        if (items.size() > 0) {
            // 查找是否有相同日期消息
            for (TimelineItem item : items) {
                if ((item instanceof DateItem)) {
                    DateItem dateItem = (DateItem) item;
                    if (DateUtils.isSameDay(dateItem.createTime, message.getCreateTime())) {
                        needHeader = false;
                        break;
                    }
                }
            }
        }

        // 解析时间
        Date date = DateUtils.parseDate(message.getCreateTime());

        // 生成日期 item
        if (needHeader) {
            DateItem dateItem = new DateItem();
            // When the time does not parse, year, month and day stay 0 but the header is still
            // added.
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                dateItem.year = calendar.get(Calendar.YEAR);
                // Calendar months count from 0, so a March date yields 2 here and is stored as 3.
                dateItem.month = calendar.get(Calendar.MONTH) + 1;
                dateItem.day = calendar.get(Calendar.DAY_OF_MONTH);
            }

            // 保持原有时间字符串用于后续比较
            dateItem.createTime = message.getCreateTime();

            // 添加到集合
            if (toHead) {
                // A head header goes to index 0, above the message that addMessage then puts at
                // index 1.
                items.add(0, dateItem);
            } else {
                items.add(dateItem);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than TYPE_MESSAGE gets the section layout.
        if (TimelineItemType.TYPE_MESSAGE == viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_home_msg, parent, false);
            MessageHolder viewHolder = new MessageHolder(view);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_home_msg_section, parent, false);
            DateHeaderHolder viewHolder = new DateHeaderHolder(view);
            return viewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Shifted by one like onBindViewHolder: position 0 reads items[1].
        TimelineItem item = items.get(position + 1);
        if (item instanceof MessageItem) {
            return TimelineItemType.TYPE_MESSAGE;
        } else {
            return TimelineItemType.TYPE_HEADER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MessageHolder) { // Item 绑定
            final MessageHolder viewHolder = (MessageHolder) holder;
            // Item 数据
            final MessageItem item = (MessageItem) items.get(position + 1);

            // Item UI
            viewHolder.titleText.setText(item.message.getBody().getTitle());
            viewHolder.contentText.setText(MessageLoader.getMessageText(item.message));
            viewHolder.timeText.setText(item.displayTime);
            // Tolerates a null unreadIds; the dot shows only when the message's base id is listed.
            boolean unread = unreadIds != null && unreadIds.contains(item.message.getBaseId());
            viewHolder.unreadIcon.setVisibility(unread ? View.VISIBLE : View.GONE);

            final String exMsgType = item.message.getExMsgType();
            // device messages get an icon from MsgIconResolver, member messages a fixed user icon,
            // and all others the icon of the Type matched by exMsgType.
            if ("device".equals(exMsgType)) {
                // 设备类型消息图标
                int iconId = MsgIconResolver.resolveIcon(item.message);
                viewHolder.iconView.setImageResource(iconId);
            }else if ("member".equals(exMsgType)) {
                // 用户类型消息图标
                viewHolder.iconView.setImageResource(R.drawable.home_icon_user);
            } else {
                Type type = Type.getType(exMsgType);
                viewHolder.iconView.setImageResource(type.iconId);
            }

            // 底部线条和顶部线条
            boolean bl = position == getItemCount() - 1;
            viewHolder.bottomLine.setVisibility(bl ? View.INVISIBLE : View.VISIBLE);
            viewHolder.topLine.setVisibility(position != 0 ? View.GONE : View.VISIBLE);


            // Item 点击
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 检查设备是否存在
                    if ("device".equals(exMsgType)) {
                        String devId = item.message.getBody().getBasicInfo().getDevId();
                        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
                        if (device == null) {
                            ToastUtil.showShort(activity, activity.getResources().getString(R.string.home_msg_device_no_found));
                            return;
                        }

                        // 检查是否有权限
                        if (!RoomUtils.isManageable(device)) {
                            ToastUtil.showShort(activity, R.string.device_no_permission);
                            return;
                        }
                    }

                    AppNavigator.openMessageDetail(activity, item.message);

                    UsageReporter.reportAppBehavior("", "", "", 1, "");
                }
            });
        } else if (holder instanceof DateHeaderHolder) {
            DateHeaderHolder viewHolder = (DateHeaderHolder) holder;
            // Header rows use the same shifted index as message rows.
            DateItem item = (DateItem) items.get(position + 1);
            viewHolder.yearText.setText(String.format(Locale.getDefault(), "", item.year, activity.getResources().getString(R.string.unit_year)));
            viewHolder.monthText.setText(String.format(Locale.getDefault(), "", item.month, activity.getResources().getString(R.string.unit_month)));
            viewHolder.dayText.setText(String.format(Locale.getDefault(), "", item.day));
        }
    }

    @Override
    public int getItemCount() {
        // One less than items.size() to match the one-step shift; an empty list reports 0 rather
        // than -1.
        if (items.size() > 0) {
            return items.size() - 1;
        } else {
            return 0;
        }
    }

    /**
     * Looks up the message row's views once per inflated layout, so binding only sets values.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView titleText;
        TextView contentText;
        ImageView iconView;
        ImageView unreadIcon;
        View bottomLine;
        View topLine;

        MessageHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_time);
            iconView = itemView.findViewById(R.id.imv_icon);
            titleText = itemView.findViewById(R.id.tv_msg_title);
            contentText = itemView.findViewById(R.id.tv_msg_content);
            unreadIcon = itemView.findViewById(R.id.imv_msg_unread);
            bottomLine = itemView.findViewById(R.id.view_time_line_bottom);
            topLine = itemView.findViewById(R.id.view_line_top);
        }
    }

    /**
     * Holds the year, month and day text views of a section row.
     */
    public static class DateHeaderHolder extends RecyclerView.ViewHolder {
        TextView yearText;
        TextView monthText;
        TextView dayText;

        DateHeaderHolder(View itemView) {
            super(itemView);
            yearText = itemView.findViewById(R.id.tv_year);
            monthText = itemView.findViewById(R.id.tv_month);
            dayText = itemView.findViewById(R.id.tv_day);
        }
    }

    /**
     * createTime is the raw message time string; headers copy it too for later same-day checks.
     */
    private static class TimelineItem {
        protected String createTime;
    }

    private static class MessageItem extends TimelineItem {
        private SMessage message;
        /**
         * Formatted form of createTime, or null when it could not be parsed.
         */
        private String displayTime;
    }

    /**
     * Calendar fields of the header's day, with month from 1 to 12, or all 0 when the time did not
     * parse.
     */
    private static class DateItem extends TimelineItem{
        private int year;
        private int month;
        private int day;
    }

    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder.
     */
    private static class TimelineItemType {
        private static final int TYPE_HEADER = 1;
        private static final int TYPE_MESSAGE = 2;
    }

}
