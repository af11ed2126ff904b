/*
 * List row for a family member that shows an avatar, a name with phone, an optional selection tick
 * and top and bottom dividers that depend on the row's position. Child views are looked up in
 * onFinishInflate, so the row must come from its layout before bindItem, which fills them, or
 * clearItem, which resets the name, the header divider and the tick.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

public class FamilyHeaderGrantListItem extends RelativeLayout {

	public FamilyHeaderGrantListItem(Context context) {
		super(context);
	}

	public FamilyHeaderGrantListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ImageView avatarView;
	private TextView nameView;
	// 底部分割线
	private View footerDivider;
	// 头部分割线
	private View headerDivider;
	private FamilyMemberInfo itemData;
	private ImageView selectHintView;

	public FamilyMemberInfo getItemData() {
		return itemData;
	}

	public void bindItem(FamilyMemberInfo item, boolean first, boolean last,
			boolean isSelected) {
		itemData = item;
		// A null item is stored and the row keeps whatever it showed before.
		if (itemData == null) {
			return;
		}
		loadAvatar(item.avatar);
		nameView.setText(item.getFamilyNameWithPhone());
		// The tick is only ever shown here; an unselected row relies on clearItem having hidden
		// it.
		if (isSelected) {
			selectHintView.setImageResource(R.drawable.select_tick);
			selectHintView.setVisibility(VISIBLE);
		}
		updateDividers(first, last);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		avatarView = (ImageView) findViewById(R.id.iv_family_member_icon);
		nameView = (TextView) findViewById(R.id.tv_family_member_name);
		footerDivider = findViewById(R.id.family_member_list_footer_devider);
		headerDivider = findViewById(R.id.family_member_list_header_devider);
		selectHintView = (ImageView) findViewById(R.id.iv_family_member_select_hint);
	}

	public void clearItem() {
		nameView.setText("");
		headerDivider.setVisibility(GONE);
		selectHintView.setVisibility(GONE);
	}

	/** update the dividers */
	private void updateDividers(boolean first, boolean last) {
		// New layout params are built on every bind: full width, one line high and anchored to the
		// parent's bottom.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) ResourceUtils.getDimension(R.dimen.public_line_normal));
		float left = ResourceUtils
				.getDimension(R.dimen.public_list_margin);
		footerDivider.setVisibility(VISIBLE);
		// A first row of several gets a transparent header divider and an inset footer; a last
		// row, including a single row, has no footer; a middle row keeps an inset footer and only
		// its header colour is changed.
		if (first && !last) {// first
			headerDivider.setVisibility(VISIBLE);
			headerDivider.setBackgroundResource(R.color.transparent);
			params.leftMargin = (int) left;
		} else if (last) {// last
			footerDivider.setVisibility(GONE);
			params.leftMargin = 0;
		} else {
			headerDivider.setBackgroundResource(R.color.public_color_line);
			params.leftMargin = (int) left;
		}
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerDivider.setLayoutParams(params);
	}

	private void loadAvatar(String index) {
		ImageOptions options = new ImageOptions.Builder()
				.placeholder(
						R.drawable.chcd_headimage_logged)
				.fallback(R.drawable.chcd_headimage_logged)
				.error(R.drawable.chcd_headimage_logged)
				.radius(ResourceUtils
						.getDimensionPixelSize(R.dimen.public_radius_full))
				.build();
		// The placeholder, fallback and error images are all the default head image, cropped with
		// the full public radius.
		ImageLoader.loadImage(getContext(), index, avatarView,
				options);
	}

}
