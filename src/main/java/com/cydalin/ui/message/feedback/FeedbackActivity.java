/*
 * Runs the online support chat screen: it inflates the feedback layout, wires the title bar, input
 * box, attach button and message list, and forwards user actions (send, pick media, pull to
 * refresh, load more, rate, resend, rich-text tap) to a FeedbackPresenterImpl built in
 * createPresenter. The presenter answers through the FeedbackView callbacks here, which toggle
 * loading dialogs, push full message lists into FeedbackAdapter and open pages. The title bar's
 * right icon starts a log upload whose result arrives as a broadcast; the receiver for it is
 * registered in onCreate and must be unregistered in onDestroy.
 */
package com.cydalin.ui.message.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.business.media.MediaUtils;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseMvpActivity;
import com.cydalin.ui.message.feedback.listener.OnResendListener;
import com.cydalin.ui.message.feedback.listener.OnRichTextClickListener;
import com.cydalin.ui.message.feedback.listener.OnScoreSubmitListener;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import app.service.ServiceLocator;

import java.util.List;

public class FeedbackActivity extends BaseMvpActivity<FeedbackPresenter> implements FeedbackView, OnRefreshListener, OnLoadMoreListener {
    private CustomTitlebar titleBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private SwipeToLoadLayout swipeLayout;
    private EditText inputEditText;
    private ImageButton addButton;
    private Button sendButton;

    private FeedbackAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_customer_feedback;
    }

    @Override
    protected FeedbackPresenter createPresenter() {
        // The presenter gets this activity as its view and a new FeedbackModel; the activity
        // reaches it later through the inherited presenter field.
        return new FeedbackPresenterImpl(this, new FeedbackModel());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void bindViews() {
        this.titleBar = this.findViewById(R.id.ct_title);
        this.titleBar.showBackTitleAndRightIcon(ResourceUtils.getString(R.string.support_online_title), R.drawable.navbar_log_selector);
        this.titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn, View view) {
                // The left icon closes the screen, the right icon asks before uploading logs, and
                // other buttons do nothing.
                switch (btn) {
                    case LeftimgBtn:
                        FeedbackActivity.this.finish();
                        break;
                    case RightimgBtn:
                        showSubmitDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        this.swipeLayout = this.findViewById(R.id.layout_swipe);
        swipeLayout.setOnRefreshListener(this);//刷新
        swipeLayout.setOnLoadMoreListener(this);//加载更多
        this.inputEditText = (EditText) this.findViewById(R.id.et_feedback_text);
        this.addButton = (ImageButton) this.findViewById(R.id.btn_feedback_add);
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 must match the check in onActivityResult, which is the only
                // place the picked file is handled.
                MediaUtils.startImagePick(FeedbackActivity.this, 1000);
            }
        });
        this.sendButton = this.findViewById(R.id.btn_feedback_send);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored; otherwise the untrimmed text goes to the presenter and
                // the box is cleared so a second tap does not resend it.
                if (!TextUtils.isEmpty(FeedbackActivity.this.inputEditText.getText())) {
                    FeedbackActivity.this.presenter.sendText(FeedbackActivity.this.inputEditText.getText().toString());
                    FeedbackActivity.this.inputEditText.setText("");
                }
            }
        });
        this.recyclerView = this.findViewById(R.id.swipe_target);
        this.setupRecyclerView();
    }

    private void setupRecyclerView() {
        this.layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        // 设置adapter
        this.adapter = new FeedbackAdapter(this);
        this.recyclerView.setAdapter(adapter);
        // The adapter copies these three listeners into each message item when it binds, so row
        // holders reach the presenter through them.
        this.adapter.setScoreSubmitListener(new OnScoreSubmitListener() {
            @Override
            public void onScoreSubmit(int score, int msgId) {
                FeedbackActivity.this.presenter.rateMessage(score, msgId);
            }
        });
        this.adapter.setResendListener(new OnResendListener() {
            @Override
            public void onResend(FeedbackReplyInfo msg) {
                FeedbackActivity.this.presenter.resendMessage(msg);
            }
        });
        this.adapter.setRichTextClickListener(new OnRichTextClickListener() {
            @Override
            public void onRichTextClick(int type, String url) {
                FeedbackActivity.this.presenter.onCustomAction(type, url);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a result with no data, a missing URI and a path that cannot be
        // resolved are all ignored.
        if (requestCode == 1000 && data != null) {
            Uri mMediaUri = data.getData();
            if (mMediaUri == null) return;
            String mUriFilePath = MediaUtils.getPathFromUri(this.activity, mMediaUri);
            if (!TextUtils.isEmpty(mUriFilePath)) {
                // Only the exact suffixes mp4 and MP4 go to sendVideo; for example /sdcard/a.mp4
                // is sent as video, while a.Mp4 or a.mov is sent as an image.
                if (mUriFilePath.endsWith("mp4") || mUriFilePath.endsWith("MP4")) {
                    this.presenter.sendVideo(mUriFilePath);
                } else {
                    this.presenter.sendImage(mUriFilePath);
                }

            }
        }
    }

    @Override
    public void onLoadMore() {
        // Load more asks the presenter with true; pull to refresh in onRefresh passes false.
        this.presenter.loadMessages(true);
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void showGettingFeedback() {
        showLoading(ResourceUtils.getString(R.string.feedback_getfeedback_ing));
    }

    @Override
    public void showMessages(List<FeedbackReplyInfo> msgList, boolean needScroll) {
        // Both swipe indicators are stopped first so neither spinner keeps running whichever
        // gesture triggered the load; the adapter then rebuilds its whole list from msgList.
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
        adapter.setMessages(msgList);
        // When needScroll is set, jumps to the last row, which holds the last message of msgList.
        if (needScroll)
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onRefresh() {
        this.presenter.loadMessages(false);
    }

    @Override
    public void addMessages(List<FeedbackReplyInfo> msgList) {
        adapter.setMessages(msgList);
        // Unlike showMessages, this always scrolls to the final row and leaves the swipe
        // indicators untouched.
        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void showScoreSubmitting() {
        showLoading(ResourceUtils.getString(R.string.feedback_score_submit_ing));
    }

    @Override
    public void onScoreSubmitted(boolean bSuccess) {
        dismissLoading();
        if (!bSuccess)
            ToastUtil.showShort(this, R.string.feedback_score_submit_fail);
    }

    @Override
    public void showVideoUploading() {
        showLoading(ResourceUtils.getString(R.string.feedback_video_upload_ing));
    }

    @Override
    public void onVideoUploaded(int ret) {
        dismissLoading();
        // A ret of 200 shows nothing, 1001 shows the size-specific failure text, and any other
        // value shows the general failure text.
        if (200 != ret) {
            if (1001 == ret) {
                ToastUtil.showShort(this, R.string.feedback_video_upload_fail_size);
            } else {
                ToastUtil.showShort(this, R.string.feedback_video_upload_fail);
            }
        }
    }

    @Override
    public void openWebPage(String msg) {
        // The open callbacks pass msg straight to AppNavigator: openDevicePage dials it,
        // openStorePage treats it as an activity name and openAppPage as a link.
        AppNavigator.openExternalUrl(this, msg);
    }

    @Override
    public void openDevicePage(String msg) {
        AppNavigator.openDialer(this, msg);
    }

    @Override
    public void openStorePage(String msg) {
        AppNavigator.openActivityByName(this, msg);
    }

    @Override
    public void openAppPage(String msg) {
        AppNavigator.openLink(this, msg);
    }

    @Override
    public void onMessageClick(String content) {
        SpLogger.logDebug("FeedbackActivity", "on message click:" + content);
        // A tapped message's content is sent back as a new text message through the same presenter
        // call as the send button.
        this.presenter.sendText(content);
    }

    /**
     * Handles only the log upload completion action and ignores broadcasts that carry no action.
     */
    class LogUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                // Clears the upload flag set in uploadLog, closes the loading dialog and reports
                // the boolean extra upload; a missing extra counts as failure.
                case "com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU":
                    // 关闭加载Loading
                    SpLogger.getConfig().setUploadEnabled(false);
                    dismissLoading();
                    boolean upload = intent.getBooleanExtra("upload", false);
                    SpLogger.logDebug("LogUpload", "onReceive: " + "uploadStatus=" + upload);
                    if (upload) {
                        showToast(R.string.settings_log_upload_success);
                    } else {
                        showToast(R.string.settings_log_upload_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created in registerLogReceiver; the same instance must be passed to both unregister calls.
     */
    private LogUploadReceiver logReceiver;

    private void registerLogReceiver() {
        logReceiver = new LogUploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU");
        // The receiver is registered twice, with the local broadcast manager and with the context
        // as not exported, so the completion broadcast reaches it by either route;
        // unregisterLogReceiver must undo both.
        LocalBroadcastManager.getInstance(activity).registerReceiver(logReceiver, filter);
        activity.registerReceiver(logReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterLogReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(logReceiver);
        activity.unregisterReceiver(logReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any upload can be started from the title bar, and removed in onDestroy
        // before the base class tears down.
        registerLogReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterLogReceiver();
        super.onDestroy();
    }

    /**
     * 显示上传日志对话框
     */
    private void showSubmitDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessageRes(R.string.feedback_image_log_submit_tips);
        dialog.setButtonTextRes(R.string.btn_cancle, R.string.btn_ok);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType btnType, CustomDialog dialog) {
                // Only the right (OK) button starts the upload; every button press then dismisses
                // the dialog.
                switch (btnType) {
                    case rightButton:
                        //上传日志
                        uploadLog();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void uploadLog() {
        // 打开加载Loading
        SpLogger.getConfig().setUploadEnabled(true);
        showLoading(ResourceUtils.getString(R.string.settings_log_uploading));
        // The upload flag enabled above is reset by LogUploadReceiver, which also closes this
        // loading dialog when the completion broadcast arrives.
        ServiceLocator.getLogger().uploadLogs();
    }
}
