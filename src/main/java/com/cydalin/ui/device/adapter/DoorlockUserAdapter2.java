/*
 * Backs a ListView of door lock users with one row per DlockUserInfo, filling in the user number,
 * the bound name and the password, fingerprint and card counts from string templates. Taps go to
 * two optional listeners. A tap on the row goes to the item-click listener, and the three buttons
 * go through bindAction to the action listener with a DoorlockUserAction saying which button it
 * was. The click handlers read the listener fields when tapped, so listeners can be set or
 * replaced after rows are bound. setData replaces the list and triggers a redraw.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.business.device.door.bean.DlockUserInfo;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Users of a door lock. A row shows the user number, the bound family member and how many
 * passwords, fingerprints and cards the user has, with buttons to set a password, edit and delete.
 */
public class DoorlockUserAdapter2 extends BaseAdapter {

    private final Context context;
    private List<DlockUserInfo> users;
    private OnUserActionListener actionListener;
    private OnUserItemClickListener itemClickListener;

    public DoorlockUserAdapter2(Context context, List<DlockUserInfo> users) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getView never see null; setData keeps
        // the same rule.
        this.users = users != null ? users : new ArrayList<DlockUserInfo>();
    }

    public void setData(List<DlockUserInfo> users) {
        this.users = users != null ? users : new ArrayList<DlockUserInfo>();
        notifyDataSetChanged();
    }

    public void setOnUserActionListener(OnUserActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnUserItemClickListener(OnUserItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_doorlock_user, parent, false);
        }
        // The user and position are final so the click handlers below can capture them.
        final DlockUserInfo user = users.get(position);
        ((TextView) convertView.findViewById(R.id.doorlock_user_number))
                .setText(ResourceUtils.getString(R.string.doorlock_user_number, user.user_id));
        ((TextView) convertView.findViewById(R.id.doorlock_user_bind_name))
                .setText(TextUtils.isEmpty(user.bind_username)
                        ? ResourceUtils.getString(R.string.doorlock_user_not_bound) : user.bind_username);
        ((TextView) convertView.findViewById(R.id.doorlock_user_methods))
                .setText(ResourceUtils.getString(R.string.doorlock_user_methods, user.pwd_count, user.fingp_count, user.mc_count));

        // The handler is replaced on every bind, so a recycled convertView reports the user it
        // shows now, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check runs at tap time, so a tap made before any listener is set is
                // simply ignored.
                if (itemClickListener != null) {
                    itemClickListener.onUserItemClick(user, position);
                }
            }
        });
        // Each button gets its own action value; these three calls only fix which view id maps to
        // which DoorlockUserAction.
        bindAction(convertView.findViewById(R.id.doorlock_user_set_pwd), DoorlockUserAction.go2SetPwd, user, position);
        bindAction(convertView.findViewById(R.id.doorlock_user_edit), DoorlockUserAction.go2EditUser, user, position);
        bindAction(convertView.findViewById(R.id.doorlock_user_delete), DoorlockUserAction.go2DeletUser, user, position);
        return convertView;
    }

    /**
     * Shared by the three buttons. It wraps the action, user and position in a handler that
     * forwards them to actionListener, read at tap time.
     */
    private void bindAction(View button, final DoorlockUserAction action, final DlockUserInfo user, final int position) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onUserActionClick(action, user, position);
                }
            }
        });
    }
}
