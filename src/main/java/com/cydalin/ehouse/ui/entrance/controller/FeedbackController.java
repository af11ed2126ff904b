/*
 * Runs a feedback chat screen: sends text, image and log messages to a feedback cloud service,
 * saves them to a local database and pages the history into FeedBackActivity. On create, initData
 * makes sure an app user id exists, creating one asynchronously and posting message 0 when needed,
 * before doWhenFirstIn loads either the full server history or the first local page. Every query
 * uses a feedback id built with FeedbackUtils.getMD5Str from the app user id. currentPage is the
 * paging state shared by doWhenFirstIn and getDataFromDB. Cloud and download callbacks store data
 * where they run and post screen updates through mHandlerUI.
 */
package com.cydalin.ehouse.ui.entrance.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.feedback.DBFeedback;
import com.cydalin.business.feedback.FeedbackManager;
import com.cydalin.business.feedback.IFeedbackCloud;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.feedback.utils.DownloadFeedbackImg;
import com.cydalin.business.feedback.utils.FeedbackUtils;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.EAppUser;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.ehouse.ui.entrance.activity.FeedBackActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackController extends BaseController {
    private static final String TAG = "FeedbackController";
    private FeedBackActivity mActivity;
    /**
     * Index of the next page of 10 stored messages to load. It advances only when a page comes
     * back non-empty, and it is set to 1 after the first server load because that load already
     * shows the newest 10.
     */
    private int currentPage = 0;
    private IFeedbackCloud mFeedbackCloud;
    private DownloadFeedbackImg mDownloadFeedbackImg;
    /**
     * Highest local id this instance has handed out. A message is written to the database only
     * inside its send callback, so two quick sends would otherwise both read the same row count
     * and get the same id.
     */
    private int mLastLocalMessageid = 0;

    public FeedbackController(BaseActivity activity) {
        super(activity);
        mFeedbackCloud = FeedbackManager.getFeedbackCould();
        mDownloadFeedbackImg = DownloadFeedbackImg.getInstance();
    }

    @Override
    public void setBaseActivity(BaseActivity activity) {
        // The cast means this controller only works with a FeedBackActivity; any other activity
        // throws ClassCastException here.
        mActivity = (FeedBackActivity) activity;
    }

    @Override
    public BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }


    @Override
    public void initUIHandler() {
        // The no-argument Handler binds to the looper of the thread calling initUIHandler, so
        // every Runnable posted from the cloud callbacks runs on that thread.
        mHandlerUI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg != null) {
                    switch (msg.what) {
                        // Sent by initData once app user creation has answered, so history loading
                        // waits for a user id.
                        case 0: {
                            doWhenFirstIn();
                            break;
                        }
                    }
                }
            }
        };
    }


    public void sendImg() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, "网络不可用，请检查网络设置", 1000).show();
        } else {
            FeedbackUtils.selectImg(mActivity, 1);
        }
    }

    public void sendLog() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, "网络不可用，请检查网络设置", 1000).show();
        } else {
            // Zips the log directory into log.zip inside that same directory. A null path means
            // there was nothing to zip, and nothing is sent.
            String filepath = FeedbackUtils.log2Zip(LogUtils.getLogFilePath(), LogUtils.getLogFilePath() + File.separator + "log.zip");
            if (filepath != null) {
                // The zip is sent as Base64 text with type "log", and the zip path is kept as the
                // message's localPath.
                String content = FeedbackUtils.decodeZip2Base64(filepath);
                startSendContent(content, "log", filepath);
            } else {
                Toast.makeText(mActivity, "没有找到文件", 1000).show();
            }
        }
    }

    public void sendTxt(String content) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, "网络不可用，请检查网络设置", 1000).show();
        } else {
            // An empty message is rejected before any id is taken or any row is shown.
            if (!StringUtils.stringEmpty(content)) {
                startSendContent(content, "text", null);
            } else {
                Toast.makeText(mActivity, "不能发送空消息", 1000).show();
            }

        }
    }

    /**
     * Does nothing when the Intent carries no URI. Otherwise the picked image is Base64-encoded as
     * the content, and its file path is kept with the "/storage/emulated/0" prefix rewritten to
     * "/sdcard".
     */
    public void parseSelectImgIntent(Intent data) {
        Uri uri = data.getData();
        if (uri != null) {
            Bitmap bitmap = FeedbackUtils.getBitmap(mActivity, uri);
            String content = FeedbackUtils.decodeBitmap2Base64(bitmap);
            String filepath = FeedbackUtils.getRealFilePath(mActivity, uri).replace("/storage/emulated/0", "/sdcard");
            startSendContent(content, "image", filepath);
        }
    }


    /**
     * The message appears at once in SENDING state through updateAddData and is stored only after
     * the server answers. On success it takes the server's feedback_id and message_id. On failure
     * it keeps the local feedback id, becomes FAIL, and drops any image or log payload before
     * being stored. Both paths end with notifyData posted to the UI handler.
     */
    private void startSendContent(String content, final String content_type, String filepath) {
        final String feedback_id = FeedbackUtils.getMD5Str(TokenUtils.getAppUserId(), null);
        final FeedbackReplyInfo info = new FeedbackReplyInfo();
        info.content = content;
        info.content_type = content_type;
        info.localPath = filepath;
        info.status = FeedbackReplyInfo.STATUS_SENDING;
        info.type = "feedback";
        // The local id is one past the number of rows already stored for this feedback id, so 7
        // stored rows give id 8, unless a not-yet-stored send already used that id, in which case
        // the next one is taken. message_id starts with the same value and is replaced by the
        // server's id on success.
        info.localMessageid = Math.max(DBFeedback.getCountByFeedbackId(feedback_id) + 1, mLastLocalMessageid + 1);
        mLastLocalMessageid = info.localMessageid;
        // Until the server answers, message_id equals the local id, so a failed message is stored
        // under its local number.
        info.message_id = info.localMessageid;
        info.ctime = FeedbackUtils.getCurrentTime();
        mActivity.updateAddData(info);
        mFeedbackCloud.onlineFeedback(info.content_type, info.content, new OnCallback<FeedbackReplyInfo>() {

            @Override
            public void onResultCallback(int code, FeedbackReplyInfo data) {
                if (200 == code && data != null) {
                    //成功
                    //将info 里的message_id 字段更新为服务器返回的值
                    info.feedback_id = data.feedback_id;
                    info.message_id = data.message_id;
                    info.status = FeedbackReplyInfo.STATUS_SUCCESS;
                    // Asking for messages after message_id - 1 makes the just-sent message the
                    // first result: server id 42 requests everything after 41, and item 0 should
                    // be message 42. Its server-side content then replaces the local content.
                    mFeedbackCloud.getOnlineFeedback(feedback_id, info.message_id - 1, new OnCallback<List<FeedbackReplyInfo>>() {

                        @Override
                        public void onResultCallback(int code, List<FeedbackReplyInfo> data) {
                            if (200 == code && data != null && data.size() > 0) {
                                List<FeedbackReplyInfo> dataList = new ArrayList<FeedbackReplyInfo>();
                                FeedbackReplyInfo info1 = data.get(0);
                                info.content = info1.content;
                                dataList.add(info);
                            } else {
                                // If the follow-up fetch fails, the Base64 image or log payload is
                                // cleared, so that payload is not written to the database.
                                if ("image".equals(info.content_type) || "log".equals(info.content_type)) {
                                    info.content = "";
                                }
                            }
                            DBFeedback.insertMsgByOnline(info);
                            // The insert above runs on the callback's thread; only the list
                            // refresh is moved to the UI handler.
                            mHandlerUI.post(new Runnable() {

                                @Override
                                public void run() {
                                    mActivity.notifyData();
                                }
                            });

                        }
                    });
                } else {
                    info.status = FeedbackReplyInfo.STATUS_FAIL;
                    info.feedback_id = feedback_id;
                    if ("image".equals(info.content_type) || "log".equals(info.content_type)) {
                        info.content = "";
                    }
                    DBFeedback.insertMsgByOnline(info);
                    mHandlerUI.post(new Runnable() {

                        @Override
                        public void run() {
                            mActivity.notifyData();
                        }
                    });
                }

            }
        });

    }

    /**
     * The creation callback ignores its result code and always posts message 0, so doWhenFirstIn
     * runs even if no user id was made.
     */
    public void initData() {
        if (StringUtils.isEmpty(TokenUtils.getAppUserId())) {
            UserManager.getInstance().makeAppUser("makeappuserid", new OnCallback<EAppUser>() {

                @Override
                public void onResultCallback(int msg, EAppUser data) {

                    mHandlerUI.sendEmptyMessage(0);
                }
            });
        } else {
            doWhenFirstIn();
        }
    }

    /**
     * For each image message whose content has no cached bitmap, the content is handed to the
     * downloader. On success the download's path is saved to the database and the list is
     * refreshed, while failures are ignored. A null entry, null content or any non-image message
     * falls into the error log.
     */
    private void checkFeedbackImg(List<FeedbackReplyInfo> infolist) {
        for (int i = 0; i < infolist.size(); i++) {
            final FeedbackReplyInfo info = infolist.get(i);
            if (null != info && null != info.content && info.content_type.equals("image")) {
                Bitmap bitmap = mDownloadFeedbackImg.getCacheBitmapByUrl(info.content);
                if (null == bitmap) {
                    mDownloadFeedbackImg.addFeedbackInfoDownTask(info,
                            new DownloadFeedbackImg.DownLoadListener() {

                                @Override
                                public void onDownLoadSuccess(String url, String localpath,
                                                              Bitmap bitMap) {
                                    //将info 中的localPath设为localpath然后更新数据库
                                    info.localPath = localpath;
                                    DBFeedback.updateLocalPath(info);
                                    mHandlerUI.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            mActivity.notifyData();
                                        }
                                    });
                                    LogUtils.d(TAG, "downloadImg:" + info);
                                }

                                @Override
                                public void onDownLoadFailure() {

                                }
                            });
                }

            } else {
                LogUtils.e(TAG, "down resource is  null !!");
            }
        }
    }

    /**
     * Loads older history from the database for a pull at the top. The page is reversed before
     * being added at the top, and listRefreshComplete runs whether or not rows came back. Once the
     * history runs out, currentPage stops advancing and later pulls request the same empty page.
     */
    public void getDataFromDB() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, "网络不可用，请检查网络设置", 1000).show();
            mActivity.listRefreshComplete();
        } else {
            final String feedback_id = FeedbackUtils.getMD5Str(TokenUtils.getAppUserId(), null);
            final List<FeedbackReplyInfo> dataList = DBFeedback.get10FeedbackMsg(feedback_id, 10, currentPage);
            mHandlerUI.post(new Runnable() {

                @Override
                public void run() {
                    if (dataList != null && dataList.size() > 0) {
                        currentPage++;
                        Collections.reverse(dataList);
                        //顶部加数据
                        mActivity.addListDataFromPull(dataList, false);
                    }
                    mActivity.listRefreshComplete();
                }
            });
        }

    }

    /**
     * Fetches messages newer than the last successfully sent one, stores them with fresh local ids
     * and appends them to the list. With no successful message stored, nothing is requested and
     * the refresh simply ends.
     */
    public void refreshData() {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, "网络不可用，请检查网络设置", 1000).show();
            mActivity.listRefreshComplete();
        } else {
            final String feedback_id = FeedbackUtils.getMD5Str(TokenUtils.getAppUserId(), null);
            // 先查找最后发送成功的message_id，然后向服务器请求这个message_id以后的数据
            FeedbackReplyInfo info = DBFeedback.getLastSuccessFeedbackInfo(feedback_id);
            LogUtils.d(TAG, "getLastSuccessFeedbackInfo:" + info);
            if (info == null) {
                mActivity.listRefreshComplete();
            } else {
                mFeedbackCloud.getOnlineFeedback(feedback_id, info.message_id, new OnCallback<List<FeedbackReplyInfo>>() {
                    @Override
                    public void onResultCallback(int code, List<FeedbackReplyInfo> data) {
                        if (200 == code && null != data && data.size() > 0) {
                            LogUtils.d(TAG, "getOnlineFeedback:" + data.size());
                            // Conversion reads the row count before the insert below, so the new
                            // local ids follow the stored ones.
                            final List<FeedbackReplyInfo> dataList = parseFeedbackInfo(data, feedback_id);
                            DBFeedback.insertListByOnline(dataList);
                            mHandlerUI.post(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.addListData(dataList);
                                }
                            });
                        }
                        mActivity.listRefreshComplete();
                    }

                });
            }
        }
    }

    //将从服务器获取的info转化为本地数据
    private List<FeedbackReplyInfo> parseFeedbackInfo(List<FeedbackReplyInfo> info, String feedbackId) {
        // Local ids continue from the stored row count: with 5 rows and 3 incoming messages, they
        // get 6, 7 and 8. The incoming objects are changed in place and returned in a new list.
        // Since size() is never negative, only a null input returns null.
        int count = DBFeedback.getCountByFeedbackId(feedbackId);
        List<FeedbackReplyInfo> infoList = new ArrayList<FeedbackReplyInfo>();
        if (null != info && info.size() >= 0) {
            for (int i = 0; i < info.size(); i++) {
                count++;
                FeedbackReplyInfo in = info.get(i);
                in.feedback_id = feedbackId;
                in.localMessageid = count;
                if ("log".equals(in.content_type)) {
            		// Log messages from the server get this fixed zip path as their localPath.
            		in.localPath = "/mnt/sdcard/com.ez1719.app/log.zip";
            	}
                infoList.add(in);
            }
        } else {
            infoList = null;
        }
        return infoList;
    }



    /**
     * With no stored rows, the whole server history from id 0 is fetched, converted, stored, and
     * only its last 10 are shown: 25 items show entries 15 to 24. With stored rows, page
     * currentPage is read from the database, reversed, and added with the flag set to true.
     */
    private void doWhenFirstIn() {

        final String feedback_id = FeedbackUtils.getMD5Str(TokenUtils.getAppUserId(), null);
        int count = DBFeedback.getCountByFeedbackId(feedback_id);
        LogUtils.d(TAG, "count:" + count);
        if (count <= 0) {
            mFeedbackCloud.getOnlineFeedback(feedback_id, 0, new OnCallback<List<FeedbackReplyInfo>>() {

                @Override
                public void onResultCallback(int code, List<FeedbackReplyInfo> data) {
                    if (200 == code && data != null && data.size() > 0) {
                        LogUtils.d(TAG, "getOnlineFeedback:" + data.size());
                        //初始化数据，保存数据并且显示 最后10条信息
                        final List<FeedbackReplyInfo> dataList = parseFeedbackInfo(data, feedback_id);
                        mHandlerUI.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataList.size() > 10) {
                                    mActivity.updateListData(dataList.subList(dataList.size() - 10, dataList.size()));
                                } else {
                                    mActivity.updateListData(dataList);
                                }
                                // The newest 10 are already on screen, so the next pull starts at
                                // page 1 instead of reloading page 0.
                                currentPage = 1;
                            }
                        });
                        // The insert runs on the callback's thread and may finish before or after
                        // the posted display code runs.
                        DBFeedback.insertListByOnline(dataList);
                    }
                }
            });
        } else {
            final List<FeedbackReplyInfo> dataList = DBFeedback.get10FeedbackMsg(feedback_id, 10, currentPage);
            mHandlerUI.post(new Runnable() {
                @Override
                public void run() {
                    if (dataList != null && dataList.size() > 0) {
                        currentPage++;
                        Collections.reverse(dataList);
                        mActivity.addListDataFromPull(dataList, true);
                    }
                }
            });
        }
    }
}
