/*
 * A number-picker dialog that edits the delay of the scene held by the device-data service. It
 * fills the picker from the delay_disp string array and preselects the label built from the
 * current scene's delay. When the user picks a label, the code parses it back into seconds, stores
 * it on the current scene, passes the scene to addScene and reports it with code 0 through the
 * optional callback.
 */
package com.cydalin.ui.onekey.add;

import android.view.View;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.view.NumberPickerDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class DelayPickerDialog extends NumberPickerDialogFragment implements View.OnClickListener {

    private final static String noDelayLabel = ResourceUtils.getString(R.string.onekey_edit_run_nodelay);
    private final static String secondLabel = ResourceUtils.getString(R.string.second);
    private final static String minuteLabel = ResourceUtils.getString(R.string.minute);

    private ResultCallback<ControlScene> resultCallback;

    /**
     * Turns a picker label into seconds by removing the second or minute unit text and parsing
     * what is left, so "5" plus minuteLabel gives 300. A label with neither unit, such as the
     * no-delay label, gives 0, and a non-numeric remainder throws NumberFormatException.
     */
    private int notifyListener(String title) {
        int delay = 0;
        if (title.contains(secondLabel)) {
            delay = Integer.parseInt(title.replace(secondLabel, ""));
        } else if (title.contains(minuteLabel)) {
            delay = Integer.parseInt(title.replace(minuteLabel, "")) * 60;
        }
        SpLogger.logInfo(tag, "getDelayInt:" + delay);
        return delay;
    }

    /**
     * Builds the label for a delay in seconds: 0 or less gives the no-delay label, 1 to 59 gives
     * seconds, and 60 or more gives whole minutes by integer division, so 90 shows as "1" plus
     * minuteLabel.
     */
    private String formatDelay(int delay) {
        String stringValue = noDelayLabel;
        if (delay > 0) {
            if (delay < 60) {
                stringValue = delay + secondLabel;
            } else {
                stringValue = delay / 60 + minuteLabel;
            }
        }

        return stringValue;
    }

    @Override
    protected void onSelected(String title) {
        // The scene returned by the service is changed directly, then handed back through
        // addScene.
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        scene.delay = notifyListener(title);
        AppServices.getDeviceDataService().addScene(scene);
        notifyResult(0, scene);
    }

    /**
     * Does nothing when no callback has been set.
     */
    protected void notifyResult(int ret, ControlScene scene) {
        if (null != resultCallback) {
            resultCallback.onResultCallback(ret, scene);
        }
    }

    public void setResultCallback(ResultCallback<ControlScene> resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    protected String getCurrentData() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        return formatDelay(scene.delay);
    }

    @Override
    protected ArrayList<String> getDataList() {
        String[] list = getResources().getStringArray(R.array.delay_disp);
        return new ArrayList<String>(Arrays.asList(list));
    }
}
