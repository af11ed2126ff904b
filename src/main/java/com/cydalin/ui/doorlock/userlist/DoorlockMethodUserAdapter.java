/*
 * Binds one door-lock user record into a DoorLockUserView row. The first line shows the padded
 * lock index plus the kind of authorization, the second a display name, and the third the user's
 * unlock methods joined by slashes. createView builds the view and caches its status TextView, and
 * those two fields must exist before bindItem runs. bindItem first resets color, status text and
 * arrow, then either applies the header look for the family head or picks the valid or invalid
 * look from the authorization type. setSelected dims the row.
 */
package com.cydalin.ui.doorlock.userlist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.base.BaseViewHolder;
import com.cydalin.ui.doorlock.view.DoorLockUserView;

public class DoorlockMethodUserAdapter extends BaseViewHolder<DLockAdapterInfo> {

    /**
     * Created in createView and reused by every later bind; null until createView has run.
     */
    private DoorLockUserView userView;
    private TextView statusText;

    public DoorlockMethodUserAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Overrides the primary-colored empty status that bindItem set just before with the main color
     * and header text, and fixes the first line to "001" whatever the lock_id is.
     */
    private void showHeader() {
        userView.setValidColor();
        statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        statusText.setText(ResourceUtils.getString(R.string.doorlock_userlist_header));
        userView.setFirstContent("001");
    }

    /**
     * Leaves the text color as bindItem set it (primary) and only swaps the row color and status
     * text.
     */
    private void showInvalid() {
        userView.setInvalidColor();
        statusText.setText(ResourceUtils.getString(R.string.doorlock_userlist_status_invail));
    }

    private void showValid() {
        userView.setValidColor();
        statusText.setText("");
    }

    @Override
    public View createView() {
        userView = new DoorLockUserView(activity);
        statusText = userView.getStatusTextView();
        return userView;
    }

    @Override
    public void bindItem(DLockAdapterInfo info, int index) {
        if (info == null) return;

        // The divider is hidden on the first and last rows; with a single item, index 0 meets both
        // tests.
        if (index == 0 || index == items.size() - 1) {
            userView.setLineVisible(false);
        } else {
            userView.setLineVisible(true);
        }

        // Color, status text and arrow are reset on every bind, so the state from an earlier
        // record shown in this view does not carry over.
        boolean hasBind = info.bind.hasBind();
        userView.setValidColor();
        statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_primary));
        statusText.setText("");
        // The arrow shows only when the current user is the family head, for every row including
        // the head's own.
        userView.setArrowVisible(FamilyStorage.isFamilyHead());

        // A bound user shows the bound account's avatar; otherwise the record's own avatar is
        // used.
        ImageLoader.loadImage(activity, hasBind ? info.bind.bind_avatar : info.base.avatar, userView.getIconImageView(), imageOptions);
        userView.setSecondContent(getDisplayName(hasBind, info));
        userView.setThirdContent(getUnlockMethodText(info));

        if (info.base.isHead) { //家庭管理员
            showHeader();//往下继续执行，设置第一行布局
        } else {
            switch (info.time.auth_type){
                case ALWAYS:
                    // For lock_id 5 this yields "005(" + the permanent-status text + ")".
                    userView.setFirstContent(formatIndex(info.base.lock_id).append("(")
                            .append(ResourceUtils.getString(R.string.doorlock_userlist_status_vail_ever))
                            .append(")"));

                    showValid();
                    break;
                case COUNT:
                    userView.setFirstContent(formatIndex(info.base.lock_id).append("(")
                            .append(ResourceUtils.getString(R.string.doorlock_userlist_status_vail_count))
                            .append(")"));
                    // A count authorization counts as valid only when auth_count is exactly 1; 0
                    // or 2 both show invalid.
                    if (info.time.auth_count==1){
                        showValid();
                    }else {
                        showInvalid();
                    }
                    break;
                case TIME:
                    userView.setFirstContent(formatIndex(info.base.lock_id).append("(")
                            .append(ResourceUtils.getString(R.string.doorlock_userlist_status_vail_time))
                            .append(")"));
                    long nowTime = System.currentTimeMillis();//当前时间
                    // Only the first entry of auth_timeList is checked, and both ends of its
                    // window are inclusive against the current time in milliseconds.
                    if (info.time.auth_timeList.get(0).begin_time<=nowTime
                            && info.time.auth_timeList.get(0).end_time>=nowTime){
                        showValid();
                    }else{
                        showInvalid();
                    }
                    break;
                // Any other type keeps the valid look set by the reset above.
                default:break;
            }
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userView.getCenterLayout().getLayoutParams();
        // Head rows get a bottom gap of the split height to set them apart from the authorized
        // users below; all other rows get 0.
        params.bottomMargin = info.base.isHead ? ResourceUtils.getDimen(R.dimen.public_interval_split_height) : 0;

    }

    /**
     * Bound users fall back from name to phone to email, taking the first non-empty one; unbound
     * users use the nickname. The unknown-name string is used when every candidate is empty. For
     * example, a bound user with an empty name and a phone number shows the phone number.
     */
    private String getDisplayName(boolean bind, DLockAdapterInfo info) {
        String displayName = ResourceUtils.getString(R.string.doorlock_userlist_unknown_name);
        if (bind) {
            if (!TextUtils.isEmpty(info.bind.bind_name)) {
                displayName = info.bind.bind_name;
            } else if (!TextUtils.isEmpty(info.bind.bind_phone)) {
                displayName = info.bind.bind_phone;
            } else if (!TextUtils.isEmpty(info.bind.bind_email)) {
                displayName = info.bind.bind_email;
            }
        } else {
            if(!TextUtils.isEmpty(info.base.nickname)){
                displayName = info.base.nickname;
            }
        }
        return displayName;
    }

    /**
     * Appends the methods in a fixed order (password, fingerprint, card), skipping null or empty
     * lists, with a slash only between entries. A user with fingerprints and cards but no
     * passwords gets "fingerprint/card" in resource text, and a user with none gets an empty
     * string.
     */
    private String getUnlockMethodText(DLockAdapterInfo info) {
        StringBuffer sb = new StringBuffer();
        if (info.unlockMethod.pwdList != null && !info.unlockMethod.pwdList.isEmpty()) {
            sb.append(ResourceUtils.getString(R.string.doorlock_edit_mode_pwd));
        }
        if (info.unlockMethod.fpList != null && !info.unlockMethod.fpList.isEmpty()) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append("/");
            }
            sb.append(ResourceUtils.getString(R.string.doorlock_edit_mode_fp));
        }
        if (info.unlockMethod.cardList != null && !info.unlockMethod.cardList.isEmpty()) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append("/");
            }
            sb.append(ResourceUtils.getString(R.string.doorlock_edit_mode_card));
        }
        return sb.toString();
    }

    /**
     * Zero-pads to three digits: 7 gives "007", 42 gives "042", and 123 stays "123". It returns
     * the builder so callers can append a suffix.
     */
    private StringBuilder formatIndex(int index) {
        StringBuilder sb = new StringBuilder();
        if (index < 10) {
            sb.append("00").append(index);
        } else if (index < 100) {
            sb.append("0").append(index);
        } else {
            sb.append(index);
        }
        return sb;
    }

    @Override
    protected void setSelected(boolean selected) {
        userView.setDimmed(selected);
    }
}
