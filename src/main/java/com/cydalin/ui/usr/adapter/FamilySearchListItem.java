/*
 * List row for a family search result that shows the family icon, the name with a partly hidden
 * phone number and an optional description. bindItem stores the result, and openFamilyDetail later
 * copies its fields into a FamilyInfo to open the join screen, so bindItem must run first. Child
 * views are found in onFinishInflate.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.url.UrlBuilder;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;
import com.cydalin.ui.AppNavigator;

public class FamilySearchListItem extends RelativeLayout {

	public FamilySearchListItem(Context context) {
		super(context);
	}

	public FamilySearchListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private String imageUrl;
	private ImageView iconView;
	private TextView nameView;
	private TextView descView;

	private FamilySearchInfo.SearchInfo searchItem;

	public void bindItem(FamilySearchInfo.SearchInfo item) {
		searchItem = item;
		imageUrl = item.image;
		// A non-empty image path is turned into an API URL; a null or empty one is passed to the
		// loader unchanged, and the options supply the default family icon.
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrl = UrlBuilder.buildApiUrl(true, item.image);
		}
		ImageOptions options = new ImageOptions.Builder()
				.placeholder(R.drawable.personal_fammage_family)
				.fallback(R.drawable.personal_fammage_family)
				.error(R.drawable.personal_fammage_family)
				.radius(ResourceUtils
						.getDimensionPixelSize(R.dimen.public_radius_full)).build();
		ImageLoader
				.loadImage(getContext(), imageUrl, iconView, options);
		nameView.setText(formatNameWithPhone(item.name, item.phone));
		// The description line is hidden when the text is null or empty.
		if (!TextUtils.isEmpty(item.desc)) {
			descView.setText(item.desc);
			descView.setVisibility(VISIBLE);
		} else {
			descView.setVisibility(GONE);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.iv_family_search_icon);
		nameView = (TextView) findViewById(R.id.tv_family_search_name);
		descView = (TextView) findViewById(R.id.tv_family_search_desc);
	}

	/**
	 * Only the text is cleared; the icon and the description's visibility stay as they were.
	 */
	public void clearItem() {
		nameView.setText("");
		descView.setText("");
	}

	/**
	 * Reads searchItem, so calling this before bindItem throws a NullPointerException.
	 */
	public void openFamilyDetail(boolean isAdmin, boolean isMember) {
		FamilyInfo info = new FamilyInfo();
		info.id = searchItem.id;
		info.image = searchItem.image;
		info.name = searchItem.name;
		info.desc = searchItem.desc;
		info.family_header = searchItem.family_header;
		info.phone = searchItem.phone;
		AppNavigator.openApplyJoinFamily(getContext(), info, isAdmin, isMember);
	}

	public String maskPhone(String username, String maskPhoneStr) {
		StringBuilder builder = new StringBuilder(username);
		// A phone that is null, empty or shorter than 4 characters yields the name alone, without
		// parentheses.
		if (TextUtils.isEmpty(maskPhoneStr) || maskPhoneStr.length() < 4) {
			return builder.toString();
		}
		// 去掉前3位和后4位，中间部分用*替换
		int end = Math.max(3, maskPhoneStr.length() - 4);
		String middleStr = maskPhoneStr.subSequence(3, end).toString();
		StringBuilder sb = new StringBuilder();
		int len = middleStr.length();
		for (int i = 0; i < len; i++) {
			sb.append("*");
		}
		String maskStr = sb.toString();
		maskPhoneStr = maskPhoneStr.substring(0, 3) + maskStr + maskPhoneStr.substring(end);
		builder.append(" ( ");
		builder.append(maskPhoneStr);
		builder.append(" )");

		return builder.toString();
	}

	private String formatNameWithPhone(String name, String phone) {
		// During bindItem searchItem is already set, so this guard matters only for calls made
		// before any bind.
		if (searchItem == null) {
			return "";
		}
		return maskPhone(name, phone);
	}

}
