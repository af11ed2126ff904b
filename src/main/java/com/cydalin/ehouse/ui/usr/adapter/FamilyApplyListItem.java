/*
 * Renders one family-join request row. bind stores the request, loads its avatar through the
 * shared image loader and fills a formatted name line. By the request's status, it then shows
 * either an action button wired to an approval listener or a status icon wired to a rejection
 * listener, and sizes the bottom divider. onFinishInflate must run before bind or reset, because
 * it looks up every child view those methods touch. The request, the removal listener and the
 * static family service are package-private, so other classes in this package, such as the click
 * listeners built with this row, can reach them.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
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
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.service.FamilyService;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.display.AvatarDisplayer;

public class FamilyApplyListItem extends RelativeLayout {
    /**
     * Taken from the family manager singleton once, when the class loads, and shared by every row.
     */
    static FamilyService familyManager;
    private Button actionButton;
    FamilyApplyInfo applyInfo;
    private ImageView avatarView;
    private TextView nameView;
    private View bottomDivider;
    OnApplyRemoveListener removeListener;
    private ImageView statusIcon;
    private View topDivider;

    static {
        familyManager = FamilyManager.getInstance();
    }

    public FamilyApplyListItem(Context context) {
        super(context);
    }

    public FamilyApplyListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds fresh full-width, 1 dp high layout params for the bottom divider on each call. A
     * first row (show_margin) also reveals the top divider and keeps a 20 dp left inset; a last
     * row that is not first gets no inset; every other row gets the 20 dp inset. The top divider
     * is only ever made visible here, which is why reset hides it before the row is reused.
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
     * An empty or null path falls back to the default drawable URI; otherwise the relative path is
     * appended to a fixed static host prefix. The same drawable id is shown while loading, for
     * empty URIs and on failure, and results are cached in memory and on disk.
     */
    private void loadAvatar(String uri) {
        if (TextUtils.isEmpty(uri)) {
            uri = getDefaultIcon();
        } else {
            uri = "http://static.example" + uri;
        }
        ImageLoader.getInstance().displayImage(uri, this.avatarView, new DisplayImageOptions.Builder().showImageOnLoading(2130837984).showImageForEmptyUri(2130837984).showImageOnFail(2130837984).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new AvatarDisplayer()).build());
    }

    private void bindIconClick() {
        this.statusIcon.setOnClickListener(new ApplyRejectListener(this));
    }

    private void showRejectIcon() {
        this.actionButton.setVisibility(View.GONE);
        this.statusIcon.setVisibility(View.VISIBLE);
    }

    final void showActionButton() {
        this.actionButton.setVisibility(View.VISIBLE);
        this.statusIcon.setVisibility(View.GONE);
    }

    private void bindApproveClick(FamilyApplyInfo info) {
        this.actionButton.setOnClickListener(new ApplyApproveListener(this, info));
    }

    /**
     * Wraps the drawable resource id in the image loader's drawable scheme so it can be displayed
     * like any other URI.
     */
    private String getDefaultIcon() {
        return ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(2130837984));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatarView = (ImageView) findViewById(R.id.apply_avatar);
        this.nameView = (TextView) findViewById(R.id.apply_name);
        this.nameView.setAlpha(20.0f);
        this.actionButton = (Button) findViewById(R.id.apply_action);
        this.statusIcon = (ImageView) findViewById(R.id.apply_status_icon);
        this.topDivider = findViewById(R.id.top_divider);
        this.bottomDivider = findViewById(R.id.apply_divider);
    }

    /**
     * Statuses other than new and reject change neither the button, the icon nor their listeners,
     * so whatever an earlier binding set stays in place. The first-row flag is passed on as the
     * divider's show_margin.
     */
    public void bind(FamilyApplyInfo info, boolean isFirst, boolean isLast) {
        this.applyInfo = info;
        loadAvatar(info.avatar);
        String text = ResourceUtils.getString(2131165427, new Object[]{info.name});
        this.nameView.setText(text);
        if ("new".equals(info.status)) {
            showActionButton();
            bindApproveClick(info);
        } else if ("reject".equals(info.status)) {
            showRejectIcon();
            bindIconClick();
        }
        updateDivider(isFirst, isLast);
    }

    public void setOnApplyFamilyRemoveListener(OnApplyRemoveListener onApplyRemoveListener) {
        this.removeListener = onApplyRemoveListener;
    }

    /**
     * Clears the text and the button listener, and hides the top divider that updateDivider may
     * have shown.
     */
    public void reset() {
        this.nameView.setText("");
        this.actionButton.setOnClickListener(null);
        this.topDivider.setVisibility(View.GONE);
    }
}
