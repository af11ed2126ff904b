/*
 * Shows the message history for one contact, a device or a member, chosen by extras on the hosting
 * activity's intent. onCreate reads those extras, picks a filter source and builds a
 * MessageLoader. onViewCreated wires the title bar, list and setting tip, then starts the
 * device-profile, message and binding queries. The adapter is refilled from the loader's full list
 * after each load: a reload, a pull for older messages, or newer messages after a notice. A
 * broadcast receiver, registered on the activity when a tip link is clicked, sets wxBindPending,
 * and the next onResume or onHiddenChanged(false) consumes it by querying the binding again.
 */
package com.cydalin.ui.message.detail2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.component.AppServices;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.coredev.cloud.bean.CloudStorageInfo;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.face.VisitorFaceUtils;
import com.cydalin.ui.filter.BaseFilterProvider;
import com.cydalin.ui.widget.filter.DoorLockFilterList;
import com.cydalin.ui.filter.FamilyFilterList;
import com.cydalin.ui.filter.FilterDialog;
import com.cydalin.ui.filter.FilterItem;
import com.cydalin.ui.ipc.visitor.CloudUploadingPopup;
import com.cydalin.ui.message.data.FamilyMemberCache;
import com.cydalin.ui.message.data.MessageContact;
import com.cydalin.ui.message.data.MessageLoader;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.data.UMessage;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a message-event listener and a family-member listener in onCreate, and removed
 * from both in onDestroy, so notices and member changes reach the list only while the fragment
 * lives.
 */
public class MessageDetailFragment extends BaseFragment implements MessageEventListener, FamilyMemberCache.MemberChangeListener {

    private Activity activity;
    private String deviceId;
    private String title = "";
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private MessageDetailAdapter messageAdapter;
    /**
     * -1 when the intent has no "MsgId" extra; hasMsgId records whether a real id was given.
     */
    private long msgId;
    private boolean hasMsgId = false;
    /**
     * Set true only for DEVICE or MEMBER contacts; while false, the tip view stays hidden and
     * updateSettingTip does nothing.
     */
    private boolean showSettingTip;
    private TextView settingTextView;
    private MessageLoader messageDataManager;
    /**
     * Stays null unless the device is in the MDB category or is a DoorLock; while null, the title
     * bar shows no filter icon.
     */
    private BaseFilterProvider filterSource;
    private WxBindReceiver wxReceiver;
    /**
     * Set by WxBindReceiver on a bind broadcast and cleared at the start of queryWxBinding, so
     * each broadcast triggers at most one re-query.
     */
    private boolean wxBindPending;
    private Type messageType;
    private View noDataLayout;

    /**
     * Makes the visitor popup appear at most once for this fragment instance.
     */
    private boolean visitorTipShown = false;

    /**
     * Builds the tip text and its links. true picks msg_set_tip_2 and adds a second link; false
     * keeps only the settings link on msg_set_tip. queryWxBinding passes false once a linked
     * account matches the app host; initSettingView and an unbind broadcast pass true.
     */
    private void updateSettingTip(boolean isWechatBind) {
        if (settingTextView == null) {
            return;
        }
        if (!showSettingTip) {
            return;
        }

        SpannableString settingString;
        if (isWechatBind) {
            settingString = new SpannableString(ResourceUtils.getString(R.string.msg_set_tip_2));
        } else {
            settingString = new SpannableString(ResourceUtils.getString(R.string.msg_set_tip));
        }
        // The settings link spans characters 2 to 5 (end 6 is exclusive), so it depends on the
        // text placing the link word at those offsets.
        settingString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (activity != null && !activity.isFinishing()) {
                    // Registering before leaving the screen lets a bind broadcast sent while the
                    // settings screen is open set wxBindPending for the return.
                    registerWxReceiver();
                    AppNavigator.openSubMsgSettings(activity);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }
        }, 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isWechatBind) {
            // The second link covers characters 14 to 17 and opens the home link page instead of
            // the settings screen.
            settingString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (activity != null && !activity.isFinishing()) {
                        registerWxReceiver();
                        AppNavigator.openHomeLink(activity);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                    ds.setColor(getResources().getColor(R.color.public_color_main));
                }
            }, 14, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A highlight colour of 0 is transparent, so a tapped link shows no highlight.
        settingTextView.setHighlightColor(0);
        settingTextView.setText(settingString);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        settingTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the first CloudStorageInfo is used. The result code is ignored; an empty list or a
     * closing activity leaves the adapter unchanged.
     */
    private void loadDeviceInfo() {
        CoreFactory.getCloudApi().getDeviceProfile(deviceId, new ResultCallback<ArrayList<CloudStorageInfo>>() {
            @Override
            public void onResultCallback(int code, ArrayList<CloudStorageInfo> cloudStorageInfos) {
                if (ListUtils.isEmpty(cloudStorageInfos)) {
                    return;
                }

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                CloudStorageInfo info = cloudStorageInfos.get(0);
                messageAdapter.setCloudPeriod(info);

            }
        });
    }

    /**
     * The bundle is empty; every input is read from the activity intent in onCreate.
     */
    public static MessageDetailFragment newInstance() {
        Bundle arg = new Bundle();
        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Idempotent: a second link click reuses the existing receiver. It is registered on the
     * activity, so onDestroy unregisters it there.
     */
    private void registerWxReceiver() {
        if (wxReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_bind_action");
        intentFilter.addAction("wx_unbind_action");
        wxReceiver = new WxBindReceiver();
        activity.registerReceiver(wxReceiver, intentFilter);
    }

    /**
     * Clears the pending flag before querying, so later resumes do nothing until another bind
     * broadcast arrives.
     */
    private void queryWxBinding() {
        wxBindPending = false;
        UserComponent userComponent = AppServices.getComponents().getUserState();
        if (userComponent == null) {
            return;
        }
        userComponent.getUserManager().getUserSettings(null, new ResultCallback<UserProfile>() {
            @Override
            public void onResultCallback(int code, UserProfile data) {
                // data is read only on a 200 code. Any other code, or no account whose host equals
                // the configured host, falls through to the dialog check.
                if (code == 200) {
                    if (data.linked_accounts != null && !data.linked_accounts.isEmpty()) {
                        for (UserProfile.LinkedAccount linkedAccount : data.linked_accounts) {
                            if (App.getInstance().getConfig().getHost().equals(linkedAccount.host)) {
                                updateSettingTip(false);
                                return;
                            }
                        }
                    }
                }

                boolean needShowDialog = AppSettingProvider.getSettings().getBoolean(1,
                        IAppSettingManager.ModuleType.USER, "wx_bind_dialog", true);
                long time = AppSettingProvider.getSettings().getLong(1,
                        IAppSettingManager.ModuleType.USER, "wx_bind_dialog_time", 0L);
                // 7 * 24 * 60 * 60 * 1000L is 604,800,000 ms, and the L keeps the product in long.
                // The stored time defaults to 0, so the first check passes unless the user has
                // turned the dialog off.
                if (needShowDialog && System.currentTimeMillis() - time > 7 * 24 * 60 * 60 * 1000L) {
                    showBindDialog();
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; only its two buttons close it.
     */
    private void showBindDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.bind_wechat_dialog, null);
        CheckBox checkBox = (CheckBox) view.findViewById(androidx.appcompat.R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored inverted: ticking the box writes false, which makes
                // queryWxBinding skip the dialog from then on.
                AppSettingProvider.getSettings().putBoolean(1, IAppSettingManager.ModuleType.USER,
                        "wx_bind_dialog", !isChecked);
            }
        });

        dialog.setContentView(view);
        dialog.setTitle(R.string.common_dialog_title);
        dialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case rightButton:
                        AppNavigator.openHomeLink(activity);
                        // falls through: the dialog is closed and the time recorded either way
                    case leftButton:
                        // queryWxBinding compares against this stored time, so either button holds
                        // off the dialog for the next seven days.
                        dialog.cancel();
                        AppSettingProvider.getSettings().putLong(1,
                                IAppSettingManager.ModuleType.USER, "wx_bind_dialog_time",
                                System.currentTimeMillis());
                }
            }
        });
        dialog.show();
    }

    /**
     * Clearing the loader first makes this a full replacement rather than an extension. With a
     * msgId it loads messages of that type by id; otherwise it calls loadOlderMessages on the
     * emptied loader.
     */
    private void loadMessages() {
        messageDataManager.clear();
        ResultCallback<List<UMessage>> callback = new ResultCallback<List<UMessage>>() {
            @Override
            public void onResultCallback(int resultCode, List<UMessage> messages) {
                // Uses the loader's full list, not the callback argument. With the reversed
                // layout, position 0 is drawn at the bottom, so the scroll lands there.
                messageAdapter.setMessages(messageDataManager.getMessages());
                recyclerView.scrollToPosition(0);
                if (messageDataManager.getMessages() == null || messageDataManager.getMessages().isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
            }
        };

        if (hasMsgId) {
            messageDataManager.loadMessagesByType(msgId, messageType, callback);
        } else {
            messageDataManager.loadOlderMessages(callback);
        }
    }

    /**
     * Undoes what onCreate and registerWxReceiver registered. Nulling the receiver allows a later
     * registerWxReceiver to register again.
     */
    @Override
    public void onDestroy() {
        FamilyMemberCache.getInstance().removeListener(this);
        AppServices.getMessageManager().removeEventListener(this);
        if (wxReceiver != null) {
            activity.unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null; the fragment has no presenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * flag false means the fragment is becoming visible, the same point at which onResume checks
     * for a pending re-query.
     */
    @Override
    public void onHiddenChanged(boolean flag) {
        super.onHiddenChanged(flag);
        if (!flag && wxBindPending) {
            queryWxBinding();
        }
    }

    /**
     * Rebinds every row rather than locating the affected ones.
     */
    @Override
    public void onMembersChanged() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wxBindPending) {
            queryWxBinding();
        }
    }

    /**
     * The default text is set before the visibility check, so the view has text even when hidden;
     * the link version follows only when the tip is shown.
     */
    private void initSettingView(View v) {
        settingTextView = (TextView) v.findViewById(R.id.text_setting);
        settingTextView.setText(ResourceUtils.getString(R.string.msg_set_tip));
        settingTextView.setVisibility(showSettingTip ? View.VISIBLE : View.GONE);
        if (!showSettingTip) {
            return;
        }
        updateSettingTip(true);
    }

    private void initTitlebar(View view) {
        CustomTitlebar titlebar = (CustomTitlebar) view.findViewById(R.id.title_bar);
        // The filter icon appears only with a filter source and no msgId, so the RightimgBtn
        // branch is reachable only in that case.
        if (filterSource != null && !hasMsgId) {
            titlebar.showBackTitleAndRightIcon(title, R.drawable.icon_filter);
        } else {
            titlebar.showBackAndTitle(title);
        }
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        activity.finish();
                        break;
                    case RightimgBtn:
                        FilterDialog dialog = new FilterDialog(filterSource);
                        dialog.setCallback(new FilterDialog.FilterCallback() {
                            // selectedList is not used here. The reload goes through
                            // messageDataManager, which was built with the same filterSource
                            // object handed to the dialog.
                            @Override
                            public void onConfirm(List<FilterItem> selectedList) {
                                loadMessages();
                            }
                        });
                        dialog.show(getChildFragmentManager(), "filter");
                        break;
                }
            }
        });
    }

    /**
     * Reads the extras DEVICE, TYPE, USER (default 0), TITLE and MsgId (default -1). If there is
     * no activity, or it is finishing, it returns before any field is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }
        deviceId = activity.getIntent().getStringExtra("DEVICE");

        MessageContact contact = new MessageContact();
        contact.type = Type.getType(activity.getIntent().getStringExtra("TYPE"));
        contact.deviceId = deviceId;
        contact.userId = activity.getIntent().getIntExtra("USER", 0);

        title = activity.getIntent().getStringExtra("TITLE");
        msgId = activity.getIntent().getLongExtra("MsgId", -1);
        hasMsgId = msgId != -1;

        messageType = contact.type;
        // A filter source is chosen only for DEVICE contacts. An MDB device gets FamilyFilterList
        // and a DoorLock gets DoorLockFilterList, checked in that order; other devices and unknown
        // ids get none.
        if (messageType == Type.DEVICE) {
            DeviceBase device = DeviceCenter.getInstance().getDevice(contact.deviceId);
            if (device != null) {
                if (device.category == CategoryType.MDB) {
                    filterSource = new FamilyFilterList("mdb");
                } else if (device instanceof DoorLock) {
                    filterSource = new DoorLockFilterList("test");
                }
            }
        }

        if (contact.type == Type.DEVICE || contact.type == Type.MEMBER) {
            showSettingTip = true;
        }
        messageDataManager = new MessageLoader(filterSource, contact);
        // The cache is refreshed before this fragment is added as a listener.
        FamilyMemberCache.getInstance().refreshIfDirty();
        FamilyMemberCache.getInstance().addListener(this);
        AppServices.getMessageManager().addEventListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msg_fragment_detail, container, false);
    }

    /**
     * initRecyclerView must run before loadDeviceInfo and loadMessages, because their callbacks
     * use messageAdapter, recyclerView and noDataLayout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitlebar(view);
        initRecyclerView(view);
        initSettingView(view);
        loadDeviceInfo();
        loadMessages();
        queryWxBinding();
    }

    /**
     * Left empty; sync completion causes no update here.
     */
    @Override
    public void onSyncFinished() {

    }

    /**
     * Runs only in full-list mode. With a msgId, the list shows a fixed selection and new notices
     * leave it unchanged.
     */
    @Override
    public void onNoticesReceived(ArrayList<SMessage> cmds) {
        if (!hasMsgId) {
            messageDataManager.loadNewerMessages(new ResultCallback<List<UMessage>>() {
                @Override
                public void onResultCallback(int resultCode, List<UMessage> data) {
                    // Passes the whole list plus the count just loaded: three new messages give
                    // data.size() of 3. This passes false, where the pull for older messages
                    // passes true.
                    messageAdapter.showMessagesAt(messageDataManager.getMessages(), data.size(), false);
                }
            });
        }
    }

    @Override
    public void onMessagesUpdated(ArrayList<SMessageContact> updateContactList) {

    }

    /**
     * Also invoked by the adapter's failure listener, so a failed message shows the
     * album-load-failed text.
     */
    public void onMessageClicked(UMessage message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showVisitorTip(activity.getString(R.string.album_load_fail_alert_tips), message.timestamp);
    }

    /**
     * visitorTipShown is set only once the popup is actually shown, so a click that
     * VisitorFaceUtils rejects for that deviceId and timestamp can still show the tip on a later
     * click.
     */
    private void showVisitorTip(String msg, long timestamp) {
        if (visitorTipShown) {
            return;
        }
        if (VisitorFaceUtils.shouldShowVisitorTip(deviceId, timestamp)) {
            CloudUploadingPopup popup = new CloudUploadingPopup(activity);
            popup.setContent(msg);
            popup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            visitorTipShown = true;
        }
    }

    private void initRecyclerView(View view) {
        noDataLayout = view.findViewById(R.id.ll_no_data_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (animator != null) {
            // Turning off change animations stops rows from cross-fading when they are rebound.
            animator.setSupportsChangeAnimations(false);
        }
        messageAdapter = new MessageDetailAdapter(activity);

        LinearLayoutManager managerDevice = new LinearLayoutManager(activity);
        // Reverse layout with stack-from-end puts position 0 at the bottom and keeps the content
        // anchored there.
        managerDevice.setReverseLayout(true);
        managerDevice.setStackFromEnd(true);
        recyclerView.setLayoutManager(managerDevice);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.addOnScrollListener(new EmptyScrollListener());

        messageAdapter.setListener(new MessageDetailAdapter.OnMessageFailedListener() {
            @Override
            public void onMessageFailed(UMessage message) {
                MessageDetailFragment.this.onMessageClicked(message);
            }
        });

        // A pull loads older messages into the loader, then refills the adapter from its full list
        // and ends the refresh indicator.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                messageDataManager.loadOlderMessages(new ResultCallback<List<UMessage>>() {
                    @Override
                    public void onResultCallback(int resultCode, List<UMessage> data) {
                        messageAdapter.showMessagesAt(messageDataManager.getMessages(), data.size(), true);
                        swipeLayout.setRefreshing(false);
                        if (messageDataManager.getMessages() == null || messageDataManager.getMessages().isEmpty()) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // Pulling is disabled when a msgId fixed the selection.
        swipeLayout.setRefreshEnabled(!hasMsgId);
    }


    /**
     * Both callbacks are empty, so adding this listener changes no scrolling behaviour.
     */
    private class EmptyScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * A bind broadcast only marks the query as pending and waits for the next onResume or
     * onHiddenChanged(false). An unbind restores the two-link tip at once. A null intent is
     * ignored.
     */
    class WxBindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("wx_bind_action".equals(intent.getAction())) {
                wxBindPending = true;
            } else if ("wx_unbind_action".equals(intent.getAction())) {
                updateSettingTip(true);
            }
        }
    }

}
