/*
 * Shows a dialog that runs a diagnosis on one CBox device and fills a list with each result as it
 * arrives. The device is looked up by id in onCreate. In onViewCreated the views are bound and the
 * dialog is registered as a packet listener, and only then does the diagnosis start. Each feedback
 * packet is split into its non-null parts, and each part is posted once, with its own message
 * code, to a handler that updates the adapter and layout. The handler also runs a 10-second
 * inactivity timeout, and the finished flag stops all updates after a finish or timeout.
 */
package com.cydalin.ui.cbox.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.cydalin.common.json.JsonPayload;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.cbox.payload.CBoxDiagnosePayload;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint({"NewApi", "HandlerLeak"})
public class CBoxCheckDialog extends ScreenSizedDialog implements MonitorHost.PacketTargetListener {

    private ListView listView;
    public DeviceListAdapter adapter;
    private CBox cbox;
    private TextView titleView;
    private TextView supportTextView;
    private TextView failedMsgView;
    private ImageView bottomLineView;
    private LinearLayout supportsLayout;
    private RelativeLayout checkLayout;
    // Set by the handler on timeout or finish; once true, result messages 1 to 7 no longer change
    // the list and no new timeout is scheduled.
    private AtomicBoolean finished = new AtomicBoolean(false);
    // Set only when the diagnose request answers with code 201, so the timeout branch shows the
    // already-checking text instead of the timeout text.
    private AtomicBoolean alreadyChecking = new AtomicBoolean(false);
    // Message codes already posted for this dialog; a feedback part whose code is listed is
    // skipped, so each result reaches the adapter at most once even if later packets repeat it.
    private ArrayList<Integer> reportedTypes = new ArrayList<>();
    private ImageView cancelButton;

    // Stores the id in the arguments bundle, where onCreate reads it back under the same key.
    public static CBoxCheckDialog newInstance(String deviceId) {
        CBoxCheckDialog f = new CBoxCheckDialog();

        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        f.setArguments(args);

        return f;
    }

    // Built with the no-argument constructor, so it runs on the looper of the thread that creates
    // the dialog; both onTargetPacket and the diagnose callback go through it to reach the views.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SpLogger.logDebug("CBoxDialogFragment", msg.what + "");
            bottomLineView.setVisibility(View.VISIBLE);
            failedMsgView.setVisibility(View.GONE);

            // Any message cancels the pending timeout and the check at the end re-arms it, so the
            // timeout fires only after 10 seconds with no message: results at 0 s and 4 s followed
            // by silence give a timeout at 14 s.
            handler.removeMessages(0);
            switch (msg.what) {
                // Reached from the scheduled timeout or from a failed diagnose request; obj is
                // null in both cases, since neither sets it.
                case 0: // timeout
                    stopListening();
                    finished.set(true);

                    adapter.updateItem("timeout", msg.obj);
                    titleView.setText(ResourceUtils.getString(R.string.cbox_syscheck_intrrupt));
                    checkLayout.setVisibility(View.GONE);
                    supportsLayout.setVisibility(View.VISIBLE);
                    failedMsgView.setVisibility(View.VISIBLE);
                    if (alreadyChecking.get()) {
                        failedMsgView.setText(ResourceUtils.getString(R.string.cbox_syscheck_already_ing));
                    } else {
                        failedMsgView.setText(ResourceUtils.getString(R.string.cbox_syscheck_timeout));
                    }

                    break;
                case 1:
                    // Codes 1 to 7 are the results onTargetPacket posts; the finished check drops
                    // any that were still queued when a timeout or finish was handled.
                    if (!finished.get())
                        adapter.updateItem("dns", msg.obj);
                    break;
                case 2:
                    if (!finished.get())
                        adapter.updateItem("innet", msg.obj);
                    break;
                case 3://云端连接
                    if (!finished.get())
                        adapter.updateItem("server_conn", msg.obj);
                    break;
                case 4://cbox内存量
                    if (!finished.get())
                        adapter.updateItem("memory", msg.obj);
                    break;
                case 5:
                    if (!finished.get())
                        adapter.updateItem("progress", msg.obj);
                    break;
                case 6:
                    if (!finished.get())
                        adapter.updateItem("onlines", msg.obj);
                    break;
                case 7:
                    if (!finished.get())
                        adapter.updateItem("flash", msg.obj);
                    break;
                // Works like the timeout branch but shows the finish title and leaves the failure
                // text hidden, since the top of this method hid it.
                case 8://完成
                    stopListening();
                    finished.set(true);

                    adapter.updateItem("finish", msg.obj);
                    titleView.setText(ResourceUtils.getString(R.string.cbox_syscheck_finish));
                    supportsLayout.setVisibility(View.VISIBLE);
                    checkLayout.setVisibility(View.GONE);
                    break;
            }
            // After codes 0 and 8 finished is true, so the timeout is not re-armed again.
            if (!finished.get()) {
                handler.sendMessageDelayed(handler.obtainMessage(0), 10000);
            }
        }
    };


    private void stopListening() {
        DeviceCenter.getInstance().removeOnDeviceMsgListener(this);
    }

    private void setTransparentBackground() {
        requireDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

    }

    // Unregistering here keeps packets for this device from reaching a dialog whose view is gone.
    @Override
    public void onDestroyView() {
        stopListening();

        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cbox_system_check_dialog, container, true);
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SpLogger.logVerbose("CBoxDialogFragment", " enter CBoxDialogFragment ....");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id comes from newInstance; when it maps to anything other than a CBox, the host
        // activity shows an error and finishes, and cbox stays null.
        String deviceId = requireArguments().getString("deviceId");
        Object dev = DeviceCenter.getInstance().getDevice(deviceId);
        if (dev instanceof CBox) {
            cbox = (CBox) dev;
        } else {
            ((BaseActivity) getActivity()).showMessage(R.string.global_invalid_device);
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null cbox means onCreate rejected the device, so no views are bound, no listener is
        // registered and no diagnosis or timeout starts.
        if (cbox == null) {
            return;
        }

        bindViews(view);
        setTransparentBackground();

        /* 中控诊断 */
        cbox.diagnoseDev(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                // Code 200 counts as accepted and results then come as packets. Any other code
                // unregisters the listener and posts an immediate timeout; 201 first marks the
                // device as already being checked.
                if (code != 200) {
                    DeviceCenter.getInstance().removeOnDeviceMsgListener(CBoxCheckDialog.this);
                    if (code == 201) {
                        alreadyChecking.set(true);
                    }
                    handler.sendMessage(handler.obtainMessage(0));
                    SpLogger.logWarn("CBoxDialogFragment", "中控诊断返回异常:" + code);
                }
            }
        });
        // Arms the first timeout for the case where the request is accepted but no feedback packet
        // arrives.
        handler.sendMessageDelayed(handler.obtainMessage(0), 10000);
    }

    // The adapter is created and set on the list before the listener is registered, so results
    // posted after registration find an adapter.
    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_cbox_system_check_list);
        titleView = (TextView) view.findViewById(R.id.tb_productinstall);
        supportTextView = (TextView) view.findViewById(R.id.tv_supportright);
        failedMsgView = (TextView) view.findViewById(R.id.tv_cboxcheck_failedmsg);
        bottomLineView = (ImageView) view.findViewById(R.id.iv_cbox_bottomline);
        checkLayout = (RelativeLayout) view.findViewById(R.id.rl_cbox);
        supportsLayout = (LinearLayout) view.findViewById(R.id.llsupports);
        adapter = new DeviceListAdapter(getActivity());
        cancelButton = (ImageView) view.findViewById(R.id.iv_cboxcheck_cancel);
        listView.setAdapter(adapter);
        // Registered here and removed only by stopListening, on timeout, on finish, or in onDestroyView.
        DeviceCenter.getInstance().addOnDeviceMsgListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The support area is shown only by the timeout and finish branches.
        supportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openFeedback(getActivity());
            }
        });
        // Underlines the whole support text by spanning from index 0 to its full length.
        SpannableString msp = new SpannableString(supportTextView.getText());
        msp.setSpan(new UnderlineSpan(), 0, supportTextView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportTextView.setText(msp);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // Only the diagnose feedback uri is handled, and packets without a payload are ignored.
    @Override
    public void onTargetPacket(DeviceMonitor monitor, CoapMessage packet) {
        if (packet.uri.equals("ctrl/diagnose_feedback")) {
            JsonPayload pl = packet.payload;
            if(pl!= null){
                byte[] rawData = pl.rawData;
                // Every present field of the parsed payload is then checked in turn, so one packet
                // can post several results.
                CBoxDiagnosePayload cBoxDiagnosePayload = (CBoxDiagnosePayload)new CBoxDiagnosePayload().fromJson(rawData);

                SpLogger.logDebug("CBoxDialogFragment", "onDeviceMsgNotified:" + cBoxDiagnosePayload);

                /* 网络-DNS */
                if (cBoxDiagnosePayload.getDns() != null && !reportedTypes.contains(1)) {
                    // The code is recorded before the message is sent, so this field in a later
                    // packet is skipped.
                    reportedTypes.add(1);
                    Message message = handler.obtainMessage(1);
                    message.obj = cBoxDiagnosePayload.getDns();
                    handler.sendMessage(message);

                }
                /* 网络-内网 */
                if (cBoxDiagnosePayload.getInnet() != null && !reportedTypes.contains(2)) {
                    reportedTypes.add(2);
                    Message message = handler.obtainMessage(2);
                    message.obj = cBoxDiagnosePayload.getInnet();
                    handler.sendMessage(message);

                }
                if (cBoxDiagnosePayload.getServer_conn() != null && !reportedTypes.contains(3)) {
                    reportedTypes.add(3);
                    Message message = handler.obtainMessage(3);
                    message.obj = cBoxDiagnosePayload.getServer_conn();
                    handler.sendMessage(message);

                }
                if (cBoxDiagnosePayload.getMemory() != null && !reportedTypes.contains(4)) {
                    reportedTypes.add(4);

                    Message message = handler.obtainMessage(4);
                    message.obj = cBoxDiagnosePayload.getMemory();
                    handler.sendMessage(message);

                }

                if (cBoxDiagnosePayload.getProgress() != null && !reportedTypes.contains(5)) {
                    reportedTypes.add(5);

                    Message message = handler.obtainMessage(5);
                    message.obj = cBoxDiagnosePayload.getProgress();
                    handler.sendMessage(message);

                }
                // Flash (7) is checked before onlines (6), so when both come in one packet the
                // handler gets 7 first.
                if (cBoxDiagnosePayload.getFlash() != null && !reportedTypes.contains(7)) {
                    reportedTypes.add(7);

                    Message message = handler.obtainMessage(7);
                    message.obj = cBoxDiagnosePayload.getFlash();
                    handler.sendMessage(message);

                }
                if (cBoxDiagnosePayload.getOnlines() != null && !reportedTypes.contains(6)) {
                    reportedTypes.add(6);
                    Message message = handler.obtainMessage(6);
                    message.obj = cBoxDiagnosePayload.getOnlines();
                    handler.sendMessage(message);

                }
                // Finish is checked last, so results from the same packet are queued ahead of it
                // and applied before the finish branch sets finished.
                if (cBoxDiagnosePayload.getFinish() != null && !reportedTypes.contains(8)) {
                    reportedTypes.add(8);
                    Message message = handler.obtainMessage(8);
                    message.obj = cBoxDiagnosePayload.getFinish();
                    handler.sendMessage(message);

                }
            }

        }
    }

}
