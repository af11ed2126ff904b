/*
 * Renders one family found by a search. bind loads the family's image, shows its name with phone,
 * and shows the description only when there is one. openApplyJoin then starts the join-application
 * screen for the bound family, so bind must run before it, and onFinishInflate before bind.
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
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.activity.ApplyJoinFamilyActivity;
import com.cydalin.ehouse.ui.settings.display.AvatarDisplayer;

public class FamilySearchListItem extends RelativeLayout {
    /**
     * Shared by all rows of this class; an empty value means the default icon URI has not been
     * built yet.
     */
    private static String defaultIconCache;
    private ImageView avatarView;
    private TextView descView;
    private FamilyInfo family;
    private String imageUrl;
    private TextView nameView;

    static {
        defaultIconCache = "";
    }

    public FamilySearchListItem(Context context) {
        super(context);
    }

    public FamilySearchListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the drawable-scheme URI on first use and reuses the cached string afterwards.
     */
    private String getDefaultIcon() {
        if (TextUtils.isEmpty(defaultIconCache)) {
            defaultIconCache = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(2130837984));
        }
        return defaultIconCache;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatarView = (ImageView) findViewById(R.id.user_pic);
        this.nameView = (TextView) findViewById(R.id.user_name);
        this.descView = (TextView) findViewById(R.id.user_info);
    }

    public void bind(FamilyInfo family) {
        this.family = family;
        // imageUrl ends as either the default drawable URI, when the image path is empty, or the
        // relative path joined to a fixed static host prefix.
        this.imageUrl = family.image;
        if (TextUtils.isEmpty(this.imageUrl)) {
            this.imageUrl = getDefaultIcon();
        } else {
            this.imageUrl = "http://static.example" + family.image;
        }
        ImageLoader.getInstance().displayImage(this.imageUrl, this.avatarView, new DisplayImageOptions.Builder().showImageOnLoading(2130837984).showImageForEmptyUri(2130837984).showImageOnFail(2130837984).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new AvatarDisplayer()).build());
        // The name and phone arguments are not read; familyDisplayName takes its text from the
        // family stored just above.
        this.nameView.setText(familyDisplayName(family.name, family.phone));
        // An empty description hides the view and returns early; a non-empty one sets the text and
        // makes it visible again, undoing an earlier hide on a reused row.
        if (TextUtils.isEmpty(family.desc)) {
            this.descView.setVisibility(View.GONE);
            return;
        }
        this.descView.setText(family.desc);
        this.descView.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the bound family and the caller's binding flag as extras; the family extra is null if
     * bind has not run.
     */
    public void openApplyJoin(boolean isBinded) {
        Intent intent = new Intent(getContext(), ApplyJoinFamilyActivity.class);
        intent.putExtra("family", this.family);
        intent.putExtra("is_family_binded", isBinded);
        getContext().startActivity(intent);
    }

    public void clear() {
        this.nameView.setText("");
        this.descView.setText("");
    }

    /**
     * Returns the bound family's name-with-phone text, or an empty string when no family is bound.
     */
    private String familyDisplayName(String familyName, String phone) {
        String nickname = "";
        if (this.family != null) {
            return this.family.getFamilyNameWithPhone();
        }
        return nickname;
    }
}
