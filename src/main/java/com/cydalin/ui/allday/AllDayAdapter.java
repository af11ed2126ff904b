/*
 * Binds a list of cloud visitor records to item views that show a cover image and an "HH:mm title"
 * label, and reports taps to an OnRecordClickListener with the position and record id. setRecords
 * replaces the whole list and redraws it, and getRecordId and indexOfRecord convert between
 * positions and record ids over that same list. A cover whose image field starts with "http" loads
 * directly with the user token appended; any other image name is first exchanged for a signed URL
 * through VisitorCloudManager. Each holder remembers the record it was last bound to, so a late
 * signed-URL reply cannot paint a cover onto a recycled row.
 */
package com.cydalin.ui.allday;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.common.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AllDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public AllDayAdapter(Context context) {
        this.context = context;
    }

    private Context context;

    /**
     * Kept as the reference passed to setRecords; it is null until then, and getItemCount reports
     * that as zero items.
     */
    private List<CloudVisitorRecord> records;
    private OnRecordClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_all_day_playback, parent, false);
        return new RecordViewHolder(root);
    }

    /**
     * Returns null for any position outside 0..getItemCount()-1, which includes every position
     * while the list is null.
     */
    public String getRecordId(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return records.get(position).id;
    }

    public void setOnItemClickListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordViewHolder) {
            int paddingLeft = 0;
            int paddingRight = 0;
            // The first item gets half the screen width as left padding and the last item the same
            // on the right, so a one-item list gets both. Every other position sets both to zero,
            // which matters because recycled views keep their old padding.
            if (position == 0) {
                paddingLeft = ScreenUtils.getScreenWidth() / 2;
            }
            if (position == getItemCount() - 1) {
                paddingRight = ScreenUtils.getScreenWidth() / 2;
            }
            holder.itemView.setPadding(paddingLeft, 0, paddingRight, 0);

            RecordViewHolder viewHolder = (RecordViewHolder) holder;
            // The cover is reset to the default drawable first, so a recycled holder never shows
            // the previous record's image while the new one loads.
            viewHolder.coverView.setImageResource(R.drawable.video_background_no);
            final CloudVisitorRecord record = records.get(position);
            // Stored so the asynchronous callback below can check whether this holder still shows
            // the same record.
            viewHolder.boundRecord = record;
            if (record.image.startsWith("http")) {
                // The token is joined with "&", so the image URL is expected to already carry a
                // query string.
                loadImage(record.image + "&user_token=" + UserSettings.getUserToken(), viewHolder.coverView);
            } else {
                List<String> names = new ArrayList<>();
                names.add(record.image);
                VisitorCloudManager.getSignUrls(names, new ResultCallback<HashMap<String,String>>(){

                    @Override
                    public void onResultCallback(int resultCode, HashMap<String, String> result) {
                        String url = null;
                        if (200 == resultCode && result != null) {
                            url = result.get(record.image);
                        }
                        // Loads only when code 200 returned a non-empty signed URL and the holder
                        // has not been rebound to another record in the meantime; in every other
                        // case the default cover stays.
                        if (!TextUtils.isEmpty(url) && ((RecordViewHolder)holder).boundRecord == record) {
                            loadImage(url, ((RecordViewHolder)holder).coverView);
                        }
                    }
                });
            }
            // If ctime cannot be parsed, the label starts with an empty time, giving " title"
            // instead of "08:15 title".
            Date date = DateUtils.parseDate(record.ctime);
            String time = "";
            if (date != null) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                time = format.format(date);
            }
            viewHolder.nameView.setText(String.format("%s %s", time, record.getShowTitle()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpLogger.logDebug("AllDayPlaybackActivity", "click item width:" + holder.itemView.getWidth());
                    if (listener != null) {
                        // The position is read at click time through getAdapterPosition, not taken
                        // from bind time. The record id is the one bound here.
                        listener.onItemClick(holder.getAdapterPosition(), record.id);
                    }
                }
            });
        }
    }

    public void setRecords(List<CloudVisitorRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    private void loadImage(String url, ImageView target) {
        ImageOptions options  = new ImageOptions.Builder().error(R.drawable.video_background_no).
                fallback(R.drawable.video_background_no).
                placeholder(R.drawable.video_background_no).build();
        ImageLoader.display(context, url, target, options);
    }

    /**
     * Scans the list in order and returns the first index whose id equals recordId. It returns -1
     * when the list is null or empty, or when nothing matches, including a null recordId.
     */
    public int indexOfRecord(String recordId) {
        int position = -1;
        if (records != null && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                CloudVisitorRecord r = records.get(i);
                if (r.id.equals(recordId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    private static class RecordViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView  nameView;
        private CloudVisitorRecord boundRecord;

        public RecordViewHolder(View root) {
            super(root);

            coverView = (ImageView) root.findViewById(R.id.imv_cover);
            nameView = (TextView) root.findViewById(R.id.tv_cloud_record_name);
        }
    }

    public interface OnRecordClickListener {

        void onItemClick(int position, String recordId);
    }
}
