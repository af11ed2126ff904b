/*
 * A list row for one family invitation, showing avatar, name and an action view. onFinishInflate
 * finds the child views and attaches a single InviteActionClickListener built with this row, so
 * the listener stays the same across rebinds. bind stores the invite, fills avatar and name, and
 * lays out the dividers. clear resets text and dividers for reuse. The listener and info fields
 * are package-private, so other classes in this package can read them.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.business.family.bean.FamilyUserInviteInfo;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.settings.widget.ImageDisplayer;
import com.cydalin.spotmau.R;

public class FamilyInviteListItem extends RelativeLayout {
    private ImageView avatarView;
    private TextView nameView;
    private View topDivider;
    private View bottomDivider;
    private TextView actionView;

    /**
     * Set only through the setters below; may be null until a caller assigns it.
     */
    InviteAgreeListener agreeListener;
    InviteRemoveListener removeListener;
    /**
     * Replaced on every bind and may be null.
     */
    FamilyUserInviteInfo inviteInfo;
    InviteClickListener clickListener;

    public FamilyInviteListItem(Context context) {
        super(context);
    }

    public FamilyInviteListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or empty path uses the default icon URI; otherwise the path is appended to the image
     * host. The default drawable also covers loading, an empty URI and failure.
     */
    private void loadAvatar(String img) {
        String imageUri;
        if (TextUtils.isEmpty(img)) {
            imageUri = getDefaultIcon();
        } else {
            imageUri = "http://img.smarthome.example" + img;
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
        ImageLoader.getInstance().displayImage(imageUri, avatarView, options);
    }

    /**
     * Unlike the other rows, the top-divider case indents only when the row is not last. Example:
     * (true, true) shows the top divider and keeps the default margin of 0 with the background
     * unchanged. (false, true) gives margin 0 and the section shape. (false, false) gives a 20dp
     * indent.
     */
    private void updateDivider(boolean showTopDivider, boolean isLastItem) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(1.0F));
        if (showTopDivider) {
            topDivider.setVisibility(VISIBLE);
            if (!isLastItem) {
                params.leftMargin = DensityUtils.dpToPx(20.0F);
            }
        } else if (isLastItem) {
            params.leftMargin = 0;
            bottomDivider.setBackgroundColor(ResourceUtils.getColor(R.color.divider_gray));
            // This resource replaces the gray color set just before it.
            bottomDivider.setBackgroundResource(R.drawable.divider_section_shape);
        } else {
            params.leftMargin = DensityUtils.dpToPx(20.0F);
        }
        params.addRule(ALIGN_PARENT_BOTTOM);
        bottomDivider.setLayoutParams(params);
    }

    private String getDefaultIcon() {
        int resID = R.drawable.family_default_icon;
        return ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resID));
    }

    /**
     * Returns "" when either the invite or its name is null, so setText never gets null.
     */
    private String getItemTitle() {
        return inviteInfo == null || inviteInfo.name == null ? "" : inviteInfo.name;
    }

    /**
     * The action click listener is kept, since it is attached once in onFinishInflate rather than
     * per binding.
     */
    public void clear() {
        nameView.setText("");
        topDivider.setVisibility(GONE);
        bottomDivider.setBackgroundResource(0);
        bottomDivider.setBackgroundColor(ResourceUtils.getColor(R.color.divider));
    }

    /**
     * With null info the avatar and name stay as they were; only the dividers are updated.
     */
    public void bind(FamilyUserInviteInfo info, boolean showTopDivider, boolean isLastItem) {
        this.inviteInfo = info;
        if (inviteInfo != null) {
            loadAvatar(info.image);
            nameView.setText(getItemTitle());
        }
        updateDivider(showTopDivider, isLastItem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = findViewById(R.id.item_invite_family_avatar);
        nameView = findViewById(R.id.item_invite_family_name);
        topDivider = findViewById(R.id.item_invite_header_divider);
        bottomDivider = findViewById(R.id.item_invite_bottom_divider);
        actionView = findViewById(R.id.item_invite_family_action);
        // bind never replaces this listener; it gets the row itself rather than an info object.
        actionView.setOnClickListener(new InviteActionClickListener(this));
    }

    public void setOnInviteFamilyAgreeListener(InviteAgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    public void setOnInviteFamilyRemoveListener(InviteRemoveListener removeListener) {
        this.removeListener = removeListener;
    }
}
