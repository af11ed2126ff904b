/*
 * Renders a text message row, turning the action entries found by ActionParser into underlined,
 * colored clickable spans. Each tap reports the message id and the matched group to the item's
 * rich text listener. Content with no entries is shown as plain text, and empty content clears the
 * view.
 */
package com.cydalin.ui.message.feedback.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.cydalin.business.message.parser.ActionParser;
import com.cydalin.business.message.parser.model.MatchEntry;
import com.cydalin.business.message.parser.model.MatchResult;
import com.cydalin.spotmau.R;
import com.cydalin.ui.message.feedback.model.MessageItem;

/**
 * 文本内容ViewHolder
 */
public class TextViewHolder extends BaseViewHolder {

    private TextView contentView;

    public TextViewHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void bind(Context context, MessageItem item) {
        super.bind(context, item);
        renderContent(context, contentView, item);
    }

    private void renderContent(final Context context, TextView textView, final MessageItem item) {
        // Empty content clears the text view.
        if(TextUtils.isEmpty(item.data.content)){
            textView.setText("");
            return;
        }
        // Escaped newlines stored as a backslash followed by n become real line breaks before
        // parsing, so "a\nb" shows on two lines.
        String content = item.data.content.replace("\\n", "\n");
        ActionParser actionParser = new ActionParser();
        MatchResult entries = actionParser.parseEntries(content);
        if (entries != null && entries.getEntries() != null && entries.getEntries().size() > 0) {
            // Entry offsets refer to the parser's final string, not the raw content, so the
            // spannable is built from that string.
            SpannableString spanString = new SpannableString(entries.getFinalString());
            for (final MatchEntry entry : entries.getEntries()) {
                final String finalUrl = entry.getGroup();
                // Both this UnderlineSpan and the clickable span's draw state underline the range
                // from the start index inclusive to the end index exclusive.
                spanString.setSpan(new UnderlineSpan(), entry.getStartIndex(), entry.getEndIndex(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (item.onRichTextClickListener != null) {
                            item.onRichTextClickListener.onRichTextClick(item.data.message_id, finalUrl);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Link text takes the app's main color.
                        ds.setColor(context.getResources().getColor(R.color.public_color_main));
                        ds.setUnderlineText(true);
                    }
                }, entry.getStartIndex(), entry.getEndIndex(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // A highlight color of 0 is fully transparent, so tapping a link shows no selection
            // background.
            textView.setHighlightColor(0);
            textView.setText(spanString);
            // LinkMovementMethod routes taps on the text to the ClickableSpan onClick methods;
            // without it the links would not respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            textView.setText(content);
        }
    }
}
