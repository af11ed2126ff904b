package com.cydalin.ehouse.ui.usr.controller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.base.BaseRunnable;
import com.cydalin.business.message.MessageFactory;
import com.cydalin.business.message.interfaces.IMessageManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.LogUtils;
import com.cydalin.ehouse.ui.usr.activity.MessageListActivity;
import com.cydalin.ehouse.ui.usr.activity.MessageListFragment;
import com.cydalin.spotmau.R;

/**
 * Hosts one MessageListFragment per message type inside R.id.content, using the type as the
 * fragment tag. One fragment is shown at a time, and the activity hides the others through
 * onMessageTypeUnselected.
 */
public class MessageListController extends BaseController {
    private static final String TAG = "MessageListController";
    private MessageListActivity mMessageListActivity;
    private FragmentManager mFragmentManager;
    private Handler mHandler;
    /**
     * Static, so the last selected type outlives this controller and initFragment reselects it on
     * the next onStart. It starts at 1.
     */
    private static int sMsgType = 1;
    private IMessageManager mMsgManager;
    private MessageListFragment mCurFragment;
    private final IMessageManager.OnContentChangedListener mContentChangedListener = new IMessageManager.OnContentChangedListener() {

        @Override
        public void onContentChanged(int type) {
            MessageListFragment fragment = null;
            // type 3 refreshes the list tagged "2", every other type the list tagged "1"
            if (type != 3) {
                fragment = (MessageListFragment) mFragmentManager.findFragmentByTag(String.valueOf(1));
            } else {
                fragment = (MessageListFragment) mFragmentManager.findFragmentByTag(String.valueOf(2));
            }
            // The list for that type may not have been created yet, in which case nothing is
            // refreshed.
            if (fragment != null) {
                fragment.getMessageList();
            }
        }
    };

    public MessageListController(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public BaseActivity getActivity() {
        return mMessageListActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity base) {
        mMessageListActivity = (MessageListActivity) base;
    }

    @Override
    public void onCreate() {
        mFragmentManager = mMessageListActivity.getFragmentManager();
        mMsgManager = MessageFactory.getMessageManager();
        // Registered before the async mark-as-seen, so content changes that follow reach the open
        // lists.
        mMsgManager.setOnContentChangedListener(mContentChangedListener);
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                LogUtils.d(TAG, "mark all seen");
                mMsgManager.markAllMsgsAsSeen();
            }

            @Override
            protected void onException(Exception e) {
                LogUtils.e(TAG, "Mark all seen error:" + Log.getStackTraceString(e));
            }
        });
    }

    @Override
    public void onStart() {
        getUnreadUserMsgCount();
        getUnreadDevMsgCount();
        initFragment();
    }

    @Override
    public void initUIHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void onMessageTypeSelected(int type) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        String tag = String.valueOf(type);
        Fragment f = mFragmentManager.findFragmentByTag(tag);
        if (f == null) {
            // The tag is String.valueOf(type), the same key the content listener and
            // onMessageTypeUnselected look up, so each type gets at most one fragment.
            f = new MessageListFragment(type);
            ft.add(R.id.content, f, tag);
        } else {
            ft.show(f);
            // sMsgType still holds the previously selected type here, because it is only updated
            // at the end of this method.
            if (sMsgType == 2 && f instanceof MessageListFragment) {
                ((MessageListFragment) f).freshUserMessageList();
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, at the cost of the change not being restored.
        ft.commitAllowingStateLoss();
        // mCurFragment drives toListTop and markAllReaded, so it must follow every selection.
        if (f instanceof MessageListFragment) {
            mCurFragment = (MessageListFragment) f;
        }
        sMsgType = type;
    }

    public void onMessageTypeUnselected(int type) {
        LogUtils.d(TAG, "onTypeUnselected:type=" + type);
        Fragment f = mFragmentManager.findFragmentByTag(String.valueOf(type));
        if (f != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.hide(f);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Runs on every onStart, re-showing the remembered type and telling the activity which type is
     * current.
     */
    public void initFragment() {
        LogUtils.d(TAG, "initFragment...");
        onMessageTypeSelected(sMsgType);
        mMessageListActivity.onMessageTypeChanged(sMsgType);
    }

    /**
     * Always builds a new fragment; it neither looks one up nor registers a tag.
     */
    public Fragment getFragmentByMsgType(int msgType) {
        return new MessageListFragment(msgType);
    }

    public void toListTop() {
        if (mCurFragment != null) {
            mCurFragment.toListTop();
        }
    }

    public void markAllReaded() {
        if (mCurFragment != null) {
            mCurFragment.markAllReaded();
        }
    }

    public void getUnreadUserMsgCount() {
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                User user = UserManager.getInstance().getCurrentUserInfo();
                final int count = mMsgManager.getUnReadUserMsgCount(user);
                // The count is read on the async call; the activity setter is posted to the
                // main-looper handler created in initUIHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageListActivity.setUnReadUserCount(count);
                    }
                });
            }

            @Override
            protected void onException(Exception e) {

            }
        });
    }

    public void getUnreadDevMsgCount() {
        asynCall(new BaseRunnable() {
            @Override
            protected void onRunning() {
                final int count = mMsgManager.getUnReadDevMsgCount();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageListActivity.setUnReadDevCount(count);
                    }
                });
            }

            @Override
            protected void onException(Exception e) {

            }
        });
    }
}
