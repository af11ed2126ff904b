package com.cydalin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

public class CustomTitlebar extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout rootLayout;
	private View bottomLine;
	private RadioGroup tabGroup;
	private RadioButton leftTab;
	private RadioButton rightTab;

	private ImageView leftImage;
	private TextView titleText;
	private TextView rightText;
	private ImageView rightImage;
	private ImageView alRightImage;

	private ImageView tRightImage;


	/**
	 * Routes taps by view id, and each id here must match a control wired in initView. Every
	 * branch checks buttonClickCallback for null, so taps before setButtonOnClickCallback, or
	 * after it is set to null, do nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			switch (v.getId()) {
			case R.id.iv_titlebar_alright:
				if (buttonClickCallback != null) {
					buttonClickCallback.onButtonClick(ButtonType.AlRightimgBtn, v);
				}
				break;
			case R.id.iv_titlebar_left:
				if (buttonClickCallback != null) {
					buttonClickCallback.onButtonClick(ButtonType.LeftimgBtn, v);
				}
				break;
			case R.id.iv_titlebar_right:
				if (buttonClickCallback != null) {
					buttonClickCallback.onButtonClick(ButtonType.RightimgBtn, v);
				}
				break;
			case R.id.iv_titlebar_tright:
				if (buttonClickCallback != null) {
					buttonClickCallback.onButtonClick(ButtonType.TRightimgBtn, v);
				}
				break;
			case R.id.tv_titlebar_right:
				if (buttonClickCallback != null) {
					buttonClickCallback.onButtonClick(ButtonType.RighttvBtn, v);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tap sources handed to ButtonClickCallback. TitleBarButtonType repeats these constant names,
	 * and IButtonOnClickCallback converts between the two enums by name.
	 */
	public enum ButtonType{
		LeftimgBtn,
		TitleBtn,
		RighttvBtn,
		RightimgBtn,
		AlRightimgBtn,
		LeftTab,
		RightTab,
		TRightimgBtn
	}

	/**
	 * The one contract the bar calls. The view is the tapped image or text view, or the RadioGroup
	 * when a tab changes.
	 */
	public interface ButtonClickCallback{
		void onButtonClick(ButtonType type, View view);
	}

	/** The action names OnButtonOnClick hears. */
	public static final String LEFT_BUTTON = "left_button";
	public static final String RIGHT_BUTTON = "right_button";

	/**
	 * Back button and right buttons by name; the back tap reaches onLeftClick, which by default
	 * hands on to onButtonBackClick. The right icon counts as button 2.
	 */
	public interface ButtonOnClickCallback extends ButtonClickCallback {
		default void onButtonBackClick() {
		}

		default void onButton2Click() {
		}

		default void onLeftClick(View view) {
			onButtonBackClick();
		}

		default void onRightClick() {
		}

		/**
		 * LeftimgBtn goes to onLeftClick with the tapped view, RighttvBtn to onRightClick and
		 * RightimgBtn to onButton2Click. Tabs and the alRight and tRight icons fall to default and
		 * are dropped.
		 */
		@Override
		default void onButtonClick(ButtonType type, View view) {
			switch (type) {
			case LeftimgBtn:
				onLeftClick(view);
				break;
			case RighttvBtn:
				onRightClick();
				break;
			case RightimgBtn:
				onButton2Click();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The left (back) and right (text or icon) buttons, as OnTitlebarClickCallback names them.
	 */
	public enum TitlebarButton {
		leftButton,
		rightButton
	}

	/**
	 * Hears a tap either with the view and its ButtonType, or as a TitlebarButton (left and right
	 * buttons only).
	 */
	public interface OnTitlebarClickCallback extends ButtonClickCallback {
		default void onTitlebarClickCallback(View view, ButtonType type) {
		}

		default void onTitlebarClick(TitlebarButton button) {
		}

		/**
		 * Calls the detailed onTitlebarClickCallback for every type first. It then calls the
		 * coarse onTitlebarClick only for the left icon and for either right control, so the right
		 * text and the right icon both arrive as rightButton.
		 */
		@Override
		default void onButtonClick(ButtonType type, View view) {
			onTitlebarClickCallback(view, type);
			if (type == ButtonType.LeftimgBtn) {
				onTitlebarClick(TitlebarButton.leftButton);
			} else if (type == ButtonType.RighttvBtn || type == ButtonType.RightimgBtn) {
				onTitlebarClick(TitlebarButton.rightButton);
			}
		}
	}

	/**
	 * The buttons as IButtonOnClickCallback names them; one constant for each ButtonType, under
	 * the same name.
	 */
	public enum TitleBarButtonType {
		LeftimgBtn,
		TitleBtn,
		RighttvBtn,
		RightimgBtn,
		AlRightimgBtn,
		LeftTab,
		RightTab,
		TRightimgBtn
	}

	public interface IButtonOnClickCallback extends ButtonClickCallback {
		void onButtonOnClickCallback(TitleBarButtonType type);

		@Override
		default void onButtonClick(ButtonType type, View view) {
			// Converts by constant name, so a ButtonType constant with no same-named
			// TitleBarButtonType makes valueOf throw IllegalArgumentException here. Keep the two
			// enums in step.
			onButtonOnClickCallback(TitleBarButtonType.valueOf(type.name()));
		}
	}

	/**
	 * Hears the left and right buttons as LEFT_BUTTON / RIGHT_BUTTON actions. The title bar's
	 * buttons are image and text views, so no Button is passed (null).
	 */
	public interface OnButtonOnClick extends ButtonClickCallback {
		void onTitleBtnOnClick(android.widget.Button button, String action);

		@Override
		default void onButtonClick(ButtonType type, View view) {
			// Only the left icon and the right text or icon produce an action; tab and other icon
			// types are ignored.
			if (type == ButtonType.LeftimgBtn) {
				onTitleBtnOnClick(null, LEFT_BUTTON);
			} else if (type == ButtonType.RighttvBtn || type == ButtonType.RightimgBtn) {
				onTitleBtnOnClick(null, RIGHT_BUTTON);
			}
		}
	}

	/**
	 * Left (back) and right (text or icon) buttons.
	 */
	public interface CustomCallback extends ButtonClickCallback {
		default void onButtonLeftCallback() {
		}

		default void onButtonRightCallback() {
		}

		@Override
		default void onButtonClick(ButtonType type, View view) {
			// The right text and the right icon both land on onButtonRightCallback, so they arrive
			// as one event. Any other type is ignored.
			if (type == ButtonType.LeftimgBtn) {
				onButtonLeftCallback();
			} else if (type == ButtonType.RighttvBtn || type == ButtonType.RightimgBtn) {
				onButtonRightCallback();
			}
		}
	}

	/**
	 * The left (back) and right (text or icon) buttons, as TitleBarButtonOnClickAdapter names
	 * them.
	 */
	public enum ButtonPosition {
		LEFT,
		RIGHT
	}

	/**
	 * The single listener slot shared by clickListener and the tab listener. Setting a new
	 * callback replaces the old one, and null silences every tap and tab change.
	 */
	private ButtonClickCallback buttonClickCallback;

	public CustomTitlebar(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Shows the back icon and title and hides every right-side view, the same layout as
	 * showBackAndTitle(String). No right text is set.
	 */
	public void showTitleAndRightText(String titleTxt) {
		leftImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		alRightImage.setVisibility(View.GONE);
		tRightImage.setVisibility(View.GONE);

		if (titleTxt != null) {
			setTitleTxt(titleTxt);
		}
	}

	public ImageView getIvRight() {
		return rightImage;
	}

	public  String getRightTxt() {
		return rightText.getText().toString();
	}
	/**
	 * Guards against a null CharSequence from the TextView before converting the title to a
	 * String.
	 */
	public  String getTitleTxt() {
		if(titleText.getText()==null){
			return null;
		}else {
			return titleText.getText().toString();
		}
	}

	/**
	 * Sets the image and also forces the icon visible, so it reappears even after a preset hid it.
	 * setRightIV2Background and setTRightIV2Background behave the same way.
	 */
	public void setAlRightIV2Background(int id) {
		alRightImage.setImageResource(id);
		alRightImage.setVisibility(View.VISIBLE);
	}

	public void setAlRightIV2Enable(boolean enabled) {
		alRightImage.setEnabled(enabled);
	}

	public void setAlRightIV2Visible(boolean visible) {
		alRightImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBackImg(int id) {
		leftImage.setVisibility(VISIBLE);
		leftImage.setImageResource(id);
	}

	/**
	 * Both background setters paint the inner rl_titlebar_view layout rather than this view. This
	 * one takes a drawable or color resource id.
	 */
	public void setBackground(int id) {
		rootLayout.setBackgroundResource(id);
	}

	@Override
	public void setBackgroundColor(int id) {
		// Takes a color value, not a resource id, and applies it to the inner layout.
		rootLayout.setBackgroundColor(id);
	}

	public void setBottomLineVisibility(boolean visible){
		bottomLine.setVisibility(visible? View.VISIBLE : View.GONE);
	}

	public void setButtonOnClickCallback(ButtonClickCallback callback) {
		this.buttonClickCallback = callback;
	}

	public void setLeftTabText(String text){
		leftTab.setText(text);
	}

	/**
	 * Enables or disables the right text and the right icon together.
	 */
	public void setRightEnable(boolean enable) {
		rightText.setEnabled(enable);
		rightImage.setEnabled(enable);
	}

	public void setRightIV2Background(int id) {
		rightImage.setImageResource(id);
		rightImage.setVisibility(VISIBLE);
	}

	public void setRightIV2Enable(boolean enabled) {
		rightImage.setEnabled(enabled);
	}

	public void setRightIV2Visible(boolean visible) {
		rightImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRightTabText(String text){
		rightTab.setText(text);
	}

	public  void setRightTxt(String txt) {
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(txt);
	}

	/**
	 * Takes a color resource id and resolves it through ResourceUtils.getColor, unlike
	 * setTitleTxtColors, which takes a color value directly.
	 */
	public void setRightTxtColor(int id) {
		rightText.setTextColor(ResourceUtils.getColor(id));
	}

	/**
	 * Uses a color state list resource, so the right text can change color with its state, for
	 * instance once setRightEnable(false) disables it.
	 */
	public void setRightTxtColorList(int id) {
		rightText.setTextColor(getResources().getColorStateList(id));
	}

	public void setRightTxtVisibility(boolean visible) {
		rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTRightIV2Background(int id) {
		tRightImage.setImageResource(id);
		tRightImage.setVisibility(View.VISIBLE);
	}

	public void setTRightIV2Enable(boolean enabled) {
		tRightImage.setEnabled(enabled);
	}

	public void setTRightIV2Visible(boolean visible) {
		tRightImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitleTxt(String txt) {
		titleText.setText(txt);
	}

	public void setTitleTxtColors(int id) {
		titleText.setTextColor(id);
	}

	/**
	 * Inflates with this as the root, so the layout's children become children of this bar and
	 * findViewById finds them directly.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_custom_titlebar, this);

		rootLayout = (RelativeLayout) findViewById(R.id.rl_titlebar_view);
		leftImage = (ImageView) findViewById(R.id.iv_titlebar_left);
		rightImage = (ImageView) findViewById(R.id.iv_titlebar_right);
		alRightImage = (ImageView) findViewById(R.id.iv_titlebar_alright);
		tRightImage = (ImageView) findViewById(R.id.iv_titlebar_tright);
		titleText = (TextView) findViewById(R.id.tv_titlebar_title);
		rightText = (TextView) findViewById(R.id.tv_titlebar_right);
		bottomLine = findViewById(R.id.view_titlebar_bottom_line);

		// In the layout editor preview no click listeners are attached. The tab listener below is
		// attached in both cases.
		if (!isInEditMode()) {
			leftImage.setOnClickListener(clickListener);
			rightText.setOnClickListener(clickListener);
			rightImage.setOnClickListener(clickListener);
			alRightImage.setOnClickListener(clickListener);
			tRightImage.setOnClickListener(clickListener);
		}

		tabGroup = (RadioGroup) findViewById(R.id.radio_titlebar_tab);
		leftTab = (RadioButton) findViewById(R.id.rb_left_tab);
		rightTab = (RadioButton) findViewById(R.id.rb_right_tab);
		// Fires whenever the checked tab changes, including programmatic checks from showTabs, and
		// reports the RadioGroup as the view.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i){
					case R.id.rb_left_tab:
						if (buttonClickCallback != null) {
							buttonClickCallback.onButtonClick(ButtonType.LeftTab, radioGroup);
						}
						break;
					case R.id.rb_right_tab:
						if (buttonClickCallback != null) {
							buttonClickCallback.onButtonClick(ButtonType.RightTab, radioGroup);
						}
						break;

					default:
						break;
				}
			}
		});
	}

	public void hideRightIcon() {
		rightImage.setVisibility(View.GONE);
	}

	/**
	 * Hides the back icon and shows the title and the right text; a null argument leaves that
	 * string as it was. setTitleAndRightText, setTitles and setTitleWithRightText all land here.
	 */
	public void showBackAndTitle(String titleTxt, String rightTxt) {
		leftImage.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
		alRightImage.setVisibility(View.GONE);
		tRightImage.setVisibility(View.GONE);

		if (titleTxt != null) {
			setTitleTxt(titleTxt);
		}
		if (rightTxt != null) {
			setRightTxt(rightTxt);
		}
	}

	/**
	 * Back icon and title only. A null title keeps the current text.
	 */
	public void showBackAndTitle(String titleTxt) {
		leftImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		alRightImage.setVisibility(View.GONE);
		tRightImage.setVisibility(View.GONE);

		if (titleTxt != null) {
			setTitleTxt(titleTxt);
		}
	}

	/**
	 * Title plus right icon, with the back icon hidden. An iconId of -1 keeps the icon's current
	 * image but still shows it. showTitleAndRightImage, showTitleAndRightIcon,
	 * setTitleWithRightImage and setupTitleWithRightImage call this.
	 */
	public void showTitleAndRightText(String titleTxt, int iconId) {
		leftImage.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		alRightImage.setVisibility(View.GONE);
		tRightImage.setVisibility(View.GONE);

		if (titleTxt != null) {
			setTitleTxt(titleTxt);
		}
		if (-1 != iconId){
			setRightIV2Background(iconId);
		}
	}

	/**
	 * Title alone; the back icon and every right-side view are hidden.
	 */
	public void showTitleOnly(String titleTxt) {
		leftImage.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		alRightImage.setVisibility(View.GONE);
		tRightImage.setVisibility(View.GONE);

		if (titleTxt != null) {
			setTitleTxt(titleTxt);
		}
	}

	/**
	 * Shows both the right icon and the alRight icon, and an id of -1 keeps that icon's current
	 * image. The tRight icon stays hidden.
	 */
	public void showTitleWithRightIcons(String title, int alRightIcon, int rightIcon) {

		leftImage.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		alRightImage.setVisibility(View.VISIBLE);
		tRightImage.setVisibility(View.GONE);

		if (title != null) {
			setTitleTxt(title);
		}

		if (-1 != rightIcon){
			setRightIV2Background(rightIcon);
		}

		if (-1 != alRightIcon){
			setAlRightIV2Background(alRightIcon);
		}
	}

	public CustomTitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void showBackTitleAndRightText(String titleTxt, String rightTxt) {
		leftImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
		alRightImage.setVisibility(View.GONE);
		tRightImage.setVisibility(View.GONE);

		if (titleTxt != null) {
			setTitleTxt(titleTxt);
		}
		if (rightTxt != null) {
			setRightTxt(rightTxt);
		}
	}

	public void showBackTitleAndRightIcon(String titleTxt, int iconId) {
		leftImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		alRightImage.setVisibility(View.GONE);
		tRightImage.setVisibility(View.GONE);

		if (titleTxt != null) {
			setTitleTxt(titleTxt);
		}
		if (-1 != iconId){
			setRightIV2Background(iconId);
		}
	}

	/**
	 * Same icons and -1 rule as showTitleWithRightIcons, but with the back icon shown.
	 */
	public void showBackTitleWithIcons(String title, int alRightIcon, int rightIcon) {
		leftImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		alRightImage.setVisibility(View.VISIBLE);
		tRightImage.setVisibility(View.GONE);

		if (title != null) {
			setTitleTxt(title);
		}

		if (-1 != rightIcon){
			setRightIV2Background(rightIcon);
		}

		if (-1 != alRightIcon){
			setAlRightIV2Background(alRightIcon);
		}
	}

	/**
	 * The only preset that touches tabGroup, and no other preset hides it again, so the tabs stay
	 * visible after switching presets. The title is hidden here.
	 */
	public void showTabs(String leftTxt, String rightTxt, int rightIcon, boolean isLeftSelected){
		leftImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		alRightImage.setVisibility(View.GONE);
		tRightImage.setVisibility(View.GONE);
		tabGroup.setVisibility(View.VISIBLE);

		if (leftTxt != null) {
			setLeftTabText(leftTxt);
		}

		if (rightTxt != null) {
			setRightTabText(rightTxt);
		}

		if (-1 != rightIcon){
			setRightIV2Background(rightIcon);
		}

		// Checking a tab fires the group listener when the selection changes, so a registered
		// callback receives LeftTab or RightTab as if the user had tapped.
		if(isLeftSelected){
			tabGroup.check(leftTab.getId());
		}else {
			tabGroup.check(rightTab.getId());
		}

	}

	/**
	 * Empty: taps are delivered through the clickListener field, which initView registers on the
	 * icons and the right text.
	 */
	@Override
	public void onClick(View view) {

	}

	public void hideBackIcon() {
		leftImage.setVisibility(View.GONE);
	}

	public void setTitle(String txt) {
		setTitleTxt(txt);
	}

	/**
	 * Title with an icon at its right end (e.g. a drop-down arrow).
	 */
	public void setTitle(String txt, int iconId) {
		// Passing 0 for the other sides clears any left, top or bottom drawable on the title. An
		// iconId of 0 removes the right one as well.
		setTitleTxt(txt);
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
	}

	public void setTitleText(String txt) {
		setTitleTxt(txt);
	}

	/**
	 * Back icon and title. The bar has no back text, so backTxt is not shown.
	 */
	public void setLeftAndTitle(String backTxt, String titleTxt) {
		showBackAndTitle(titleTxt);
	}

	/**
	 * Back icon (with the given image) and title.
	 */
	public void initTitle(String titleTxt, int backIconId) {
		// Applies the preset first and then the image, so the back icon ends up visible with the
		// given drawable.
		showBackAndTitle(titleTxt);
		setBackImg(backIconId);
	}

	/**
	 * Title and one right icon, no back icon.
	 */
	public void showTitleAndRightImage(String titleTxt, int iconId) {
		showTitleAndRightText(titleTxt, iconId);
	}

	public void showTitleAndRightIcon(String titleTxt, int iconId) {
		showTitleAndRightText(titleTxt, iconId);
	}

	public void setTitleWithRightImage(String titleTxt, int iconId) {
		showTitleAndRightText(titleTxt, iconId);
	}

	public void setupTitleWithRightImage(String titleTxt, int iconId) {
		showTitleAndRightText(titleTxt, iconId);
	}

	/**
	 * Title and right text, no back icon (the two-text preset showBackAndTitle).
	 */
	public void setTitleAndRightText(String titleTxt, String rightTxt) {
		showBackAndTitle(titleTxt, rightTxt);
	}

	public void setTitles(String titleTxt, String rightTxt) {
		showBackAndTitle(titleTxt, rightTxt);
	}

	public void setTitleWithRightText(String titleTxt, String rightTxt) {
		showBackAndTitle(titleTxt, rightTxt);
	}

	public void setMiddleText(String titleTxt) {
		setTitleTxt(titleTxt);
	}

	public void showTitle(String titleTxt) {
		showTitleOnly(titleTxt);
	}

	public void showTitleWithoutBack(String titleTxt) {
		showTitleOnly(titleTxt);
	}

	public void showBackTitle(String titleTxt) {
		showBackAndTitle(titleTxt);
	}

	public void setupTitle(String titleTxt) {
		showBackAndTitle(titleTxt);
	}

	public void setupPlainTitle(String titleTxt) {
		showBackAndTitle(titleTxt);
	}

	public void setShadowLineVisibility(boolean visible) {
		setBottomLineVisibility(visible);
	}
}
