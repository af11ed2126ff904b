/*
 * Shows a star rating row for a feedback message. While the message content is empty, the bar is
 * editable and has a submit button. Once content holds the stored score, the bar becomes read-only
 * and shows that score. A rating listener keeps the description text in step with the bar in both
 * states, and submitting hands the message id and the whole-star score to the item's callback.
 */
package com.cydalin.ui.message.feedback.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.message.feedback.model.MessageItem;

/**
 * 评分ViewHolder
 */
public class ScoreViewHolder extends BaseViewHolder {

    private RatingBar ratingBar;
    private TextView descView;
    private Button submitButton;
    private TextView submittedText;

    public ScoreViewHolder(View itemView) {
        super(itemView);
        ratingBar = itemView.findViewById(R.id.rb_score_start);
        descView = itemView.findViewById(R.id.tv_score_desc);
        submitButton = itemView.findViewById(R.id.btn_score_submit);
        submittedText = itemView.findViewById(R.id.tv_score_already_submit);
    }

    @Override
    public void bind(Context context, final MessageItem item) {
        super.bind(context,item);
        // The listener is attached before setRating below, so the rating set during bind also
        // refreshes the description when the value changes.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                int descRes;
                // The float rating is truncated, so 3.5 maps to the text for 3, while 0 or any
                // value outside 1 to 4 uses the text for 5.
                switch ((int)v) {
                    case 1:
                        descRes = R.string.feedback_score_desc_1;
                        break;
                    case 2:
                        descRes = R.string.feedback_score_desc_2;
                        break;
                    case 3:
                        descRes = R.string.feedback_score_desc_3;
                        break;
                    case 4:
                        descRes = R.string.feedback_score_desc_4;
                        break;
                    case 5:
                    default:
                        descRes = R.string.feedback_score_desc_5;
                }
                descView.setText(descRes);
            }
        });

        if (TextUtils.isEmpty(item.data.content)) {
            //未提交, 可点击
            ratingBar.setIsIndicator(false);
            submitButton.setVisibility(View.VISIBLE);
            submittedText.setVisibility(View.GONE);

            // Unsubmitted rows start at five stars.
            ratingBar.setRating(5);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.onScoreSubmitListener != null) {
                        // The score is read when tapped, not at bind time, and is truncated to
                        // whole stars.
                        item.onScoreSubmitListener.onScoreSubmit(item.data.message_id, (int) ratingBar.getRating());
                    }
                }
            });

        } else {
            //已提交, 不可点击提交用户的评分
            ratingBar.setIsIndicator(true);
            submitButton.setVisibility(View.GONE);
            submittedText.setVisibility(View.VISIBLE);

            // Content must be an integer string here, because Integer.parseInt throws
            // NumberFormatException otherwise.
            int rate = Integer.parseInt(item.data.content);
            ratingBar.setRating(rate);
        }
    }
}
