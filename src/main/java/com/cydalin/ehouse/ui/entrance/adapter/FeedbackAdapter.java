/*
 * Backs a ListView of feedback messages and replies, drawing each FeedbackReplyInfo as a
 * right-side row for the user's own feedback and a left-side row for replies, showing text, an
 * image, or a log-zip label. notifyDataSetChanged prunes null and deleted entries from the
 * caller's list before every refresh. Each row shows its send state: a progress bar while sending
 * and a fail icon that resends when tapped. A resend uploads through FeedbackManager, then fetches
 * the stored copy to learn the server content, queues any image download, and persists the result
 * with DBFeedback. Row state changes write back into the shared FeedbackReplyInfo objects.
 */
package com.cydalin.ehouse.ui.entrance.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.business.feedback.DBFeedback;
import com.cydalin.business.feedback.FeedbackManager;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.feedback.utils.DownloadFeedbackImg;
import com.cydalin.business.feedback.utils.FeedbackUtils;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.AvatarUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.MaskImage;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ui.entrance.activity.FeedbackShowBigimgDialog;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    /**
     * Values returned by getItemViewType: 0 picks the right-side layout, 1 the left-side one.
     */
    private static final int TYPE_FEEDBACK = 0;
    private static final int TYPE_REPLY = 1;
    /**
     * This is the caller's own list, not a copy: pruning and getView's removal change it for the
     * caller too.
     */
    private List<FeedbackReplyInfo> listData;
    private DownloadFeedbackImg mDownloadFeedbackImg = DownloadFeedbackImg.getInstance();
    private Context mContext;

    public FeedbackAdapter(Context context,
                           List<FeedbackReplyInfo> infoList) {
        this.mContext = context;
        this.listData = infoList;
        // Runs the pruning pass on the list that was just handed in, so deleted entries never
        // reach getCount.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Only the upper bound is checked, so an index past the end gives null rather than an
        // exception.
        return (listData == null || listData.size() <= position) ? null : listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FeedbackReplyInfo info = listData.get(position);
        // notifyDataSetChanged has removed null entries and those with status 3 already; one that
        // reaches here without it is removed from the list in place and no row is bound for it.
        if (info == null || (info != null && info.status == FeedbackReplyInfo.STATUS_DEL)) { // 已经被删除的
            listData.remove(position);
        } else {
            // The type is worked out before any view is reused, so a recycled convertView always
            // came from the same layout as this row.
            int type = getItemViewType(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if (type == TYPE_FEEDBACK) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_feedback_right, null);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_feedback_left, null);
                }
                viewHolder.sendDateTextView = (TextView) convertView.findViewById(R.id.sendDateTextView);
                viewHolder.userAvatarImageView = (ImageView) convertView.findViewById(R.id.userAvatarImageView);
                viewHolder.textTextView = (TextView) convertView.findViewById(R.id.textTextView);
                viewHolder.photoImageView = (MaskImage) convertView.findViewById(R.id.photoImageView);
                viewHolder.failImageView = (ImageView) convertView.findViewById(R.id.failImageView);
                viewHolder.sendingProgressBar = (ProgressBar) convertView.findViewById(R.id.sendingProgressBar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if ("image".equals(info.content_type)) {
                Bitmap bitMap = null;
                viewHolder.textTextView.setVisibility(View.GONE);
                viewHolder.photoImageView.setVisibility(View.VISIBLE);
                if (info.content != null) {
                    // The bitmap is chosen in three steps: the download cache keyed by the content
                    // URL, then the local file, then the launcher icon as a placeholder when there
                    // is no local path.
                    bitMap = DownloadFeedbackImg.getInstance().getCacheBitmapByUrl(info.content);
                }
                if (bitMap == null) {
                    if (info.localPath != null) {
                        bitMap = FeedbackUtils.getBitmapByFile(mContext, info.localPath);
                    } else {
                        bitMap = FeedbackUtils.getDefaultBitmap(mContext, R.drawable.ic_launcher);
                    }
                }
                viewHolder.photoImageView.setImage(bitMap);
                if (info.content != null) {
                    if (info.localPath == null) {
                        // When only the URL is known, the local path is derived from it and saved,
                        // so later rows and the photo tap can use the file.
                        info.localPath = FeedbackUtils.getFilePath(info.content);
                        if (info.localPath != null) {
                            DBFeedback.updateLocalPath(info);
                        }
                    }
                }
            } else {
                viewHolder.photoImageView.setVisibility(View.GONE);
                viewHolder.textTextView.setVisibility(View.VISIBLE);

                if ("log".equals(info.content_type)) {
                    viewHolder.textTextView.setText("log.zip点击查看");
                } else {
                    viewHolder.textTextView.setText(info.content);
                }
            }

            final RelativeLayout.LayoutParams failedLayout = (RelativeLayout.LayoutParams) viewHolder.failImageView.getLayoutParams();
            final RelativeLayout.LayoutParams sendingLayout = (RelativeLayout.LayoutParams) viewHolder.sendingProgressBar.getLayoutParams();

            if ("image".equals(info.content_type)) {
                // addRule with LEFT_OF replaces any earlier anchor on these reused params, so a
                // recycled row that switched between image and text points at the right view.
                failedLayout.addRule(RelativeLayout.LEFT_OF, R.id.photoImageView);
                sendingLayout.addRule(RelativeLayout.LEFT_OF, R.id.photoImageView);
            } else {
                failedLayout.addRule(RelativeLayout.LEFT_OF, R.id.textTextView);
                sendingLayout.addRule(RelativeLayout.LEFT_OF, R.id.textTextView);
            }

            if (info.status == FeedbackReplyInfo.STATUS_SENDING) {
                // 上传中
                viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
                viewHolder.failImageView.setVisibility(View.GONE);
                // The params are applied only in the sending and failed branches, since those are
                // the only ones where the view they position is visible.
                viewHolder.sendingProgressBar.setLayoutParams(sendingLayout);
            } else if (info.status == FeedbackReplyInfo.STATUS_SUCCESS) {
                // 上传成功
                viewHolder.sendingProgressBar.setVisibility(View.GONE);
                viewHolder.failImageView.setVisibility(View.GONE);
            } else if (info.status == FeedbackReplyInfo.STATUS_FAIL) {
                // 上传失败
                viewHolder.sendingProgressBar.setVisibility(View.GONE);
                viewHolder.failImageView.setVisibility(View.VISIBLE);
                viewHolder.failImageView.setLayoutParams(failedLayout);
            }

            // A new listener is set on each bind, so a recycled row resends the entry it now shows
            // and not the one it showed before.
            viewHolder.failImageView.setOnClickListener(new btnListener(viewHolder.failImageView, viewHolder.sendingProgressBar, info));

            viewHolder.textTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if ("log".endsWith(info.content_type)) {
                        // When the type check passes, the zip at localPath is opened if the path
                        // is non-empty; otherwise a toast reports the file as gone.
                        if (!StringUtils.stringEmpty(info.localPath)) {
                            FeedbackUtils.openZip(mContext, info.localPath);
                        } else {
                            Toast.makeText(mContext, "日志文件被删除", 1000).show();
                        }
                    }
                }
            });

            viewHolder.photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LogUtils.d("feedbackadapter", "info:" + info);
                    // Tapping a picture with no local file does nothing; otherwise the full-size
                    // viewer gets the file path under the "image" extra.
                    if (info.localPath != null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, FeedbackShowBigimgDialog.class);
                        intent.putExtra("image", info.localPath);
                        mContext.startActivity(intent);
                    }
                }
            });
            // Only the user's own feedback rows show an avatar; reply rows keep whatever the
            // layout supplies.
            if (type == TYPE_FEEDBACK) { // 展示自己的头像
                showAvatar(viewHolder.userAvatarImageView);
            }

            String time = info.ctime;
            // Drops the last three characters of ctime, so a 19-character string shows as its
            // first 16. A null ctime, or one shorter than three characters, throws here.
            String newTime = time.substring(0, time.length() - 3);
            viewHolder.sendDateTextView.setText(newTime);
        }

        return convertView;
    }


    /**
     * Shows the last logged-in user's avatar as a round background. If there is no such user, or
     * the id is not positive, the view is left as it was.
     */
    public void showAvatar(ImageView view) {
        User user = DBUser.getLastLoginUser();
        if (user != null && user.user_id > 0) {
            Bitmap bm = ImageUtils.loadImage(mContext, AvatarUtils.getAvatarDir(user.user_id));
            Bitmap roundBm = ImageUtils.toRoundBitmap(bm);
            // If rounding yields no bitmap, for example when no avatar file loaded, a default head
            // image is used instead.
            if (roundBm != null)
                view.setBackgroundDrawable(new BitmapDrawable(roundBm));
            else
                view.setBackgroundResource(R.drawable.chcd_headimage_logged);
            // The loaded bitmap is recycled only after toRoundBitmap has used it.
            if (bm != null)
                bm.recycle();
        }
    }

    /**
     * Rebuilds the payload for a failed entry and uploads it again. An image with a local file is
     * re-encoded to Base64. A log entry zips the log folder first and gives up with a toast if
     * zipping returns no path. Any other entry resends its content as it is.
     */
    private void resendContent(final FeedbackReplyInfo info) {
        if ("image".equals(info.content_type) && info.localPath != null) {// 重发图片
            Bitmap bitmap = FeedbackUtils.getBitmapByFile(mContext, info.localPath);
            info.content = FeedbackUtils.decodeBitmap2Base64(bitmap);
        } else if ("log".equals(info.content_type)) {
            // 压缩
            String filepath = FeedbackUtils.log2Zip("/mnt/sdcard/com.ez1719.app/log",
                    "/mnt/sdcard/com.ez1719.app/log.zip");
            if (filepath == null) {
                Toast.makeText(mContext, "没有找到文件", 1000).show();
                return;
            }
            info.content = FeedbackUtils.decodeZip2Base64(filepath);
        }


        FeedbackManager.getFeedbackCould().onlineFeedback(info.content_type, info.content, new OnCallback<FeedbackReplyInfo>() {

            @Override
            public void onResultCallback(int retCode, FeedbackReplyInfo data) {
                // On success the server's message_id is kept and the entry is marked sent. The
                // message is then fetched back with message_id - 1 as the second argument, for
                // example 42 gives 41, and the first entry returned supplies the content.
                if (200 == retCode && data != null) {
                    info.message_id = data.message_id;
                    info.status = FeedbackReplyInfo.STATUS_SUCCESS;
                    FeedbackManager.getFeedbackCould().getOnlineFeedback(info.feedback_id, info.message_id - 1,
                            new OnCallback<List<FeedbackReplyInfo>>() {

                                @Override
                                public void onResultCallback(int retCode, List<FeedbackReplyInfo> data) {
                                    // The fetched content replaces the local payload, and for an
                                    // image that is missing from the cache a download is queued.
                                    // If the fetch fails, image and log content is cleared to an
                                    // empty string. In both cases the entry is saved to the
                                    // database.
                                    if (200 == retCode && data != null && data.size() > 0) {
                                        List<FeedbackReplyInfo> dataList = new ArrayList<>();
                                        FeedbackReplyInfo info1 = data.get(0);
                                        info.content = info1.content;
                                        dataList.add(info);
                                        checkFeedbackImg(dataList);
                                    } else if ("image".equals(info.content_type)||"log".equals(info.content_type)) {
                                        info.content = "";
                                    }
                                    DBFeedback.updateFeedBackInfo(info);
                                }
                            });
                }
                // Runs after every upload response, successful or not, so the row redraws from
                // whatever status the entry now holds.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * For each non-null image entry whose content holds a URL, nothing is done if the bitmap is
     * already cached. Otherwise a download is queued that stores the local path in the entry and
     * the database once it finishes. A failed download is ignored.
     */
    private void checkFeedbackImg(List<FeedbackReplyInfo> infolist) {
        for (int i = 0; i < infolist.size(); i++) {
            final FeedbackReplyInfo info = infolist.get(i);
            if (info != null) {
                if (info.content != null) {
                    if (info.content_type.equals("image")) {// 图片需要先取缓存
                        String url = info.content;
                        Bitmap bitmap = mDownloadFeedbackImg.getCacheBitmapByUrl(url);
                        if (bitmap != null) {
                            continue;
                        } else {    // bitmap为null,下载图片
                            mDownloadFeedbackImg.addFeedbackInfoDownTask(info, new DownloadFeedbackImg.DownLoadListener() {

                                @Override
                                public void onDownLoadSuccess(String url, String localpath, Bitmap bitMap) {
                                    info.localPath = localpath;
                                    DBFeedback.updateLocalPath(info);
                                }

                                @Override
                                public void onDownLoadFailure() {

                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public void notifyData(List<FeedbackReplyInfo> infoList) {
        // Replaces the backing list with the caller's list and prunes it in place before the
        // refresh.
        this.listData = infoList;
        notifyDataSetChanged();
    }

    /**
     * A null entry or one with status 3 is removed from the list in place here, before the ListView
     * counts and lays out the rows. The list is the same object the caller passed in, so the caller
     * sees the removal too.
     */
    @Override
    public void notifyDataSetChanged() {
        // Walks from the end so that a removal never shifts an index still to be visited. For
        // example, with three entries and index 1 deleted, index 2 is kept, index 1 is removed,
        // and index 0 is kept.
        for (int i = listData == null ? -1 : listData.size() - 1; i >= 0; i--) {
            FeedbackReplyInfo info = listData.get(i);
            if (info == null || info.status == FeedbackReplyInfo.STATUS_DEL) { // 已经被删除的
                listData.remove(i);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views in the view tag, so a recycled row skips findViewById. The same
     * fields serve both layouts, which must share these ids.
     */
    static class ViewHolder {
        public TextView sendDateTextView;
        public ImageView userAvatarImageView;
        public TextView textTextView;
        public MaskImage photoImageView;
        public ImageView failImageView;
        public ProgressBar sendingProgressBar;
    }

    /**
     * Handles a tap on the fail icon: it starts the resend, then swaps the icon for the progress
     * bar at once, before the server answers.
     */
    class btnListener implements View.OnClickListener {
        private ImageView Btn;
        private ProgressBar bar;
        FeedbackReplyInfo info;

        public btnListener(ImageView currentBtn, ProgressBar bar, FeedbackReplyInfo info) {
            this.Btn = currentBtn;
            this.bar = bar;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            resendContent(info);
            Btn.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);
        }
    }

    /* ListView 2 different layout */
    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, so the ListView keeps separate
        // recycle pools for the two layouts.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a type of exactly "feedback" gets the right-side layout; any other value, null
        // included, is treated as a reply.
        if ("feedback".equals(listData.get(position).type)) {
            return TYPE_FEEDBACK;
        } else {
            return TYPE_REPLY;
        }
    }

}
