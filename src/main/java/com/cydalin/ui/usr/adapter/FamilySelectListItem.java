/*
 * A row in a family-picker list showing avatar, name, a manager or member role label, and either
 * an owner label or a check icon. bind stores the family and the list mode, then fills these views
 * and lays out the bottom divider. openFamily uses the same "current family and mode not 1" test
 * as bind. When that test matches it does nothing and returns false. Otherwise it switches the
 * session to this family, releases IpcManager and starts MainActivity with the family id.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.business.device.ipc.IpcManager;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.session.FamilySession;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.settings.widget.ImageDisplayer;
import com.cydalin.spotmau.R;

public class FamilySelectListItem extends RelativeLayout {
    private ImageView avatarView;
    private TextView nameView;
    private View topDivider;
    private View bottomDivider;

    private TextView roleView;
    private ImageView checkIcon;
    private TextView ownerLabel;
    private FamilyInfo familyInfo;

    /**
     * The value 1 turns off the current-family test in both bind and openFamily, so the current
     * family then shows the check icon and can be opened again.
     */
    private int listMode;
    /**
     * Static cache shared by all rows; getDefaultIcon fills it on first use.
     */
    private static String defaultIconUrl = "";

    public FamilySelectListItem(Context context) {
        super(context);
    }

    public FamilySelectListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The top divider is never made visible here, and only isLastItem changes the result. With it,
     * the margin is 0 and the section shape is used. Without it, the indent is 20dp whatever
     * showTopDivider is: (true, false) and (false, false) both give 20dp.
     */
    private void updateDivider(boolean showTopDivider, boolean isLastItem) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(1.0F));
        if (showTopDivider && !isLastItem) {
            params.leftMargin = DensityUtils.dpToPx(20.0F);
        } else if (isLastItem) {
            params.leftMargin = 0;
            bottomDivider.setBackgroundColor(Color.TRANSPARENT);
            bottomDivider.setBackgroundResource(R.drawable.divider_section_shape);
        } else {
            params.leftMargin = DensityUtils.dpToPx(20.0F);
        }
        params.addRule(ALIGN_PARENT_BOTTOM);
        bottomDivider.setLayoutParams(params);
    }

    /**
     * Needs familyInfo to be non-null; bind only calls it inside its null check.
     */
    private void updateRoleLabel() {
        if (familyInfo.isFamilyHeader()) {
            roleView.setText(R.string.family_manager);
            roleView.setBackgroundResource(R.drawable.family_role_manager_shape);
        } else {
            roleView.setText(R.string.family_member);
            roleView.setBackgroundResource(R.drawable.family_role_member_shape);
        }
    }

    /**
     * When no user is logged in, -1 is passed as the user id.
     */
    private void switchFamily() {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            int userId = user.user_id;
            FamilySession.switchFamily(familyInfo, userId);
        } else {
            int userId = -1;
            FamilySession.switchFamily(familyInfo, userId);
        }

    }

    /**
     * Computes the drawable-scheme URI once, then returns the cached value.
     */
    private String getDefaultIcon() {
        if (TextUtils.isEmpty(defaultIconUrl)) {
            int resID = R.drawable.family_default_icon;
            defaultIconUrl = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resID));
        }
        return defaultIconUrl;
    }

    private String getItemFamilyName() {
        return familyInfo == null ? "" : familyInfo.getFamilyNameWithPhone();
    }

    /**
     * Check icon, owner label and role are not reset here; bind sets them whenever info is
     * non-null.
     */
    public void clear() {
        nameView.setText("");

        topDivider.setVisibility(GONE);
        bottomDivider.setBackgroundResource(0);
        bottomDivider.setBackgroundColor(ResourceUtils.getColor(R.color.divider));
    }

    /**
     * Mode and info are stored before anything else, because later branches and openFamily read
     * the fields.
     */
    public void bind(FamilyInfo info, boolean showTopDivider, boolean isLastItem, int mode) {
        this.listMode = mode;
        this.familyInfo = info;

        if (familyInfo != null) {
            String img;
            if (TextUtils.isEmpty(info.image)) {
                img = getDefaultIcon();
            } else {
                img = "http://img.smarthome.example" + info.image;
            }
            int resID = R.drawable.family_default_icon;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(resID)
                    .showImageForEmptyUri(resID)
                    .showImageOnFail(resID)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new ImageDisplayer())
                    .build();
            ImageLoader.getInstance().displayImage(img, avatarView, options);
            nameView.setText(getItemFamilyName());
            // Example: if info.id equals the current family id and mode is 0, the owner label
            // shows. With mode 1, or with any other family, the check icon shows instead.
            if (info.id == FamilySession.getCurrentFamilyId() && listMode != 1) {
                ownerLabel.setVisibility(VISIBLE);
                checkIcon.setVisibility(GONE);
            } else {
                checkIcon.setVisibility(VISIBLE);
                ownerLabel.setVisibility(GONE);
            }
            updateRoleLabel();
        }

        updateDivider(showTopDivider, isLastItem);
    }

    /**
     * Needs a prior bind with non-null info, since familyInfo.id is read directly. The steps run
     * in order: switch the session, release IpcManager, then launch MainActivity. Returns true
     * whenever the activity was started.
     */
    public boolean openFamily(Bundle bundle) {
        boolean result = true;
        if (familyInfo.id == FamilySession.getCurrentFamilyId() && listMode != 1) {
            result = false;
        } else {
            switchFamily();
            IpcManager.getInstance().release();
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("family_id", familyInfo.id);
            // The bundle extra is added only when one is given; family_id is always set.
            if (bundle != null) {
                intent.putExtra("key_msg_bundle", bundle);
            }
            getContext().startActivity(intent);
        }
        return result;
    }

    /**
     * Returns the family from the last bind, which may be null.
     */
    public FamilyInfo getFamilyInfo() {
        return familyInfo;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = findViewById(R.id.select_list_avatar);
        nameView = findViewById(R.id.select_list_name);
        ownerLabel = findViewById(R.id.select_list_owner_label);
        checkIcon = findViewById(R.id.select_list_check_icon);
        roleView = findViewById(R.id.select_list_role);
        topDivider = findViewById(R.id.select_top_divider);
        bottomDivider = findViewById(R.id.select_bottom_divider);
    }
}
