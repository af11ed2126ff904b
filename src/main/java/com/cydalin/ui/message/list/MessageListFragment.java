/*
 * Shows the contact-style message list and keeps it current. onCreate registers the fragment with
 * the message manager, FamilyMemberCache and three DeviceCenter listener roles, and onDestroy
 * removes all of them. onViewCreated builds the list and loads it 100 ms later through loadData,
 * which asks ContactMessageLoader for contacts and hands the result to the adapter. Message and
 * device events reload at once; onSyncFinished only sets needRefresh, which the next onResume or
 * unhide consumes. Tapping a row opens feedback or the detail screen and clears its unread count,
 * and long-pressing some types offers deletion.
 */
package com.cydalin.ui.message.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.api.MessageManager;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.message.data.ContactMessageLoader;
import com.cydalin.ui.message.data.FamilyMemberCache;
import com.cydalin.ui.message.data.MessageContact;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表界面
 */
public class MessageListFragment extends BaseFragment implements MessageEventListener, FamilyMemberCache.MemberChangeListener
, IDeviceSourceOperation.DeviceAddedListener, IDeviceSourceOperation.DeviceStateListener, IDeviceSourceOperation.DeviceRemovedListener {

    private RecyclerView recyclerView;

    private Activity activity;

    private MessageListAdapter adapter;

    /**
     * Set by onSyncFinished and cleared by loadData; a pending reload runs on the next onResume or
     * when the fragment is shown again.
     */
    private boolean needRefresh;

    /**
     * Fetched in the constructor so onCreate and onDestroy register and remove on the same
     * instance.
     */
    private MessageManager messageObserver;

    /**
     * Created in onCreate; onResume, loadData and the item actions all use it, so none of them may
     * run before onCreate.
     */
    private ContactMessageLoader messageStore;

    public MessageListFragment() {
        messageObserver = AppServices.getMessageManager();
        new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters each of the five listeners added in onCreate, so the singletons stop calling
        // into a destroyed fragment.
        messageObserver.removeEventListener(this);
        FamilyMemberCache.getInstance().removeListener(this);
        DeviceCenter.getInstance().removeDeviceStateListener((IDeviceSourceOperation.DeviceStateListener)this);
        DeviceCenter.getInstance().removeOperationListener((IDeviceSourceOperation.DeviceRemovedListener)this);
        DeviceCenter.getInstance().removeDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener)this);
    }

    @Override
    public void onHiddenChanged(boolean flag) {
        super.onHiddenChanged(flag);
        // flag true means the fragment was just hidden; only becoming visible may run a pending
        // reload.
        if (flag) return;
        if (needRefresh) {
            needRefresh = false;
            loadData(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FamilyMemberCache.getInstance().refreshIfDirty();

        // 检查名称是否变化
        if(messageStore.updateCustomContacts(adapter.getData())) {
            adapter.notifyDataSetChanged();
        }

        if(needRefresh){
            needRefresh = false;
            loadData(true);
        }
    }

    @Override
    public void onMembersChanged() {
        // Only redraws, because convert looks avatars up in FamilyMemberCache at bind time.
        adapter.notifyDataSetChanged();
    }

    public void loadData(boolean isFirst) {
        // The first load and refresh() take the same path: fetch all contacts and replace the
        // adapter data in the callback. needRefresh is cleared before the fetch and again when the
        // result arrives.
        needRefresh = false;
        // 获取数据
        messageStore.loadContacts(new ResultCallback<List<MessageContact>>() {
            @Override
            public void onResultCallback(int code, List<MessageContact> result) {
                adapter.setData(result);
                needRefresh = false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for dialogs, toasts, navigation and the popup menu.
        activity = getActivity();

        messageStore = new ContactMessageLoader();

        messageObserver.addEventListener(this);

        FamilyMemberCache.getInstance().addListener(this);
        // Each cast states which listener role of this fragment is being registered.
        DeviceCenter.getInstance().addDeviceStateListener((IDeviceSourceOperation.DeviceStateListener)this);
        DeviceCenter.getInstance().addOperationListener((IDeviceSourceOperation.DeviceRemovedListener)this);
        DeviceCenter.getInstance().addDeviceAddListener((IDeviceSourceOperation.DeviceAddedListener)this);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msg_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Posting waits 100 ms after the view is built, then starts the layout animation and the
        // first load together.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scheduleLayoutAnimation();
                loadData(true);
            }
        }, 100);
    }

    public void refresh() {
        loadData(false);
    }

    @Override
    public void onNoticesReceived(ArrayList<SMessage> list) {
    }

    @Override
    public void onMessagesUpdated(ArrayList<SMessageContact> list) {
        // Any contact change reloads the whole list.
        refresh();
    }

    @Override
    public void onDeviceUpdated(DeviceBase device) {
        refresh();
    }

    @Override
    public void onDeviceRemoved(DeviceBase device) {
        // 只处理当前家庭的设备
        if (device.containTag(String.valueOf(FamilyStorage.getFamilyId()))) {
            refresh();
        }
    }

    @Override
    public void onSyncFinished() {
        // A sync only marks the list stale; the reload waits for onResume or the next unhide.
        needRefresh = true;
    }

    @Override
    public void onDeviceStateChanged(DeviceBase deviceBase) {
        refresh();
    }

    private boolean onItemLongClick(View view, int position, MessageContact item) {
        Type type = item.type;
        // CUSTOM, SYS and HOME rows get no delete menu, so the long press is not consumed.
        if ((type != Type.CUSTOM && type != Type.SYS && type != Type.HOME)) {
            showItemMenu(view, position);
            return true;
        }
        return false;
    }

    private void showItemMenu(View view, final int position) {
        final BottomListPopupWindow popupWindows = new BottomListPopupWindow(activity);
        popupWindows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Index 0 of the msg_delete array is the delete entry; whatever is chosen, the
                // popup is dismissed.
                if (index == 0) {
                    CustomDialog dialog = new CustomDialog(activity);
                    dialog.setTitle(R.string.common_dialog_title);
                    dialog.setMessageRes(R.string.msg_delete_tip);
                    dialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
                    dialog.setDialogCallback(new CustomDialog.DialogCallback() {
                        @Override
                        public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                            // Only the right button deletes: the contact goes to saveContact
                            // first, then its row leaves the adapter.
                            if (buttonType == CustomDialog.ButtonType.rightButton) {
                                messageStore.saveContact(adapter.getItem(position));
                                adapter.removeItem(position);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                popupWindows.dismiss();
            }
        });
        popupWindows.setData(activity.getResources().getStringArray(R.array.msg_delete));
        popupWindows.showAtBottom(view);
    }


    private void initView(View view) {
        CustomTitlebar titlebar = (CustomTitlebar) view.findViewById(R.id.title_bar);
        titlebar.showBackAndTitle(getString(R.string.message_list_check_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // The left image button closes the whole activity.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    activity.finish();
                }
            }
        });
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        // recycle view
        adapter = new MessageListAdapter(R.layout.msg_view_set_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // 事件监听
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
                MessageContact item = adapter.getItem(position);
                // A null item at the tapped position is ignored.
                if (item == null) {
                    return;
                }

                openContact(position, item);
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseRecyclerAdapter baseAdapter, View view, int position) {
                MessageContact item = adapter.getItem(position);
                if (item == null) {
                    return false;
                }

                return MessageListFragment.this.onItemLongClick(view, position, item);
            }
        });
    }

    private void openContact(int position, MessageContact item) {
        // CUSTOM rows open feedback with no permission check; all others need a manageable device
        // looked up by deviceId.
        if (item.type == Type.CUSTOM) { // 跳转到反馈页面
            AppNavigator.openFeedback(getActivity());
        } else {

            // 检查是否有权限
            DeviceBase device = DeviceCenter.getInstance().getDevice(item.deviceId);
            // A denied device returns before the unread reset, so its count stays.
            if (!RoomUtils.isManageable(device)) {
                ToastUtil.showShort(activity, R.string.device_no_permission);
                return;
            }

            Intent intent = new Intent(activity, MessageDetailActivity.class);
            // Extras carry the type key, device id, user id and title under these four keys.
            intent.putExtra("TYPE", item.type.key);
            intent.putExtra("DEVICE", item.deviceId);
            intent.putExtra("USER", item.userId);
            intent.putExtra("TITLE", item.name);
            activity.startActivity(intent);
        }

        // Clears the count in the item, in the loader and on screen, on both the feedback and the
        // detail path.
        if (item.unreadCount > 0) {
            item.unreadCount = 0;
            messageStore.clearUnread(item);
            adapter.refreshItem(position);
        }
    }
}
