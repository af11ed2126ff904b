/*
 * Shows a support web page and adds a title bar, a "more" menu and log upload on top of the
 * inherited web view. bindViews sets up the title bar buttons, and setTitle later decides which
 * right-side controls are visible from the page title and the hideSkip flag. Log upload runs in a
 * fixed order: menu item 1 opens the confirm dialog, OK calls uploadLog, and the LOG_UPLOAD_SU
 * broadcast reaches LogUploadReceiver, which clears the loading indicator and reports the result.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.cydalin.ui.settings.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.service.ServiceLocator;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.WebSpotmauActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.MenuPopupWindow;

@Deprecated
public class SuppotsWebActivity extends WebSpotmauActivity {

    /**
     * Built on the first tap of the more icon and reused after that, so its item listener is
     * attached only once.
     */
    private MenuPopupWindow moreMenu;
    /**
     * Set in onCreate and used by showMoreMenu to load the menu strings.
     */
    private Context activityContext;

    /**
     * Kept in a field so the same instance can be unregistered in onDestroy.
     */
    private LogUploadReceiver logReceiver;
    /**
     * Built once and reused; only its callback is replaced each time it is shown.
     */
    private CustomDialog logUploadDialog;

    /**
     * Read from the "key_hide_skip" extra. When it is true, setTitle shows the skip text for four
     * fixed titles; when it is false the right text is hidden.
     */
    private boolean hideSkip = false;


    /**
     * Registers the same receiver with LocalBroadcastManager and with the context, so the action
     * reaches it whichever way it is sent. unregisterLogReceiver must undo both registrations.
     */
    private void registerLogReceiver() {

        logReceiver = new LogUploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU");
        LocalBroadcastManager.getInstance(activity).registerReceiver(logReceiver, filter);
        activity.registerReceiver(logReceiver, filter);
    }

    class LogUploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case "com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU":
                    // 收到上报log的广播
                    SpLogger.getConfig().setUploadEnabled(false);

                    // The loading indicator that uploadLog showed is dismissed on success and on
                    // failure.
                    dismissLoading();
                    // A missing "upload" extra counts as a failed upload.
                    boolean b = intent.getBooleanExtra("upload", false);
                    SpLogger.logDebug("LogUpload", "onReceive: uploadStatus=" + b);
                    if (b) {
                        showMessage(R.string.settings_log_upload_success);   // 上传成功
                    } else {
                        showMessage(R.string.settings_log_upload_failed);    // 上传失败
                    }

                    break;
            }
        }
    }

    /**
     * Repeated taps do not stack dialogs, because show is skipped while the dialog is already
     * visible.
     */
    private void showUploadLogDialog() {

        if (logUploadDialog == null) {

            logUploadDialog = new CustomDialog(this);
            logUploadDialog.setTitle(R.string.common_important_tips);
            logUploadDialog.setMessageRes(R.string.msg_box_upload_log_content_tips);
            logUploadDialog.setTitleColor(R.color.public_color_main);
            logUploadDialog.setButtonTextRes(R.string.btn_cancle, R.string.btn_ok);
        }

        logUploadDialog.setCanceledOnTouchOutside(false);
        logUploadDialog
                .setDialogCallback(new CustomDialog.DialogCallback() {
                    @Override
                    public void DialogsCallBack(
                            CustomDialog.ButtonType buttonType,
                            CustomDialog dialog) {

                        // Cancel only dismisses the dialog. OK starts the upload first and then
                        // dismisses the dialog.
                        switch (buttonType) {
                            case leftButton:
                                dialog.dismiss();
                                break;
                            case rightButton:
                                uploadLog();                    // 确定
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });

        if (!logUploadDialog.isShowing()) {
            logUploadDialog.show();
        }
    }

    /**
     * Enables upload in the logger config and shows the loading indicator. The indicator stays
     * until LogUploadReceiver handles LOG_UPLOAD_SU, which also turns the upload flag off again.
     */
    private void uploadLog() {

        SpLogger.getConfig().setUploadEnabled(true);

        showLoading(ResourceUtils.getString(R.string.settings_log_uploading));

        ServiceLocator.getLogger().uploadLogs();
    }

    /**
     * Must mirror registerLogReceiver, which registers with both managers.
     */
    private void unregisterLogReceiver() {

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(logReceiver);
        activity.unregisterReceiver(logReceiver);
    }


    /**
     * A title may end in a "#showAdd" suffix. "Feedback#showAdd" becomes "Feedback" with the
     * second icon shown. "Feedback#x" becomes "Feedback" with the icon hidden. "abc#" splits into
     * a single part, so it stays "abc#".
     */
    @Override
    protected void setTitle(String title) {


        boolean showAdd = false;
        if (title.contains("#")) {
            String[] arr = title.split("#");
            if (arr.length >= 2) {
                title = arr[0];
                if ("showAdd".equals(arr[1])) {
                    showAdd = true;
                }
            }
        }

        // A title that exactly matches the localized device-feedback string also shows the second
        // icon.
        if (title.equals(ResourceUtils.getString(R.string.titlebar_menu_device_feedback))) {
                showAdd = true;
        }
        titlebar.setRightIV2Visible(showAdd);

        // When hideSkip is set and the title is one of the four install titles, the skip text is
        // shown and the second icon is hidden, which overrides showAdd. In every other case the
        // right text is hidden.
        if (hideSkip) {
            // 跳过
            if (title.equals("产品安装") || title.equals("查看进度") || title.equals("安装确认") || title.equals("导入安装单号")) {

                titlebar.setRightTxt(getResources().getString(R.string.global_skip));
                titlebar.setRightIV2Visible(false);
            } else {
                titlebar.setRightTxtVisibility(false);
            }
        } else {
            // 跳过
            titlebar.setRightTxtVisibility(false);
        }


        // The parent receives the title with any "#" suffix already removed.
        super.setTitle(title);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        // Read after the parent's extras, before setTitle runs for the loaded page.
        hideSkip = getIntent().getBooleanExtra("key_hide_skip", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityContext = this;

        // The receiver lives from here until onDestroy.
        registerLogReceiver();        // 注册log广播接收器
    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, while the activity is still valid.
        unregisterLogReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void bindViews() {
        super.bindViews();

        titlebar.showBackTitleAndRightIcon(
                ResourceUtils.getString(R.string.support_title),
                R.drawable.btn_public_title_more);
        // Kept hidden until setTitle decides from the page title.
        titlebar.setRightIV2Visible(false);

        // Back goes back in the page history or finishes. The right icon opens the more menu. The
        // right text (skip) opens MainActivity and closes this screen.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {

            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        // 后退
                        goBackOrFinish();
                        break;

                    case RightimgBtn:
                        // more
                        showMoreMenu(v);
                        break;

                    case RighttvBtn:
                        // 跳过
                        Intent main = new Intent(SuppotsWebActivity.this, MainActivity.class);
                        startActivity(main);
                        finish();
                        break;

                    default:
                        break;
                }
            }
        });

        // clearCache(true) drops the cached files on disk as well, before the app cache is enabled
        // again.
        webView.clearCache(true);
        webView.getSettings().setAppCacheEnabled(true);
    }

    /**
     * Item 0 loads the inquiry page in the web view and item 1 opens the log upload dialog. The
     * menu is dismissed after any item click.
     */
    private void showMoreMenu(View view) {

        if (moreMenu == null) {
            String[] menuData = activityContext.getResources().getStringArray(
                    R.array.arr_suport);

            moreMenu = new MenuPopupWindow(this, menuData);
            moreMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int i, long l) {

                    switch (i) {
                        case 0:  // 在线反馈

                            webView.startUrlLoading("https://embed.example/inquiry/add");
                            break;

                        case 1:  // 上传日志
                            showUploadLogDialog();
                            break;

                        default:
                            break;
                    }
                    moreMenu.dismiss();
                }

            });
        }

        if (!moreMenu.isShowing()) {

            int x = ResourceUtils.getDimensionPixelSize(R.dimen.list_menu_show_x);
            // The y offset is negative, which shifts the drop-down up by the list margin.
            int y = -ResourceUtils.getDimensionPixelSize(R.dimen.public_list_margin);

            moreMenu.showAsDropDown(view, x, y);
        }

    }




}
