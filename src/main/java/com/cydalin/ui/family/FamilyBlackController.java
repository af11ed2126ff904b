/*
 * Loads a family's blacklist, shows it in the activity, and removes an entry once the user
 * confirms. onInit creates the loading dialog, fetches the family service and the family id from
 * the activity, then starts the first load. confirmDelete opens a dialog whose positive answer
 * calls deleteBlackUser, and a successful removal calls loadBlackList again so the shown list
 * matches the server. Both network callbacks return early once the activity is detached or
 * finishing, because onDestroy sets activity and familyService to null. attachView must have set
 * activity before onInit runs, since onInit reads from it.
 */
package com.cydalin.ui.family;

import app.base.BasePresenter;
import app.base.BaseView;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.settings.activity.FamilyBlackActivity;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.BaseDialog;

import java.util.List;

public class FamilyBlackController extends BasePresenter {
    private FamilyBlackActivity activity;
    private LoadingDialog loadingDialog;
    private FamilyService familyService;
    private int familyId;
    private boolean hasChanged;

    public FamilyBlackController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onInit() {
        super.onInit();
        loadingDialog = new LoadingDialog(activity);
        familyService = AppServices.getFamilyManager();
        // The family id is the value returned by getFamilyId.
        familyId = activity.getFamilyId();
        loadBlackList();
    }

    @Override
    public void onDestroy() {
        SpLogger.logDebug("FamilyBlackController", "onDestory");
        if(loadingDialog != null)
            loadingDialog.destroy();
        familyService = null;
        activity = null;
    }

    public BaseView getActivity() {
        return activity;
    }

    @Override
    public void onPause() {

    }

    /**
     * description：获取黑名单列表
     */
    public void loadBlackList() {

        loadingDialog.showLoading(ResourceUtils.getString(R.string.familyblack_getblack_ing));
        familyService.getBlacklist("getBlackList", familyId, new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyMemberInfo> familyMemberInfos) {
                // Returns before touching the dialog or the activity when onDestroy has cleared
                // the view or the screen is closing, so a late reply cannot reach a dead activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadingDialog.hideLoading();
                // Only code 200 with a non-null list counts as success; an empty list is still
                // handed to the activity, and any other code shows the failure message.
                if (200 == code && familyMemberInfos != null) {
                    activity.setMembers(familyMemberInfos);
                } else {
                    //failed
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.familyblack_getblack_fail));
                }
            }
        });
    }

    @Override
    public void attachView(BaseView view) {
        // Any view other than FamilyBlackActivity makes this cast throw ClassCastException.
        activity = (FamilyBlackActivity) view;
    }

    public void confirmDelete(final String name, final int userId) {
        BaseDialog dialog = FamilyDialogs.showBlackDeleteDialog(activity, name, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // Only a true answer starts the deletion; the code argument is not looked at.
                if (result) {
                    deleteBlackUser(userId);
                }
            }
        });
        // When the helper returns no dialog, nothing is shown and no deletion can follow.
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * description：删除黑名单
     */
    private void deleteBlackUser(int userId) {
        loadingDialog.showLoading(ResourceUtils.getString(R.string.familyblack_del_ing));
        // Removal goes through exitHome with the "delBlackUser" tag, this family's id and the
        // chosen user id.
        familyService.exitHome("delBlackUser", familyId, userId, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadingDialog.hideLoading();
                if (200 == code) {
                    // Marks that at least one entry was removed while this controller was alive.
                    hasChanged = true;
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.familyblack_del_succ));
                    //成功，重新获取黑名单列表
                    loadBlackList();
                } else {
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.familyblack_del_fail));
                }
            }
        });
    }
}
