/*
 * Drives the current-family screen. It fetches family info, then members, join applications and
 * invites from the family manager, and pushes each list to FamilyCurActivity. loadFamilyInfo
 * clears the five loaded flags and, on success, posts message 0, whose handler starts every list
 * load on the main looper. The application and invite callbacks set their flag and post message 2
 * or 1. mergeApplyList and mergeInviteList rebuild allApplies or allInvites only once all their
 * flags are set, so each combined list reaches the screen in one step. The remove, replace and
 * refresh methods edit these cached lists locally, without a server round trip.
 */
package com.cydalin.ui.family;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.AiVoiceBoxRes;
import com.cydalin.spotmau.family.bean.FamilyApplicant;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyUnregisterInviteInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.helper.FileProviderUtils;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.usr.utils.FamilyDialogs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FamilyCurPresenter extends BasePresenter {

    private FamilyCurActivity activity;
    private LoadingDialog loadingHelper;
    /**
     * Members with the family head first. It is replaced on each successful loadMembers, set to
     * null on failure and edited in place by removeMember.
     */
    private ArrayList<FamilyMemberInfo> memberList = new ArrayList();
    /**
     * Source lists behind allInvites (registeredInvites, inviteList, unregisteredInvites) and
     * allApplies (applyMembers, deviceMembers). A null value means the source has nothing to show:
     * the user is not the head, the request failed or the source was cleared.
     */
    private ArrayList<FamilyInviteInfo> inviteList;
    private ArrayList<FamilyUserInvite> registeredInvites;
    private ArrayList<FamilyUnregisterInviteInfo> unregisteredInvites;
    private ArrayList<FamilyApply> deviceMembers;
    private ArrayList<FamilyApplicant> applyMembers;
    /**
     * Combined lists shown by the activity. They hold mixed element types, so the remove and
     * replace methods dispatch on instanceof to keep the matching source list in step.
     */
    private ArrayList allApplies = new ArrayList();
    private ArrayList allInvites = new ArrayList();
    /**
     * Completion flags. mergeInviteList waits for memberLoaded, inviteLoaded and
     * unregisteredInviteLoaded, and mergeApplyList waits for applyLoaded and deviceLoaded. A
     * failed request does not set its flag.
     */
    private boolean memberLoaded;
    private boolean inviteLoaded;
    private boolean unregisteredInviteLoaded;
    private boolean applyLoaded;
    private boolean deviceLoaded;
    /**
     * Bitmap last loaded by setHomeAvatar. uploadHomeIcon shows it once the upload returns 200.
     */
    private Bitmap avatarBitmap;


    public FamilyCurPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void attachView(BaseActivity activity) {
        // The cast ties this presenter to FamilyCurActivity; passing any other activity throws
        // ClassCastException.
        this.activity = (FamilyCurActivity) activity;
    }

    @Override
    public void initHandler() {
        //消息处理类
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        // Only the member load shows its own progress dialog. The other loads run
                        // silently and rely on the merges to dismiss the dialog.
                        loadMembers(true);
                        loadApplies(false);
                        // Device applications and registered invites are not fetched. These two
                        // calls only mark their sources as loaded and empty, so the merges can go
                        // ahead.
                        clearDeviceList(false);
                        resetRegisteredInvites(false);
                        loadInvites(false);
                        loadUnregisteredInvites(false);
                        break;
                    case 1:
                        mergeInviteList(msg.arg1 == 200);
                        break;
                    case 2:
                        mergeApplyList(msg.arg1 == 200);
                        break;
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog must exist before loadFamilyInfo runs, because that method shows it
        // immediately.
        loadingHelper = new LoadingDialog(activity);

        loadFamilyInfo();
        loadVoiceBoxState();
    }

    public void loadVoiceBoxState() {
        // A non-200 status or a null body shows the switch as off. Only ai_voice_box == 1 shows it
        // as on.
        AppServices.getFamilyManager().getVoiceSetting(new ResultCallback<AiVoiceBoxRes>() {
            @Override
            public void onResultCallback(int err, AiVoiceBoxRes aiVoiceBoxRes) {
                if (err == 200 && aiVoiceBoxRes != null) {
                    activity.setVoiceBoxState(aiVoiceBoxRes.ai_voice_box == 1);
                } else {
                    activity.setVoiceBoxState(false);
                }
            }
        });
    }

    /**
     * 设置语音音箱开关，失败时恢复原状态
     */
    public void setVoiceBoxState(final boolean enable) {
        // The switch is set only after the server answers. On 200 the requested value is shown; on
        // any other status its opposite is shown.
        AppServices.getFamilyManager().setEnabled(enable, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int err, Boolean aBoolean) {
                if (err == 200) {
                    activity.setVoiceBoxState(enable);
                } else {
                    activity.setVoiceBoxState(!enable);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pending messages of all three kinds are removed before the base teardown, so they are
        // not handled after destroy.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);

        super.onDestroy();
    }

    /**
     * Device信息
     */
    public void clearDeviceList(boolean flag) {
        // Marks device applications as loaded with no entries, so mergeApplyList depends only on
        // loadApplies.
        deviceLoaded = true;
        deviceMembers = null;
    }

    /**
     * 重置已注册邀请信息
     */
    public void resetRegisteredInvites(boolean flag) {
        // Sets memberLoaded, the flag mergeInviteList checks for the registered-invite source, and
        // leaves that source empty.
        memberLoaded = true;
        registeredInvites = null;
    }

    /**
     * 加载家庭与加入家庭成员申请信息.
     *
     * @param isNeedLoadingDialog 加载提示
     */
    public void loadApplies(final boolean isNeedLoadingDialog) {
        // 非家长，不需要调用接口
        if (!FamilyStorage.isFamilyHead()) {
            // For a non-head the source is marked loaded and empty at once, with no request made
            // and no merge message posted.
            applyLoaded = true;
            applyMembers = null;
            return;
        }
        if (isNeedLoadingDialog) {
            loadingHelper.show(ResourceUtils.getString(R.string.familymag_getapplys_ing));
        }
        // The flag is cleared before the request, so a merge that runs in the meantime waits for
        // this answer.
        applyLoaded = false;
        AppServices.getFamilyManager().getHomeApplys("getApplyMemberList", FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyApplicant>>() {
            @Override
            public void onResultCallback(int err, List<FamilyApplicant> data) {
                if (isNeedLoadingDialog) {
                    loadingHelper.dismiss();
                }
                SpLogger.logDebug("FamilyCurActivity", "getApplyMemberList:" + err + ", data == " + data);
                if (err == 200) {
                    applyLoaded = true;
                    // Only applications with status "new" are kept. A null or empty reply yields
                    // null.
                    applyMembers = filterNewApplies(data);
                } else {
                    applyMembers = null;
                }
                // Posting to the handler moves the merge onto the main thread. arg1 carries the
                // status so mergeApplyList can tell failure from success.
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.arg1 = err;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 将新申请的，放到集合中.
     *
     * @param data 申请加入成员集合
     * @return 新申请集合，无数据时为null
     */
    private ArrayList<FamilyApplicant> filterNewApplies(List<FamilyApplicant> data) {
        // Example: statuses new, x, new give a two-element list. A non-empty reply with no "new"
        // entries gives an empty list rather than null.
        if (data == null || data.isEmpty()) {
            return null;
        }
        ArrayList<FamilyApplicant> filetereds = new ArrayList<FamilyApplicant>();
        for (FamilyApplicant familyApplicant : data) {
            if (familyApplicant.status.equals("new")) {
                filetereds.add(familyApplicant);
            }
        }
        return filetereds;
    }

    /**
     * 合并所有审核中按钮信息，在更新.
     *
     * @param succ 是否成功
     */
    private void mergeApplyList(boolean succ) {
        // A failure marks the section as failed. applyLoaded stays false after a failed load, so
        // the combined list below is not rebuilt.
        if (!succ) {
            activity.showApplies(null, false);
            loadingHelper.dismiss();
        }
        synchronized ("FamilyCurActivity") {
            // Applications come before device entries. Example: applyMembers [a, b] and
            // deviceMembers [d] are shown as [a, b, d].
            if (applyLoaded && deviceLoaded) {
                allApplies.clear();
                //申请信息
                if (applyMembers != null && !applyMembers.isEmpty()) {
                    allApplies.addAll(applyMembers);
                }
                //设备信息
                if (deviceMembers != null && !deviceMembers.isEmpty()) {
                    allApplies.addAll(deviceMembers);
                }
                activity.showApplies(allApplies, true);
                loadingHelper.dismiss();
            }
        }
    }

    /**
     * 获取成员列表
     */
    public void loadMembers(final boolean loading) {
        if (loading) {
            loadingHelper.show(ResourceUtils.getString(R.string.familymag_getmemberlist_ing));
        }

        AppServices.getFamilyManager().getHomeMembers("getMembers", FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyMemberInfo>>() {
            @Override
            public void onResultCallback(int err, List<FamilyMemberInfo> data) {
                if (loading) {
                    loadingHelper.dismiss();
                }
                SpLogger.logDebug("FamilyCurActivity", "getMember:" + err + ", data == " + data);
                if (err == 200) {
                    // On success the list is reordered so the head comes first. On failure the
                    // cache is cleared, and removeMember then returns without doing anything.
                    memberList = moveFamilyHeadFirst(data);
                    activity.showMembers(memberList, true);
                } else {
                    memberList = null;
                    activity.showMembers(null, false);
                }
            }
        });
    }

    /**
     * Finds the member whose role is "family_head" (the last such member, if there are several),
     * removes it and reinserts it at index 0 of the same list. Example: [a, head, c] becomes
     * [head, a, c]. The return cast requires the service to have returned an ArrayList.
     */
    private ArrayList<FamilyMemberInfo> moveFamilyHeadFirst(List<FamilyMemberInfo> members) {
        FamilyMemberInfo header = null;
        for (FamilyMemberInfo member : members) {
            if (member.role.equals("family_head")) {
                header = member;
            }
        }
        members.remove(header);
        members.add(0, header);
        return (ArrayList<FamilyMemberInfo>) members;
    }

    /**
     * Removes the item from the combined list and from the source list chosen by its runtime type,
     * then redraws. Nothing is sent to the server.
     */
    public void removeApply(Object obj) {
        if (allApplies == null || allApplies.isEmpty()) {
            return;
        }
        allApplies.remove(obj);
        if (obj instanceof FamilyApplicant) {
            applyMembers.remove(obj);
        } else if (obj instanceof FamilyApply) {
            deviceMembers.remove(obj);
        }
        activity.showApplies(allApplies, true);
    }

    // 赋值,用于当前刷新页面,但服务器端数据还未更新
    public void replaceInvite(int index, Object inviteInfo) {
        // index is a position in allInvites. Registered invites come first there, so the index is
        // shifted by their count to reach inviteList. Example: with 2 registered invites, index 3
        // updates inviteList[1].
        if (allInvites == null || allInvites.isEmpty()) return;
        allInvites.set(index, inviteInfo);
        if (inviteInfo instanceof FamilyInviteInfo && inviteList != null && !inviteList.isEmpty()) {
            if (registeredInvites != null && !registeredInvites.isEmpty())
                inviteList.set(index - registeredInvites.size(), (FamilyInviteInfo) inviteInfo);
            else
                inviteList.set(index, (FamilyInviteInfo) inviteInfo);
        }
        activity.showInvites(allInvites, true);
    }

    public void removeMember(Object obj) {
        // A non-member argument falls back to a full reload with a dialog. Members are matched by
        // user_id, and only the first match is removed before the redraw.
        if (!(obj instanceof FamilyMemberInfo)) {
            loadMembers(true);
            return;
        }
        if (this.memberList == null || this.memberList.isEmpty()) return;

        for (int i = 0; i < memberList.size(); i++) {
            if (memberList.get(i).user_id == ((FamilyMemberInfo) obj).user_id) {

                this.memberList.remove(i);
                //通知成员列表刷新列表
                this.activity.showMembers(memberList, true);
                break;
            }
        }
    }

    /**
     * 获取邀请成员列表
     */
    public void loadInvites(final boolean loading) {
        // 非家长，不需要调用接口
        if (!FamilyStorage.isFamilyHead()) {
            // For a non-head the source is marked loaded and empty without a request and without a
            // merge message.
            inviteLoaded = true;
            inviteList = null;
            return;
        }
        if (loading) {
            loadingHelper.show(ResourceUtils.getString(R.string.familymag_getinvite_loading));
        }
        // Cleared before the request so mergeInviteList waits for this reply.
        inviteLoaded = false;
        AppServices.getFamilyManager().getInvites("getInviteMemberList", new ResultCallback<List<FamilyInviteInfo>>() {
            @Override
            public void onResultCallback(int err, List<FamilyInviteInfo> data) {
                SpLogger.logDebug("FamilyCurActivity", "getInviteMemberList :status == " + err + ", data == " + data);
                if (loading) {
                    loadingHelper.dismiss();
                }

                if (err == 200) {
                    inviteLoaded = true;
                    // The cast requires an ArrayList reply. A failed request leaves inviteLoaded
                    // false, so mergeInviteList shows the failure without rebuilding.
                    inviteList = (ArrayList<FamilyInviteInfo>) data;
                } else {
                    inviteList = null;
                }
                // Both invite loaders post what 1, so mergeInviteList runs once per reply and
                // rebuilds only when all three flags are set.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = err;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取未注册的邀请成员列表
     */
    public void loadUnregisteredInvites(final boolean isNeedLoadingDialog) {
        // 非家长，不需要调用接口
        if (!FamilyStorage.isFamilyHead()) {
            unregisteredInviteLoaded = true;
            unregisteredInvites = null;
            return;
        }
        if (isNeedLoadingDialog) {
            loadingHelper.show(ResourceUtils.getString(R.string.familymag_getinvite_loading));
        }
        AppServices.getFamilyManager().getUnregisteredInvites("getInviteMemberList", FamilyStorage.getFamilyId(), new ResultCallback<List<FamilyUnregisterInviteInfo>>() {
            @Override
            public void onResultCallback(int status, List<FamilyUnregisterInviteInfo> data) {
                SpLogger.logDebug("FamilyCurActivity", "getInviteUnregisterList :status == " + status + ", data == " + data);
                if (isNeedLoadingDialog) {
                    loadingHelper.dismiss();
                }

                // On 200 the reply, cast to ArrayList, becomes the unregistered source. Otherwise
                // that source is cleared, and the failure still posts what 1.
                if (status == 200) {
                    unregisteredInviteLoaded = true;
                    unregisteredInvites = (ArrayList<FamilyUnregisterInviteInfo>) data;
                } else {
                    unregisteredInvites = null;
                }
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = status;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 加载申请成员的信息.
     *
     * @param isNeedLoadingDialog
     */
    public void loadApplyData(boolean isNeedLoadingDialog) {
        // Re-requests only the sources whose flag is still false, then shows the dialog that
        // mergeApplyList dismisses when it rebuilds.
        if (!deviceLoaded) {
            clearDeviceList(false);
        }

        if (!applyLoaded) {
            loadApplies(false);
        }

        loadingHelper.show(ResourceUtils.getString(R.string.familymag_getapplys_ing));
    }

    /**
     * 加载邀请成员的信息.
     *
     * @param isNeedLoadingDialog
     */

    public void loadInviteData(boolean isNeedLoadingDialog) {
        // Re-requests only the invite sources whose flag is still false, then shows the dialog
        // that mergeInviteList dismisses when it rebuilds.
        if (!memberLoaded) {
            resetRegisteredInvites(false);
        }

        if (!inviteLoaded) {
            loadInvites(false);
        }

        if (!unregisteredInviteLoaded) {
            loadUnregisteredInvites(false);
        }

        loadingHelper.show(ResourceUtils.getString(R.string.familymag_getinvite_loading));
    }

    /**
     * 合并所有邀请按钮信息，在更新
     *
     * @param succ 是否成功
     */
    private void mergeInviteList(boolean succ) {
        synchronized ("FamilyCurActivity") {
            if (!succ) {
                activity.showInvites(null, false);
                loadingHelper.dismiss();
            }
            // The combined order is registered invites, then invites, then unregistered invites,
            // and replaceInvite relies on this order for its index shift. Example: [r], [i1, i2]
            // and [u1] give [r, i1, i2, u1].
            if (memberLoaded && inviteLoaded && unregisteredInviteLoaded) {
                allInvites.clear();
                // 已注册
                if (registeredInvites != null && !registeredInvites.isEmpty()) {
                    allInvites.addAll(registeredInvites);
                }
                //邀请成员信息
                if (inviteList != null && !inviteList.isEmpty()) {
                    allInvites.addAll(inviteList);
                }
                //未注册成员
                if (unregisteredInvites != null && !unregisteredInvites.isEmpty()) {
                    allInvites.addAll(unregisteredInvites);
                }
                activity.showInvites(allInvites, true);
                loadingHelper.dismiss();
            }
        }
    }

    /**
     * 移除邀请的成员
     *
     * @param obj 要移除的元素
     */
    public void removeInvite(Object obj) {
        if (allInvites == null || allInvites.isEmpty()) {
            return;
        }
        // Removes the item from the combined list, then from the source list picked by its runtime
        // type, and redraws from the local cache.
        allInvites.remove(obj);
        if (obj instanceof FamilyUnregisterInviteInfo) {
            unregisteredInvites.remove(obj);
        } else if (obj instanceof FamilyInviteInfo) {
            inviteList.remove(obj);
        } else if (obj instanceof FamilyUserInvite) {
            registeredInvites.remove(obj);
        }
        activity.showInvites(allInvites, true);
    }

    /**
     * 加载家庭信息
     */
    public void loadFamilyInfo() {
        final int familyId = FamilyStorage.getFamilyId();
        List<String> fields = new ArrayList();
        fields.add("id");
        fields.add("name");
        fields.add("role");
        fields.add("desc");
        fields.add("image");
        // All five flags are cleared before the request, so the merges wait for the reloads that
        // message 0 starts.
        memberLoaded = false;

        inviteLoaded = false;
        unregisteredInviteLoaded = false;
        applyLoaded = false;
        deviceLoaded = false;
        loadingHelper.show(ResourceUtils.getString(R.string.familymag_getfamilyinfo_ing));
        AppServices.getFamilyManager().getHomeInfoByDevices("getHomeInfo", familyId, fields, new ResultCallback<FamilyInfo>() {
            @Override
            public void onResultCallback(int err, FamilyInfo data) {
                if (200 == err && data != null) {
                    // The family id used for the request overwrites whatever id the reply carries
                    // before the info is stored.
                    data.id = familyId;
                    //保存家庭
                    FamilyStorage.saveFamilyInfo(data);
                    activity.showFamilyInfo();
                    //开启接口
                    handler.sendEmptyMessage(0);
                } else {
                    // On failure all three sections are shown as failed and no list request is
                    // made.
                    loadingHelper.dismiss();
                    loadingHelper.showMessage(ResourceUtils.getString(R.string.familymag_getfamilyinfo_fail));
                    activity.showMembers(null, false);
                    activity.showApplies(null, false);
                    activity.showInvites(null, false);
                }
            }
        });

    }

    /**
     * 选择图片
     */
    public void pickImage(int code) {
        ImageUtils.pickImage(activity, code);
    }

    /**
     * 裁剪图片
     */
    public void cropAvatar(Uri uri, int aspectX, int aspectY, String addPath, boolean isPriCamera) {
        FileProviderUtils.cropImage(activity, uri, aspectX, aspectX, aspectY, addPath, isPriCamera);
    }

    /**
     * 上传头像
     *
     * @param filePath 头像的Base64数据
     */
    private void uploadHomeIcon(String filePath) {
        // On 200 the screen shows avatarBitmap, which setHomeAvatar sets before calling here.
        if (!NetworkUtils.isConnected(activity)) {
            loadingHelper.showMessage(ResourceUtils.getString(R.string.common_net_error));
            return;
        }

        loadingHelper.show(ResourceUtils.getString(R.string.familymag_modify_icon_ing));
        AppServices.getFamilyManager().registerUnregisteredMember("setHomeName", FamilyStorage.getFamilyId(), null, filePath, null, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int err, String data) {
                loadingHelper.dismiss();
                if (200 == err) {

                    loadingHelper.showMessage(ResourceUtils.getString(R.string.familymag_modify_icon_succ));
                    activity.showAvatar(avatarBitmap);
                } else {
                    loadingHelper.showMessage(ResourceUtils.getString(R.string.familymag_modify_icon_fail));
                }
            }
        });
    }

    /**
     * 设公家庭头像
     *
     * @param requetCode 请求值
     */
    public void setHomeAvatar(String filePath, int requetCode) {
        Uri uri = Uri.fromFile(new File(filePath));
        if (uri != null) {
            // If the bitmap cannot be loaded, a message is shown and the method stops; the field
            // keeps the null.
            avatarBitmap = ImageUtils.loadBitmap(activity, uri, requetCode);
            if (avatarBitmap == null) {
                loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_avatar_empty));
                return;
            }

            // 是否有网络
            if (!NetworkUtils.isConnected(activity)) {
                loadingHelper.showMessage(ResourceUtils.getString(R.string.common_net_error));
                return;
            }

            // The bitmap is compressed to JPEG at quality 60 and Base64-encoded into the string
            // that uploadHomeIcon sends.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
            byte[] bytes = baos.toByteArray();
            String base64 = new String(Base64Util.encode(bytes));

            //开始上传
            uploadHomeIcon(base64);
        }
    }

    /**
     * 拍照
     *
     * @param addPath     需要添加的地址
     * @param resultCamea 相机返回值
     */
    public void takePhoto(String addPath, int resultCamea) {

        String sdcardState = null;
        //检查错误
        try {
            // If reading the state throws, sdcardState stays null and the camera still opens. Only
            // a known state other than mounted blocks it.
            sdcardState = Environment.getExternalStorageState();
        } catch (Exception e) {
            SpLogger.logDebug("FamilyCurActivity", "take photo:" + e.getMessage());
        }

        if (sdcardState != null && !sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_avatar_nosdcard));
        } else {
            FileProviderUtils.openCamera(activity, addPath, resultCamea);
        }
    }

    /**
     * 刷新列表数据
     */
    public void refreshFamilyLists() {

        // Drops application entries and non-registered invite entries from the combined lists
        // while keeping device entries and registered invites. It sets those source lists to null,
        // then redraws both sections from the cache.
        if (allApplies != null && allApplies.isEmpty() == false) {
            if (applyMembers != null && !applyMembers.isEmpty()) {
                //删除
                for (Object obj : applyMembers) {
                    allApplies.remove(obj);
                }
                applyMembers = null;
            }
        }
        if (allInvites != null && !allInvites.isEmpty()) {
            if (inviteList != null && !inviteList.isEmpty()) {
                for (Object obj : inviteList) {
                    allInvites.remove(obj);
                }
                inviteList = null;
            }
            if (unregisteredInvites != null && !unregisteredInvites.isEmpty()) {
                for (Object obj : unregisteredInvites) {
                    allInvites.remove(obj);
                }
                unregisteredInvites = null;
            }
        }
        //刷新
        activity.showApplies(allApplies, true);
        activity.showInvites(allInvites, true);
    }

    /**
     * 检查当前家庭是否存在.
     */
    public void checkHomeExists() {
        activity.showLoading(ResourceUtils.getString(R.string.family_exist_home_loading));
        AppServices.getFamilyManager().grantHomePerm("exist_home", FamilyStorage.getFamilyId(), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int err, Boolean aBoolean) {
                activity.dismissLoading();
                // Each status has its own outcome: 200 resets and opens family selection, 501
                // shows the privilege dialog, 505 and 507 show specific toasts, and any other
                // status shows a generic failure.
                switch (err) {
                    case 200:
                        // The fully qualified name selects the guide helper's FamilyDialogs, not
                        // the imported usr one used for the 501 case.
                        com.cydalin.ui.guide.helper.FamilyDialogs.resetAndSelectFamily(activity);
                        break;
                    case 501:
                        FamilyDialogs.showPrivilegeFailedDialog(activity, 3);
                        break;
                    case 505:
                        activity.showToast(R.string.family_exist_home_fail_not_in_family);
                        break;
                    case 507:
                        activity.showToast(R.string.family_exist_home_fail_family_header);
                        break;
                    default:
                        activity.showToast(R.string.family_exist_home_fail);
                        break;
                }
            }
        });
    }

    /**
     * 删除当前家庭.
     */
    public void deleteHome() {
        activity.showLoading(ResourceUtils.getString(R.string.family_del_home_loading));
        AppServices.getFamilyManager().auditInvite("tag_del_home", FamilyStorage.getFamilyId(), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int err, Boolean aBoolean) {
                activity.dismissLoading();
                // On success the user is sent through family reset and selection. Any other status
                // only shows a failure toast.
                if (err == 200) {
                    com.cydalin.ui.guide.helper.FamilyDialogs.resetAndSelectFamily(activity);
                    return;
                }
                activity.showToast(R.string.family_del_home_fail);
            }
        });
    }

}
