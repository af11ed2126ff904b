/*
 * Shows and edits the blacklist of the current family, found through FamilyUtils.getCurrentHomeId.
 * onCreate fetches the list at once, and delBlackUser removes one user and then fetches the list
 * again. Each request shows a progress dialog and arms a 30-second timeout message on mHandlerUI,
 * which the response removes. If the timeout fires first, the handler dismisses the dialog and
 * cancels the request by its tag.
 */
package com.cydalin.ehouse.ui.settings.controller;

import android.os.Handler;
import android.os.Message;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.ehouse.ui.settings.activity.FamilyBlackActivity;

import java.util.List;

/**
 * 家庭黑名单控制层，负责处理业务
 */
public class FamilyBlackController extends BaseController {
    private IFamilyManager mFamilyManager;
    private ProgressUtil mProgressUtil;
    private FamilyBlackActivity mActivity;

    /**
     * 30 × 1000 = 30000 ms for each request's timeout message.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final int DELBLACKUSR_WHAT = 0;
    private static final int GETBLACKLIST_WHAT = 1;


    public FamilyBlackController(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mProgressUtil = new ProgressUtil(mActivity);
        mFamilyManager = FamilyFactory.getFamilyManager();
        // The list is requested as soon as the controller is created, so mProgressUtil and
        // mFamilyManager must be set before this call.
        getBlackList();
    }

    @Override
    public BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity baseActivity) {
        mActivity = (FamilyBlackActivity) baseActivity;
    }

    @Override
    public void initUIHandler() {
        // Only fires when a request has gone unanswered for DEFAULT_TIMEOUT. It cancels the
        // request by the same tag string used when sending, and shows no toast.
        mHandlerUI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                mProgressUtil.cancelProgressDialog();
                switch (msg.what) {
                    case DELBLACKUSR_WHAT:
                        mFamilyManager.canelRequest("delBlackUser");
                        break;
                    case GETBLACKLIST_WHAT:
                        mFamilyManager.canelRequest("getBlackList");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void getBlackList() {
        mProgressUtil.showProgressDialog("正在请求家庭黑名单");
        mFamilyManager.getBlackList("getBlackList", FamilyUtils.getCurrentHomeId(), new OnCallback<List<FamilyMemberInfo>>
                () {

            @Override
            public void onResultCallback(int status, final List<FamilyMemberInfo> data) {
                mProgressUtil.cancelProgressDialog();
                // Removing the timeout stops the handler from cancelling a request that has
                // already answered.
                mHandlerUI.removeMessages(GETBLACKLIST_WHAT);
                // Only a 200 with a non-null list updates the view, and that update is posted to
                // the UI thread; anything else only shows a toast.
                if (200 == status && data != null) {
                    mHandlerUI.post(new Runnable() {

                        @Override
                        public void run() {
                            mActivity.updateView(data);
                        }
                    });
                } else {
                    mProgressUtil.showToast("请求黑名单失败，请稍后重试");
                }
            }
        });

        mHandlerUI.sendEmptyMessageDelayed(GETBLACKLIST_WHAT, DEFAULT_TIMEOUT);
    }

    public void delBlackUser(int userId) {
        mProgressUtil.showProgressDialog("正在删除黑名单");
        mFamilyManager.delBlackUser("delBlackUser", FamilyUtils.getCurrentHomeId(), userId, new
                OnCallback<String>() {

                    @Override
                    public void onResultCallback(int status, String data) {
                        mProgressUtil.cancelProgressDialog();
                        mHandlerUI.removeMessages(DELBLACKUSR_WHAT);
                        if (200 == status) {
                            mProgressUtil.showToast("移除成功");
                            // Fetching again after a successful removal refreshes the view. It
                            // shows a new dialog and arms its own GETBLACKLIST_WHAT timeout.
                            getBlackList();
                        } else {
                            mProgressUtil.showToast("移除黑名单失败，请稍后重试");
                        }
                    }
                });
        mHandlerUI.sendEmptyMessageDelayed(DELBLACKUSR_WHAT, DEFAULT_TIMEOUT);
    }

}
