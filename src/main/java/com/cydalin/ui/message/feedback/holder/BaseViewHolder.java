/*
 * Shared base for the feedback chat row holders: it binds the timestamp, the sender avatar and the
 * send-state widgets that a message row layout may carry. Subclasses call bind through super first
 * and then fill their own content views, so these common parts are refreshed on every rebind of a
 * recycled row. The fail button and progress bar may be missing from a layout and are skipped
 * then, while the time text and icon views are used without a check.
 */
package com.cydalin.ui.message.feedback.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.ui.message.data.MessageDateUtils;
import com.cydalin.ui.message.feedback.model.MessageItem;

import java.util.Date;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private TextView timeText;

    private ImageView iconView;

    private ImageButton sendFailButton;
    private ProgressBar sendingProgress;
    /**
     * Round avatar options where the placeholder, fallback and error cases all show the default
     * avatar drawable.
     */
    ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.personal_defaultavatar)
            .fallback(R.drawable.personal_defaultavatar)
            .error(R.drawable.personal_defaultavatar)
            .radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
            .build();
    public BaseViewHolder(View itemView) {
        super(itemView);
        timeText = itemView.findViewById(R.id.tv_item_time);
        iconView = itemView.findViewById(R.id.imv_icon);
        sendFailButton = itemView.findViewById(R.id.btn_send_fail);
        sendingProgress = itemView.findViewById(R.id.pb_sending);
    }

    public void bind(final Context context, final MessageItem item) {

        timeText.setText(formatTime(item.data.ctime));

        loadIcon(context,item,iconView);

        // Layouts without a fail button or progress bar leave these lookups null, so each block is
        // guarded.
        if (sendFailButton != null) {
            // 发送失败
            if (2 == item.data.status) {
                sendFailButton.setVisibility(View.VISIBLE);
                // The listener is set again on each bind because holders are recycled; it captures
                // the current item so a resend reports this row's reply data.
                sendFailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.onResendListener != null) {
                            item.onResendListener.onResend(item.data);
                        }
                    }
                });
            } else {
                sendFailButton.setVisibility(View.GONE);
            }
        }

        if (sendingProgress != null) {
            // 发送中
            if (item.data.status == 0) {
                sendingProgress.setVisibility(View.VISIBLE);
            } else {
                sendingProgress.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replies of type feedback show the signed-in user's avatar, and every other type shows the
     * service icon. Without a current user, or with a user id of zero or less, the image view is
     * not touched.
     */
    public void loadIcon(Context context, MessageItem item, final ImageView imageView) {
        if ("feedback".equals(item.data.type)) {
            User user = UserDbManager.getCurrentUser();
            if(user!=null && user.user_id>0){
                ImageLoader.loadWithOptions(context, AvatarUtils.getAvatarPath(user.user_id), imageView, imageOptions);
            }
        } else {
            imageView.setImageResource(R.drawable.home_icon_service);
        }
    }

    /**
     * 按格式显示时间
     *
     * @param date 日期
     */
    protected String formatTime(String date) {
        // Parses the raw ctime string into a Date, then formats its epoch milliseconds for
        // display.
        Date datetime = DateUtils.parseDate(date);
        return MessageDateUtils.formatDefault(datetime.getTime());
    }
}
