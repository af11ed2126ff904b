/*
 * Renders one lock user row in the privilege list, filling a DoorLockUserView with avatar, display
 * name, validity wording, unlock methods and a status label. bindItem drives each row. It prefers
 * bound-account fields over base or temporary ones. For non-head users it calls updateStatus,
 * which writes the status text and decides validity, and then setStatus colours the row from that
 * result. The head row instead gets fixed header text, valid colouring and a bottom margin.
 * createView must run before bindItem, since it creates the view fields that bindItem writes to.
 */
package com.cydalin.ui.doorlock.privilege2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.door.bean.DLockAuthTimeInfo;
import com.cydalin.spotmau.dev.door.bean.DLockUnlockMethodInfo;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.doorlock.view.DoorLockUserView;
import com.cydalin.ui.base.BaseViewHolder;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

public class UserItemViewHolder extends BaseViewHolder<DLockAdapterInfo> {

    /**
     * Read once at construction from family storage; when true, every row shows the navigation
     * arrow.
     */
    private final boolean isAdmin;
    private DoorLockUserView userView;
    private TextView statusView;

    /**
     * Weekday index compared against week_valid entries in time-limited grants. The adapter passes
     * Calendar.DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is 6.
     */
    private int today;

    public UserItemViewHolder(Activity activity, int today) {
        super(activity);
        this.today = today;

        isAdmin = FamilyStorage.isFamilyHead();
    }

    /**
     * Head row styling: main-colour header text, the always-valid wording in the second field and
     * valid colouring. It overwrites the validity text that bindItem set just before.
     */
    private void showHeader() {
        statusView.setTextColor(ResourceUtils.getColor(R.color.public_color_main));
        statusView.setText(ResourceUtils.getString(R.string.doorlock_userlist_header));
        userView.setSecondContent(ResourceUtils.getString(R.string.dlock_privil_list_admin_method_0));
        userView.setValidColor();
    }

    @Override
    public View createView() {
        // Both view fields are assigned here and used by every later bindItem call on this holder.
        userView = new DoorLockUserView(activity);
        statusView = userView.getStatusTextView();
        return userView;
    }

    @Override
    public void bindItem(DLockAdapterInfo info, int position) {
        if (info == null) {
            return;
        }

        // Dividers are hidden on the first and last rows. For example, with 4 items positions 0
        // and 3 have no line, while 1 and 2 do.
        if (position == 0 || position == items.size() - 1) {
            userView.setLineVisible(false);
        } else {
            userView.setLineVisible(true);
        }

        userView.setArrowVisible(isAdmin && true);

        // 头像
        boolean bind = info.bind.hasBind();
        // Bound users show the bound account's avatar, and the others show the base avatar.
        ImageLoader.displayImage(activity,
                bind ? info.bind.bind_avatar : info.base.avatar,
                userView.getIconImageView(),
                imageOptions);

        // 用户，有效，权限
        userView.setFirstTitle(ResourceUtils.getString(R.string.doorlock_userlist_name));
        userView.setFirstContent(getDisplayName(bind, info));

        userView.setSecondTitle(ResourceUtils.getString(R.string.doorlock_userlist_valid));
        // This is only the kind of validity; whether the grant is valid right now is decided later
        // in updateStatus.
        userView.setSecondContent(getValidText(info.time));

        userView.setThirdTitle(ResourceUtils.getString(R.string.doorlock_userlist_permission));
        userView.setThirdContent(getPermissionText(info.unlockMethod));

        // The head row skips the status computation, so its grant is never checked for validity
        // here.
        if (info.base.isHead) {
            showHeader();
        } else {
            boolean valid = updateStatus(info);
            setStatus(valid);
        }

        // The bottom margin is recomputed on every bind, so a view that once showed the head row
        // is reset to 0 when it shows another row.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userView.getCenterLayout().getLayoutParams();
        int bottom = 0;
        if (info.base.isHead) {
            bottom = ResourceUtils.getDimen(R.dimen.public_interval_split_height);
        }

        params.bottomMargin = bottom;
    }

    /**
     * Colours follow the result of updateStatus: explain colour and valid styling when true,
     * offline colour and invalid styling when false.
     */
    private void setStatus(boolean valid) {
        statusView.setTextColor(ResourceUtils.getColor(valid ? R.color.public_color_text_explain
                : R.color.public_color_text_offline));
        if (valid) {
            userView.setValidColor();
        } else {
            userView.setInvalidColor();
        }
    }

    /**
     * Bound users fall back through name, phone and email. Others fall back through nickname,
     * temporary name and temporary phone. If every candidate is empty, the unknown-name string
     * stays.
     */
    private String getDisplayName(boolean bind, DLockAdapterInfo info) {
        String display = ResourceUtils.getString(R.string.doorlock_userlist_unknown_name);
        if (bind) {
            if (!TextUtils.isEmpty(info.bind.bind_name)) {
                display = info.bind.bind_name;
            } else if (!TextUtils.isEmpty(info.bind.bind_phone)) {
                display = info.bind.bind_phone;
            } else if (!TextUtils.isEmpty((info.bind.bind_email))) {
                display = info.bind.bind_email;
            }
        } else {
            if (!TextUtils.isEmpty(info.base.nickname)) {
                display = info.base.nickname;
            } else if (!TextUtils.isEmpty(info.temp.temp_name)) {
                display = info.temp.temp_name;
            } else if (!TextUtils.isEmpty(info.temp.temp_phone)) {
                display = info.temp.temp_phone;
            }
        }

        return display;
    }

    /**
     * Maps the grant type to a label, and the initial value covers any other type. For TIME only
     * the first entry of auth_timeList decides: a non-null count means a count-plus-time grant and
     * selects the temp wording. The list must hold at least one entry, or get(0) throws.
     */
    private String getValidText(DLockAuthTimeInfo time) {
        String valid = ResourceUtils.getString(R.string.dlock_privil_list_admin_method_0);
        switch (time.auth_type) {
            case ALWAYS:
                valid = ResourceUtils.getString(R.string.dlock_privil_list_admin_method_0);
                break;
            case COUNT:
                valid = ResourceUtils.getString(R.string.dlock_privil_list_admin_method_1);
                break;
            case TIME:
                valid = time.auth_timeList.get(0).count != null ?
                        ResourceUtils.getString(R.string.dlock_privil_list_admin_method_2_temp)
                        : ResourceUtils.getString(R.string.dlock_privil_list_admin_method_2);
                break;
        }

        return valid;
    }

    /**
     * Joins the non-empty unlock method lists with a slash in the fixed order password,
     * fingerprint, card. For example, passwords plus cards give pwd/card. When no list has
     * entries, the none string is returned instead.
     */
    private StringBuilder getPermissionText(DLockUnlockMethodInfo unlockMethod) {
        StringBuilder permission = new StringBuilder();
        if (unlockMethod.pwdList != null && !unlockMethod.pwdList.isEmpty()) {
            permission.append(ResourceUtils.getString(R.string.dlock_privil_list_pwd));
        }

        if (unlockMethod.fpList != null && !unlockMethod.fpList.isEmpty()) {
            // A slash is inserted only when text precedes it, so the result never starts with a
            // separator.
            if (!TextUtils.isEmpty(permission)) {
                permission.append("/");
            }

            permission.append(ResourceUtils.getString(R.string.dlock_privil_list_fp));
        }

        if (unlockMethod.cardList != null && !unlockMethod.cardList.isEmpty()) {
            if (!TextUtils.isEmpty(permission)) {
                permission.append("/");
            }

            permission.append(ResourceUtils.getString(R.string.dlock_privil_list_card));
        }

        if (TextUtils.isEmpty(permission)) {
            permission.append(ResourceUtils.getString(R.string.dlock_privil_list_none));
        }

        return permission;
    }

    /**
     * 显示成员状态
     *
     * @param info
     */
    private boolean updateStatus(DLockAdapterInfo info) {
        // The do/while(false) runs exactly once. It lets a disabled user break straight to the
        // label-writing code below, with valid left false.
        boolean valid = false;
        String status = null;
        do {
            //区分用户状态
            if (!info.base.enable && !info.temp.hasTemp()) {
                // A disabled user with no temporary entry gets the disabled label and stays
                // invalid. A disabled user who has a temporary entry still goes through the checks
                // below.
                status = ResourceUtils.getString(R.string.dlock_privil_list_status_disable);
                // no executable others; break out loop
                break;
            }

            // Invitation status applies only to temporary entries; any temp_status other than new,
            // reject or cancel leaves status null.
            if (info.temp.hasTemp()) {
                if ("new".equals(info.temp.temp_status)) {
                    status = ResourceUtils.getString(R.string.dlock_privil_list_invite);
                } else if ("reject".equals(info.temp.temp_status)) {
                    status = ResourceUtils.getString(R.string.dlock_privil_list_reject);
                } else if ("cancel".equals(info.temp.temp_status)) {
                    status = ResourceUtils.getString(R.string.dlock_privil_list_cancel);
                }
            }

            //有效期过期
            //永久有效
            switch (info.time.auth_type) {
                case ALWAYS:
                    valid = true;
                    break;
                //按次
                case COUNT:
                    // A count grant is valid only while uses remain, so an auth_count of 0 leaves
                    // it invalid.
                    if (info.time.auth_count > 0) {
                        valid = true;
                    }
                    break;
                //时间限制
                case TIME:
                    // The user is valid as soon as one entry passes every check. Null entries and
                    // count entries with fewer than 1 use are skipped.
                    for (DlockPrivilegeTimeInfo timeInfo : info.time.auth_timeList) {
                        if (timeInfo == null || (timeInfo.count != null && timeInfo.count < 1)) {
                            continue;
                        }

                        // A null or empty week_valid means every day; otherwise today must be
                        // listed. For example, week_valid [1,3] rejects today 2.
                        if (timeInfo.week_valid != null
                                && !timeInfo.week_valid.isEmpty()
                                && !timeInfo.week_valid.contains(today)) {
                            continue;
                        }

                        CustomDate begin = DateUtil.getDateFromMillis(timeInfo.begin_time);
                        CustomDate end = DateUtil.getDateFromMillis(timeInfo.end_time);
                        long now = System.currentTimeMillis();
                        //指定时间段
                        if (timeInfo.count == null) {
                            // For a pure time window, now must lie between begin_time and
                            // end_time. The current clock time must also fall within the daily
                            // range given by the begin and end times, comparing hours first and
                            // minutes only when the hours are equal. For example, begin 08:30 and
                            // end 18:00 reject 08:15 and 18:05 but accept 12:00.
                            if (timeInfo.begin_time > now || timeInfo.end_time < now ||
                                    (begin.hour > DateUtil.getCurrentHour() || end.hour < DateUtil.getCurrentHour() ||
                                            (begin.hour == DateUtil.getCurrentHour() && begin.min > DateUtil.getCurrentMinute()) ||
                                            (end.hour == DateUtil.getCurrentHour() && end.min < DateUtil.getCurrentMinute()))) {
                                continue;
                            }
                        } else {//按次+时间限制
                            // Count-plus-time entries check only the remaining count and the date
                            // range, not the daily clock window.
                            if (timeInfo.count < 1 || timeInfo.begin_time > now || timeInfo.end_time < now) {
                                continue;
                            }
                        }

                        valid = true;
                        break;
                    }
                    break;
            }
        } while (false);


        // Bound users always show the member label, with any invitation status on a second line.
        // Unbound users show only the status, which may be null.
        if (info.bind.hasBind()) {
            if (status == null) {
                statusView.setText(ResourceUtils.getString(R.string.dlock_privil_list_member));
            } else {
                statusView.setText(ResourceUtils.getString(R.string.dlock_privil_list_member) + "\n" + status);
            }
        } else {
            statusView.setText(status);
        }

        return valid;
    }

    @Override
    protected void setSelected(boolean selected) {
        // Selected rows are drawn dimmed.
        userView.setDimmed(selected);
    }
}
