/*
 * Renders one family in a family chooser and lets the user switch into it. bind stores the family
 * and the select mode, loads the image and sets the name. It then picks between a check icon and
 * an owner label, sets a role label from isFamilyHeader, and sizes the dividers. enterFamily
 * repeats bind's family-id and mode test: a row showing the owner label refuses to enter. A row
 * showing the check icon saves the family as current for the signed-in user, resets the IPC
 * manager and opens the main screen with the family id.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.business.device.ipc.IPCManager;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.store.CurrentFamily;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.entrance.activity.MainActivity;
import com.cydalin.ehouse.ui.settings.display.AvatarDisplayer;

public class FamilySelectListItem extends RelativeLayout {
    /**
     * Shared by all rows of this class; an empty value means the default icon URI has not been
     * built yet.
     */
    private static String defaultIconCache;
    private ImageView avatarView;
    private ImageView checkIcon;
    private View bottomDivider;
    private FamilyInfo familyInfo;
    private TextView nameView;
    private TextView ownerLabel;
    private TextView roleLabel;
    /**
     * Mode 1 makes the row show the check icon and lets enterFamily proceed even for the current
     * family; any other value treats the current family as already entered.
     */
    private int selectMode;
    private View topDivider;

    static {
        defaultIconCache = "";
    }

    public FamilySelectListItem(Context context) {
        super(context);
    }

    public FamilySelectListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getDefaultIcon() {
        if (TextUtils.isEmpty(defaultIconCache)) {
            defaultIconCache = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(2130837984));
        }
        return defaultIconCache;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatarView = (ImageView) findViewById(R.id.select_user_pic);
        this.nameView = (TextView) findViewById(R.id.select_user_name);
        this.ownerLabel = (TextView) findViewById(R.id.owner_label);
        this.checkIcon = (ImageView) findViewById(R.id.user_check);
        this.roleLabel = (TextView) findViewById(R.id.user_role_label);
        this.topDivider = findViewById(R.id.select_top_divider);
        this.bottomDivider = findViewById(R.id.select_divider);
    }

    public void bind(FamilyInfo family, boolean show_margin, boolean isLast, int mode) {
        this.selectMode = mode;
        this.familyInfo = family;
        String url = family.image;
        if (TextUtils.isEmpty(url)) {
            url = getDefaultIcon();
        } else {
            url = "http://static.example" + family.image;
        }
        ImageLoader.getInstance().displayImage(url, this.avatarView, new DisplayImageOptions.Builder().showImageOnLoading(2130837984).showImageForEmptyUri(2130837984).showImageOnFail(2130837984).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new AvatarDisplayer()).build());
        this.nameView.setText(familyDisplayName(family.name, family.phone));
        // Example: with current family id 7, a family with id 7 in mode 0 shows the owner label,
        // while id 7 in mode 1, or any other id in any mode, shows the check icon.
        if (family.id != CurrentFamily.getCurrentFamilyId() || this.selectMode == 1) {
            this.checkIcon.setVisibility(View.VISIBLE);
            this.ownerLabel.setVisibility(View.GONE);
        } else {
            this.ownerLabel.setVisibility(View.VISIBLE);
            this.checkIcon.setVisibility(View.GONE);
        }
        updateRoleLabel();
        updateDivider(show_margin, isLast);
    }

    /**
     * Needs bind to have stored the family first. Family heads get one text and background
     * resource pair, everyone else the other pair.
     */
    private void updateRoleLabel() {
        if (this.familyInfo.isFamilyHeader()) {
            this.roleLabel.setText(2131165435);
            this.roleLabel.setBackgroundResource(2130838237);
            return;
        }
        this.roleLabel.setText(2131165436);
        this.roleLabel.setBackgroundResource(2130838236);
    }

    /**
     * A first row also reveals the top divider with a 20 dp inset, a last row gets no inset, and
     * other rows get 20 dp; the 1 dp divider params are rebuilt on every call.
     */
    private void updateDivider(boolean show_margin, boolean isLast) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, DensityUtils.dpToPx(1.0f));
        if (show_margin) {
            this.topDivider.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = DensityUtils.dpToPx(20.0f);
        } else if (isLast) {
            layoutParams.leftMargin = 0;
        } else {
            layoutParams.leftMargin = DensityUtils.dpToPx(20.0f);
        }
        layoutParams.addRule(12);
        this.bottomDivider.setLayoutParams(layoutParams);
    }

    /**
     * Returns false with no side effects for the current family unless the mode is 1, matching the
     * check in bind. Otherwise the family is saved as current, the IPC manager is reset and the
     * main screen is started, in that order, and true is returned.
     */
    public boolean enterFamily() {
        if (this.familyInfo.id == CurrentFamily.getCurrentFamilyId() && this.selectMode != 1) {
            return false;
        }
        saveFamilyForUser();
        IPCManager.getInstance().reset();
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("family_id", this.familyInfo.id);
        getContext().startActivity(intent);
        return true;
    }

    public FamilyInfo getFamilyInfo() {
        return this.familyInfo;
    }

    /**
     * Hides the top divider because updateDivider only ever shows it.
     */
    public void reset() {
        this.nameView.setText("");
        this.topDivider.setVisibility(View.GONE);
    }

    /**
     * With no signed-in user, -1 is passed as the user id.
     */
    private void saveFamilyForUser() {
        User user = UserManager.getInstance().getCurrentUser();
        CurrentFamily.saveCurrentFamily(this.familyInfo, user != null ? user.user_id : -1);
    }

    /**
     * Returns the bound family's name-with-phone text, or an empty string when no family is bound;
     * the parameters are not read.
     */
    private String familyDisplayName(String familyName, String phone) {
        String nickname = "";
        if (this.familyInfo != null) {
            return this.familyInfo.getFamilyNameWithPhone();
        }
        return nickname;
    }
}
