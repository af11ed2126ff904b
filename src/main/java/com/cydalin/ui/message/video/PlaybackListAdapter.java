/*
 * Adapts a list of PlaybackItem thumbnails to a RecyclerView strip, marking one selected position
 * and reporting taps to a single listener. Each item's path is loaded with ImageLoader, and an
 * empty or null path shows the default background. A tap or setSelectedIndex redraws the whole
 * list, so the old mark is cleared.
 */
package com.cydalin.ui.message.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;

import java.util.List;

public class PlaybackListAdapter extends RecyclerView.Adapter<PlaybackListAdapter.PlaybackViewHolder> {

    public static class PlaybackItem {

        /**
         * Thumbnail location, left empty until the owner fills it in and refreshes the adapter.
         */
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void onPathSelected(String filePath) {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PlaybackListAdapter adapter, int idx);
    }

    private OnItemClickListener itemClickListener;
    private ImageOptions imageOptions;
    private List<PlaybackItem> items;
    /**
     * Defaults to 0, so the first item shows the selection mark until another is chosen.
     */
    private int selectedIndex;
    private Context context;

    public PlaybackListAdapter(Context context, List<PlaybackItem> items) {
        imageOptions = new ImageOptions.Builder().placeholder(R.drawable.video_background_no).fallback(R.drawable.video_background_no).error(R.drawable.video_background_no).build();
        this.context = context;
        this.items = items;
    }

    /**
     * Rebinds every row, because the previously selected row must also hide its mark.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(PlaybackViewHolder viewHolder, int position) {
        viewHolder.selectedView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        viewHolder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the position this view was last bound to, so a view rebound from
                // position 1 to 4 reports 4. The selection is stored and redrawn before the
                // listener runs.
                selectedIndex = (int) v.getTag();
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(PlaybackListAdapter.this, selectedIndex);
                }
            }
        });
        viewHolder.coverView.setTag(position);

        PlaybackItem item = items.get(position);
        if (!TextUtils.isEmpty(item.getPath())) {
            ImageLoader.load(context, item.getPath(), viewHolder.coverView, imageOptions);
        } else {
            viewHolder.coverView.setImageResource(R.drawable.video_background_no);
        }
    }

    @Override
    public PlaybackViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_playback_list_item, viewGroup, false);
        return new PlaybackViewHolder(v);
    }

    public static class PlaybackViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        ImageView selectedView;

        public PlaybackViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.imv_cover);
            selectedView = (ImageView) itemView.findViewById(R.id.imv_selected);
        }
    }
}
