/*
 * Shows cloud visitor records in a RecyclerView as one flat list of date header entries and record
 * entries. addRecords and removeRecords edit the shared items list and keep each header's
 * recordCount in step. bindItemViewHolder turns each entry into either a header row or a record
 * row showing message, time, thumbnail status and selection box. Record thumbnails load either
 * straight from their URL or after signing through VisitorCloudManager, and a signed result is
 * dropped if the row has since been rebound to another entry. Selection state lives on each record
 * entry and shows only while select mode is on.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.cloud.TimeFormatUtils;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.view.HeaderFooterRecyclerAdapter;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Positions given to getItemType and bindItemViewHolder index items directly, while
 * toggleItemChecked adds getHeaderCount() to reach the matching adapter row after the base class's
 * headers.
 */
public class VisitorCloudAdapter extends HeaderFooterRecyclerAdapter {
    private static final int ITEM_TYPE_DATE = 1;
    private static final int ITEM_TYPE_ITEM = 2;

    private Context context;
    /**
     * Display order of all rows; each DateHeaderItem's recordCount counts the records added under
     * it, and removeRecords drops a header once that count reaches zero.
     */
    private List<ListItem> items = new ArrayList<>();
    private boolean selectMode;
    private boolean hideLastItemDivider = false;
    private OnRecordClickListener itemClickListener;

    public VisitorCloudAdapter(Context context) {
        this.context = context;
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    /**
     * Turning select mode off unchecks every record, so a later selection starts empty; either way
     * all rows are rebound to show or hide their selection boxes.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            deselectAll();
        }
        notifyDataSetChanged();
    }

    /**
     * Only RecordItem entries carry a checked flag, so headers are skipped; an empty list still
     * triggers the full refresh.
     */
    private void setAllItemsChecked(boolean checked) {
        if (items != null && items.size() > 0) {
            for (ListItem item : items) {
                if (item instanceof RecordItem) {
                    ((RecordItem) item).checked = checked;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        setAllItemsChecked(true);
    }

    public void deselectAll() {
        setAllItemsChecked(false);
    }

    /**
     * Returns items[0] only when it is a header; front insertion in addRecord puts the new record
     * at index 1, right after this entry, and counts it here.
     */
    private DateHeaderItem getFirstDateHeader() {
        if (items != null && items.size() > 0) {
            ListItem item = items.get(0);
            if (item instanceof DateHeaderItem) {
                return (DateHeaderItem) item;
            }
        }
        return null;
    }

    /**
     * Scans backwards because appended records fall under the last header in the list.
     */
    private DateHeaderItem getLastDateHeader() {
        if (items != null && items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; --i) {
                ListItem item = items.get(i);
                if (item instanceof DateHeaderItem) {
                    return (DateHeaderItem) item;
                }
            }
        }
        return null;
    }


    @Override
    public int getItemType(int position) {
        // Anything that is not a RecordItem is drawn as a date header.
        if (items.get(position) instanceof RecordItem) {
            return ITEM_TYPE_ITEM;
        }
        return ITEM_TYPE_DATE;
    }

    /**
     * Out-of-range positions are ignored; a header position flips nothing but is still rebound.
     */
    public void toggleItemChecked(int position) {
        if (position >= 0 && position < items.size()) {
            ListItem item = items.get(position);
            if (item instanceof RecordItem) {
                ((RecordItem) item).checked = !((RecordItem) item).checked;
            }
            notifyItemChanged(position + getHeaderCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == ITEM_TYPE_ITEM) {
            View recordItemView = LayoutInflater.from(context).inflate(R.layout.adapter_visitor_cloud_item, parent, false);
            viewHolder = new RecordViewHolder(recordItemView);
        } else {
            View dateView = LayoutInflater.from(context).inflate(R.layout.adapter_visitor_cloud_section, parent, false);
            viewHolder = new DateHeaderViewHolder(dateView);
        }
        return viewHolder;
    }

    @Override
    public int getContentItemCount() {
        return items.size();
    }

    public void setHideLastItemDivider(boolean hide) {
        hideLastItemDivider = hide;
    }

    /**
     * A record with cloud_store 0 counts as local; bindItemViewHolder gives such records the
     * expired state instead of loading a thumbnail.
     */
    private boolean isLocalRecord(CloudVisitorRecord record) {
        return record.cloud_store == 0;
    }

    /**
     * media_type 2 counts as video: such rows get the playback icon after a thumbnail loads, and,
     * when not local, the duration and album info.
     */
    private boolean isVideoRecord(RecordItem item) {
        return item.record.media_type == 2;
    }

    private boolean isCloudVideoRecord(RecordItem item) {
        return isVideoRecord(item) && !isLocalRecord(item.record);
    }

    /**
     * Replaces every %username% in msg with the record's username, else the stranger label when
     * user_id is 0, else nothing. It then colours the name, main colour for user_id above 0 and
     * alert colour otherwise. The span starts at the placeholder's index in the original msg, so
     * only the first name is coloured: msg "%username% rang" with username "abc" gives "abc rang"
     * coloured over 0..3. The only caller checks that msg contains the placeholder, so the index
     * is never -1; with an empty name the span has zero length.
     */
    private SpannableString buildMessageSpan(RecordItem item) {
        String username;
        String msgContent;
        if (!TextUtils.isEmpty(item.record.username)) {
            username = item.record.username;
            msgContent = item.record.msg.replace("%username%", username);
        } else if (item.record.user_id == 0) {
            username = context.getString(R.string.visitor_stranger_name);
            msgContent = item.record.msg.replace("%username%", username);
        } else {
            username = "";
            msgContent = item.record.msg.replace("%username%", "");
        }
        SpannableString spannableString = new SpannableString(msgContent);
        int colorResId = item.record.user_id > 0 ? R.color.public_color_main : R.color.public_color_text_alert;
        int index = item.record.msg.indexOf("%username%");
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorResId)),
                index, index + username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Interim state while a cloud thumbnail is fetched; the load or sign callback later replaces
     * the icon and text.
     */
    private void showLoadingState(RecordViewHolder holder) {
        holder.statusIcon.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusIcon.setImageResource(R.drawable.video_status_loading);
        holder.statusText.setText(R.string.visitor_loading);
        holder.mediaView.setImageResource(R.drawable.video_background_2);
    }

    /**
     * Used when the image loader fails with FileNotFoundException; a VisitorCloudActivity context
     * also receives showUploadingTips for the record.
     */
    private void showUploadingState(RecordViewHolder holder, RecordItem item) {
        holder.statusIcon.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusIcon.setImageResource(R.drawable.video_status_upload);
        holder.statusText.setText(R.string.visitor_uploading);
        holder.mediaView.setImageResource(R.drawable.video_background_2);

        if (context instanceof VisitorCloudActivity) {
            VisitorCloudActivity activity = (VisitorCloudActivity) context;
            activity.showUploadingTips(item.record);
        }
    }

    /**
     * Used for records whose media_type is 0.
     */
    private void showNotSetState(RecordViewHolder holder) {
        holder.statusIcon.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusIcon.setImageResource(R.drawable.video_status_donotset);
        holder.statusText.setText(R.string.visitor_no_set);
        holder.mediaView.setImageResource(R.drawable.video_background_2);
    }

    /**
     * Used when there is no cover image, signing gives no URL, or loading fails with anything
     * other than FileNotFoundException; a VisitorCloudActivity context also receives
     * showLoadFailTips.
     */
    private void showFailureState(RecordViewHolder holder, RecordItem item) {
        holder.statusIcon.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusIcon.setImageResource(R.drawable.video_status_failure);
        holder.statusText.setText(R.string.visitor_fail);
        holder.mediaView.setImageResource(R.drawable.video_background_2);

        if (context instanceof VisitorCloudActivity) {
            VisitorCloudActivity activity = (VisitorCloudActivity) context;
            activity.showLoadFailTips(item.record);
        }
    }

    private void showExpiredState(RecordViewHolder holder) {
        holder.statusIcon.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.statusIcon.setImageResource(R.drawable.video_status_expired);
        holder.statusText.setText(R.string.visitor_out_od_date);
        holder.mediaView.setImageResource(R.drawable.video_background_2);
    }

    /**
     * After a successful load the status text is hidden, and the icon becomes a playback button
     * for videos or is hidden for other media.
     */
    private void bindMediaIcon(RecordViewHolder holder, RecordItem item) {
        holder.statusText.setVisibility(View.GONE);
        if (isVideoRecord(item)) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.btn_ipc_playback);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Loads into mediaView with rounded corners and the grey video background as placeholder,
     * error and fallback image, so a row never shows an empty thumbnail.
     */
    private void loadThumbnail(String Url, final RecordViewHolder holder, final RecordItem item) {
        ImageOptions options = new ImageOptions.Builder().error(R.drawable.video_background_2)
                .fallback(R.drawable.video_background_2)
                .placeholder(R.drawable.video_background_2)
                .radius((int) (context.getResources().getDimension(R.dimen.public_radius_18px))).build();

        ImageLoader.load(context, Url, holder.mediaView, options, new ImageResultListener<Drawable>() {
            @Override
            public void onFailure(Object o, Throwable throwable, String s) {
                // A missing file leads to the uploading state; every other error leads to the
                // failure state.
                if (throwable instanceof FileNotFoundException) {
                    showUploadingState(holder, item);
                } else {
                    showFailureState(holder, item);
                }
            }

            @Override
            public void onSuccess(Object o, Drawable drawable) {
                bindMediaIcon(holder, item);
            }
        });
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordViewHolder) {
            // position is an index into items; the record row stores it as the view tag, which the
            // click listener and the sign-URL callback read back.
            final RecordItem recordItem = (RecordItem) items.get(position);
            final RecordViewHolder recordHolder = (RecordViewHolder) holder;
            recordHolder.timeView.setText(recordItem.timeText);
            recordHolder.itemView.setTag(position);

            if (!TextUtils.isEmpty(recordItem.record.msg) && recordItem.record.msg.contains("%username%")) {
                recordHolder.msgView.setText(buildMessageSpan(recordItem));
            } else {
                recordHolder.msgView.setText(recordItem.record.msg);
            }

            // Three paths: media_type 0 shows the not-set state, a local record the expired state,
            // and a cloud record starts in the loading state and then fetches its cover image.
            if (recordItem.record.media_type != 0) {
                if (isLocalRecord(recordItem.record)) {//本地录像
                    showExpiredState(recordHolder);
                } else {//云端录像
                    showLoadingState(recordHolder);
                    if (!TextUtils.isEmpty(recordItem.record.image)) {//封面图已经上传，访问封面图
                        if (recordItem.record.image.startsWith("http")) {
                            //完整地址，附加用户token
                            loadThumbnail(recordItem.record.image + "&user_token=" + UserSettings.getUserToken(), recordHolder, recordItem);
                        } else {
                            //图片需授权访问
                            List<String> urls = new ArrayList<String>();
                            urls.add(recordItem.record.image);
                            // Signing is asynchronous and the holder may be recycled meanwhile, so
                            // the callback checks the row before touching its views.
                            VisitorCloudManager.getSignUrls(urls, new ResultCallback<HashMap<String, String>>() {
                                @Override
                                public void onResultCallback(int code, HashMap<String, String> data) {
                                    Object tag = recordHolder.itemView.getTag();
                                    // Drops stale results: if the row was rebound to position 7
                                    // holding another entry, items.get(7) != recordItem and
                                    // nothing is drawn.
                                    if (!(tag instanceof Integer) || (Integer) tag < 0 || (Integer) tag >= items.size()
                                            || items.get((Integer) tag) != recordItem) {
                                        return;
                                    }
                                    String signUrl = null;
                                    // The signed URL is looked up by the unsigned image path; a
                                    // non-200 code, a null map or a missing key all end in the
                                    // failure state.
                                    if (code == 200 && data != null) {
                                        signUrl = data.get(recordItem.record.image);
                                    }
                                    if (!TextUtils.isEmpty(signUrl)) {
                                        loadThumbnail(signUrl, recordHolder, recordItem);
                                    } else {
                                        showFailureState(recordHolder, recordItem);
                                    }
                                }
                            });
                        }
                    } else {//无封面图
                        showFailureState(recordHolder, recordItem);
                    }
                }
            } else {//未配置录像
                showNotSetState(recordHolder);
            }

            recordHolder.albumInfoLayout.setVisibility(isCloudVideoRecord(recordItem) ? View.VISIBLE : View.GONE);
            // The divider under the last content row is hidden only when
            // setHideLastItemDivider(true) was called.
            recordHolder.timeLine.setVisibility((position == getContentItemCount() - 1) && hideLastItemDivider ? View.GONE : View.VISIBLE);
            if (isCloudVideoRecord(recordItem)) {
                recordHolder.durationView.setVisibility(View.VISIBLE);
                // The duration is formatted once from time_span and cached on the item, so later
                // binds reuse it.
                if (TextUtils.isEmpty(recordItem.durationText)) {
                    recordItem.durationText = TimeFormatUtils.formatDuration(recordItem.record.time_span);
                }
                recordHolder.durationView.setText(recordItem.durationText);
            } else {
                recordHolder.durationView.setVisibility(View.GONE);
            }

            recordHolder.selectView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            recordHolder.selectView.setSelected(recordItem.checked);
            // Row clicks work only in select mode; mediaView keeps its own listener either way.
            recordHolder.itemView.setClickable(selectMode);
        } else if (holder instanceof DateHeaderViewHolder) {
            final DateHeaderItem dateItem = (DateHeaderItem) items.get(position);
            DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) holder;
            dateHeaderViewHolder.yearView.setText(String.valueOf(dateItem.year));
            // month is 1-based (set in addRecord) and goes into the localized month string; day is
            // zero-padded, so 5 becomes "05".
            dateHeaderViewHolder.monthView.setText(String.format(context.getString(R.string.visitor_date_month), dateItem.month));
            dateHeaderViewHolder.dayView.setText(String.format(Locale.getDefault(), "%02d", dateItem.day));
            dateHeaderViewHolder.itemView.setTag(position);
            // Only the first content row shows the extra top spacer.
            if (position == 0) {
                dateHeaderViewHolder.dateSpaceView.setVisibility(View.VISIBLE);
            } else {
                dateHeaderViewHolder.dateSpaceView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {// 刷新部位非全刷
            if (((String) payloads.get(0)).equals("change_position")) {
                if (getItemViewType(position) == ITEM_TYPE_ITEM) {
                    ((RecordViewHolder) holder).itemView.setTag(position);
                } else {
                    ((DateHeaderViewHolder) holder).itemView.setTag(position);
                }
            }
        }
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Front insertion walks recordList backwards because each addRecord(true, ...) puts its record
     * at index 1: with same-day records A and B, adding B gives [H, B], then A gives [H, A, B],
     * keeping the list's order. Null or empty input returns before any refresh.
     */
    public void addRecords(boolean atFront, List<CloudVisitorRecord> recordList) {
        if (recordList == null || recordList.size() == 0) {
            return;
        }
        int index = atFront ? 0 : items.size();
        if (atFront) {
            for (int i = recordList.size() - 1; i >= 0; --i) {
                addRecord(true, recordList.get(i));
            }
        } else {
            for (int i = 0; i < recordList.size(); ++i) {
                addRecord(false, recordList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks through every existing header for one on the same day as record.ctime; only if none is
     * found is a new header made, at index 0 for front insertion or at the end otherwise. The
     * record then goes to index 1 or the end, and the first or last header's recordCount grows by
     * one. Returns whether a header was created.
     */
    private boolean addRecord(boolean atFront, CloudVisitorRecord record) {
        boolean needAddHeader = true;
        if (items.size() > 0) {
            for (ListItem item : items) {
                if (item instanceof DateHeaderItem && DateUtils.isSameDay(((DateHeaderItem) item).createTime, record.ctime)) {
                    needAddHeader = false;
                    break;
                }
            }
        }

        // An unparseable ctime leaves the new header's year, month and day at 0 and the record's
        // timeText null, but createTime is still stored for later same-day checks.
        Date date = DateUtils.parseDate(record.ctime);
        if (needAddHeader) {
            DateHeaderItem dateHeaderItem = new DateHeaderItem();
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                dateHeaderItem.year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, so 1 is added to store months 1 to 12.
                dateHeaderItem.month = calendar.get(Calendar.MONTH) + 1;
                dateHeaderItem.day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            dateHeaderItem.createTime = record.ctime;
            if (atFront) {
                items.add(0, dateHeaderItem);
            } else {
                items.add(dateHeaderItem);
            }
        }

        RecordItem recordItem = new RecordItem(record);
        if (date != null) {
            recordItem.timeText = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
        }
        if (atFront) {
            items.add(1, recordItem);
            DateHeaderItem header = getFirstDateHeader();
            if (header != null) {
                header.recordCount += 1;
            }
        } else {
            items.add(recordItem);
            DateHeaderItem header = getLastDateHeader();
            if (header != null) {
                header.recordCount += 1;
            }
        }

        return needAddHeader;
    }

    /**
     * Walks items while tracking the latest header; each record whose id equals a passed record's
     * id is queued and its header's count drops, and a header whose count reaches 0 is queued as
     * well. A header with two records, both removed, goes with its records. Removal happens after
     * the walk, so the list is not changed while it is being iterated.
     */
    public void removeRecords(List<CloudVisitorRecord> records) {
        List<ListItem> list = new ArrayList<>();
        DateHeaderItem curHeader = null;
        for (ListItem item : items) {
            if (item instanceof DateHeaderItem) {
                curHeader = (DateHeaderItem) item;
                continue;
            }
            if (item instanceof RecordItem) {
                for (CloudVisitorRecord record : records) {
                    if (record.id.equals(((RecordItem) item).record.id)) {
                        list.add(item);
                        if (curHeader != null) {
                            curHeader.recordCount -= 1;
                            if (curHeader.recordCount <= 0) {
                                list.add(curHeader);
                            }
                        }
                        break;
                    }
                }
            }
        }
        items.removeAll(list);
        notifyDataSetChanged();
    }

    public int getCheckedCount() {
        List<CloudVisitorRecord> list = getCheckedRecords();
        // Builds the full checked list just to count it, so each call walks all items.
        return ListUtils.isEmpty(list) ? 0 : list.size();
    }

    public List<CloudVisitorRecord> getCheckedRecords() {
        List<CloudVisitorRecord> list = new ArrayList<>();
        if (items != null) {
            for (ListItem item : items) {
                if (item instanceof RecordItem) {
                    RecordItem recordItem = (RecordItem) item;
                    if (recordItem.checked) {
                        list.add(recordItem.record);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns true when there are no records, so an empty list counts as all checked.
     */
    public boolean isAllChecked() {
        if (items != null && items.size() > 0) {
            for (ListItem item : items) {
                if (item instanceof RecordItem && !((RecordItem) item).checked) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setOnItemClickListener(OnRecordClickListener l) {
        itemClickListener = l;
    }

    public interface OnRecordClickListener {
        /**
         * Receives the content position read from the row's tag and the record stored at that
         * position.
         */
        void onRecordClick(VisitorCloudAdapter adapter, int position, CloudVisitorRecord record);
    }

    private static class ListItem {
    }

    /**
     * createTime is the ctime of the record that created this header and is what later records are
     * compared with for the same day; recordCount is kept by addRecord and removeRecords.
     */
    private static class DateHeaderItem extends ListItem {
        private String createTime;
        private int year;
        private int month;
        private int day;
        private int recordCount;
    }

    /**
     * timeText is the HH:mm:ss of ctime, durationText is filled on the first bind as a cloud
     * video, and checked is the selection state.
     */
    private static class RecordItem extends ListItem {
        public String timeText;
        public String durationText;
        public boolean checked;
        public CloudVisitorRecord record;

        private RecordItem(CloudVisitorRecord record) {
            this.record = record;
        }
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        ImageView mediaView;
        ImageView statusIcon;
        TextView statusText;
        TextView msgView;
        TextView durationView;
        ImageView selectView;
        View albumInfoLayout;
        View timeLine;

        private RecordViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            mediaView = itemView.findViewById(R.id.imv_media);
            statusIcon = itemView.findViewById(R.id.imv_status);
            statusText = itemView.findViewById(R.id.tv_status);
            msgView = itemView.findViewById(R.id.tv_msg);
            albumInfoLayout = itemView.findViewById(R.id.layout_album_info);

            ImageView localIcon = itemView.findViewById(R.id.imv_local_icon);
            ImageView cloudIcon = itemView.findViewById(R.id.imv_cloud_icon);
            timeLine = itemView.findViewById(R.id.view_time_line);

            // The thumbnail and the whole row share this listener, which reads the row's tag as an
            // index into items and casts that entry to RecordItem.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        int position = (Integer) itemView.getTag();
                        RecordItem item = (RecordItem) items.get(position);
                        itemClickListener.onRecordClick(VisitorCloudAdapter.this, position, item.record);
                    }
                }
            };
            mediaView.setOnClickListener(listener);
            itemView.setOnClickListener(listener);

            durationView = itemView.findViewById(R.id.tv_video_duration);
            selectView = itemView.findViewById(R.id.imv_select);
        }
    }

    public class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        View dateSpaceView;
        TextView yearView;
        TextView monthView;
        TextView dayView;

        private DateHeaderViewHolder(View itemView) {
            super(itemView);
            dateSpaceView = itemView.findViewById(R.id.v_visitor_cloud_date_space);
            yearView = itemView.findViewById(R.id.tv_year);
            monthView = itemView.findViewById(R.id.tv_month);
            dayView = itemView.findViewById(R.id.tv_day);
        }
    }
}
