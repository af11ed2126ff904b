/*
 * Callbacks the presenter uses to hand loaded records to the screen, either replacing the list or
 * adding a page at one end.
 */
package com.cydalin.ui.doorlock.history;

import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.ui.base.BaseView;

import java.util.ArrayList;

public interface DoorLockHistoryView extends BaseView {
    void showRecords(boolean success, ArrayList<DoorlockRecord> records);

    void showAppendedRecords(boolean success, ArrayList<DoorlockRecord> records, boolean atHead);
}
