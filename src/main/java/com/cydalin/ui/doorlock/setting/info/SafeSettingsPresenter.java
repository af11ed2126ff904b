/*
 * Applies the door lock's safety settings on behalf of a host presenter. Each public setter first
 * re-reads the host's current view and returns early when there is none. It then logs a usage
 * event and asks the shared model to change one setting. The reply arrives in a callback, which
 * either shows a success message and sets the control to the new state, or passes the error code
 * to handleError and puts the control back. The model is taken from the host once, in the
 * constructor.
 */
package com.cydalin.ui.doorlock.setting.info;

import app.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.ui.base.PresenterActivity;

public class SafeSettingsPresenter extends BasePresenter {

    private DoorLockSafetyModel manager;
    /**
     * Shared by every setter and callback. Each setter overwrites it, so a reply shows its
     * messages on the view fetched by the most recent setter call, which need not be the view of
     * its own call.
     */
    private DoorlockSettingView screen;
    private DoorLockSafetyPresenter host;

    /**
     * Takes the model from the host once. The view is also taken here, but every setter fetches it
     * again, so a setter always uses whatever view the host holds at call time.
     */
    public SafeSettingsPresenter(PresenterActivity v, DoorLockSafetyPresenter p) {
        super(v);
        this.host = p;
        this.manager = p.getModel();
        this.screen = p.getView();
    }

    /**
     * Empty, because this presenter reads its view from the host instead of holding an attached
     * one.
     */
    @Override
    public void attachView(BaseActivity view) {
    }

    @Override
    public void detachView() {
    }

    /**
     * 根据错误码提示对应的错误信息.
     */
    private void handleError(int errCode) {
        // Both codes of a pair map to the same message; for example, 515 and 4600 both give the
        // already-frozen toast. Any code not listed falls to the generic failure message.
        switch (errCode) {
            case 416:
                screen.showToast(R.string.dlock_privilege_416);
                break;
            case 515:
            case 4600:
                screen.showToast(R.string.doorlock_already_freezed);
                break;
            case 502:
            case 4601:
                screen.showToast(R.string.doorlock_mode_conversation_cannot_exc);
                break;
            case 518:
            case 4602:
                screen.showToast(R.string.doorlock_threatpwd_manager_pwderr);
                // Unlike the other codes, this one also changes state: the password held on the
                // lock object is set to null.
                manager.getDoorLock().setPassword(null);
                break;
            case 1000:
            case 11001:
                //连接超时
                screen.showToast(R.string.dev_err_dev_timeout);
                // Timeouts show both the timeout toast and the same generic failure message as the
                // default case.
                screen.showMessage(ResourceUtils.getFormattedString(R.string.dlock_privilege_other, ResourceUtils.getString(R.string.dlock_privilege_setting)));
                break;
            case 501:
            case 11000:
                screen.showToast(R.string.dlock_privilege_501);
                break;
            case 526:
            case 11002:
                screen.showToast(R.string.dlock_privilege_526);
                break;
            case 527:
                screen.showToast(R.string.dlock_privilege_527);
                break;
            case 528:
            case 11003:
                screen.showToast(R.string.dlock_privilege_528);
                break;
            default:
                screen.showMessage(ResourceUtils.getFormattedString(R.string.dlock_privilege_other, ResourceUtils.getString(R.string.dlock_privilege_setting)));
                break;
        }
    }

    /**
     * 设置远程控制.
     */
    public void setRemoteControl(final boolean enabled) {
        // Refreshed from the host on each call. With no view, nothing is logged or sent.
        screen = host.getView();
        if (screen == null) {
            return;
        }

        // Logged before the request, so the event is counted whether or not the lock accepts the
        // change.
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-ms",
                enabled ? "shebei-shezhi-ms-yuanchengguan" : "shebei-shezhi-ms-yuanchengkai", 1, manager.getDoorLock().id);

        // enabled is the switch state before the tap, so the model is sent !enabled. For example,
        // enabled=true sends false, shows the disable message on 200 and unticks the switch, while
        // a failure ticks it again.
        manager.setRemoteUnlock(!enabled, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errCode, Boolean object) {
                if (errCode == 200) {
                    if (enabled) {
                        screen.showMessage(ResourceUtils.getString(R.string.doorlock_safesettings_disremote_su));
                    } else {
                        screen.showMessage(ResourceUtils.getString(R.string.doorlock_safesettings_enremote_su));
                    }
                    screen.setRemoteChecked(!enabled);
                } else {
                    handleError(errCode);
                    screen.setRemoteChecked(enabled);
                }
            }
        });
    }

    /**
     * 设置门锁模式.
     */
    public void setMode(final int mode) {
        screen = host.getView();
        if (screen == null) {
            return;
        }

        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-ms",
                mode == 1 ? "shebei-shezhi-ms-moshizhengchang" : "shebei-shezhi-ms-moshishengdian", 1, manager.getDoorLock().id);

        // The reply hides this indicator first, for both success and failure.
        screen.showLoading(ResourceUtils.getString(R.string.doorlock_mode_setmode_ing));
        manager.sendIndexedCommand(mode, null, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int errCode, JsonPayload2 o) {
                screen.hideLoading();
                if (errCode == 200) {
                    screen.showMessage(ResourceUtils.getFormattedString(R.string.dlock_privilege_200, ResourceUtils.getString(R.string.dlock_privilege_setting)));

                    // Only mode 1 brings up the alert dialog after success. The tick shows for
                    // mode 1 and is hidden for any other mode, and a failure shows the opposite: a
                    // failed mode 2 leaves the tick visible.
                    if (mode == 1) {
                        screen.showAlertDialog();
                    }
                    screen.setTickVisible(mode == 1);
                } else {
                    handleError(errCode);
                    screen.setTickVisible(mode != 1);
                }
            }
        });
    }

    /**
     * 设置双重验证.
     */
    public void setDoubleVerify(final int value) {
        screen = host.getView();
        if (screen == null) {
            return;
        }

        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-ms",
                value == 0 ? "shebei-shezhi-ms-shuangchongguan" : "shebei-shezhi-ms-shuangchong", 1, manager.getDoorLock().id);
        // value 0 gives the single-verification toast on success, and any other value gives the
        // double one. Only a failure touches the switch, setting it to value==0; for example, a
        // failed value 1 unticks it.
        manager.queryUserList(value, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int errCode, JsonPayload2 o) {
                if (errCode == 200) {
                    if (value == 0) {
                        screen.showToast(R.string.dlock_manager_multi_one);
                    } else {
                        screen.showToast(R.string.dlock_manager_multi_double);
                    }
                } else {
                    handleError(errCode);
                    screen.setVerifyChecked(value == 0);
                }
            }
        });
    }

    /**
     * 关闭胁迫报警.
     */
    public void disableThread() {
        screen = host.getView();
        if (screen == null) {
            return;
        }

        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-ms",
                "shebei-shezhi-ms-xiepoguanbi", 1, manager.getDoorLock().id);
        screen.showLoading(ResourceUtils.getString(R.string.doorlock_thread_loading));
        // On success the status text changes to the disabled wording. A failure leaves the text
        // unchanged and only shows the error.
        manager.disableThreatPassword(new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int errCode, JsonPayload2 o) {
                screen.hideLoading();
                if (errCode == 200) {
                    screen.showMessage(ResourceUtils.getString(R.string.doorlock_thread_disable_succeed));
                    screen.setThreadText(ResourceUtils.getString(R.string.doorlock_userlist_thread_status_1));
                } else {
                    handleError(errCode);
                }
            }
        });
    }

    /**
     * 设置常开功能.
     */
    public void setAlwaysOpen(final boolean enabled) {
        screen = host.getView();
        if (screen == null) {
            return;
        }

        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-ms",
                enabled ? "shebei-shezhi-ms-changkaiguan" : "shebei-shezhi-ms-changkai", 1, manager.getDoorLock().id);
        // Same pattern as remote control: enabled is the prior switch state and !enabled is sent.
        // The switch is set to !enabled on 200, or back to enabled on failure.
        manager.setLockEnabled(!enabled, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int errCode, JsonPayload2 o) {
                if (errCode == 200) {
                    if (enabled) {
                        screen.showMessage(ResourceUtils.getString(R.string.doorlock_safesettings_disopenalways_su));
                    } else {
                        screen.showMessage(ResourceUtils.getString(R.string.doorlock_safesettings_enopenalways_su));
                    }
                    screen.setAlwaysChecked(!enabled);
                } else {
                    handleError(errCode);
                    screen.setAlwaysChecked(enabled);
                }
            }
        });
    }

    /**
     * 设置胁迫模式.
     */
    public void setThreatMode(final boolean enabled) {
        screen = host.getView();
        if (screen == null) {
            return;
        }

        // Enabled maps to voice value 3 and disabled to 0. Unlike the other setters, no usage
        // event is logged here.
        int threatMode = enabled ? 3 : 0;
        manager.setVoice(threatMode, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int errCode, JsonPayload2 o) {
                if (errCode == 200) {
                    screen.showMessage(ResourceUtils.getFormattedString(R.string.dlock_privilege_200, ResourceUtils.getString(R.string.dlock_privilege_setting)));
                } else {
                    handleError(errCode);
                    // Success leaves the switch as the user set it; failure flips it back to
                    // !enabled.
                    screen.setVoice2Checked(!enabled);
                }
            }
        });
    }

    /**
     * 设置启用状态.
     */
    public void setEnabled(final int value) {
        screen = host.getView();
        if (screen == null) {
            return;
        }

        // value 0 turns the lock-picked alarm off and any other value turns it on. For example,
        // value 2 shows the enabled message and ticks the switch on 200, but unticks it on
        // failure.
        manager.setLockPickedAlarm(value, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int errCode, JsonPayload2 o) {
                if (errCode == 200) {
                    if (value == 0) {
                        screen.showMessage(ResourceUtils.getFormattedString(R.string.dlock_privilege_200, ResourceUtils.getString(R.string.dlock_privilege_unenable)));
                    } else {
                        screen.showMessage(ResourceUtils.getFormattedString(R.string.dlock_privilege_200, ResourceUtils.getString(R.string.dlock_privilege_enable)));
                    }
                    screen.setAlarmChecked(value != 0);
                } else {
                    handleError(errCode);
                    screen.setAlarmChecked(value == 0);
                }
            }
        });
    }
}
