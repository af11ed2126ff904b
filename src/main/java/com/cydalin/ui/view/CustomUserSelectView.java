/*
 * A list row that shows an icon, a main text and a sub text, an optional explanation, a check mark
 * for the selected state and two kinds of divider line. Every constructor runs initView, which
 * paints a fixed background, inflates view_dlock_user_select into this layout, looks up the
 * children and applies XML attributes when present. Callers then reach the children through the
 * getters and toggle selection with setIsSelect.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class CustomUserSelectView extends RelativeLayout {
	
	private ImageView iconImage;
	private ImageView selectCheck;
	
	private TextView contentText;
	private TextView subContentText;
	private TextView explainText;
	
	private View partLine;
	private View fullLine;

	public CustomUserSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context, attrs);
	}

	public CustomUserSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context, attrs);
	}

	public CustomUserSelectView(Context context) {
		super(context);

		initView(context, null);
	}

	private void initView(Context context, AttributeSet attrs) {

		setBackgroundColor(ResourceUtils.getColor(R.color.public_color_bg_protrude));

		LayoutInflater.from(context).inflate(R.layout.view_dlock_user_select, this, true);

		iconImage = (ImageView) findViewById(R.id.iv_select_icon);
		selectCheck = (ImageView) findViewById(R.id.iv_select_check);

		contentText = (TextView) findViewById(R.id.tv_select_content);
		subContentText = (TextView) findViewById(R.id.tv_select_sub_content);
		explainText = (TextView) findViewById(R.id.tv_select_explain);

		partLine = findViewById(R.id.view_line_part);
		fullLine = findViewById(R.id.view_line_full);

		// Attributes are read by index into R.styleable.CustomUserSelectView, so each number must
		// match that array's order. Without attrs, as with the one-argument constructor, each
		// child keeps the layout's own text, color and visibility.
		if (null != attrs){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomUserSelectView);

			String content = a.getString(1);
			int contentColor = a.getColor(2, 0);
			float contentSize = a.getDimension(0, 0);

			contentText.setText(content);
			// A color or size of 0 means the attribute was absent, so the layout's value is kept.
			// getDimension returns pixels, hence COMPLEX_UNIT_PX below.
			if(contentColor != 0){
				contentText.setTextColor(contentColor);
			}
			if (0 != contentSize){
				contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
			}

			String subContent = a.getString(10);
			int subContentColor = a.getColor(11, 0);
			float subContentSize = a.getDimension(9, 0);

			subContentText.setText(subContent);
			if(subContentColor != 0){
				subContentText.setTextColor(subContentColor);
			}
			if (0 != subContentSize){
				subContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subContentSize);
			}

			String explain = a.getString(3);
			boolean hasExplain = a.getBoolean(7, false);

			explainText.setText(explain);
			// The explain line is shown by its boolean flag alone, whether or not any text was
			// given.
			explainText.setVisibility(hasExplain ? VISIBLE : GONE);

			Drawable iconDrawable = a.getDrawable(5);
			if (null != iconDrawable) {
				iconImage.setImageDrawable(iconDrawable);
			}

			boolean isSelect = a.getBoolean(6, false);
			selectCheck.setVisibility(isSelect ? VISIBLE : GONE);

			boolean hasFullLine = a.getBoolean(4, false);
			boolean hasPartLine = a.getBoolean(8, false);

			fullLine.setVisibility(hasFullLine ? VISIBLE : GONE );
			partLine.setVisibility(hasPartLine ? VISIBLE : GONE );

			a.recycle();
		}
		
		// Always applies MATCH_PARENT width and the public_list_third_height height as AbsListView
		// parameters, the type a ListView expects of its rows.
		int height = (int) ResourceUtils.getDimension(R.dimen.public_list_third_height);

		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, height));

	}

	public View getFullLine() {
		return fullLine;
	}

	/**
	 * Selection has no field of its own: the check icon's visibility is the state, so hiding that
	 * icon through getters or elsewhere also reads as unselected.
	 */
	public boolean getIsSelect() {
		return selectCheck.getVisibility() == VISIBLE;
	}

	public ImageView getIvIcon() {
		return iconImage;
	}

	public View getPartLine() {
		return partLine;
	}

	public TextView getTvContent() {
		return contentText;
	}

	public TextView getTvExplain() {
		return explainText;
	}

	public TextView getTvSubContent() {
		return subContentText;
	}

	/**
	 * 设置是否处于选择状态
	 * @param isSelect
	 */
	public void setIsSelect(boolean isSelect) {
		selectCheck.setVisibility(isSelect? View.VISIBLE : View.GONE);
	}

}
