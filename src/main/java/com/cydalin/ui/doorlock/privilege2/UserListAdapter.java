/*
 * List adapter for lock users that builds UserItemViewHolder rows and reports row taps. Each row's
 * click listener forwards the value 2 and the row position to the registered ValueCallback2. Taps
 * are dropped while no listener is set.
 */
package com.cydalin.ui.doorlock.privilege2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.interfaces.ValueCallback2;
import com.cydalin.ui.base.BaseListAdapter;
import com.cydalin.ui.base.BaseViewHolder;

import java.util.Calendar;
import java.util.List;

public class UserListAdapter extends BaseListAdapter<DLockAdapterInfo> {

    private ValueCallback2 listener;

    public UserListAdapter(List<DLockAdapterInfo> items, Activity activity, String deviceId) {
        super(items, activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A new listener is attached on every getView call, so a reused view reports its current
        // position, not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }

                listener.onValue(2, position);
            }
        });

        return view;
    }

    @Override
    public BaseViewHolder createViewHolder(Activity activity) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6, the
        // form the holder compares against week_valid. The day is read once, when the holder is
        // created.
        return new UserItemViewHolder(activity, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    public void setListener(ValueCallback2 listener) {
        this.listener = listener;
    }
}
