/*
 * Operations the history screen calls on its presenter: paging in both directions, applying a user
 * and time filter, and the device name for the title.
 */
package com.cydalin.ui.doorlock.history;

import com.cydalin.ui.base.DoorLockPresenterContract;

import java.util.ArrayList;

public interface DoorLockHistoryPresenter
        extends DoorLockPresenterContract<DoorLockHistoryView> {
    void loadMore();

    void applyFilter(ArrayList<Integer> spUserIds, boolean singlePoint, long start, long end);

    String getDeviceName();

    void refresh();
}
