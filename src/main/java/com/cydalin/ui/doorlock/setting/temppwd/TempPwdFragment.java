/*
 * Shows how many temporary passwords the lock holds and lets the user generate, regenerate, delete
 * or share them through the presenter. Generate, regenerate and delete first pass
 * checkPrecondition, which needs a Bluetooth connection, no freeze and a cached admin password on
 * the lock. Without that password it opens DoorlockUserValidateActivity and refreshes the count
 * when that screen returns RESULT_OK. Share skips those checks and only needs storage permission.
 * The presenter drives the screen back through callbacks such as showRemaining, showCountdown,
 * setStatusText and refreshView, and presenter.start() runs on every onStart.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.PresenterFragment;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.setting.checkpwd.DoorlockUserValidateActivity;
import com.cydalin.ui.share.ShareListFragment;
import com.cydalin.ui.helper.ShareUtils;
import com.cydalin.ui.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class TempPwdFragment extends PresenterFragment<TempPwdContract> implements SettingView, View.OnClickListener {

    /**
     * Set in initData from the "deviceId" argument that newInstance stores. It is also forwarded
     * to the validate screen and to handleTempPwdCheck.
     */
    String deviceId;
    /**
     * Looked up in DeviceCenter by deviceId and cast to DoorLock for the password check and for
     * connecting, so it must be a lock.
     */
    DeviceBase device;

    Button delPwdButton;
    Button sharePwdButton;
    Button generatePwdButton;
    Button regeneratePwdButton;

    TextView existingCountView;
    TextView totalCountView;
    View noPwdView;
    View hasPwdView;

    /**
     * Kept so refreshView can close the share sheet if it is still attached.
     */
    ShareListFragment shareDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlock_temporary_pwd;
    }

    public static TempPwdFragment newInstance(String deviceId) {
        TempPwdFragment fragment = new TempPwdFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isFrozen()
    {
        // -2 is the value treated as frozen here; the user gets the wait message and the action is
        // blocked.
        if (presenter.getFreezeState() == -2) {
            showMessage(ResourceUtils.getString(R.string.dlock_freeze_wait));
            return true;
        }
        return false;
    }

    /**
     * The checks run in this order and stop at the first failure. A disconnected lock opens the
     * connect prompt, a frozen lock shows the wait message, and a lock without a cached password
     * sends the user to the validate screen. The caller acts only when all of them pass.
     */
    private boolean checkPrecondition()
    {
        if (!presenter.isBleConnected()) {   // 已连接手机？
            showPrompt(true, getString(R.string.doorlock_temp_pwd_alert));
            return false;
        }
        if (isFrozen()) {   // 门锁冻结状态？
            return false;
        }

        DoorLock lock = (DoorLock) device;
        if (lock.getPassword() == null) {   // 已校验管理员密码？
            navigateToValidate();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_pwd:
                if (checkPrecondition()) {
                    showDeletePwdDialog();
                }
                break;
            // Sharing needs no connection or validation, only storage access; the share sheet
            // opens after the permission check.
            case R.id.share_pwd:
                checkStoragePermission(getActivity());
                break;
            case R.id.generate_pwd:
                if (checkPrecondition()) {
                    // The second argument is false for the generate button and true for the
                    // regenerate button. Only one of the two is visible at a time (see
                    // showRemaining).
                    presenter.handleTempPwdCheck(deviceId, false);
                }
                break;
            case R.id.re_generate_pwd:
                if (checkPrecondition()) {
                    presenter.handleTempPwdCheck(deviceId, true);
                }
                break;
        }
    }

    @Override
    public void initData() {
        Bundle b = getArguments();
        deviceId = b.getString("deviceId");
        device = DeviceCenter.getInstance().getDevice(deviceId);
        // Without a device, a message is shown and the host activity is finished.
        if (device == null) {
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
            activity.finish();
        }
    }

    @Override
    public void initView(View view) {
        delPwdButton = view.findViewById(R.id.del_pwd);
        sharePwdButton = view.findViewById(R.id.share_pwd);
        generatePwdButton = view.findViewById(R.id.generate_pwd);
        regeneratePwdButton = view.findViewById(R.id.re_generate_pwd);
        delPwdButton.setOnClickListener(this);
        sharePwdButton.setOnClickListener(this);
        generatePwdButton.setOnClickListener(this);
        regeneratePwdButton.setOnClickListener(this);

        existingCountView = view.findViewById(R.id.existing_count);
        totalCountView = view.findViewById(R.id.total_count);

        // The total shown is the fixed value 10, formatted into doorlock_total_temp_pwd.
        totalCountView.setText(String.format(getContext().getResources().getString(R.string.doorlock_total_temp_pwd), 10));
        noPwdView = view.findViewById(R.id.no_pwd);
        hasPwdView = view.findViewById(R.id.has_pwd);
    }

    @Override
    protected TempPwdContract createPresenter() {
        // Uses the host activity's intent rather than the fragment arguments.
        return new TempPwdPresenter(activity.getIntent());
    }

    @Override
    public void showConfirmDialog() {
        CustomDialog alarmDialog = new CustomDialog(getContext());
        // Back and outside touches cannot close it, so the user must pick a button. Either button
        // dismisses it, and only the right one calls handleTempPwdCheck with false.
        alarmDialog.setCancelable(false);
        alarmDialog.setTitle(R.string.common_dialog_title);
        alarmDialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.confirm);
        alarmDialog.setMessage(getString(R.string.doorlock_regenerate_alert));
        alarmDialog.alignMessageLeft();
        alarmDialog.setCanceledOnTouchOutside(false);
        alarmDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch (type) {
                    case rightButton:
                        presenter.handleTempPwdCheck(deviceId, false);
                        break;
                }
                dialog.dismiss();
            }
        });
        alarmDialog.show();
    }

    @Override
    public void showAlertDialog() {
        final CustomDialog alertDialog = new CustomDialog(getContext());
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.lock_temp_pwd_disclaimer_assert, null);
        // The checkbox is found by the appcompat id, so the disclaimer layout must declare that
        // id.
        CheckBox checkBox = (CheckBox) view.findViewById(androidx.appcompat.R.id.checkbox);
        TextView agreeTv = (TextView) view.findViewById(R.id.agree_tv);
        // agreeTv and tvAgree are the same view, so its current text is rebuilt as a clickable
        // link to the disclaimer.
        TextView tvAgree = (TextView) view.findViewById(R.id.agree_tv);
        // A transparent highlight hides the background flash when the link is tapped.
        agreeTv.setHighlightColor(Color.TRANSPARENT);
        agreeTv.setText(buildLinkSpan(tvAgree.getText().toString()), TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        agreeTv.setMovementMethod(LinkMovementMethod.getInstance());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The confirm button follows the checkbox, so confirming requires the disclaimer
                // to be ticked.
                if (isChecked) {
                    alertDialog.enableRightButton();
                } else {
                    alertDialog.disableRightButton();
                }
            }
        });
        alertDialog.setContentView(view);
        alertDialog.setTitle(R.string.common_dialog_notice);
        alertDialog.setButtonTextRes(R.string.common_cancel, R.string.confirm);
        // Starts disabled; only ticking the checkbox enables it.
        alertDialog.disableRightButton();
        alertDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch (type) {
                    case leftButton:
                        dialog.dismiss();
                        break;
                    case rightButton:
                        // The alert is dismissed in the presenter before the generation check
                        // runs, and only then does the dialog close.
                        presenter.dismissTempPwdAlert();
                        presenter.handleTempPwdCheck(deviceId, false);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        alertDialog.show();
    }

    public void navigateToValidate() {
        Intent intent = new Intent(getContext(), DoorlockUserValidateActivity.class);
        intent.putExtra("deviceId", deviceId);
        // Request code 1001. onActivityResult does not compare it, so any RESULT_OK result
        // refreshes the count.
        startActivityForResult(intent, 1001);
    }

    public void showDeletePwdDialog() {
        CustomDialog alarmDialog = new CustomDialog(getContext());
        alarmDialog.setCancelable(false);
        alarmDialog.setTitle(R.string.common_dialog_title);
        alarmDialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.confirm);
        alarmDialog.setMessage(getString(R.string.doorlock_del_pwd_alert));
        alarmDialog.alignMessageLeft();
        alarmDialog.setCanceledOnTouchOutside(false);
        alarmDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch (type) {
                    case rightButton:
                        // The presenter's stored temp password is updated with (true, null) before
                        // lockDevice(true, true) is called.
                        presenter.saveTempPassword(true, null);
                        presenter.lockDevice(true, true);
                        break;
                }
                dialog.dismiss();
            }
        });
        alarmDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled validation leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            showRemaining(presenter.getNumber(), false);
        }
    }

    @Override
    public void showRemaining(int number, boolean bShare) {
        // Zero or a negative count shows the empty state with the generate button. Any positive
        // count shows the count and the regenerate button instead.
        if (number <= 0) {
            noPwdView.setVisibility(View.VISIBLE);
            generatePwdButton.setVisibility(View.VISIBLE);
            regeneratePwdButton.setVisibility(View.GONE);
            hasPwdView.setVisibility(View.GONE);
        } else {
            String count = String.format(getResources().getString(R.string.doorlock_existing_temp_pwd), number);
            // The highlight normally covers one character, [6, 7). 10 takes two digits, so its
            // range widens to [6, 8). For example, number 3 highlights [6, 7) and number 10
            // highlights [6, 8).
            if (number == 10) {
                existingCountView.setText(buildHighlightText(count, 6, 8));
            } else {
                existingCountView.setText(buildHighlightText(count, 6, 7));
            }

            hasPwdView.setVisibility(View.VISIBLE);
            regeneratePwdButton.setVisibility(View.VISIBLE);
            noPwdView.setVisibility(View.GONE);
            generatePwdButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCountdown(int leftTime) {
        // 5 and 6 pick the generate and delete waiting texts; any other value still shows the
        // loading indicator, with an empty message.
        String message = "";
        if (leftTime == 5) {
            message = getString(R.string.doorlock_gen_pwd_waiting);
        } else if (leftTime == 6) {
            message = getString(R.string.doorlock_del_pwd_waiting);
        }

        showLoading(message);
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, which also covers returning from the validate screen.
        showRemaining(presenter.getNumber(), false);
    }

    @Override
    public void showPrompt(boolean connect, String content) {
        CustomDialog alarmDialog = new CustomDialog(getContext());
        alarmDialog.setCancelable(false);
        alarmDialog.setTitle(R.string.common_dialog_title);
        alarmDialog.setButtonTextRes(R.string.str_gobal_cancel, R.string.connect_start);
        // A null content falls back to the default Bluetooth tip.
        alarmDialog.setMessage(content == null ? getString(R.string.doorlock_connect_ble_tips) : content);
        alarmDialog.alignMessageLeft();
        alarmDialog.setCanceledOnTouchOutside(false);
        alarmDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch (type) {
                    case rightButton:
                        // Only the right button starts the connection; either button closes the
                        // dialog.
                        BluetoothLockConnectHelper.getInstance().connect(getActivity(), (DoorLock) device, true);
                        break;
                }
                dialog.dismiss();
            }
        });
        alarmDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, not only the first.
        presenter.start();
    }

    @Override
    public void refreshView() {
        // isAdded guards against dismissing a sheet that was never shown or was already removed.
        if (shareDialog != null && shareDialog.isAdded()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void setStatusText(int optType) {
        // Codes 1 to 4 replace the default with one of four result strings; any other code shows
        // doorlock_temp_pwd_connect.
        String message = getString(R.string.doorlock_temp_pwd_connect);
        switch (optType) {
            case 1:
                message = getString(R.string.doorlock_gen_pwd_suc);
                break;
            case 3:
                message = getString(R.string.doorlock_del_pwd_suc);
                break;
            case 2:
                message = getString(R.string.doorlock_gen_pwd_fai);
                break;
            case 4:
                message = getString(R.string.doorlock_del_pwd_fai);
                break;
            default:
                break;
        }

        showMessage(message);
    }

    /**
     * 检查存储权限
     *
     * @param activity 宿主
     */
    private void checkStoragePermission(Activity activity) {
        // Below API 23 storage access is granted at install, so the share sheet opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermission = new ArrayList<>();
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // The array only serves as a sized target for toArray.
            String[] permissions = new String[listPermission.size()];
            if (!listPermission.isEmpty()) {
                // 1003 ties this request to the check in onRequestPermissionsResult.
                int requestCode = 1003;
                ActivityCompat.requestPermissions(activity, listPermission.toArray(permissions), requestCode);
            } else {
                showShareDialog(activity);
            }
        } else {
            showShareDialog(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (1003 == requestCode) {
            // Only the first result is checked, so if both permissions were requested, granting
            // the first opens the share sheet.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareDialog(getActivity());
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showShareDialog(Activity activity) {
        // The fixed button list is passed to the share sheet unchanged.
        ArrayList<Integer> mListShareBtn = new ArrayList<>();
        mListShareBtn.add(0);
        mListShareBtn.add(2);
        mListShareBtn.add(5);
        String pwd = presenter.getTempPassword();
        String msg = presenter.formatTip(getString(R.string.doorlock_share_pwd_msg), pwd);

        // A null message from formatTip means nothing is shared and no dialog appears.
        if (msg != null) {
            shareDialog = ShareListFragment.newInstance(activity, ShareUtils.createTextShareParams(activity, msg), mListShareBtn);
            // The presenter is cast to ShareCloseListener, so it must implement that interface or
            // this cast throws ClassCastException.
            shareDialog.setCloseListener((ShareListFragment.ShareCloseListener) presenter);
            // The host activity must be a FragmentActivity, or this cast throws
            // ClassCastException.
            shareDialog.show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), "share");
        }
    }

    /**
     * 富文本框添加点击事件
     */
    private SpannableString buildLinkSpan(String msg) {
        SpannableString ss = new SpannableString(msg);

        // The span covers the whole text, so any tap on it opens the configured disclaimer URL
        // inside the app.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppNavigator.openUrlInApp(TempPwdFragment.this.getContext(),
                        App.getInstance().getConfig().getDisclaimerUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the default link color is not applied; the text keeps
                // its own color and only gains an underline.
                ds.setUnderlineText(true);
            }
        }, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 高亮文字显示
     */
    public static SpannableString buildHighlightText(String message, int start, int end) {
        SpannableString ss = new SpannableString(message);
        // An empty message returns null instead of a span.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        int color = ResourceUtils.getColor(R.color.public_color_text_primary);
        // Both spans cover [start, end), a color change and a 1.4x size increase, so the indices
        // must lie within the message.
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.4f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

}
