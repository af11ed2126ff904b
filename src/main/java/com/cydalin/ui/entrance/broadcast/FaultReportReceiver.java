/*
 * Handles three fault broadcasts. A crash is reported at once, while a command or login failure
 * opens a dialog over the currently resumed activity where the user describes the problem. The
 * dialog's submit button builds a LogReport whose sub-type and category depend on the kind of
 * fault. submitReport then adds the user token, family id and app id before sending the report
 * through the service logger. A report that succeeds also turns logging on and uploads the stored
 * logs, and the static reportPending flag allows only one dialog at a time.
 */
package com.cydalin.ui.entrance.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.Log.model.LogReport;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.view.CustomDialog;
import app.service.ServiceLocator;

import java.util.Locale;

/**
 * 接受主动报错、登录报错以及命令报错的处理，弹出dialog让用户输入报错原因。
 */
public class FaultReportReceiver extends BroadcastReceiver {

    /**
     * Static so it holds across receiver instances. It is set when a dialog opens and cleared when
     * that dialog is dismissed, so a fault that arrives meanwhile is dropped instead of stacking
     * dialogs.
     */
    private static boolean reportPending = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        String action = intent.getAction();
        if("com.yw.ywsmart.receiver.CMD_FAULT".equals(action)){
            //如果是命令
            onCmdFault(intent);
        }else if("com.yw.ywsmart.receiver.LOGIN_FAULT".equals(action)){
            onLoginFault(intent);
        }else if("com.yw.ywsmart.receiver.CRASH_FAULT".equals(action)){
            // Crash reports skip the dialog and carry no remark.
            submitReport(new LogReport("shantui", "crash"));
        }
    }


    private void onCmdFault(Intent intent) {
        showFaultDialog(0);
    }

    private void showFaultDialog(int type) {
        // With no resumed activity there is nowhere to show the dialog, so the fault is dropped
        // without setting the flag.
        Activity activity = ActivityTracker.getInstance().getResumedActivity();
        if (activity == null) {
            return;
        }

        if (reportPending) {
            return;
        }
        reportPending = true;

        final CustomDialog dialog = new CustomDialog(activity);
        dialog.hideTitle();
        dialog.useSingleButtonLayout();
        // The single-button layout gets an empty left label and a submit label on the right, which
        // is the only button handled below.
        dialog.setButtonTexts("", ResourceUtils.getString(R.string.str_gobal_submit));

        View cv = LayoutInflater.from(activity).inflate(R.layout.view_fault_report, null);
        final TextView countView = (TextView) cv.findViewById(R.id.tv_count_limit);
        final EditText contentEdit = (EditText) cv.findViewById(R.id.et_report_content);
        // Caps the description at 255 characters, the same limit the counter displays.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // The counter stays hidden while the field is empty; after 12 characters are typed
                // it reads "12/255".
                countView.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
                countView.setText(String.format(Locale.getDefault(), "%d/%d", len, 255));
            }
        });

        // The defaults describe a command fault (type 0); any other type switches to the login
        // values and hint.
        String subType = "zhiling-shibai";
        String category = "device_ctrl";
        if(type != 0){
            contentEdit.setHint(R.string.fault_report_login_fault_hint);
            subType = "denglu-chaoshi";
            category = "passport";
        }else{
            contentEdit.setHint(R.string.fault_report_cmd_fault_hint);
        }
        dialog.setContentView(cv);

        final String finalSubType = subType;
        final String finalCategory = category;
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog mDialog) {
                switch (buttonType) {
                    case rightButton:
                        // 确定
                        LogReport report = new LogReport(finalSubType, finalCategory);
                        // The remark may be empty if the user submits without typing.
                        report.remark = contentEdit.getText().toString();
                        submitReport(report);
                        mDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
        // Attached after show; it clears reportPending after a submit or any other dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                reportPending = false;
                // Drops the listener so the dialog no longer holds this callback.
                dialog.setOnDismissListener(null);
            }
        });
    }

    private void submitReport(LogReport report) {
        // Every report, crash reports included, gets the same user, family and app fields here.
        report.user_token = UserSettings.getUserToken();
        report.home_id = FamilyStorage.getFamilyId();
        report.app_id = App.getInstance().getConfig().getAppId();
        ServiceLocator.getLogger().reportFault(report, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean entity) {
                SpLogger.logDebug("FaultReportReceiver", "report fault result:" + code);
                // A true result switches SpLogger on before uploading, so the log upload follows
                // only an accepted report.
                if(entity){
                    SpLogger.getConfig().setEnabled(true);
                    ServiceLocator.getLogger().uploadLogs();
                }
            }
        });
    }

    private void onLoginFault(Intent intent){
        // Login faults use type 1, which selects the login hint and the "denglu-chaoshi" and
        // "passport" values.
        showFaultDialog(1);
    }

}
