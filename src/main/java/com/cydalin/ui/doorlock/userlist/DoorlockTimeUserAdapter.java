/*
 * Binds one door-lock user record into a DoorLockUserView row for the time-based list. The first
 * line shows only the zero-padded lock index, and the third line shows the record's cTime
 * formatted as a timestamp. Like the method-based holder, createView caches the view and status
 * field, and bindItem resets the row before applying the header, valid or invalid look. The time
 * icon stays hidden unless a time-limited user's first window covers the current moment.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class DoorlockTimeUserAdapter extends BaseViewHolder<DLockAdapterInfo> {

    private DoorLockUserView userView;
    private TextView statusText;

    public DoorlockTimeUserAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Besides the header color and text, this hides the time icon and the arrow. That overrides
     * the arrow set in bindItem, so head rows never show one even to a family head.
     */
    private void showHeader() {
        userView.setValidColor();
        statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        statusText.setText(ResourceUtils.getString(R.string.doorlock_userlist_header));
        userView.setTimeIconVisible(false);
        userView.setArrowVisible(false);
        userView.setFirstContent("001");
    }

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

        if (index == 0 || index == items.size() - 1) {
            userView.setLineVisible(false);
        } else {
            userView.setLineVisible(true);
        }

        boolean hasBind = info.bind.hasBind();
        userView.setValidColor();
        statusText.setTextColor(ResourceUtils.getColor(R.color.public_color_text_primary));
        statusText.setText("");
        // Hidden by default on every bind and shown again only in the valid TIME branch below.
        userView.setTimeIconVisible(false);
        userView.setArrowVisible(FamilyStorage.isFamilyHead());

        ImageLoader.loadImage(activity, hasBind ? info.bind.bind_avatar : info.base.avatar, userView.getIconImageView(), imageOptions);
        userView.setFirstContent(formatIndex(info.base.lock_id));
        userView.setSecondContent(getDisplayName(hasBind, info));
        //以cTime为显示时间
        Date curDate = new Date(info.base.cTime);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String dateStr = formatter.format(curDate);
        userView.setThirdTitle("时间:");
        userView.setThirdContent(dateStr);

        if (info.base.isHead) { //家庭管理员
            showHeader();
        } else {//授权人员
            // Only the valid or invalid look is chosen here; the first line keeps the plain padded
            // index set above.
            switch (info.time.auth_type){
                case ALWAYS:
                    showValid();
                    break;
                case COUNT:
                    // Valid only when auth_count is exactly 1; any other count shows invalid.
                    if (info.time.auth_count==1){
                        showValid();
                    }else {
                        showInvalid();
                    }
                    break;
                case TIME:
                    long nowTime = System.currentTimeMillis();//当前时间
                    // Uses the first window only, with inclusive bounds; the time icon marks a
                    // user whose window is currently open.
                    if (info.time.auth_timeList.get(0).begin_time<=nowTime
                            && info.time.auth_timeList.get(0).end_time>=nowTime){
                        showValid();
                        userView.setTimeIconVisible(true);
                    }else{
                        showInvalid();
                    }
                    break;
                default:break;
            }
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userView.getCenterLayout().getLayoutParams();
        // Head rows get the split-height bottom gap, others none.
        params.bottomMargin = info.base.isHead ? ResourceUtils.getDimen(R.dimen.public_interval_split_height) : 0;
    }

    /**
     * Picks the first non-empty of bound name, phone and email for bound users, or the nickname
     * otherwise, falling back to the unknown-name string.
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
     * Zero-pads to three digits, for example 9 becomes "009" and 10 becomes "010".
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
