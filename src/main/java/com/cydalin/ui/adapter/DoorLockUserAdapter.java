/*
 * Renders one door-lock user row: createView builds a DoorLockUserView and caches its status
 * label, and bindItem then fills that view from a DLockAdapterInfo. The row shows the avatar, the
 * display name and the unlock methods. A family-head entry gets a fixed header label and extra
 * bottom spacing. Any other entry gets a member label when bound, and is coloured valid or invalid
 * from its enable flag. The arrow is shown only when the current user is family head, and
 * onEnabledChanged dims the whole row.
 */
package com.cydalin.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockUnlockMethodInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.doorlock.view.DoorLockUserView;

import java.util.ArrayList;

public class DoorLockUserAdapter extends BaseHolder<DLockAdapterInfo> {

    /**
     * Read once in the constructor, so a change in family-head status shows only in adapters
     * created afterwards.
     */
    private final boolean canManage;
    private TextView statusText;

    private DoorLockUserView userView;

    public DoorLockUserAdapter(Activity activity, int flag) {
        super(activity);
        canManage = FamilyStorage.isFamilyHead();
    }

    @Override
    public View createView() {
        // createView must run before bindItem, because bindItem and every helper write into
        // userView and statusText.
        userView = new DoorLockUserView(activity);
        userView.hideSecondRow();

        statusText = userView.getStatusTextView();
        return userView;
    }

    @Override
    public void bindItem(DLockAdapterInfo data, int position) {
        if (data == null) {
            return;
        }

        // The first and last positions of the inherited items list hide the divider; with a single
        // item both conditions hold and the line stays hidden.
        if ((position == 0) || (position == items.size() - 1)) {
            userView.setLineVisible(false);
        } else {
            userView.setLineVisible(true);
        }

        // Only the family head sees the arrow, matching canManage.
        userView.setArrowVisible(canManage);

        boolean hasBind = data.bind.hasBind();
        // A bound user shows the bound account's avatar; otherwise the lock's own base avatar is
        // used.
        ImageLoader.loadImage(activity, hasBind ? data.bind.bind_avatar : data.base.avatar,
                userView.getIconImageView(), imageOptions);

        userView.setFirstTitle(ResourceUtils.getString(R.string.doorlock_userlist_name));
        userView.setFirstContent(getDisplayName(hasBind, data));

        userView.setThirdTitle(ResourceUtils.getString(R.string.doorlock_userlist_permission));
        userView.setThirdContent(getPermissionText(data.unlockMethod));

        // Head rows skip applyBindStatus, so they always use the valid colour and the header text
        // regardless of enable or binding.
        if (data.base.isHead) {
            showHeader();
        } else {
            updateStatusColor(applyBindStatus(data));
        }

        // The margin is reset to 0 for non-head rows, so a recycled view that last showed a head
        // row does not keep the extra spacing.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userView.getCenterLayout().getLayoutParams();
        layoutParams.bottomMargin = data.base.isHead
                ? ResourceUtils.getDimensionPixelSize(R.dimen.public_interval_split_height) : 0;
    }

    private void showHeader() {
        statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        statusText.setText(ResourceUtils.getString(R.string.doorlock_userlist_header));
        userView.setValidColor();
    }

    // Shows the member label for bound users and returns whether the user is enabled
    private boolean applyBindStatus(DLockAdapterInfo info) {
        if (info.bind.hasBind()) {
            // Unbound users get an empty label rather than keeping text from a previously bound
            // row.
            statusText.setText(ResourceUtils.getString(R.string.dlock_privil_list_member));
        } else {
                statusText.setText("");
        }
        return info.base.enable;
    }

    private void updateStatusColor(boolean isValid) {
        statusText.setTextColor(ResourceUtils.getColor(isValid ?
                R.color.public_color_text_explain : R.color.public_color_text_offline));
        if (isValid) {
            userView.setValidColor();
        } else {
            userView.setInvalidColor();
        }
    }

    /**
     * Each branch picks the first non-empty field in order, falling back to the unknown-name
     * string. For example, a bound user with an empty bind_name and phone "555" shows "555"; an
     * unbound user with no nickname, temp_name or temp_phone shows the unknown-name text.
     */
    private String getDisplayName(boolean isBound, DLockAdapterInfo data) {
        String text = ResourceUtils.getString(R.string.doorlock_userlist_unknown_name);
        if (isBound) {
            if (!TextUtils.isEmpty(data.bind.bind_name)) {
                text = data.bind.bind_name;
            } else if (!TextUtils.isEmpty(data.bind.bind_phone)) {
                text = data.bind.bind_phone;
            } else if (!TextUtils.isEmpty(data.bind.bind_email)) {
                text = data.bind.bind_email;
            }
        } else {
            if (!TextUtils.isEmpty(data.base.nickname)) {
                text = data.base.nickname;
            } else if (!TextUtils.isEmpty(data.temp.temp_name)) {
                text = data.temp.temp_name;
            } else if (!TextUtils.isEmpty(data.temp.temp_phone)) {
                text = data.temp.temp_phone;
            }
        }

        return text;
    }

    /**
     * Labels are appended in fixed order (password, fingerprint, card), joined by " , ". With
     * passwords and cards but no fingerprints the result is "<pwd> , <card>"; when all three lists
     * are null or empty it becomes the none label.
     */
    private StringBuilder getPermissionText(DLockUnlockMethodInfo info) {
        StringBuilder builder = new StringBuilder();

        ArrayList<Integer> pwdList = info.pwdList;
        if ((pwdList != null) && !pwdList.isEmpty()) {
            builder.append(ResourceUtils.getString(R.string.dlock_privil_list_pwd));
        }

        ArrayList<Integer> fpList = info.fpList;
        if ((fpList != null) && !fpList.isEmpty()) {
            // The separator is added only after an earlier label, so the text never starts with "
            // , ".
            if (!TextUtils.isEmpty(builder)) {
                builder.append(" , ");
            }
            builder.append(ResourceUtils.getString(R.string.sm_privil_list_fp));
        }

        ArrayList<Integer> cardList = info.cardList;
        if ((cardList != null) && !cardList.isEmpty()) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(" , ");
            }
            builder.append(ResourceUtils.getString(R.string.dlock_privil_list_card));
        }

        if (TextUtils.isEmpty(builder)) {
            builder.append(ResourceUtils.getString(R.string.dlock_privil_list_none));
        }

        return builder;
    }

    @Override
    protected void onEnabledChanged(boolean enable) {
        userView.setDimmed(!enable);
    }
}
