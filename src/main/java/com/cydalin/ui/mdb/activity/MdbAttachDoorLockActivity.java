/*
 * Lets the user tick the devices listed by AttachDoorLockController. The controller is created in
 * setUp and owns both the device list and a map of per-device boolean states keyed by device id.
 * The nested adapter reads both on every call and shows a check icon for each device whose state
 * is true. A row tap flips that state in place and redraws the list. Leaving, by the back key or
 * the left title-bar button, calls save on the controller rather than closing directly.
 */
package com.cydalin.ui.mdb.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.controller.AttachDoorLockController;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;

public class MdbAttachDoorLockActivity extends BaseActivity implements CustomTitlebar.ButtonClickCallback {
    private AttachDoorLockController presenter;
    private CustomTitlebar titlebar;
    private ListView listView;
    private DoorLockAdapter adapter;

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_select_titlebar);
        listView = (ListView) findViewById(R.id.lv_setting_select_info);
        titlebar.setButtonOnClickCallback(this);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.mdb_ring_attach_doorlock));

        adapter = new DoorLockAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
        switch (type) {
            case LeftimgBtn:
                // The left title-bar button saves instead of plainly going back, the same as the
                // back key.
                presenter.save();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_attach_doorlock;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setUp() {
        // The adapter reads this controller on every getCount and getView, so it must exist before
        // the list is drawn.
        presenter = new AttachDoorLockController(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes depends on what save
        // does.
        presenter.save();
    }

    class DoorLockItemHolder {
        private TextView nameText;
        private ImageView iconView;
        private View lineNoMargin;
        private View lineMargin;
    }

    class DoorLockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null device list is shown as an empty list rather than throwing.
            if (presenter.getDevices() == null) {
                return 0;
            }
            return presenter.getDevices().size();
        }

        @Override
        public Object getItem(int position) {
            if (presenter.getDevices() == null) {
                return null;
            }
            return presenter.getDevices().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (presenter.getDevices() == null || presenter.getDevices().size() == 0) {
                return null;
            }

            final DoorLockItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MdbAttachDoorLockActivity.this).inflate(R.layout.item_attach_doorlock_setting_data, parent, false);
                holder = new DoorLockItemHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_select_data);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_select_hint);
                holder.lineNoMargin = convertView.findViewById(R.id.view_line_no_margin);
                holder.lineMargin = convertView.findViewById(R.id.view_line_margin);
                convertView.setTag(holder);
            } else {
                holder = (DoorLockItemHolder) convertView.getTag();
            }

            holder.nameText.setText(presenter.getDevices().get(position).name);

            // The last row shows the full-width divider and hides the inset one; every other row
            // does the reverse.
            if (presenter.getDevices().size() - 1 == position) {
                holder.lineMargin.setVisibility(View.GONE);
                holder.lineNoMargin.setVisibility(View.VISIBLE);
            } else {
                holder.lineMargin.setVisibility(View.VISIBLE);
                holder.lineNoMargin.setVisibility(View.GONE);
            }

            final String deviceId = presenter.getDevices().get(position).id;
            // The state is read as a Boolean and unboxed, so every listed device id needs an entry
            // in the map. A missing entry throws NullPointerException.
            if (presenter.getLockStates().get(deviceId)) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            // The listener is reattached on each bind so that it captures this row's device id
            // even when the view is recycled. Tapping flips the stored flag and redraws the list
            // so the check icon moves.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter.getLockStates().get(deviceId)) {
                        presenter.getLockStates().put(deviceId, false);
                    } else {
                        presenter.getLockStates().put(deviceId, true);
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
