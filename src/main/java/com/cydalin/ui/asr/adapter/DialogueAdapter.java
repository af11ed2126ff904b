/*
 * Feeds the voice assistant's dialogue list: getItemViewType sorts each AsrMessage into a user
 * utterance, a plain AI reply, a same-area device or scene list, or a scene-setting list, and one
 * trailing blank row is added after the messages. onCreateViewHolder inflates the matching layout
 * and onBindViewHolder fills it. List rows host a nested NestRecyclerView with an AsrBaseAdapter
 * subclass, and an ItemTouchListener maps taps there back to positions in both this outer list and
 * the nested one. Until setMessages is called, messages stays null and the count is zero.
 */
package com.cydalin.ui.asr.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.asr.bean.AsrMessage;
import com.cydalin.ui.view.NestRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DialogueAdapter extends RecyclerView.Adapter {
    /**
     * Own copy of the conversation, null until the first setMessages call.
     */
    private ArrayList<AsrMessage> messages;
    
    /**
     * Outer list; handed with listener to every nested ItemTouchListener so a nested tap can be
     * resolved to an outer position.
     */
    private RecyclerView recyclerView;
    private ItemTouchListener.OnItemClickListener listener;
    /**
     * Height given to the trailing blank row; zero until setItemHeight is called.
     */
    private int itemHeight;
    /**
     * Height of one nested row; multiplied by the row count to size each nested list.
     */
    private float sameDevHeight = ResourceUtils.getDimension(R.dimen.asr_voice_same_dev_height);
    
    /**
     * Reused for every recent timestamp and reset with setLength(0) before each build.
     */
    private final StringBuffer timeBuilder;
    /**
     * Fixed at construction, so the one-week test compares message times with when the adapter was
     * created, not with the moment of binding.
     */
    private long startTime;
    /**
     * Full date and minute pattern for messages a week old or more, formatted with the default
     * locale.
     */
    private SimpleDateFormat dateFormat;
    
    public DialogueAdapter(RecyclerView recyclerView, ItemTouchListener.OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        startTime = System.currentTimeMillis();
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        timeBuilder = new StringBuffer();
    }
    
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }
    
    /**
     * Copies entries into the adapter's own list; null is ignored and no notify call is made here.
     */
    public void setMessages(ArrayList<AsrMessage> messages) {
        if (messages == null) return;
        if (this.messages == null)
            this.messages = new ArrayList<>();
        this.messages.clear();
        this.messages.addAll(messages);
    }
    
    /**
     * Types 1 and 2 share the dialogue bubble layout and types 3 and 4 share the list layout; the
     * only other type getItemViewType returns is 0, the trailing row, which gets a bare TextView
     * built in code.
     */
    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_dialogue, parent, false);
            return new AiTextHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_dialogue, parent, false);
            return new VoiceHolder(itemView);
        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_list, parent, false);
            return new SameDevHolder(itemView);
        } else if (viewType == 3){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_asr_list, parent, false);
            return new SameSettingHolder(itemView);
        } else {
            TextView textView = new TextView(parent.getContext());
            return new PlainTextHolder(textView);
        }
    }
    
    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes this Sunday-first table; a
     * Wednesday gives 4 - 1 = 3, the fourth name. The clamp keeps the index from going negative.
     */
    private String formatWeekday(Date date) {
        String res = null;
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day < 0) day = 0;
        res = weekdays[day];
        return res;
    }
    
    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The trailing row has no message behind it, so it must return before messages.get, which
        // would be out of range at position messages.size().
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            PlainTextHolder plainTextHolder = (PlainTextHolder) holder;
            plainTextHolder.tvText.setHeight(itemHeight);
            return;
        }

        AsrMessage message = messages.get(position);
        switch (itemViewType) {
            case 1: {
                VoiceHolder voiceHolder = (VoiceHolder) holder;
                voiceHolder.tvHum.setText(ResourceUtils.formatString(R.string.asr_hum_text, new Object[]{message.tts}));
                voiceHolder.tvHum.setVisibility(View.VISIBLE);
                voiceHolder.tvAi.setVisibility(View.GONE);
                // Time label only for history messages that carry ctime; other user messages hide
                // it.
                if (!TextUtils.isEmpty(message.ctime) && message.isHistroy) {
                    voiceHolder.tvTime.setVisibility(View.VISIBLE);
                    Date date = DateUtils.parseDate(message.ctime);
                    // One week in milliseconds, 604,800,000, which still fits in an int before
                    // widening to long.
                    long aWeek = 7 * 24 * 60 * 60 * 1000;
                    // Messages less than a week older than startTime show weekday and time;
                    // anything older uses dateFormat.
                    if (date.getTime() + aWeek > startTime) {
                        timeBuilder.setLength(0);
                        timeBuilder.append(formatWeekday(date)).append("  ");
                        // Pads single-digit hours and minutes with a 0, so 9:05 is written 09:05
                        // after the weekday and two spaces.
                        timeBuilder.append(date.getHours() < 10 ? 0 : "").append(date.getHours()).append(":");
                        timeBuilder.append(date.getMinutes() < 10 ? 0 : "").append(date.getMinutes());
                        voiceHolder.tvTime.setText(timeBuilder);
                    } else {
                        voiceHolder.tvTime.setText(dateFormat.format(date));
                    }
                } else {
                    voiceHolder.tvTime.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                AiTextHolder aiTextHolder = (AiTextHolder) holder;
                // AI reply: the same bubble layout as type 1, with the human text hidden instead.
                aiTextHolder.tvAi.setText(message.tts);
                aiTextHolder.tvAi.setVisibility(View.VISIBLE);
                aiTextHolder.tvHum.setVisibility(View.GONE);
                break;
            }
            case 3: {
                // Always two entries: a null placeholder for the first row and message.data for
                // the second. SettingSceneAdapter titles rows by position only, so the hint count
                // and the list height both come out as 2.
                ArrayList dataList = new ArrayList(2);
                dataList.add(null); // 添加一个空，占第一个item的位置
                dataList.add(message.data);
                SameSettingHolder settingHolder = (SameSettingHolder) holder;
                settingHolder.settingAdapter.setItems(dataList);
                // setItems does not notify, so the refresh is triggered here explicitly.
                settingHolder.settingAdapter.notifyDataSetChanged();
                settingHolder.tvAi.setText(message.tts);
                settingHolder.tvHint.setText(ResourceUtils.formatString(R.string.asr_same_setting_list_hint, new Object[]{dataList.size()}));
                // Sizes the nested list to row count times the per-row dimension, here 2 ×
                // sameDevHeight.
                settingHolder.rvList.getLayoutParams().height = (int) (sameDevHeight * dataList.size());
                break;
            }
            case 4: {
                SameDevHolder sameDevHolder = (SameDevHolder) holder;
                sameDevHolder.tvAi.setText(message.tts);
                // The device list wins whenever it holds more than one entry, and the scene list is
                // used only otherwise. If both are null or empty, only tvAi is rebound.
                if (message.sameDevList != null && message.sameDevList.size() > 1) {
                    // selectAdapter runs on every bind because a recycled holder may have shown
                    // the other kind of list; its setAdapter call makes the nested list drop its
                    // old rows and lay out the new items.
                    sameDevHolder.selectAdapter(true);
                    sameDevHolder.sameDevAdapter.setItems(message.sameDevList);
                    sameDevHolder.tvHint.setText(ResourceUtils.formatString(R.string.asr_same_dev_list_hint, new Object[]{message.sameDevList.size()}));
                    // Height grows with the entry count: three devices give 3 × sameDevHeight.
                    sameDevHolder.rvList.getLayoutParams().height = (int) (sameDevHeight * message.sameDevList.size());
                } else if (message.sameSceneList != null && !message.sameSceneList.isEmpty()) {
                    sameDevHolder.selectAdapter(false);
                    sameDevHolder.sameDevAdapter.setItems(message.sameSceneList);
                    sameDevHolder.tvHint.setText(ResourceUtils.formatString(R.string.asr_same_scene_list_hint, new Object[]{message.sameSceneList.size()}));
                    sameDevHolder.rvList.getLayoutParams().height = (int) (sameDevHeight * message.sameSceneList.size());
                }
                break;
            }
        }
    }
    
    @Override public int getItemCount() {
        // One more than the message count for the trailing blank row; zero while messages is null.
        return messages == null ? 0 : messages.size() + 1;
    }
    
    @Override public int getItemViewType(int position) {
        // Position messages.size() is the trailing blank row, type 0.
        if (messages == null || position == messages.size()) {
            return 0;
        }
        AsrMessage message = messages.get(position);
        // 用户消息
        if (message.speaker_type == 0) {
            return 1;
        }
        // The speaker check comes first, so a user message is type 1 even if its action is
        // set_scene. Otherwise set_scene gives type 3, and type 4 needs more than one entry in
        // either list; a single-entry or empty list falls back to the plain reply, type 2.
        if ("set_scene".equals(message.action)) {
            return 3;
        } else {
            // ai同区域设备 同区域场景
            if ((message.sameDevList != null && message.sameDevList.size() > 1) || (message.sameSceneList != null && message.sameSceneList.size() > 1)) {
                return 4;
            } else {
                return 2;
            }
        }
    }
    
    // 同一区域的场景也很多，不只是设备
    class SameDevHolder extends RecyclerView.ViewHolder {
        TextView tvAi, tvHint;
        NestRecyclerView rvList;
        /**
         * Points at whichever of the two adapters below is installed; null until the first
         * selectAdapter call, so binding selects before calling setItems.
         */
        AsrBaseAdapter sameDevAdapter;
        SameDevAdapter sameDevList;
        SameSceneAdapter sameSceneList;
        
        SameDevHolder(@NonNull View itemView) {
            super(itemView);
            tvAi = itemView.findViewById(R.id.tv_asr_ai);
            tvHint = itemView.findViewById(R.id.tv_asr_hint);
            rvList = itemView.findViewById(R.id.rv_asr_dialogue_list);
            rvList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // The touch listener also gets the outer list, so a tap on a nested row reports both
            // the message position and the row position.
            rvList.addOnItemTouchListener(new ItemTouchListener(rvList.getContext(), recyclerView, rvList, listener));
            sameDevList = new SameDevAdapter();
            sameSceneList = new SameSceneAdapter();
            // Nested scrolling is off, so this inner list does not pass nested scroll events up to
            // its parents.
            rvList.setNestedScrollingEnabled(false);
        }
        
        protected void selectAdapter(boolean isDevAdapter) {
            if (isDevAdapter) {
                rvList.setAdapter(sameDevList);
                sameDevAdapter = sameDevList;
            } else {
                rvList.setAdapter(sameSceneList);
                sameDevAdapter = sameSceneList;
            }
        }
    }
    
    /**
     * Holder for user utterances; tvAi is hidden on bind and tvTime is shown only for history
     * messages.
     */
    class VoiceHolder extends RecyclerView.ViewHolder {
        TextView tvAi, tvHum, tvTime;
        
        VoiceHolder(@NonNull View itemView) {
            super(itemView);
            tvAi = itemView.findViewById(R.id.tv_asr_ai);
            tvHum = itemView.findViewById(R.id.tv_asr_hum);
            tvTime = itemView.findViewById(R.id.tv_asr_time);
        }
    }
    
    /**
     * Holder for plain AI replies, sharing the dialogue layout with VoiceHolder.
     */
    class AiTextHolder extends RecyclerView.ViewHolder {
        TextView tvAi, tvHum;
        
        AiTextHolder(@NonNull View itemView) {
            super(itemView);
            tvAi = itemView.findViewById(R.id.tv_asr_ai);
            tvHum = itemView.findViewById(R.id.tv_asr_hum);
        }
    }
    
    /**
     * Holder for scene-setting replies; unlike SameDevHolder, its nested adapter is fixed at
     * construction.
     */
    class SameSettingHolder extends RecyclerView.ViewHolder {
        AsrBaseAdapter settingAdapter;
        TextView tvAi, tvHint;
        NestRecyclerView rvList;
        
        SameSettingHolder(@NonNull View itemView) {
            super(itemView);
            tvAi = itemView.findViewById(R.id.tv_asr_ai);
            tvHint = itemView.findViewById(R.id.tv_asr_hint);
            rvList = itemView.findViewById(R.id.rv_asr_dialogue_list);
            rvList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            rvList.addOnItemTouchListener(new ItemTouchListener(rvList.getContext(), recyclerView, rvList, listener));
            settingAdapter = new SettingSceneAdapter();
            rvList.setAdapter(settingAdapter);
            rvList.setNestedScrollingEnabled(false);
        }
    }
    
    /**
     * Holder for the trailing blank row; the item view is itself the TextView whose height
     * onBindViewHolder sets.
     */
    class PlainTextHolder extends RecyclerView.ViewHolder {
        TextView tvText;
        
        PlainTextHolder(@NonNull View itemView) {
            super(itemView);
            tvText = (TextView) itemView;
        }
    }
    
}
