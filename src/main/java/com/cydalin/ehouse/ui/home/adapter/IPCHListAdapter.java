/*
 * Displays snapshot images in a horizontal list built from a mixed list of objects. For entries of
 * type IPCFragment.IPCIconInfo, the file at pathIcon is loaded into the row's image through
 * Universal Image Loader. getCount never goes below one, so a null or empty list still produces a
 * single row, and getView clears that row's image. Rows are reused through a ViewHolder stored as
 * the view's tag, and setData swaps the list and triggers a redraw.
 */
package com.cydalin.ehouse.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.ehouse.ui.home.fragment.IPCFragment;
import com.cydalin.spotmau.R;

import java.util.List;

public class IPCHListAdapter extends BaseAdapter {

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView mIcon;
        public TextView mTvAdd;
    }

    private Context mContext;
    private LayoutInflater inflater;
    private List<Object> mList;

    /**
     * Images are kept in neither the memory cache nor the disk cache, so each display reads the
     * file again. EXIF orientation is taken into account, and video_default is shown while
     * loading, on failure and for an empty path.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
            .showImageForEmptyUri(R.drawable.video_default)
            .showImageOnFail(R.drawable.video_default)
            .showImageOnLoading(R.drawable.video_default).build();

    public IPCHListAdapter(Context ctx, List<Object> list) {
        mContext = ctx;
        mList = list;
        inflater = LayoutInflater.from(mContext);
    }

    public void setData(List<Object> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null or empty list still reports one row; for example three entries give 3 and zero
        // entries give 1.
        return (mList != null && mList.size() >= 1) ? mList.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // Returns null when the list is null or empty, including for the single placeholder row;
        // otherwise returns the entry at position.
        if (mList != null && mList.size() > 0) {
            if (mList.size() >= 1 || position < mList.size()) {
                obj = mList.get(position);
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.adapter_home_ipc_hlistitem, null);

            viewHolder = new ViewHolder();
            viewHolder.mIcon = (ImageView)convertView
                    .findViewById(R.id.iv_ipc_icon);
            viewHolder.mTvAdd = (TextView)convertView
                    .findViewById(R.id.tv_ipc_hint);

            // 将ViewHolder存储在View中（即将标签封装到View中）
            convertView.setTag(viewHolder);
        } else {
            // 通过标签找到ViewHolder
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The empty-list row cancels any image load still pending for the recycled ImageView, so a
        // late result does not land on it, and then clears its drawable.
        if (mList == null || mList.size() == 0 || (mList.size() < 1 && position >= mList.size())) {
            viewHolder.mTvAdd.setVisibility(View.GONE);
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.mIcon);
            viewHolder.mIcon.setImageDrawable(null);
        } else {
            Object obj = mList.get(position);
            // A null entry only hides the hint text and leaves the image as it was.
            if (obj == null) {
                viewHolder.mTvAdd.setVisibility(View.GONE);
            } else if (obj instanceof IPCFragment.IPCIconInfo) {
                viewHolder.mTvAdd.setVisibility(View.GONE);
                viewHolder.mIcon.setBackgroundResource(R.drawable.transparent);
                // The image is sized to fill its LinearLayout parent and stretched with FIT_XY, so
                // the snapshot covers the whole cell whatever its aspect ratio.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                viewHolder.mIcon.setLayoutParams(p);
                viewHolder.mIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE
                        .wrap(((IPCFragment.IPCIconInfo)obj).pathIcon), viewHolder.mIcon,
                        options);
            }
        }
        return convertView;
    }
}
