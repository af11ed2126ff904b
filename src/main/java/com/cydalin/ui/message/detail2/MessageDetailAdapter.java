/*
 * Binds a list of `UMessage` items into RecyclerView rows showing title, content with tappable
 * links, time, an optional date header, an icon and an optional media thumbnail. Media rows load
 * their image either straight from the preview or through a signed URL fetched first. The load
 * outcome then shows the play icon, a failure label or an expired label, and failures are reported
 * through `OnMessageFailedListener`. Expiry depends on the retention days given by
 * `setCloudPeriod`. Taps are turned into a `GoMessage` by `MessageNotifyManager` and routed to
 * album playback, the scene album, a link or a home action.
 */
package com.cydalin.ui.message.detail2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.message.parser.ActionParser;
import com.cydalin.business.message.parser.model.MatchEntry;
import com.cydalin.business.message.parser.model.MatchResult;
import com.cydalin.business.message.parser.model.RuleAction;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.LongClickLinkMovementMethod;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.CloudStorageInfo;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceIcon;
import com.cydalin.ui.message.data.FamilyMemberCache;
import com.cydalin.ui.message.data.MessageDateUtils;
import com.cydalin.ui.message.data.UMessage;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.message.notify.go.BaseGoAction;
import com.cydalin.ui.message.notify.go.GoMessage;
import com.cydalin.ui.message.notify.go.HomeGoAction;
import com.cydalin.ui.message.notify.route.AlbumMediaAction;
import com.cydalin.ui.message.notify.route.SceneAlbumAction;

import java.util.LinkedList;
import java.util.List;

public class MessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Replaced as a whole by `showMessagesAt` and `setMessages`; positions in this list are the
     * adapter positions.
     */
    private List<UMessage> messages = new LinkedList<>();

    private ImageOptions avatarOptions;

    private ImageOptions thumbnailOptions;

    /**
     * Retention days from cloud storage info; stays 0 until `setCloudPeriod` runs, and while 0 no
     * message counts as expired.
     */
    private int periodDays;

    public interface OnMessageFailedListener {
        void onMessageFailed(UMessage message);
    }

    private OnMessageFailedListener listener;

    public MessageDetailAdapter(Context context) {
        this.context = context;
        avatarOptions = new ImageOptions.Builder().placeholder(R.drawable.home_icon_user)
                .fallback(R.drawable.home_icon_user).error(R.drawable.home_icon_user)
                .radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
                .build();
        thumbnailOptions = new ImageOptions.Builder().placeholder(R.drawable.video_background_2)
                .fallback(R.drawable.video_background_2).error(R.drawable.video_background_2)
                .radius(ResourceUtils.getDimen(R.dimen.public_radius_18px))
                .build();
        App.getInstance().getConfig().loadConfig();
    }
    /**
     * Also writes the result into `message.read`, which `openPlayback` later passes on as
     * `goData.extra`. For example, with a 7 day period a message is expired once the current time
     * passes timestamp + 604,800,000 ms. With no period it returns false and leaves `read`
     * untouched.
     */
    private boolean isExpired(UMessage message) {
        if (periodDays > 0) {
            // The long literal makes the multiplication long; 30 days is 2,592,000,000 ms, which
            // would overflow an int.
            message.read = DateUtils.isPast(message.timestamp + periodDays * 86400000L);
            return message.read;
        }
        return false;
    }
    public void setListener(OnMessageFailedListener listener) {
        this.listener = listener;
    }

    /**
     * When `isLater` is true, the new page is taken as the last `pageSize` items. For example, 50
     * messages with `pageSize` 20 give startPos 30 and prevPos 29, so positions 29 to 49 (21
     * items) are reported changed. With 15 messages and `pageSize` 20, startPos is 0 and all 15
     * are reported inserted.
     */
    public void showMessagesAt(List<UMessage> list, int pageSize, boolean isLater) {
        messages.clear();
        int startPos = 0;
        if (list != null && !list.isEmpty()) {
            messages.addAll(list);
            if (isLater) {
                startPos = Math.max(0, messages.size() - pageSize);
            }
        }

        if (pageSize > 0) {
            if (isLater) {
                // include the item just before the new page
                int prevPos = startPos - 1;
                if (prevPos >= 0) {
                    notifyItemRangeChanged(prevPos, pageSize + 1);
                } else {
                    notifyItemRangeInserted(startPos, messages.size());
                }
            } else {
                // For an earlier page, inserts are reported at position 0 for `pageSize` items,
                // whatever the list's actual length.
                notifyItemRangeInserted(startPos, pageSize);
            }
        } else {
            // A page size of 0 or less falls back to a full refresh.
            notifyDataSetChanged();
        }
    }

    public void setMessages(List<UMessage> list) {
        messages.clear();
        if (list != null && !list.isEmpty()) {
            messages.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A null info is ignored. Otherwise every row is rebound, so later load failures are judged
     * against the new period.
     */
    public void setCloudPeriod(CloudStorageInfo info) {
        if (info == null) {
            return;
        }
        this.periodDays = info.period;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.msg_view_detail_item, parent, false);
        return new DetailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        UMessage message = messages.get(position);
        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        // The tag links the holder to its current message; the signed-URL callback compares it to
        // detect a holder that has been reused.
        viewHolder.itemView.setTag(message);
        viewHolder.layout.setVisibility(View.VISIBLE);
        viewHolder.titleView.setText(message.title);
        viewHolder.contentView.setText(message.content);
        viewHolder.timeView.setText(MessageDateUtils.formatDefault(message.timestamp));
        viewHolder.headerTimeView.setText(message.dateLabel);
        // The date header shows only on messages that carry a `dateLabel`.
        viewHolder.headerTimeView.setVisibility(TextUtils.isEmpty(message.dateLabel) ? View.GONE : View.VISIBLE);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMessageClick(message);
            }
        });

        bindMedia(message, viewHolder);
        bindIcon(message, viewHolder);
        // Runs after the plain content is set and replaces it with spanned text only when the
        // parser finds link entries.
        setLinkedText(viewHolder.contentView, message.content, viewHolder.itemView);

    }

    /**
     * A message with no media type shows `displayText` as an image when present, and tapping it
     * opens the scene album. Any other media type loads a thumbnail, shows the play icon only for
     * video, and opens playback on tap.
     */
    private void bindMedia(final UMessage message, final DetailViewHolder viewHolder) {
        if (message.mediaType == UMessage.MediaType.NONE) {
            viewHolder.playView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message.displayText)) {
                viewHolder.mediaLayout.setVisibility(View.VISIBLE);
                showImage(message, message.displayText, viewHolder, false);
                viewHolder.mediaLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMessageDetail(message);
                    }
                });
            } else {
                viewHolder.mediaLayout.setVisibility(View.GONE);
            }

        } else {
            viewHolder.mediaLayout.setVisibility(View.VISIBLE);
            loadThumbnail(message, viewHolder, message.mediaType == UMessage.MediaType.VIDEO);
            viewHolder.mediaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlayback(message);
                }
            });
        }
    }

    private void openPlayback(UMessage message) {
        // The notify JSON and its raw text together rebuild the navigation data; `extra` carries
        // the read flag, which `isExpired` may have set.
        GoMessage goData = MessageNotifyManager.buildNotifyData(MessageNotifyManager.fromJson(message.notifyText), message.notifyText);
        goData.extra = message.read;
        AlbumMediaAction action = new AlbumMediaAction();
        Intent intent = action.createIntent(context, goData);
        context.startActivity(intent);
    }

    private void openMessageDetail(UMessage message) {
        GoMessage goData = MessageNotifyManager.buildNotifyData(MessageNotifyManager.fromJson(message.notifyText), message.notifyText);
        SceneAlbumAction action = new SceneAlbumAction();
        Intent intent = action.createIntent(context, goData);
        context.startActivity(intent);
    }

    private void loadThumbnail(final UMessage message, final DetailViewHolder viewHolder, final boolean includeVideo) {
        String thumbnail = message.previewText;
        // without a usable preview, a signed url of the media is requested first
        if (TextUtils.isEmpty(thumbnail) || thumbnail.contains("dev/")) {
            // The signed URL is requested for the media's `displayText`, and the reply arrives
            // asynchronously.
            VisitorCloudManager.getSignUrl(message.displayText, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {
                    // The holder may have been bound to another message meanwhile.
                    if (viewHolder.itemView.getTag() != message) {
                        return;
                    }
                    // Only code 200 uses the result. Any other code goes on with a null URL and no
                    // play icon, so the image callbacks below still choose between the expired and
                    // failure labels.
                    if (200 == code) {
                        showImage(message, result, viewHolder, includeVideo);
                    } else {

                        showImage(message, null, viewHolder, false);
                    }
                }
            });
        } else {
            showImage(message, thumbnail, viewHolder, includeVideo);
        }
    }

    private void showImage(final UMessage message, String url, final DetailViewHolder viewHolder, final boolean includeVideo) {
        // Each load first resets the overlay to loading only, clearing play and failure state left
        // by an earlier bind.
        viewHolder.loadingView.setVisibility(View.VISIBLE);
        viewHolder.playView.setVisibility(View.GONE);
        viewHolder.failView.setVisibility(View.GONE);

        ImageLoader.display(context, url, viewHolder.contentImage, thumbnailOptions, new ImageResultListener<Drawable>() {

            @Override
            public void onFailure(Object source, Throwable e, String msg) {
                viewHolder.loadingView.setVisibility(View.GONE);
                // A failed load counts as expired when the retention period has passed; only
                // non-expired failures reach the listener.
                if (isExpired(message)) {
                    showExpired(viewHolder);
                } else {
                    showFailure(viewHolder, message);
                }

            }

            @Override
            public void onSuccess(Object source, Drawable drawable) {
                viewHolder.loadingView.setVisibility(View.GONE);
                // A success whose source is null or has empty text is still treated as a failure.
                if (source != null && !TextUtils.isEmpty(source.toString())) {
                    setPlayVisible(viewHolder, includeVideo);
                } else {
                    showFailure(viewHolder, message);
                }

            }
        });
    }

    /**
     * Unlike `showFailure`, this neither calls the listener nor hides the play icon.
     */
    private void showExpired(DetailViewHolder viewHolder) {
        viewHolder.failView.setVisibility(View.VISIBLE);
        viewHolder.failView.setText(R.string.visitor_out_od_date);
        viewHolder.failView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_status_expired, 0, 0);

    }

    private void setPlayVisible(DetailViewHolder viewHolder, boolean isVideo) {
        viewHolder.failView.setVisibility(View.GONE);
        viewHolder.playView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls the listener on every failed display, so the same message can be reported again when
     * its row is rebound.
     */
    private void showFailure(DetailViewHolder viewHolder, UMessage message) {
        viewHolder.failView.setVisibility(View.VISIBLE);
        viewHolder.failView.setText(R.string.visitor_fail);
        viewHolder.failView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.video_status_failure, 0, 0);
        viewHolder.playView.setVisibility(View.GONE);
        if (listener != null) {
            listener.onMessageFailed(message);
        }
    }

    /**
     * The icon is chosen in order: the operator's avatar from the family cache, then the device
     * category icon, then the message type icon. The type icon is also used when the device id is
     * set but the device is not found.
     */
    private void bindIcon(UMessage message, DetailViewHolder viewHolder) {
        if (message.operatorId > 0) {
            FamilyMemberInfo info = FamilyMemberCache.getInstance().getMember(message.operatorId);
            // Placeholder, fallback and error images are all `home_icon_user`, so an operator
            // missing from the cache still gets the default user icon.
            String url = info != null ? info.avatar : "";
            ImageLoader.display(context, url, viewHolder.iconView, avatarOptions);
        } else if (!TextUtils.isEmpty(message.deviceId)) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(message.deviceId);
            if (device != null) {
                DeviceIcon deviceIcon = DeviceIcon.getDeviceIcon(device.category);
                viewHolder.iconView.setImageResource(deviceIcon.normalId);
            } else {
                viewHolder.iconView.setImageResource(message.type.iconId);
            }
        } else {
            viewHolder.iconView.setImageResource(message.type.iconId);
        }
    }

    private void onMessageClick(UMessage message) {

        if (message.notifyText != null) {
            SpLogger.logDebug("message", message.notifyText);
        }
        // The same `GoMessage` is built as for media taps; its type selects the `HomeGoAction`.
        GoMessage go = MessageNotifyManager.buildNotifyData(MessageNotifyManager.fromJson(message.notifyText), message.notifyText);
        BaseGoAction goAction = new HomeGoAction(context, go.type);
        // A main action only opens `go.content` as a link, and does nothing when the content is
        // empty. Other actions run through `startAction`.
        if (goAction.isMainAction()) {
            if (!TextUtils.isEmpty(go.content)) {
                AppNavigator.openLink(context, go.content);
            }
        } else {
            goAction.startAction(go);
        }

    }

    /**
     * The parser returns a final display string and match entries whose start and end indices
     * point into that string. Each range gets an underline and a click span covering start
     * inclusive to end exclusive. The text view is changed only when at least one entry exists.
     */
    private void setLinkedText(final TextView textView, String content, View itemView) {
        ActionParser parser = new ActionParser();
        MatchResult matchResult = parser.parseEntries(content);
        if (matchResult != null) {
            List<MatchEntry> list = matchResult.getEntries();
            if (list != null && list.size() > 0) {
                SpannableString spanString = new SpannableString(matchResult.getFinalString());
                for (final MatchEntry entry : list) {
                    // Each span keeps its own group, so a tap resolves only the link that was
                    // tapped.
                    final String group = entry.getGroup();
                    spanString.setSpan(new UnderlineSpan(), entry.getStartIndex(), entry.getEndIndex(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            handleLink(group);
                        }
                    }, entry.getStartIndex(), entry.getEndIndex(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // A transparent highlight keeps the tapped link from being painted with the
                // default highlight colour.
                textView.setHighlightColor(Color.TRANSPARENT);
                textView.setText(spanString);
                textView.setMovementMethod(new LongClickLinkMovementMethod(itemView));
            }
        }
    }

    /**
     * Parses the tapped group again to get its action. Type 0 opens an external URL, 1 an in-app
     * link, 2 the dialer and 4 an activity by name. A null action or any other type does nothing.
     */
    private void handleLink(String group) {
        ActionParser parser = new ActionParser();
        RuleAction action = parser.matchAction(group);
        if (action != null) {
            String match = action.getUrl();
            switch (action.getActionType()) {
                case 0:
                    AppNavigator.openExternalUrl(context, match);
                    break;
                case 1: {
                    AppNavigator.openLink(context, match);
                    break;
                }
                case 2:
                    AppNavigator.openDialer(context, match);
                    break;
                case 4:
                    AppNavigator.openActivityByName(context, match);
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values on these fields.
     */
    private static class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public ImageView iconView;
        public TextView headerTimeView;
        public ImageView contentImage;
        View mediaLayout;
        View playView;
        public TextView failView;
        public TextView loadingView;

        View layout;

        public DetailViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.layout_message);
            iconView = (ImageView) itemView.findViewById(R.id.image_icon);
            titleView = (TextView) itemView.findViewById(R.id.text_title);
            contentView = (TextView) itemView.findViewById(R.id.text_content);
            timeView = (TextView) itemView.findViewById(R.id.text_time);
            headerTimeView = (TextView) itemView.findViewById(R.id.text_header_time);

            failView = itemView.findViewById(R.id.tv_video_fail);
            loadingView=itemView.findViewById(R.id.tv_video_loading);
            contentImage = itemView.findViewById(R.id.image_content);
            playView = itemView.findViewById(R.id.image_video_play);
            mediaLayout = itemView.findViewById(R.id.layout_content_media);
        }
    }
}
