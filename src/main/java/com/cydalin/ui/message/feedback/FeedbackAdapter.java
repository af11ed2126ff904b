/*
 * Turns a flat list of FeedbackReplyInfo messages into chat rows for a RecyclerView, inserting a
 * date heading before the first message of each day. setMessages rebuilds the whole item list,
 * getItemViewType picks one of six row kinds from each message's content_type and type,
 * onCreateViewHolder inflates the matching left or right layout, and onBindViewHolder hands each
 * message item the three listeners set by the activity before binding it.
 */
package com.cydalin.ui.message.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.util.DateUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.message.data.MessageDateUtils;
import com.cydalin.ui.message.feedback.holder.BaseViewHolder;
import com.cydalin.ui.message.feedback.holder.MediaViewHolder;
import com.cydalin.ui.message.feedback.holder.ScoreViewHolder;
import com.cydalin.ui.message.feedback.holder.SectionViewHolder;
import com.cydalin.ui.message.feedback.holder.TextViewHolder;
import com.cydalin.ui.message.feedback.listener.OnResendListener;
import com.cydalin.ui.message.feedback.listener.OnRichTextClickListener;
import com.cydalin.ui.message.feedback.listener.OnScoreSubmitListener;
import com.cydalin.ui.message.feedback.model.FeedbackItem;
import com.cydalin.ui.message.feedback.model.MessageItem;
import com.cydalin.ui.message.feedback.model.SectionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * A mixed list of SectionItem headings and MessageItem rows in display order, rebuilt from
     * scratch on every setMessages call.
     */
    private List<FeedbackItem> items = new ArrayList<>();

    private OnScoreSubmitListener scoreSubmitListener;
    private OnResendListener resendListener;
    private OnRichTextClickListener richTextClickListener;

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    public void setScoreSubmitListener(OnScoreSubmitListener scoreSubmitListener) {
        this.scoreSubmitListener = scoreSubmitListener;
    }

    public void setResendListener(OnResendListener resendListener) {
        this.resendListener = resendListener;
    }

    public void setRichTextClickListener(OnRichTextClickListener listener) {
        this.richTextClickListener = listener;
    }

    public void setMessages(List<FeedbackReplyInfo> msgList) {
        // A null list leaves the current rows and skips the redraw; an empty list clears
        // everything.
        if (null == msgList) {
            return;
        }
        items.clear();
        for (FeedbackReplyInfo msg : msgList) {
            appendMessage(msg);
        }
        notifyDataSetChanged();
    }

    //追加最新消息到列表
    private void appendMessage(FeedbackReplyInfo msg) {
        addSectionIfNeeded(msg);

        MessageItem messageItem = new MessageItem();
        messageItem.data = msg;
        items.add(messageItem);
    }

    /**
     * A heading is added only when no existing heading falls on the same day as msg, checked
     * against every heading and not just the last. For example, messages on days A, A, B, A give
     * an A heading, two rows, a B heading, a row, then a final A row with no new heading.
     */
    private void addSectionIfNeeded(FeedbackReplyInfo msg) {
        boolean bAddSection = true;

        int itemCount = items.size();
        if (itemCount > 0) {   //当存在分组
            bAddSection = true;
            for (FeedbackItem item : items) {
                if (item instanceof SectionItem) {
                    SectionItem section = (SectionItem) item;
                    if (DateUtils.isSameDay(section.createTime, msg.getCtime())) {// 分组内存在当前消息时间
                        bAddSection = false;
                        break;
                    }
                }
            }
        }
        // The label comes from the number of days between today and the message time and from
        // whether it falls after the start of this year; parseDate must return a non-null Date
        // here.
        Date currTime = DateUtils.parseDate(msg.getCtime());
        if (bAddSection) {
            //添加一个分组
            SectionItem sectionItem = new SectionItem();
            // The heading keeps the raw ctime so later messages can be compared with isSameDay.
            sectionItem.createTime = msg.ctime;
            long now = MessageDateUtils.getTodayMillis();
            long yearStartTime = MessageDateUtils.getYearStartMillis();

            sectionItem.desc = MessageDateUtils.formatDateLabel(MessageDateUtils.daysBetween(now, currTime.getTime()),
                    currTime.getTime() > yearStartTime, currTime.getTime());
            items.add(sectionItem);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // View types come from getItemViewType: 1 and 2 are text, 3 and 4 are image or video, 5 is
        // a rating request, each pair split into left and right layouts; 0 and anything else get
        // the date heading layout.
        switch (viewType) {
            case 1:
                viewHolder = new TextViewHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.view_feedback_text_left, viewGroup, false));
                break;
            case 2:
                viewHolder = new TextViewHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.view_feedback_text_right, viewGroup, false));
                break;
            case 3:
                viewHolder = new MediaViewHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.view_feedback_image_left, viewGroup, false));
                break;
            case 4:
                viewHolder = new MediaViewHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.view_feedback_image_right, viewGroup, false));
                break;
            case 5:
                viewHolder = new ScoreViewHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.view_feedback_score_left, viewGroup, false));
                break;
            default:
                viewHolder = new SectionViewHolder(LayoutInflater
                        .from(context)
                        .inflate(R.layout.view_feedback_section, viewGroup, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FeedbackItem item = items.get(position);
        // Listeners are copied onto the item at bind time, so ones set after setMessages still
        // reach the holders.
        if (viewHolder instanceof BaseViewHolder) {
            if (item instanceof MessageItem) {
                MessageItem messageItem = (MessageItem) item;
                messageItem.onScoreSubmitListener = scoreSubmitListener;
                messageItem.onResendListener = resendListener;
                messageItem.onRichTextClickListener = richTextClickListener;
                ((BaseViewHolder) viewHolder).bind(context, messageItem);
            }
        } else if (viewHolder instanceof SectionViewHolder) {
            // A message whose content_type is unknown gets view type 0 and lands here; it is shown
            // as a blank heading built from an empty SectionItem.
            if (item instanceof SectionItem) {
                ((SectionViewHolder) viewHolder).bind((SectionItem) item);
            } else {
                ((SectionViewHolder) viewHolder).bind(new SectionItem());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        FeedbackItem item = items.get(position);
        // For example, a text with type feedback gives 2 (right layout), a video of any other type
        // gives 3 (left), score_req gives 5 regardless of type, and any other content_type falls
        // through to 0.
        if (item instanceof SectionItem) {
            return 0;
        } else if (item instanceof MessageItem) {
            FeedbackReplyInfo feedbackReplyInfo = ((MessageItem) item).data;
            if ("text".equals(feedbackReplyInfo.content_type)) {
                if ("feedback".equals(feedbackReplyInfo.type))
                    return 2;
                else
                    return 1;
            } else if ("image".equals(feedbackReplyInfo.content_type) || "video".equals(feedbackReplyInfo.content_type)) {
                if ("feedback".equals(feedbackReplyInfo.type))
                    return 4;
                else
                    return 3;
            } else if ("score_req".equals(feedbackReplyInfo.content_type)) {
                return 5;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }
}
