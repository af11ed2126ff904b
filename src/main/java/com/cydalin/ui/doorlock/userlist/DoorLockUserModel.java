/*
 * Loads and deletes the users of one door lock for the list presenter, and reports each outcome
 * through that presenter and its view. Loading fetches the lock's user records through
 * DoorlockManager, sorts them by user id and drops ids of 101 and above. It puts user id 1 (the
 * administrator) first and converts each record with toAdapterInfo before calling
 * presenter.updateUserList. Deleting calls the lock and, on success, has the presenter remove its
 * selected row. The view is taken again from the presenter before each call, so it follows the
 * presenter's current view.
 */
package com.cydalin.ui.doorlock.userlist;

import android.app.Activity;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.base.PresenterFragment;

import app.base.BaseActivity;
import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DoorLockUserModel extends BasePresenter {

    private DoorLockUserListPresenterImpl presenter;
    private DoorLockUserListView view;
    private DoorLock doorLock;

    public DoorLockUserModel(PresenterFragment fragment, DoorLockUserListPresenterImpl presenter) {
        // The fragment's activity is cast to PresenterActivity, so this model only works in that
        // kind of host.
        super((PresenterActivity) fragment.getActivity());
        this.presenter = presenter;
        // The presenter's lock model must already exist here, which is why the presenter builds
        // this object at the end of its constructor.
        this.doorLock = presenter.getModel().getDoorLock();
        view = presenter.getView();
    }

    /**
     * 加载门锁用户列表
     */
    public void loadUserList() {
        this.view = presenter.getView();
        if (view == null) {
            // A null list is passed on, but updateUserList also returns at once when there is no
            // view, so nothing is drawn.
            presenter.updateUserList((ArrayList<DLockAdapterInfo>) null);
            return;
        }
        DoorlockManager.getInstance().getLockUserList("DlockUserListFragment", this.doorLock.id, new ResultCallback<ArrayList<DlockUserInfo>>() {
            @Override
            public void onResultCallback(int result, ArrayList<DlockUserInfo> userInfos) {
                // An empty answer counts as a failure just like a bad result code: a timeout
                // message is shown and the list is set to null.
                if (result != 200 || userInfos == null || userInfos.size() <= 0) {
                    SpLogger.logDebug("DlockUserListFragment", "reqDoorLockUserList err == " + result);
                    view.showMessage(R.string.doorlock_timeout);
                    presenter.updateUserList((ArrayList<DLockAdapterInfo>) null);
                    return;
                }
                ArrayList<DLockAdapterInfo> adapterInfos;
                DlockUserInfo headerUser = null;
                // Sorting first keeps the remaining rows in ascending user id order after
                // filtering.
                Collections.sort(userInfos, new UserIdComparator());
                // Sized for one entry fewer than received; the list still grows if more entries
                // are kept.
                adapterInfos = new ArrayList<>(userInfos.size() - 1);
                Iterator<DlockUserInfo> iterator = userInfos.iterator();
                int id;
                while (iterator.hasNext()) {
                    DlockUserInfo userInfo = iterator.next();
                    id = userInfo.user_id;
                    // Id 101 is only logged before being dropped; the next check drops it as well,
                    // together with every id above it.
                    if (101 == id) {//具有胁迫功能用户
                        SpLogger.logDebug("DlockUserListFragment", "hasthreat == " + userInfo.toString());
                        iterator.remove();
                        continue;
                    }
                    if (id >= 101) {
                        iterator.remove();
                        continue;
                    }
                    // Inserting at index 0 keeps the administrator first even if smaller ids came
                    // before it; for ids 3, 1, 101, 2 and 150, the rows become 1, 2, 3.
                    if (id == 1) {//将管理员记录放到集合的第一位
                        iterator.remove();
                        headerUser = userInfo;
                        adapterInfos.add(0, toAdapterInfo(userInfo));
                        continue;
                    }
                    adapterInfos.add(toAdapterInfo(userInfo));
                }
                // Without an administrator the host activity is closed, but the list is still
                // passed to the presenter below.
                if (headerUser == null) {
                    view.showMessage(R.string.doorlock_error_no_admin);
                    ((Activity) view.getContext()).finish();
                }
                presenter.updateUserList(adapterInfos);
            }
        });
    }

    /**
     * 删除指定用户
     *
     * @param user_id 删除的用户ID
     */
    public void deleteUser(final int user_id) {
        view = presenter.getView();
        if (view == null) {
            return;
        }
        // The loading dialog is closed first in the callback, whatever the result.
        view.showLoading(ResourceUtils.getString(R.string.doorlock_delet_loading));
        doorLock.deleteUser(user_id, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int result, String s) {
                view.dismissLoading();
                switch (result) {
                    case 200:
                        view.showMessage(R.string.doorlock_delet_success);
                        // On success the presenter removes its selectedPosition row, so that index
                        // must still be the deleted user.
                        presenter.removeSelectedUser();
                        break;
                    case 515:
                        view.showMessage(R.string.doorlock_already_freezed);
                        break;
                    case 521:
                        view.showMessage(R.string.doorlock_delet_erro_none);
                        // Code 521 also drops the row, after its own message.
                        presenter.removeSelectedUser();
                        break;
                    case 518:
                        view.showMessage(R.string.doorlock_threatpwd_manager_pwderr);
                        // Code 518 clears the lock object's stored password, so a new one has to
                        // be given before the next attempt.
                        doorLock.setPassword((String) null);
                        break;
                    case 501:
                        view.showMessage(R.string.doorlock_already_excuting);
                        break;
                    case 1000:
                        view.showMessage(R.string.doorlock_timeout);
                        break;
                    default:
                        view.showMessage(R.string.doorlock_error_unknown);
                        break;
                }
            }
        });
    }

    /**
     * Sorts ascending by subtracting ids: comparing 2 with 5 gives -3, so 2 comes first.
     */
    class UserIdComparator implements Comparator {
        @Override
        public int compare(Object t1, Object t2) {
            DlockUserInfo u1 = (DlockUserInfo) t1;
            DlockUserInfo u2 = (DlockUserInfo) t2;
            return u1.user_id - u2.user_id;
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void bindActivity(BaseActivity context) {

    }

    private DLockAdapterInfo toAdapterInfo(DlockUserInfo exchangeInfo) {
        DLockAdapterInfo adapterInfo = new DLockAdapterInfo();
        // The row keeps the lock's user id in lock_id, which deleteUser later receives.
        adapterInfo.base.lock_id = exchangeInfo.user_id;
        adapterInfo.base.isHead = exchangeInfo.user_id == 1;//用户id==1,表示是管理员
        adapterInfo.base.nickname = exchangeInfo.nickname;
        adapterInfo.base.avatar = null;
        adapterInfo.base.enable = true;
        adapterInfo.base.remoteLocking = true;
        // The null check is needed because comparing a null Integer with 1 would unbox it and
        // throw.
        adapterInfo.base.backLocking = exchangeInfo.unlock_multi_lock != null && exchangeInfo.unlock_multi_lock == 1;
        // Seconds to milliseconds: ctime 1 500 000 000 becomes 1 500 000 000 000.
        adapterInfo.base.cTime = exchangeInfo.ctime * 1000L;

        // Bind details are filled only for a positive bound id; otherwise they keep their
        // defaults.
        if (exchangeInfo.bind_user_id > 0) {
            adapterInfo.bind.bind_name = exchangeInfo.bind_username;
            adapterInfo.bind.bind_id = exchangeInfo.bind_user_id;
            adapterInfo.bind.bind_phone = exchangeInfo.bind_user_phone;
            adapterInfo.bind.bind_email = exchangeInfo.bind_user_email;
            adapterInfo.bind.bind_avatar = exchangeInfo.bind_avatar;
            adapterInfo.bind.bind_avatarMd5 = exchangeInfo.bind_md5_file;
        }

        // A count of 0 means no use limit: access is ALWAYS unless either time is 0 or more, which
        // turns it into a single TIME window converted to ms.
        if (exchangeInfo.count == 0) {
            adapterInfo.time.auth_count = null;
            adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.ALWAYS;
            if (exchangeInfo.start_time >= 0 || exchangeInfo.end_time >= 0) {
                adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.TIME;
                adapterInfo.time.auth_timeList = new ArrayList<DlockPrivilegeTimeInfo>(1);
                DlockPrivilegeTimeInfo timeInfo = new DlockPrivilegeTimeInfo();
                timeInfo.begin_time = exchangeInfo.start_time * 1000L;
                timeInfo.end_time = exchangeInfo.end_time * 1000L;
                adapterInfo.time.auth_timeList.add(timeInfo);
            }
        } else {
            // Count-limited users get auth_count 0 when status is 0 and 1 for any other status.
            adapterInfo.time.auth_type = DLockAuthTimeInfo.DLockAuthType.COUNT;
            if (exchangeInfo.status == 0) {
                adapterInfo.time.auth_count = 0;
            } else {
                adapterInfo.time.auth_count = 1;
            }
        }

        if (exchangeInfo.pwd_count > 0) {
            adapterInfo.unlockMethod.pwdList = new ArrayList<Integer>(1);
            adapterInfo.unlockMethod.pwdList.add(1);
        }
        if (exchangeInfo.fingp_count > 0) {
            // Each fingerprint slot above 0 adds its slot number; with fp1 = 5, fp2 = 0 and fp3 =
            // 9 the list is [1, 3].
            adapterInfo.unlockMethod.fpList = new ArrayList<Integer>(exchangeInfo.fingp_count);
            if (exchangeInfo.fp1 > 0) {
                adapterInfo.unlockMethod.fpList.add(1);
            }
            if (exchangeInfo.fp2 > 0) {
                adapterInfo.unlockMethod.fpList.add(2);
            }
            if (exchangeInfo.fp3 > 0) {
                adapterInfo.unlockMethod.fpList.add(3);
            }
        }
        if (exchangeInfo.mc_count > 0) {
            adapterInfo.unlockMethod.cardList = new ArrayList<Integer>(1);
            adapterInfo.unlockMethod.cardList.add(1);
        }
        return adapterInfo;
    }

}
