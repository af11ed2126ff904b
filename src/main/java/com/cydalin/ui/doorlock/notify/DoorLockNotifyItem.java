/*
 * Shows a door lock as a notification widget item. refresh reads the lock's real-time status,
 * reduces it to a state code with resolveState, and writes the name and the matching icon into the
 * RemoteViews. A click does nothing here, although the item reports itself as clickable.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;

public class DoorLockNotifyItem extends NotifyItem {
    private DoorLock doorLock;

    public DoorLockNotifyItem(Context context, LockNotifyManager.WidgetItem listener, RemoteViews views, DoorLock newStatus) {
        super(context, listener, views);
        doorLock = newStatus;
        refresh();
    }

    private DoorLockStatus lockStatus;

    @Override
    public void onClick() {
    }

    @Override
    public boolean isClickable() {
        return true;
    }


    /**
     * 获取设备的状态
     *
     * @return 1 lock_state为0
     * 2 lock_state为1
     * 3 离线或无状态
     * 4 常开
     * 5 省电模式
     * 6 冻结
     */
    private int resolveState(DoorLockStatus newStatus) {
        // A lock counts as offline only when it is not BLE-connected, not remote-connected and not
        // asleep; a sleeping lock is still read. A missing status also gives 3.
        if ((!doorLock.isBLEConnected() && !doorLock.isRemoteConnected() && !doorLock.isSleep()) || newStatus == null) {
            return 3;
        } else {
            // The checks run in priority order: always_open (skipped when isProduct2005Or2006 is
            // true), then freeze, mode and lock_state. For example, with always_open 1 and freeze
            // 1 on any other product, the result is 4.
            if (!doorLock.isProduct2005Or2006() && newStatus.always_open == 1) {
                return 4;
            }

            if (newStatus.freeze == 1) {
                return 6;
            }

            if (newStatus.mode != 1) {
                return 5;
            }

            if (newStatus.lock_state == 0) {
                return 1;
            }

            if (newStatus.lock_state == 1) {
                return 2;
            }
            // A lock_state other than 0 or 1 also maps to 3.
            return 3;
        }
    }

    public void refresh() {
        lockStatus = (DoorLockStatus) doorLock.transformRealTimeStatus(doorLock.getRealTimeStatus());
        int state = resolveState(lockStatus);
        views.setTextViewText(listener.textId, doorLock.name);
        views.setImageViewResource(listener.iconId, resolveIcon(state));
    }


    /**
     * 获取图标
     */
    private int resolveIcon(int state) {
        int drawableId = R.drawable.widget_icon_doorlock_offline;
        // States 3 and 6 share the offline icon. State 1 and any unknown code fall through to the
        // default off icon.
        switch (state) {
            case 2:
                drawableId = R.drawable.widget_icon_doorlock_on;
                break;
            case 3:
                drawableId = R.drawable.widget_icon_doorlock_offline;
                break;
            case 4:
                drawableId = R.drawable.widget_icon_doorlock_changkai;
                break;
            case 5:
                drawableId = R.drawable.widget_icon_doorlock_powersaving;
                break;
            case 6:
                drawableId = R.drawable.widget_icon_doorlock_offline;
                break;
            default:
                drawableId = R.drawable.widget_icon_doorlock_off;
                break;
        }
        return drawableId;
    }

}
