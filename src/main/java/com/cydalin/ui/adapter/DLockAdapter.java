/*
 * List adapter for DLockAdapterInfo rows. Each holder is a DoorLockUserAdapter given the current
 * weekday. Each row click goes to an optional ObjectIntCallback with code 2 and the row position.
 */
package com.cydalin.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.callback.ObjectIntCallback;

import java.util.Calendar;
import java.util.List;

public class DLockAdapter extends BaseListAdapter<DLockAdapterInfo> {

    public DLockAdapter(List<DLockAdapterInfo> items, Activity activity) {
        super(items, activity);
    }

    @Override
    public BaseHolder createHolder(Activity activity) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so this gives 0 for Sunday
        // through 6 for Saturday.
        int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return new DoorLockUserAdapter(activity, today);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A new listener is set on every getView call, so a recycled view reports its current
        // position and not the one it was first bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener == null){
                    return;
                }
                listener.onResult(2, position);
            }
        });
        return view;
    }

    private ObjectIntCallback listener;
    public void setListener(ObjectIntCallback listener){
        this.listener = listener;
    }

}
