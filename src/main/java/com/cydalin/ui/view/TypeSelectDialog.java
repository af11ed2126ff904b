/*
 * Builds one label list: four fixed rows whose type ids come from FIXED_IDS in row order, then one
 * row per device from DeviceCenter. The devices are kept so that a device row can be mapped back
 * to its device. setSelectedType checks the row for a type id or a device id. onRowClicked turns a
 * tapped row back into a fixed type id or a device, reports it and closes the dialog.
 */
package com.cydalin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.R;
import com.cydalin.ui.message.data.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the fixed message types (2 all, 1 device, 3 member, 0 system messages) and then the
 * family's devices; a tap reports the choice and closes the dialog.
 */
public class TypeSelectDialog extends Dialog {

    /**
     * Row i of the fixed part has type id FIXED_IDS[i]; row 0 is id 2 and row 3 is id 0, so a row
     * number is not its type id.
     */
    private static final int[] FIXED_IDS = {2, 1, 3, 0};

    private final List<String> labels = new ArrayList<>();
    private final List<DeviceBase> devices;
    private final ListView listView;
    private TypeSelectListener listener;

    public TypeSelectDialog(Context context, int theme, int cmdId, String devId) {
        super(context, theme);
        labels.add(context.getString(R.string.msg_type_all));
        labels.add(Type.DEVICE.name);
        labels.add(Type.MEMBER.name);
        labels.add(Type.SYS.name);
        // The device list is read once here, so the rows do not follow later changes to it.
        devices = DeviceCenter.getInstance().getAllDevices();
        for (DeviceBase device : devices) {
            labels.add(device.name);
        }

        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClicked(position);
            }
        });
        setContentView(listView);
        setSelectedType(cmdId, devId);
    }

    public void setOnTypeSelectListener(TypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Device rows come after the fixed ones, so an id past them names the device devId; a
     * smaller id names a fixed type.
     */
    public void setSelectedType(int typeId, String devId) {
        int row = -1;
        if (typeId >= FIXED_IDS.length && devId != null) {
            for (int i = 0; i < devices.size(); i++) {
                // Ids are compared as text because devId is a String. The loop does not stop at a
                // match, so when ids repeat the last match wins.
                if (devId.equals(String.valueOf(devices.get(i).id))) {
                    row = FIXED_IDS.length + i;
                }
            }
        }
        // Fixed ids are searched only when no device row was found. For example, typeId 4 with an
        // unknown devId falls through to here, matches no fixed id and leaves no row checked.
        for (int i = 0; row == -1 && i < FIXED_IDS.length; i++) {
            if (FIXED_IDS[i] == typeId) {
                row = i;
            }
        }
        if (row != -1) {
            listView.setItemChecked(row, true);
        }
    }

    private void onRowClicked(int position) {
        if (listener != null) {
            // Row 1, for example, reports type id 1 with the Type.DEVICE label.
            if (position < FIXED_IDS.length) {
                listener.onFixedTypeSelectChanged(FIXED_IDS[position], labels.get(position));
            } else {
                DeviceBase device = devices.get(position - FIXED_IDS.length);
                // For a device row the reported id is the list row, so the first device reports 4,
                // not its index 0 among the devices.
                listener.onTypeSelectChanged(position, device.name, String.valueOf(device.id), labels.get(position));
            }
        }
        // The dialog closes after each tap, whether or not a listener is set.
        dismiss();
    }
}
