/*
 * Offers a three-option alarm sound choice for a camera device on top of BaseSelectFragment. The
 * highlighted row comes from the device's alarm_audio_type attribute, and picking a row writes
 * that attribute back and sends a usage report. The stored value is one more than the row index,
 * so rows 0..2 are saved as 1..3 and mapped back on read.
 */
package com.cydalin.ui.ipc.setting.f;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

public class AlarmSoundFragment extends BaseSelectFragment {
    @Override
    public int getSelectedIndex() {
        return getAlarmSoundStatus();
    }

    @Override
    public void onItemSelected(int position) {
        // Saves with no callback, so the list neither waits for nor reacts to the device's reply,
        // and the report below is sent whatever the save outcome.
        saveAttrs(buildAttributes(position), null);

        String reportType;
        switch (position) {
            case 0:
                reportType = "shebei-shezhi-sxj-jingchesheng";
                break;
            case 1:
                reportType = "shebei-shezhi-sxj-guanzhasheng";
                break;
            // Every position past 1 lands here, so extra rows in the item array would share this
            // report key.
            default:
                reportType = "shebei-shezhi-sxj-weixiansheng";
                break;
        }
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-sxj", reportType, 1, getDevice().id);
    }

    @Override
    public String getTitleText() {
        return "报警声";
    }

    @Override
    public String[] getItems() {
        return getResources().getStringArray(R.array.alarm_sound_status);
    }

    @Override
    public String[] getDescriptions() {
        return null;
    }

    public List<Attr> buildAttributes(int position) {
        List<Attr> attrs = new ArrayList<>();

        // Row index plus one: choosing row 2 stores 3, the inverse of the mapping in
        // getAlarmSoundStatus.
        attrs.add(new Attr("alarm_audio_type", position + 1));
        return attrs;
    }

    public int getAlarmSoundStatus() { // 获取报警信息
        // device values 1..3 map to list indexes 0..2, anything else selects index 1
        int status = getAttrInt("alarm_audio_type");
        SpLogger.logDebug("AlarmAudioSelectFragmen", "getAlarmSoundStatus: status=" + status);

        switch (status) {
            case 1:
                status = 0;
                break;
            case 2:
                status = 1;
                break;
            case 3:
                status = 2;
                break;
            default:
                status = 1;
                break;
        }

        return status;
    }
}
