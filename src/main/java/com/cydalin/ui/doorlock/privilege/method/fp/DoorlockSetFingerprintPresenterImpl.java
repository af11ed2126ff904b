/*
 * Runs fingerprint enrollment against a door lock and reports progress and outcome to the view.
 * startEnroll gates on device state, then takes one of three routes: a Bluetooth connection
 * followed by createLock or enrollment, fetchFingerId when remote unlock is supported but no lock
 * id exists, or direct enrollment. enrollFingerprint's single callback carries either per-touch
 * progress or the final save result. busy marks an operation in flight, enrolled makes cancelSetup
 * return RESULT_OK with "mark", and ignoreCallback drops the next callback after a cancel.
 */
package com.cydalin.ui.doorlock.privilege.method.fp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.AttrsResponse;
import com.cydalin.spotmau.dev.door.bean.CMFingerProInfoReq;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.bean.PrivilegeInfo;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;

import java.util.ArrayList;
import java.util.List;

public class DoorlockSetFingerprintPresenterImpl extends BasePresenter<DoorlockSetFingerprintModel, DoorlockSetFingerprintView> implements DoorlockSetFingerprintPresenter {

    private static final String TAG = "d";

    /**
     * Taken from the model at construction, replaced on each onStatusChanged, and read by
     * checkDeviceReady.
     */
    private DoorLockStatus lockStatus;
    /**
     * Lock record from DoorlockManager; this presenter writes base.lock_id and unlockMethod.fpList
     * on it as results arrive.
     */
    private DLockAdapterInfo lockInfo;
    /**
     * Re-read from getView at most entry points; the anonymous callbacks use whatever value was
     * last stored here.
     */
    private DoorlockSetFingerprintView view;
    /**
     * Once true, cancelSetup finishes with RESULT_OK and the extra mark=true instead of a plain
     * finish.
     */
    private boolean enrolled;
    private int fpId;
    /**
     * True from the start of a lock operation until its callback; while true, cancelSetup deletes
     * the entry on the lock before leaving.
     */
    private boolean busy;

    public DoorlockSetFingerprintPresenterImpl(Intent intent) {
        super(intent);
        fpId = intent.getIntExtra("fp_id", 1);
        this.lockInfo = DoorlockManager.getInstance().getInfo();
        lockStatus = model.getLockInfo();
    }


    /**
     * Set by cancelSetup; the next fetchFingerId or enrollFingerprint callback clears it and
     * returns without acting, so the aborted operation cannot update the UI.
     */
    private boolean ignoreCallback;

    /**
     * Progress results are posted here so view updates run on the main thread, whatever thread the
     * model calls back on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called after a Bluetooth connection when the record has no lock id. On 200 it marks
     * enrolled, adopts the returned pid as lock_id under the legacy protocol, then goes straight
     * to enrollFingerprint and starts the pulse timer. Other codes show the error and a toast and
     * close the screen; for 701, minutes are remain_time / 60 with 0 raised to 1, so 45 seconds
     * shows 1 and 150 shows 2.
     */
    private void createLock() {
        view = getView();
        if (view == null) {
            return;
        }
        view.showWaiting(ResourceUtils.getString(R.string.dlock_privil_list_add_new_loading));
        model.getDoorLock().queryStatus(new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int error, JsonPayload2 result) {
                view.dismissLoading();
                if (error == 200)
                {
                    enrolled = true;
                    view.showMessage(R.string.dlock_privil_list_add_new_succeed);
                    if (isLegacyProtocol() && result != null) {
                        PrivilegeInfo privilegeInfo = (PrivilegeInfo) result;
                        DoorlockSetFingerprintPresenterImpl.this.lockInfo.base.lock_id = privilegeInfo.pid;
                    }
                    enrollFingerprint(fpId);
                    view.startScanTimer();
                } else {
                    handleError(error, result);
                    if (error == 701) {
                        int remain_time = ((AttrsResponse) result).remain_time / 60;
                        remain_time = remain_time == 0 ? 1 : remain_time;
                        view.showMessage(ResourceUtils.formatString(R.string.dlock_privilege_701, remain_time));
                    } else {
                        view.showMessage(R.string.dlock_privil_list_add_new_err);
                    }
                    ((Activity) view.getContext()).finish();
                }


            }
        });
    }

    private void fetchFingerId() {
        // busy is cleared before the branch, so both outcomes end the in-flight state. On 200,
        // fpList is replaced by a new list holding only fpId, and the returned integer goes to
        // onFingerIdReceived, which adopts it as lock_id only when positive.
        model.queryFingerId(fpId, new ResultCallback<Integer>() {

            @Override
            public void onResultCallback(int error, Integer result) {
                if (ignoreCallback) {
                    ignoreCallback = false;
                    return;
                }
                busy = false;
                if (error == 200)
                {
                    lockInfo.unlockMethod.fpList = new ArrayList<Integer>(3);
                    lockInfo.unlockMethod.fpList.add(fpId);
                    onFingerIdReceived(result);
                } else {
                    handleError(error, null);
                }
            }
        });
    }


    /**
     * Used when remote unlock is unsupported. The listener is set before connect so it receives
     * that attempt's outcome: when connected, a record without a lock id goes through createLock
     * and any other goes straight to enrollFingerprint; when not connected, the screen closes.
     */
    private void connectLock() {
        view = getView();
        if (view == null) {
            return;
        }
        BluetoothLockConnectHelper.getInstance()
                .setListener(new OnToggleListener() {
                    @Override
                    public void onToggled(boolean on) {
                        if (on) {
                            if (!lockInfo.base.hasLockId()) {
                                createLock();
                            } else {
                                enrollFingerprint(fpId);
                            }
                        } else {
                            ((Activity) view.getContext()).finish();
                        }
                    }
                });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock());
    }

    /**
     * Gate before enrollment; each failure shows its own message and returns false. A lock that is
     * neither Bluetooth nor remotely connected passes only while isSleep is true. lockStatus is
     * refreshed by onStatusChanged.
     */
    private boolean checkDeviceReady() {
        view = getView();
        if (view == null) {
            return false;
        }

        if (!isBluetoothLock() && !isRemoteConnected()) {
            if (!isSleep()) {
                view.showMessage(ResourceUtils.getString(R.string.device_offline));
                return false;
            }
        }

        // Checked after connectivity, so an unreachable lock reports offline even if no status has
        // arrived yet.
        if (lockStatus == null) {
            view.showMessage(R.string.doorlock_safesettings_no_status);
            return false;
        }

        if (lockStatus.freeze == 1) {
            //the lock is frozen
            view.showMessage(ResourceUtils.getString(R.string.dlock_freeze_wait));
            return false;
        }


        if (lockStatus.mode == 0) {
            // 切换状态
            view.showMessage(ResourceUtils.getString(R.string.doorlock_mode_switching_toast));
            return false;
        }

        if (lockStatus.mode == 2) {
            // 对讲状态,不能操作锁
            view.showMessage(ResourceUtils.getString(R.string.doorlock_mode_conversation_cannot_exc));
            return false;
        }
        return true;
    }


    @Override
    public void cancelSetup() {

        // While busy, it deletes the in-progress entry (lock_id under the legacy protocol, -1
        // otherwise) and raises ignoreCallback so the original callback is dropped. Once the
        // delete answers it calls itself again; busy is cleared whatever the delete returns, so
        // the second pass always finishes. Otherwise it finishes, with RESULT_OK and mark=true
        // only after an enrollment.
        view = getView();
        if (view == null) {
            return;
        }
        BaseActivity activity = (BaseActivity) view.getContext();
        if (busy) {
            ignoreCallback = true;
            view.stopScanTimer();
            view.showWaiting(ResourceUtils.formatString(R.string.dlock_card_cancel_loading, ResourceUtils.getString(R.string.doorlock_edit_mode_fp)));
            model.deleteFingerprint(isLegacyProtocol() ? lockInfo.base.lock_id : -1, new ResultCallback<String>() {

                @Override
                public void onResultCallback(int error, String result) {
                    view.dismissLoading();
                    busy = false;
                    cancelSetup();
                }
            });
            return;
        }
        if (enrolled) {
            Intent intent = new Intent();
            intent.putExtra("mark", true);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            activity.finish();
        }
    }

    @Override
    public void startEnroll() {
        view = getView();
        if (view == null || lockInfo == null) {
            return;
        }

        if (!checkDeviceReady()) {
            return;
        }

        // busy and the pulse timer are set here only for routes that start a lock operation at
        // once; the Bluetooth route without a lock id leaves them to createLock's success path.
        if (isSupportRemoteUnlock() || lockInfo.base.hasLockId()) {
            busy = true;
            view.startScanTimer();
        }

        // Without remote unlock, connect over Bluetooth first; with remote unlock but no lock id,
        // use fetchFingerId; otherwise enroll directly.
        if (!isSupportRemoteUnlock()) {
            connectLock();
        } else if (!lockInfo.base.hasLockId()) {
            fetchFingerId();
        } else {
            enrollFingerprint(fpId);
        }
    }

    private void enrollFingerprint(int fpId) {
        // Add when fpList is null, empty or lacks fpId, and edit otherwise: fpList [2] with fpId 1
        // adds, [1] edits. The model may still replace both with ADDFORRE.
        busy = true;
        boolean _add = false;
        if (lockInfo.unlockMethod.fpList == null || lockInfo.unlockMethod.fpList.isEmpty() || !lockInfo.unlockMethod.fpList.contains(fpId)) {
            _add = true;
        }

        // An effectively final copy, so the anonymous callback below can capture it.
        boolean addFlag = _add;
        model.saveFingerprint(addFlag, fpId, lockInfo.base.lock_id, new ResultCallback<JsonPayload2>() {

            @Override
            public void onResultCallback(int errcode, JsonPayload2 resp) {
                if (ignoreCallback) {
                    ignoreCallback = false;
                    return;
                }

                // A CMFingerProInfoReq payload carries touch progress and keeps enrollment going;
                // any other payload is the final save result.
                if (resp instanceof CMFingerProInfoReq) {
                    onProgressResult(errcode,resp);
                } else {
                    onSaveResult(addFlag, fpId, errcode, resp);
                }
            }
        });
    }


    @Override
    protected DoorlockSetFingerprintModel createModel(Intent intent) {
        return new DoorlockSetFingerprintModel(intent);
    }

    private void onProgressResult(int errCode, final JsonPayload2 info) {
        if (errCode == 200) {
            // a is the total number of touches and c the touches done: 4 and 2 show two remaining.
            final int amount = ((CMFingerProInfoReq) info).a;
            final int count = ((CMFingerProInfoReq) info).c;
            SpLogger.logDebug(TAG, "amount==:" + amount + " --count===" + count);
            // enrolled is set only in the same posted runnable, after the view has been shown the
            // final touch.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.showProgress(count, amount);
                    if (count == amount) {//完成添加指纹

                        enrolled = true;
                    }
                }
            });
        } else {
            // Errors are posted too, so handleError's view calls also run on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleError(errCode, info);
                }
            });
        }
    }

    @Override
    public void onStatusChanged(DoorLockStatus doorlockStatus, List<String> setCmds) {
        super.onStatusChanged(doorlockStatus, setCmds);
        // Keeps lockStatus current for the next checkDeviceReady.
        this.lockStatus = doorlockStatus;

    }

    @Override
    public void showFingerprintAction(int reuestCode) {
        view = getView();
        if (view == null) {
            return;
        }
        // Opens the lock's user validation screen with the caller's request code; the activity's
        // onActivityResult handles the answer.
        AppNavigator.openDoorlockUserValidate((Activity) view.getContext(),
                model.getDoorLock().id, reuestCode);
    }


    private void onSaveResult(boolean _add, int fpId, final int errcode, final JsonPayload2 resp) {
        // On 200 an added fpId is appended to fpList, creating the list if null. A positive
        // fingerprint count then shows success with the scanning icon; otherwise
        // onFingerIdReceived(-1) marks enrolled and shows success but leaves lock_id as it was,
        // since -1 is not positive.
        busy = false;
        if (errcode == 200)
        {
            if (_add) {
                if (lockInfo.unlockMethod.fpList == null) {
                    lockInfo.unlockMethod.fpList = new ArrayList<Integer>();
                }
                lockInfo.unlockMethod.fpList.add(fpId);
            }

            if (getFingerprintCount() > 0)
            {
                enrolled = true;
                view.showSuccess(true);

            } else {
                onFingerIdReceived(-1);
            }

        } else {
            handleError(errcode, resp);
        }
    }

    private void onFingerIdReceived(Integer result) {
        // Only a positive result overwrites lock_id; zero or negative keeps the current id. Either
        // way the enrollment counts as done.
        if (result > 0) {
            lockInfo.base.lock_id = result;
        }
        enrolled = true;
        view.showSuccess(false);
    }

    private void handleError(int errcode, JsonPayload2 resp) {
        view = getView();
        if (view == null) {
            return;
        }

        // Maps each result code to a localised message; paired cases share one message, and
        // unlisted codes fall back to the doorlock_delet_open_err_500 text. Only 518 and 4602 also
        // cancel the model's current operation, and 701 rounds remain_time to minutes as in
        // createLock.
        switch (errcode) {
            case 518:
            case 4602:
                view.showError(ResourceUtils.getString(R.string.doorlock_delet_open_err_518));
                model.cancelOperation();
                break;
            case 527:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_527));
                break;
            case 519:
            case 4613:
                view.showError(ResourceUtils.formatString(R.string.doorlock_add_open_err_519, ResourceUtils.getString(R.string.doorlock_edit_mode_fp)));
                break;
            case 11003:
            case 528:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_528));
                break;
            case 701:
                int remain_time = ((AttrsResponse) resp).remain_time / 60;
                remain_time = remain_time == 0 ? 1 : remain_time;
                view.showError(ResourceUtils.formatString(R.string.dlock_privilege_701, remain_time));
                break;
            case 702:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_702));
                break;
            case 4604:
            case 520:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_520));
                break;
            case 522:
            case 4605:
                view.showError(ResourceUtils.getString(R.string.dlock_privilege_522));
                break;
            case 4600:
            case 515:
                view.showError(ResourceUtils.getString(R.string.doorlock_delet_open_err_515));
                break;
            case 502:
            case 4601:
                view.showError(ResourceUtils.getString(R.string.doorlock_delet_open_err_502));
                break;
            case 501:
            case 11000:
                view.showError(ResourceUtils.getString(R.string.doorlock_delet_open_err_501));
                break;
            case 503:
                view.showError(ResourceUtils.getString(R.string.doorlock_add_open_err_503));
                break;
            case 524:
            case 11005:
                view.showError(ResourceUtils.formatString(R.string.dlock_privilege_524, ResourceUtils.getString(R.string.dlock_fp_id)));
                break;
            case 1000:
            case 11001:
                view.showError(ResourceUtils.getString(R.string.doorlock_add_open_err_1000));
                break;
            case 11004:
                view.showError(ResourceUtils.getString(R.string.doorlock_add_open_err_503));
                break;

            case 11006:
                view.showError(ResourceUtils.getString(R.string.dev_err_low_power));
                break;
            default:
                view.showError(ResourceUtils.formatString(R.string.doorlock_delet_open_err_500, ResourceUtils.getString(R.string.dlock_fp_add)));
                break;
        }
    }
}
