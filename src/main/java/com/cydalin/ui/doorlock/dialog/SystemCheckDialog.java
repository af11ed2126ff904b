/*
 * Runs a timed status check for a smart door device and reveals the results one row at a time.
 * onViewCreated binds the views, asks the device for its real-time status and posts a 31-second
 * timeout message. A reply with code 200 schedules four row messages, each carrying one field of
 * the LockStatus, and the handler appends a row for each one. The last row marks the check
 * finished, while the timeout instead shows the interrupted screen with a feedback link. Both
 * outcomes set the shared interrupted flag, after which the handler ignores further messages, and
 * onDestroyView drops everything still pending.
 */
package com.cydalin.ui.doorlock.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.cbox.check.ScreenSizedDialog;
import com.cydalin.ui.adapter.SystemCheckAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HandlerLeak is suppressed for the anonymous Handler below, which holds a reference to this
 * dialog; its pending messages are removed in onDestroyView.
 */
@SuppressLint({"NewApi", "HandlerLeak"})
public class SystemCheckDialog extends ScreenSizedDialog {

    private ListView checkList;
    private TextView titleText;
    private TextView supportText;
    private ImageView bottomLine;
    private TextView failedText;
    // Set only through the constructor, and onViewCreated dereferences it, so it must not be null.
    private SmartDoorDevice device;
    // Created in bindViews, so it stays null until onViewCreated has run.
    public SystemCheckAdapter checkAdapter;
    private AtomicBoolean interrupted = new AtomicBoolean(false);// 是否被打断
    // Row codes are built as this base plus 4 down to plus 1, while the handler's switch uses the
    // literals 1 to 4. With base 0 they match, and MSGG_INTER_RUPT = 5 sits just above them. Any
    // other base value would send the rows to the wrong cases or into the timeout case.
    private static final int MSG_GET_SETERP_VALUE = 0;
    private static final int MSGG_INTER_RUPT = 5;
    private ImageView cancelButton;
    private RelativeLayout checkLayout;
    private LinearLayout supportsLayout;

    public SystemCheckDialog(SmartDoorDevice device) {
        this.device = device;
    }

    // A Handler built without a Looper uses the looper of the thread that creates the dialog.
    // Every message handled before the sequence ends clears the pending timeout, so any row that
    // arrives before 31 s prevents the timeout screen.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SpLogger.logDebug("SmartCheckDialogFragment", msg.what + "");
            if (interrupted.get()) {
                return;
            }
            // Each handled message first resets the footer, showing the bottom line and hiding the
            // failure text; the timeout case shows the failure text again afterwards.
            bottomLine.setVisibility(View.VISIBLE);
            failedText.setVisibility(View.GONE);
            handler.removeMessages(MSGG_INTER_RUPT);
            switch (msg.what) {
                case 1:
                    if (!interrupted.get()) {
                        // The "sst" row is the only one added with true as the third argument, and
                        // it is the final row of the sequence.
                        checkAdapter.addItem("sst", msg.obj, true);
                    }
                    // Marks the sequence as finished, so any message that arrives later returns at
                    // the check at the top of handleMessage.
                    interrupted.set(true);
                    titleText.setText(ResourceUtils.getString(R.string.cbox_syscheck_finish));
                    checkLayout.setVisibility(View.GONE);
                    titleText.setText(ResourceUtils.getString(R.string.cbox_syscheck_finish));
                    break;
                case 2:
                    if (!interrupted.get()) {
                        checkAdapter.addItem("rt", msg.obj, false);
                    }
                    break;
                case 3:
                    if (!interrupted.get()) {
                        checkAdapter.addItem("elws", msg.obj, false);
                    }
                    break;
                case 4:
                    if (!interrupted.get()) {
                        checkAdapter.addItem("pvrws", msg.obj, false);
                    }
                    break;
                // Reached only when no row message was handled within 31 s, for example when the
                // query reports a code other than 200, returns a null payload or never answers.
                case MSGG_INTER_RUPT:
                    interrupted.set(true);
                    titleText.setText(ResourceUtils.getString(R.string.cbox_syscheck_intrrupt));
                    checkLayout.setVisibility(View.GONE);
                    supportsLayout.setVisibility(View.VISIBLE);
                    failedText.setVisibility(View.VISIBLE);
                    failedText.setText(ResourceUtils.getString(R.string.cbox_syscheck_timeout));
                    break;
            }

        }
    };

    private AtomicBoolean isNeedRequest = new AtomicBoolean(false);

    private List<DeviceBase> mData = new ArrayList<DeviceBase>();

    // Replaces the window background with a transparent color so only the inflated layout is
    // drawn; getDialog() must already exist, which holds when this is called from onViewCreated.
    private void setTransparentWindow() {
        getDialog().getWindow().setBackgroundDrawableResource(
                R.color.transparent);
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending row and timeout message, so none of them can touch
        // the views after they are destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    private void bindViews(View root) {
        checkList = (ListView) root
                .findViewById(R.id.lv_cbox_system_check_list);
        titleText = (TextView) root.findViewById(R.id.tb_productinstall);
        supportText = (TextView) root.findViewById(R.id.tv_supportright);
        failedText = (TextView) root.findViewById(R.id.tv_cboxcheck_failedmsg);
        bottomLine = (ImageView) root.findViewById(R.id.iv_cbox_bottomline);
        checkLayout = (RelativeLayout) root.findViewById(R.id.rl_cbox);
        supportsLayout = (LinearLayout) root.findViewById(R.id.llsupports);
        checkAdapter = new SystemCheckAdapter(getActivity());
        cancelButton = (ImageView) root.findViewById(R.id.iv_cboxcheck_cancel);
        checkList.setAdapter(checkAdapter);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        supportsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppNavigator.openFeedback(getActivity());
            }
        });
        // The underline span covers the whole text: for a 12-character label it spans offsets 0 to
        // 12, exclusive at both ends.
        SpannableString spannableString = new SpannableString(
                supportText.getText());
        spannableString
                .setSpan(new UnderlineSpan(), 0, supportText.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportText.setText(spannableString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cbox_system_check_dialog,
                container, true);
        // A window feature has to be requested before the dialog's content is set, which is why
        // this happens while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setTransparentWindow();
        device.queryRealTimeStatusPayload(new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int resultCode,
                                         JsonPayload2 resultInfo) {
                // Only code 200 schedules rows; any other code leaves the pending timeout to fire.
                if (resultCode == 200) {
                    // Removes the timeout as soon as a successful reply arrives, before any row
                    // has been shown.
                    handler.removeMessages(MSGG_INTER_RUPT);
                    // A null payload schedules nothing, so the timeout screen appears 31 s later.
                    LockStatus battery = (LockStatus) resultInfo;
                    if (battery != null) {
                        // show the check items one after another
                        handler.sendMessageDelayed(
                                handler.obtainMessage(MSG_GET_SETERP_VALUE + 4, battery.pvrws), 10);
                        handler.sendMessageDelayed(
                                handler.obtainMessage(MSG_GET_SETERP_VALUE + 3, battery.elws),
                                1000);

                        handler.sendMessageDelayed(
                                handler.obtainMessage(MSG_GET_SETERP_VALUE + 2, battery.rt),
                                1500);

                        handler.sendMessageDelayed(
                                handler.obtainMessage(MSG_GET_SETERP_VALUE + 1, battery.sst),
                                2000);
                    }
                }
            }

        });
        // timeout when no status arrives
        handler.sendEmptyMessageDelayed(MSGG_INTER_RUPT, 31000);

    }

}
