/*
 * Keeps the LED detail screen's in-flight state in two timed flags that share one main-thread
 * Handler. modeSetting stays true from a mode command until a status reports a mode or status
 * change, until a failure, or until 5000 ms after a successful reply, and a loading dialog is
 * shown while it is set. statusGuard stays true for 2000 ms after the last local control and makes
 * handleStatus reject updates that change only colour or brightness keys.
 */
package com.cydalin.ui.device.led;

import android.app.Activity;
import android.os.Handler;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.common.util.LoadingDialog;

import java.util.List;

public class LedLightController {

    private LedLightDevice lightDevice;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private Handler handler;

    private boolean modeSetting = false;
    private Runnable resetSettingRunnable = new Runnable() {
        @Override
        public void run() {
            modeSetting = false;
            loadingDialog.dismiss();
        }
    };

    /**
     * A status update counts as a mode change when its changed keys include either of these.
     */
    private String[] modeKeys = {"mode", "status"};
    private String[] hueKeys = {"hue_h", "hue_bris", "white_bris", "white_ct"};

    // While set, incoming colour and brightness updates are ignored after a local change
    private boolean statusGuard = false;
    private Runnable resetGuardRunnable = new Runnable() {
        @Override
        public void run() {
            statusGuard = false;
        }
    };

    public LedLightController(LedLightDevice lightDevice, Activity activity) {
        this.lightDevice = lightDevice;
        this.activity = activity;
        // The dialog and the Handler are created here, so the controller must be built on the UI
        // thread.
        loadingDialog = new LoadingDialog(activity);
        handler = new Handler();
    }

    private void showLoading(int mode) {
        loadingDialog.show(activity.getString(R.string.led_set_mode), false);
        modeSetting = true;
    }

    public void onControlResult(int code) {
        if (code != 200) {
            loadingDialog.showFailed(activity.getString(R.string.led_control_error));
        }
    }

    public void sendMode(int mode) {
        showLoading(mode);
        // Failure clears the pending state at once. On success, if no status update has cleared
        // the flag yet, the dialog is closed after five more seconds.
        lightDevice.setColorMode(mode, 0, 12000, 100, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                onControlResult(code);
                if (code != 200) {
                    cancelSetting();
                } else if (modeSetting) {
                    handler.postDelayed(resetSettingRunnable, 5000);
                }
            }
        });
    }

    private void cancelSetting() {
        loadingDialog.dismiss();
        modeSetting = false;
        // Removing the pending timeout keeps a late run from dismissing the dialog of the next
        // mode change.
        handler.removeCallbacks(resetSettingRunnable);
    }

    public boolean handleStatus(List<String> changedKeys) {
        // Mode keys take priority. An update that changes mode or status is always accepted and
        // ends a pending mode change. For example, ["hue_h"] within two seconds of a slider
        // release returns false, while ["mode", "hue_h"] returns true.
        if (hasModeChange(changedKeys)) {
            if (modeSetting) {
                cancelSetting();
            }
        } else if (statusGuard && hasHueChange(changedKeys)) {
            return false;
        }
        return true;
    }

    public void cancelPendingSet() {
        if (modeSetting) {
            cancelSetting();
        }
    }

    private boolean hasModeChange(List<String> changedKeys) {
        if (changedKeys != null) {
            for (String key : modeKeys) {
                if (changedKeys.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasHueChange(List<String> changedKeys) {
        if (changedKeys != null) {
            for (String key : hueKeys) {
                if (changedKeys.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void startStatusGuard() {
        // Removing the earlier reset first means each call extends the window to 2000 ms from the
        // latest change, not from the first one.
        handler.removeCallbacks(resetGuardRunnable);
        handler.postDelayed(resetGuardRunnable, 2000);
        statusGuard = true;
    }
}
