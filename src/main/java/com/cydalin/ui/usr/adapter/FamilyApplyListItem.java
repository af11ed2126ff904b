/*
 * A list row showing one family application: its avatar, name and, depending on status, either an
 * action button or a status icon. onFinishInflate looks up the child views, so it must have run
 * before bind or clear touches them. bind stores the info and fills the views, wiring the button
 * to a FamilyApplyClickListener ("new") or the icon to a FamilyApplyRejectListener ("reject"). It
 * then lays out the bottom divider. clear resets text, click listener and dividers so a recycled
 * row can be bound again.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.business.family.FamilyBusinessProvider;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.settings.widget.ImageDisplayer;
import com.cydalin.spotmau.R;

public class FamilyApplyListItem extends RelativeLayout {
    /**
     * Package-private so ApplyResultCallback can reach it through listener.item; it may be null,
     * and callers check it before use.
     */
    FamilyApplyRemoveListener removeListener;

    private ImageView avatarView;
    private TextView nameView;
    private Button actionButton;
    private ImageView statusIcon;
    private View headerDivider;
    private View bottomDivider;

    FamilyApplyInfo familyApplyInfo;
    /**
     * Resolved once at class loading and shared by every row instance.
     */
    static FamilyManager familyService = FamilyBusinessProvider.getFamilyManager();

    public FamilyApplyListItem(Context context) {
        super(context);
    }

    public FamilyApplyListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setRemoveClickListener(FamilyApplyInfo familyApplyInfo) {
        actionButton.setOnClickListener(new FamilyApplyClickListener(this, familyApplyInfo));
    }

    /**
     * A null or empty path falls back to the default icon URI; otherwise the relative path is
     * appended to the image host. The same default drawable is shown while loading, for an empty
     * URI and on failure.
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
     * Builds fresh 1dp full-width params each call, so no margin or rule from an earlier binding
     * carries over. The header case wins when both flags are true. Example: (false, true) gives
     * leftMargin 0 and the section shape; (false, false) gives a 20dp indent.
     */
    private void updateDivider(boolean isHeaderDivider, boolean isLastItem) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(1.0F));
        if (isHeaderDivider) {
            headerDivider.setVisibility(VISIBLE);
            params.leftMargin = DensityUtils.dpToPx(20.0F);
        } else if (isLastItem) {
            params.leftMargin = 0;
            bottomDivider.setBackgroundColor(Color.TRANSPARENT);
            // The resource replaces the transparent color set on the line before, so the drawable
            // is what shows.
            bottomDivider.setBackgroundResource(R.drawable.divider_section_shape);
        } else {
            params.leftMargin = DensityUtils.dpToPx(20.0F);
        }
        params.addRule(ALIGN_PARENT_BOTTOM);
        bottomDivider.setLayoutParams(params);
    }

    private void bindRejectClick() {
        statusIcon.setOnClickListener(new FamilyApplyRejectListener(this));
    }

    /**
     * Package-private and final because ApplyResultCallback calls it after a failed result to
     * restore the button; the button and icon are shown exclusively.
     */
    final void showActionButton() {
        actionButton.setVisibility(VISIBLE);
        statusIcon.setVisibility(GONE);
    }

    private void showStatusIcon() {
        actionButton.setVisibility(GONE);
        statusIcon.setVisibility(VISIBLE);
    }

    /**
     * Wraps the drawable resource id in the image loader's drawable scheme, so displayImage can
     * load it like any other URI.
     */
    private String getDefaultIcon() {
        int resID = R.drawable.family_default_icon;
        return ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resID));
    }

    private String getItemFamilyName() {
        return familyApplyInfo == null ? "" : familyApplyInfo.getFamilyNameWithPhone();
    }

    /**
     * Avatar, status icon and button visibility are left as they are; only bind sets those.
     */
    public void clear() {
        nameView.setText("");
        actionButton.setOnClickListener(null);
        headerDivider.setVisibility(GONE);
        // Clearing the resource first removes any section shape set by updateDivider before the
        // plain divider color is applied.
        bottomDivider.setBackgroundResource(0);
        bottomDivider.setBackgroundColor(ResourceUtils.getColor(R.color.divider));
    }

    /**
     * With null info the content views keep what clear left, but the divider is still laid out.
     */
    public void bind(FamilyApplyInfo info, boolean isHeaderDivider, boolean isLastItem) {
        this.familyApplyInfo = info;

        if (familyApplyInfo != null) {
            loadAvatar(info.avatar);
            nameView.setText(getItemFamilyName());

            // The constant is on the left so a null status simply matches neither branch; other
            // statuses leave the button and icon as they were.
            if ("new".equals(info.status)) {
                showActionButton();
                setRemoveClickListener(info);
            } else if ("reject".equals(info.status)) {
                showStatusIcon();
                bindRejectClick();
            }
        }

        updateDivider(isHeaderDivider, isLastItem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = findViewById(R.id.item_apply_family_avatar);
        nameView = findViewById(R.id.item_apply_family_name);
        actionButton = findViewById(R.id.item_apply_family_remove);
        statusIcon = findViewById(R.id.item_apply_family_reject);
        headerDivider = findViewById(R.id.item_apply_header_divider);
        bottomDivider = findViewById(R.id.item_apply_bottom_divider);
    }

    public void setOnApplyFamilyRemoveListener(FamilyApplyRemoveListener removeListener) {
        this.removeListener = removeListener;
    }
}
