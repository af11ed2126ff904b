/*
 * Shows the voice assistant's dialogue as a scrolling list of user and assistant bubbles.
 * Recognised speech enters through onHumanSpeech and appendHumanText, and replies enter through
 * addResult, or through the handler for locally built replies. Both paths rebuild the adapter,
 * hand it a pixel offset and scroll once layout settles. Tapping a bubble either starts a
 * follow-up text query, runs a device action such as unlocking or opening an album, log or message
 * page, or builds a timed scene. The results list, scrollOffset and newBubbleNext are shared by
 * all of these paths. initViews must run before any other method, because it creates the views and
 * the results list.
 */
package com.cydalin.ui.asr.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.component.AppServices;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.asr.model.QueryResult;
import com.cydalin.asr.model.VoiceResult.DeviceInfo;
import com.cydalin.asr.model.VoiceResult.SceneInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache.SceneIdGenerator;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.TimeWindow;
import com.cydalin.spotmau.scene.bean.TimingRange;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.activity.DeviceLogActivity;
import com.cydalin.ui.asr.adapter.CustomLayoutManager;
import com.cydalin.ui.asr.adapter.DialogueAdapter;
import com.cydalin.ui.asr.adapter.ItemTouchListener;
import com.cydalin.ui.asr.bean.AsrMessage;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.unlock.UnlockingFragment;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.doorlock.dialog.PasswordInputDialog;
import com.cydalin.ui.doorlock.DoorLockHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语音助手 - 问答结果界面
 */
public class ASRResultFragment extends ASRBaseFragment implements View.OnClickListener {

    /**
     * Holds messages oldest first, with speaker_type 0 for the user and 1 for the assistant. The
     * adapter is handed this same list through setMessages.
     */
    private ArrayList<AsrMessage> results;
    private DialogueAdapter resultAdapter;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView tempText;

    /**
     * A pixel value passed to the adapter through setItemHeight. It is rewritten by both
     * scrollToOffset and scrollToLatest.
     */
    private int scrollOffset;
    /**
     * When true, the next appendHumanText starts a new user bubble even if the last one is from
     * the user. refreshList sets it, and appendHumanText and addResult clear it.
     */
    private boolean newBubbleNext;
    /**
     * Built with only a callback, so messages run on the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg == null) {
                return false;
            }

            switch (msg.what) {
                case 101: {
                    final AsrMessage message = (AsrMessage) msg.obj;
                    // An offset of -1 means the full list height, and the reply is added only
                    // after the next layout has scrolled the list to the bottom.
                    scrollToOffset(-1, true, new ResultCallback() {
                        @Override
                        public void onResultCallback(int i, Object o) {
                            addResult(message);
                        }
                    });
                }
                break;
            }
            // Returns true for every non-null message, so unknown codes are consumed as well.
            return true;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.fragment_asr_result;
    }

    /**
     * Clears the text and its click listener. When showing, it cancels the list's current touch
     * gesture and scrolls to the bottom, and only reattaches the host activity as click listener
     * after that layout. Taps made during the scroll therefore do nothing.
     */
    public void setTempTextVisible(boolean visible) {
        setBackButtonVisible(visible);
        tempText.setText("");
        tempText.setVisibility(visible ? View.VISIBLE : View.GONE);
        tempText.setOnClickListener(null);
        if (visible) {
            View view = recyclerView;
            long now = SystemClock.uptimeMillis();
            // An ACTION_CANCEL ends any touch sequence the list is tracking, so a drag in progress
            // does not work against the programmatic scroll.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            scrollToOffset(-1, true, new ResultCallback() {
                @Override
                public void onResultCallback(int code, Object result) {
                    tempText.setOnClickListener(activity);
                }
            });
        }
    }

    /**
     * Replies go through the handler instead of being added inline. onDestroy() clears any that are still
     * pending.
     */
    private void postTtsReply(String tts, boolean force) {
        AsrMessage message = new AsrMessage();
        message.tts = tts;
        // 1: reply from the assistant
        message.speaker_type = 1;
        Message msg = Message.obtain();
        msg.what = 101;
        msg.obj = message;
        // A zero delay still queues the reply behind the current message, so it is added after the
        // code that posted it returns.
        handler.sendMessageDelayed(msg, 0);
    }

    /**
     * Each failed check overwrites errMsg, so a missing status outranks no permission, which
     * outranks offline. For example, an offline device without permission is answered with the
     * no-permission text. With no error, a password dialog feeds a verification fragment.
     */
    private void unlockSmartDoor(final DeviceBase device) {
        String errMsg = null;
        if (!device.isRemoteConnected()) {
            errMsg = ResourceUtils.getString(R.string.device_offline);
        }
        if (!RoomUtils.isManageable(device)) {
            errMsg = ResourceUtils.getString(R.string.device_no_permission);
        }
        // The status is read even when the device is offline, and the cast assumes this device
        // reports a LockStatus.
        LockStatus lockStatus = (LockStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
        if (lockStatus == null) {
            errMsg = ResourceUtils.getString(R.string.home_dev_no_status);
        }
        if (!TextUtils.isEmpty(errMsg)) {
            postTtsReply(errMsg, true);
        } else {
            PasswordInputDialog dialog = PasswordInputDialog.newInstance(device.id);
            dialog.setCallback(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {
                    DoorLockHelper.createVerifyFragment(device.id, result, new ResultCallback<String>() {
                        @Override
                        public void onResultCallback(int code, String result) {
                            // Code 200 is success: the opened dialog is shown and a fixed hint is
                            // spoken. For any other code, the returned text itself is the reply.
                            if (code == 200) {
                                DoorLockHelper.showDoorOpenDialog(activity);
                                postTtsReply(ResourceUtils.getString(R.string.sm_door_open_hint), false);
                            } else {
                                postTtsReply(result, false);
                            }
                        }
                    }).show(getChildFragmentManager(), "SmartDoorUnlockingFragment");
                }
            });
            dialog.show(getChildFragmentManager(), "SmartDoorInputPwdDialog");
        }

    }

    /**
     * Smart doors take their own path. For other devices, a block reason wins first, then missing
     * permission. Otherwise a stored password is used directly when the keep flag is set and the
     * password is non-empty, and the user is prompted when it is not.
     */
    private void handleDeviceControl(final DeviceBase device) {
        if (device.category == CategoryType.SmartDoor) {
            unlockSmartDoor(device);
            return;
        }

        String unlockBlockReason = DoorLockDialogs.getUnlockBlockReason(device.id);
        if (!TextUtils.isEmpty(unlockBlockReason)) {
            DoorLockStatus doorLockStatus = (DoorLockStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
            postTtsReply(unlockBlockReason, true);
        } else {

            if (!RoomUtils.isManageable(device)) {
                postTtsReply(ResourceUtils.getString(R.string.device_no_permission), true);
            } else {

                if (DoorLockDialogs.loadKeepFlag(device.id) && !StringUtils.isEmpty(DoorLockDialogs.loadOpenPassword(device.id))) {
                    verifyPassword(device, DoorLockDialogs.loadOpenPassword(device.id));
                } else {
                    verifyDeviceLock(device);
                }
            }
        }
    }

    /**
     * A null device does nothing. Otherwise it opens the device's message detail screen and marks
     * that device's messages read for the current family and user.
     */
    private void openDeviceMessage(final DeviceBase device) {
        if (device != null) {
            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
            String type = Type.DEVICE.key;
            intent.putExtra("TYPE", type);
            intent.putExtra("DEVICE", device.id);

            intent.putExtra("USER", 0);

            intent.putExtra("TITLE", device.name);
            startActivity(intent);

            MessageTarget messageTarget = new MessageTarget();
            messageTarget.setMsgType("device");
            messageTarget.setTargetDeviceId(device.id);
            UserComponent userComponent = AppServices.getComponents().getUserComponent();
            AppServices.getMessageManager().markMessageRead(FamilyStorage.getFamilyId(), userComponent.getCurrentUserId(), messageTarget);
        }
    }

    /**
     * The entered password goes straight to verifyPassword, which may call back here. A failed
     * attempt that resets the password therefore prompts again.
     */
    private void verifyDeviceLock(final DeviceBase device) {
        DoorLockDialogs.showPwdDialogForDevice(activity, device, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                verifyPassword(device, result);
            }
        });
    }

    /**
     * Shows the unlocking fragment for the given password. Whatever the outcome, the message from
     * getUnlockResultMessage is posted as a reply, including when a reset reopens the password
     * prompt.
     */
    private void verifyPassword(final DeviceBase device, String result) {
        UnlockingFragment fragment = UnlockingFragment.newInstance(device.id, result);
        fragment.setResultCallback(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int errorCode, Integer result) {
                if (result != 200 && DoorLockDialogs.resetPasswordIfNeeded(device.id, result)) {
                    verifyDeviceLock(device);
                }
                String unlockResultMessage = DoorLockDialogs.getUnlockResultMessage(device.id, result);
                postTtsReply(unlockResultMessage, false);
            }
        });
        fragment.show(getChildFragmentManager(), "showUnlockingDialog");
    }

    /**
     * Waits for the layout that follows an adapter change, hides the temp text, and computes the
     * offset. The offset is the list height minus the heights of bound items from the newest back
     * to the latest user message. For example, height 1200, a 300-pixel reply and a 150-pixel user
     * bubble give 750. If no user message is found, the sum is not clamped, and a negative result
     * makes scrollToOffset fall back to the list height.
     */
    private void scrollToLatest() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on first call, so the calculation runs once per scrollToLatest.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setTempTextVisible(false);
                if (results == null) return;
                // Only bound items have holders. Off-screen items add no height, and an unbound
                // newest item means offset 0.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(results.size() - 1);
                if (holder != null) {
                    scrollOffset = recyclerView.getHeight();
                    for (int i = results.size() - 1; i >= 0; --i) {
                        holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (null != holder) {
                            scrollOffset -= holder.itemView.getHeight();
                        }
                        // stop at the latest message spoken by the user
                        if (results.get(i).speaker_type == 0) {
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            SpLogger.debug("1718", " 回复完成 == " + scrollOffset);
                            break;
                        }

                    }
                    scrollToOffset(scrollOffset, false, null);
                } else {
                    SpLogger.debug("1718", "end holder == null");
                    scrollToOffset(0, false, null);
                }
            }
        });
    }

    /**
     * Passes the ctime of the first item as the paging key, or null when the list is empty. Each
     * record is inserted at the front, human before assistant, so the last record in the response
     * ends up on top. For example, records [R1, R2] give [R2 human, R2 reply, R1 human, R1 reply,
     * old items].
     */
    private void loadHistory() {
        String newerThan = null;
        if (results != null && !results.isEmpty()) {
            newerThan = results.get(0).ctime;
        }
        ResultCallback<ArrayList<QueryResult>> resultCallback = new ResultCallback<ArrayList<QueryResult>>() {
            @Override
            public void onResultCallback(int i, ArrayList<QueryResult> response) {
                // A 200 with nothing returned shows the empty-history toast, and any other code
                // shows the error toast. The refresh spinner is stopped in every case.
                if (i == 200 && (response == null || response.isEmpty())) {
                    activity.showToast(ResourceUtils.getString(R.string.asr_get_history_empty));
                } else if (i == 200) {
                    int size = 0;
                    for (QueryResult result : response) {
                        if (!TextUtils.isEmpty(result.ai)) {
                            AsrMessage message = new AsrMessage();
                            message.speaker_type = 1;
                            message.tts = result.ai;
                            results.add(0, message);
                            ++size;
                        }
                        if (!TextUtils.isEmpty(result.human)) {
                            AsrMessage message = new AsrMessage();
                            message.tts = result.human;
                            message.ctime = result.ctime;
                            message.isHistroy = true;
                            results.add(0, message);
                            ++size;
                        }
                    }
                    resultAdapter.setMessages(results);
                    // Every new item went in at the front, so a range insert from 0 of the added
                    // count matches the list.
                    resultAdapter.notifyItemRangeInserted(0, size);
                } else {
                    activity.showToast(ResourceUtils.getString(R.string.asr_get_history_err));
                }
                swipeLayout.setRefreshing(false);
            }
        };
        AppServices.getComponents().getAsrComponent().getService().loadRecords(FamilyStorage.getFamilyId(), newerThan, resultCallback);
    }

    /**
     * @param tts 人说话转换的文字
     */
    public void onHumanSpeech(final String tts) {
        setTempTextVisible(true);
        appendHumanText(tts, true);
    }

    @Override
    public void onDestroy() {
        // Drops queued replies so none are added or scrolled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setBackButtonVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_asr_back:
                activity.onBackPressed();
                break;
        }
    }

    public void showTempText() {
        setTempTextVisible(true);
    }

    /**
     * Forces the next speech into a new bubble rather than overwriting the last user message.
     */
    public void refreshList() {
        resultAdapter.setMessages(results);
        resultAdapter.notifyDataSetChanged();
        newBubbleNext = true;
    }

    /**
     * Takes the first candidate's id up to its first underscore, so "abc_1" looks up device "abc".
     * It acts only when there is exactly one candidate and the device is known.
     */
    private void dispatchSameDevice(AsrMessage message) {
        DeviceBase device = null;
        if (message.sameDevList != null && !message.sameDevList.isEmpty()) {
            String device_id = message.sameDevList.get(0).device_id;
            String[] split = device_id.split("_");
            device = DeviceCenter.getInstance().getDevice(split[0]);
        }
        if (null == device) {
            return;
        }
        int size = message.sameDevList.size();
        if (size == 1) {
            handleAction(message, device);
        }
    }

    @Override
    public void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.iv_asr_back);
        tempText = (TextView) rootView.findViewById(R.id.tv_asr_temp);
        backButton.setOnClickListener(this);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        // Pull-to-refresh starts disabled, so loadHistory does not run from a pull until refresh
        // is enabled.
        swipeLayout.setRefreshEnabled(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        CustomLayoutManager layoutManager = new CustomLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setVerticalScrollEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        resultAdapter = new DialogueAdapter(recyclerView, new ItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, View clickView, int position, int clickFlag) {
                // While the activity is busy, every tap only shows a toast.
                if (activity.isBusy()) {
                    activity.showToastResource(R.string.asr_main_bout);
                    return;
                }
                AsrMessage message = results.get(position);
                if (null == message) {
                    return;
                }

                // A clickFlag of 0 starts a fixed text query. Any other flag builds a timed scene
                // named after the text of the preceding item.
                if ("set_scene".equals(message.action)) {
                    if (clickFlag == 0) {
                        activity.startTextQuery(ResourceUtils.getString(R.string.asr_setting_scene_once), message.context);
                    } else {
                        createTimingScene(results.get(position - 1).tts, message.data);
                    }
                    return;
                }

                if (!TextUtils.isEmpty(message.action)) {
                    // clickFlag indexes the candidate list, and the device id is cut at its first
                    // underscore as in dispatchSameDevice.
                    String device_id = message.sameDevList.get(clickFlag).device_id;
                    String[] split = device_id.split("_");
                    DeviceBase device = DeviceCenter.getInstance().getDevice(split[0]);
                    handleAction(message, device);
                    return;
                }

                // Scene candidates take precedence over device candidates. The chosen id is
                // written into the message's own context, which is then sent with a query joining
                // zone name and item name with 的.
                ArrayList<SceneInfo> sameSceneList = message.sameSceneList;
                if (sameSceneList != null) {
                    SceneInfo sceneInfo = sameSceneList.get(clickFlag);
                    message.context.put("scene_id", sceneInfo.scene_id);
                    activity.startTextQuery(sceneInfo.zone_name + "的" + sceneInfo.scene_name, message.context);
                } else {
                    ArrayList<DeviceInfo> sameDevList = message.sameDevList;
                    if (sameDevList == null) {

                        return;
                    }
                    DeviceInfo devInfo = sameDevList.get(clickFlag);
                    message.context.put("device_id", devInfo.device_id);
                    activity.startTextQuery(devInfo.zone_name + "的" + devInfo.device_name, message.context);
                }
            }

            @Override
            public void onItemLongClick(View view, View clickView, int position, int clickFlag) {

            }
        });
        recyclerView.setAdapter(resultAdapter);
        // The list is created only here, so every method that reads results needs initViews to
        // have run.
        results = new ArrayList<>();
    }

    public void appendHumanText(String tts, boolean isFinal) {
        // A new user bubble starts when the list is empty, the last item is a reply, or
        // newBubbleNext is set. Otherwise the latest partial text replaces the last user bubble.
        // The adapter is not notified here; only the temp text changes at once.
        if (results.isEmpty() || results.get(results.size() - 1).speaker_type == 1 || newBubbleNext) {
            newBubbleNext = false;
            AsrMessage newest = new AsrMessage();
            // 0: spoken by the user
            newest.speaker_type = 0;
            newest.tts = tts;
            results.add(newest);
        } else {
            results.get(results.size() - 1).tts = tts;
        }
        tempText.setText(ResourceUtils.formatString(R.string.asr_hum_text, new Object[]{tts}));
    }


    /**
     * Before appending, a reply that carries a ctime copies it onto the most recent user message.
     * The list is then fully refreshed and scrolled, and a reply with an action is dispatched
     * automatically.
     */
    public void addResult(AsrMessage newest) {
        newBubbleNext = false;
        if (!TextUtils.isEmpty(newest.ctime)) {
            for (int i = results.size() - 1; i >= 0; --i) {
                if (results.get(i).speaker_type == 0) {
                    results.get(i).ctime = newest.ctime;
                    break;
                }
            }
        }
        results.add(newest);
        resultAdapter.setMessages(results);
        resultAdapter.notifyDataSetChanged();
        scrollToLatest();
        if (!TextUtils.isEmpty(newest.action)) {
            dispatchSameDevice(newest);
        }
    }

    private void scrollToOffset(final int offset, final boolean liner, final ResultCallback callback) {
        // Any negative offset becomes the current list height.
        scrollOffset = offset < 0 ? recyclerView.getHeight() : offset;
        resultAdapter.setItemHeight(scrollOffset);
        resultAdapter.notifyDataSetChanged();
        if (liner) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Scrolling by the whole scroll range reaches the end from any position,
                    // because RecyclerView stops at its last item. The callback always receives
                    // code 200.
                    recyclerView.scrollBy(0, recyclerView.computeVerticalScrollRange());
                    if (callback != null) {
                        callback.onResultCallback(200, null);
                    }
                }
            });
        }
    }

    /**
     * A missing device shows a toast. Actions are matched by exact string, and any unmatched
     * action does nothing.
     */
    private void handleAction(AsrMessage message, DeviceBase device) {
        if (device == null) {
            activity.showToast(ResourceUtils.getString(R.string.asr_same_dev_null));
            return;
        }
        if ("unlock".equals(message.action)) {
            handleDeviceControl(device);
            return;
        }

        if ("open_cloud_album".equals(message.action)) {
            AppNavigator.openVisitorCloudForDevice(activity, device);
            return;
        }

        if ("open_local_album".equals(message.action)) {
            AppNavigator.openIpcAlbum(activity, device.id);
            return;
        }

        if ("open_log_page".equals(message.action)) {
            Intent logIntent = new Intent(activity, DeviceLogActivity.class);
            logIntent.putExtra("device_id", device.id);
            activity.startActivity(logIntent);
            return;
        }

        if ("open_message_page".equals(message.action)) {
            openDeviceMessage(device);
            return;
        }
    }

    private void createTimingScene(String sceneName, HashMap<String, Object> data) {
        // A user who is not the family head needs hasZone to pass for their user id, or only a
        // no-permission reply is posted.
        if (!FamilyStorage.isFamilyHead()) {
            int homeId = AppServices.getUserManager().getUserId();
            if (!AppServices.getFamilyDeviceService().hasZone(homeId)) {
                postTtsReply(ResourceUtils.getString(R.string.scene_not_permission), true);
                return;
            }
        }
        ControlScene scene = new ControlScene(SceneIdGenerator.nextSecondId(), sceneName, SceneIcon.TIMING.getSceneIcon());
        TimingRange range = new TimingRange();

        String timepoint = null;
        try {
            // Weekday numbers arrive as doubles, and 0 is stored as 7. For example, [0.0, 1.0,
            // 5.0] becomes [7, 1, 5]. A null or empty period leaves week_valid null, and a failure
            // here is only logged, so the scene is still created.
            ArrayList<Double> peroid = (ArrayList<Double>) data.get("peroid");//定时场景周期

            range.repeat = new TimeWindow();
            range.trig_end_time = null;
            range.repeat.end_time = null;
            if (peroid != null) {
                for (double day : peroid) {
                    if (range.repeat.week_valid == null) {
                        range.repeat.week_valid = new ArrayList<>(peroid.size());
                    }
                    if (day == 0) {
                        range.repeat.week_valid.add(7);
                    } else {
                        range.repeat.week_valid.add((int) day);
                    }
                }
            }
        } catch (Exception e) {
            SpLogger.error("IFLYEngine", Log.getStackTraceString(e));
            SpLogger.error("IFLYEngine", data.toString());
        }

        try {

            timepoint = (String) data.get("timepoint");//场景定时时间  时:分
            if (!TextUtils.isEmpty(timepoint)) {
                timepoint = timepoint.trim();
                // The part-of-day words are stripped without changing the hour, so no 12-hour
                // adjustment is made.
                timepoint = timepoint.replace("钟", "00")
                        .replace("早上", "")
                        .replace("中午", "")
                        .replace("晚上", "")
                        .replace("凌晨", "")
                        .replace("上午", "")
                        .replace("下午", "");

                // Text that becomes empty after stripping gives a start time of 0.
                if (TextUtils.isEmpty(timepoint)) {
                    int hour = 0;
                    int minute = 0;
                    range.trig_bgn_time = hour * 60 * 60 + minute * 60;
                } else {
                    // Empty segments are skipped. The first number is the hour, set to 0 if
                    // outside 0–23, and the second is the minute, clamped to 0–60. For example,
                    // "8:30" gives 8*3600 + 30*60 = 30600 seconds. A non-numeric part throws and
                    // resets the start time to 0 in the catch.
                    String[] strings = timepoint.split(":");
                    int hour = 0;
                    int minute = 0;
                    int index = 0;
                    for (int i = 0; i < strings.length; i++) {
                        if ("".equals(strings[i])) {
                            continue;
                        }
                        if (index == 0) {
                            hour = Integer.parseInt(strings[i]);
                            if (hour >= 24 || hour < 0) {
                                hour = 0;
                            }
                            hour = hour * 60 * 60;
                            ++index;
                        } else if (index == 1) {
                            minute = Integer.parseInt(strings[i]);
                            if (minute > 60) {
                                minute = 60;
                            } else if (minute < 0) {
                                minute = 0;
                            }
                            minute = minute * 60;
                            ++index;
                        }
                    }
                    range.trig_bgn_time = hour + minute;
                }
            } else {
                range.trig_bgn_time = 0;
            }
        } catch (Exception e) {
            SpLogger.error("IFLYEngine", Log.getStackTraceString(e));
            SpLogger.error("IFLYEngine", " timepoint == " + timepoint);
            range.trig_bgn_time = 0;
        }
        scene.getTimingRanges().add(range);
        scene.setMode(2);
        // The scene is stored before its edit screen opens, and its id is passed under the
        // "sscene_id" extra.
        AppServices.getSceneManager().addScene(scene);
        Intent intent = new Intent(activity, OnekeyEditActivity.class);
        intent.putExtra("sscene_id", scene.sceneId);
        startActivity(intent);
    }

}
