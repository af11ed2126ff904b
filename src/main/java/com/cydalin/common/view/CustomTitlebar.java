/*
 * Title bar built from one inflated layout with a back icon, back text, title, right text and two
 * right icons. Each show method is a preset that sets every part's visibility and fills in texts.
 * A null text usually keeps what the view already shows, and -1 as an icon resource hides that
 * icon. The later methods are other names for these presets. Taps on the back icon or back text
 * reach callback.onBackClick, the right text reaches onRightClick, and the icons reach
 * onRight1Click and onRight2Click. The nested interfaces map those four calls onto other method
 * names through default methods.
 */
package com.cydalin.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ehouse.R;

/**
 * 公共的TopBar
 */
public class CustomTitlebar extends RelativeLayout implements View.OnClickListener {

    /**
     * init looks up all seven views from the inflated layout, so every method here needs the
     * layout to hold those ids.
     */
    private ImageView backButton;
    private ImageView rightIcon2;
    private TextView titleText;
    private TextView backText;
    private TextView rightText;
    private ImageView rightIcon1;
    private RelativeLayout root;

    /**
     * Null until setButtonOnClickCallback is called; each click checks for null, so taps before
     * then do nothing.
     */
    TitlebarCallback callback;


    public CustomTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTitlebar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children of the bar, which
        // lets the findViewById calls below find them.
        inflater.inflate(R.layout.layout_cusotm_titlebar, this);
        root = (RelativeLayout) findViewById(R.id.cusotom_titlebar_root);
        backButton = (ImageView) findViewById(R.id.cusotm_titlebar_back_iv);
        titleText = (TextView) findViewById(R.id.cusotm_titlebar_title_tv);
        backText = (TextView) findViewById(R.id.cusotm_titlebar_back_tv);
        rightText = (TextView) findViewById(R.id.cusotm_titlebar_right_tv);
        rightIcon2 = (ImageView) findViewById(R.id.cusotm_titlebar_right_iv2);
        rightIcon1 = (ImageView) findViewById(R.id.cusotm_titlebar_right_iv1);

        // The layout editor preview gets no listeners. clickListener is a field initializer, which
        // Java runs after the RelativeLayout constructor and before the constructor body calls
        // init, so it is already set here.
        if (!isInEditMode()) {
            backButton.setOnClickListener(clickListener);
            backText.setOnClickListener(clickListener);
            rightText.setOnClickListener(clickListener);
            rightIcon2.setOnClickListener(clickListener);
            rightIcon1.setOnClickListener(clickListener);
        }
    }

    public void hideRightIcon2() {
        rightIcon2.setVisibility(View.GONE);
    }

    /**
     * only title.
     */
    public void showTitleOnly(String titleText) {

        backButton.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
        this.titleText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);

        rightIcon2.setVisibility(View.GONE);
        rightIcon1.setVisibility(View.GONE);

        // A null title leaves the current text in place; only the visibility changes.
        if (null != titleText) {
            setTitleTxt(titleText);
        }
    }

    public void showTitleWithIcons(String titleText, int rightIcon1ResId,
                                   int rightIcon2ResId) {
        backButton.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
        this.titleText.setVisibility(View.VISIBLE);
        if (null != titleText) {
            setTitleTxt(titleText);
        }
        rightText.setVisibility(View.GONE);
        // -1 hides an icon, and any other value becomes its background resource. For example,
        // showTitleWithIcons("Home", someIcon, -1) shows the first right icon and hides the
        // second.
        if (-1 == rightIcon1ResId) {
            rightIcon1.setVisibility(View.GONE);
        } else {
            rightIcon1.setVisibility(View.VISIBLE);
            rightIcon1.setBackgroundResource(rightIcon1ResId);
        }
        if (-1 == rightIcon2ResId) {
            rightIcon2.setVisibility(View.GONE);
        } else {
            rightIcon2.setVisibility(View.VISIBLE);
            rightIcon2.setBackgroundResource(rightIcon2ResId);
        }
    }

    public void showBackAndTitle(String backText, String titleText) {
        backButton.setVisibility(View.VISIBLE);
        this.backText.setVisibility(View.VISIBLE);

        rightText.setVisibility(View.GONE);

        rightIcon2.setVisibility(View.GONE);
        rightIcon1.setVisibility(View.GONE);

        // Visibility is set only for a non-null title, but setTitleTxt runs either way. TextView
        // shows null as empty text, so a null title is cleared while keeping its old visibility. A
        // null back text, as showTitleWithBack passes, keeps the old back text.
        if (null != titleText) {
            this.titleText.setVisibility(View.VISIBLE);
        }
        setTitleTxt(titleText);
        if (backText != null) {
            setBackTxt(backText);
        }
    }

    public void showAllTexts(String backText, String titleText, String rightText) {
        backButton.setVisibility(View.VISIBLE);
        this.backText.setVisibility(View.VISIBLE);
        this.titleText.setVisibility(View.VISIBLE);
        this.rightText.setVisibility(View.VISIBLE);

        rightIcon2.setVisibility(View.GONE);
        rightIcon1.setVisibility(View.GONE);

        // Null arguments keep the current texts. showTitleAndRight passes a null back text, so the
        // back icon and back text still show, with whatever back text was set before.
        if (null != titleText) {
            setTitleTxt(titleText);
        }
        if (null != rightText) {
            setRightTxt(rightText);
        }
        if (backText != null) {
            setBackTxt(backText);
        }
    }

    public void showTitleWithBack(String titleText) {
        showBackAndTitle(null, titleText);
    }

    /**
     * Mirrors showTitleWithIcons with the back controls in place of the title, under the same -1
     * rule for icons.
     */
    public void showBackWithIcons(String backText, int rightIcon1ResId,
                                  int rightIcon2ResId) {
        backButton.setVisibility(View.VISIBLE);
        this.backText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        if (null != backText) {
            setBackTxt(backText);
        }
        rightText.setVisibility(View.GONE);
        if (-1 == rightIcon1ResId) {
            rightIcon1.setVisibility(View.GONE);
        } else {
            rightIcon1.setVisibility(View.VISIBLE);
            rightIcon1.setBackgroundResource(rightIcon1ResId);
        }
        if (-1 == rightIcon2ResId) {
            rightIcon2.setVisibility(View.GONE);
        } else {
            rightIcon2.setVisibility(View.VISIBLE);
            rightIcon2.setBackgroundResource(rightIcon2ResId);
        }
    }

    /**
     * Same as showBackAndRightText except that the back icon is hidden, leaving only the back text
     * on the left.
     */
    public void showBackAndRight(String backText, String rightText) {
        backButton.setVisibility(View.GONE);
        this.backText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        this.rightText.setVisibility(View.VISIBLE);

        rightIcon2.setVisibility(View.GONE);
        rightIcon1.setVisibility(View.GONE);

        if (null != backText) {
            setBackTxt(backText);
        }
        if (null != rightText) {
            setRightTxt(rightText);
        }
    }

    public void showBackOnly(String backText) {
        backButton.setVisibility(View.VISIBLE);
        this.backText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);

        rightIcon2.setVisibility(View.GONE);
        rightIcon1.setVisibility(View.GONE);

        if (null != backText) {
            setBackTxt(backText);
        }
    }

    public void showBackAndRightText(String backText, String rightText) {
        backButton.setVisibility(View.VISIBLE);
        this.backText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        this.rightText.setVisibility(View.VISIBLE);

        rightIcon2.setVisibility(View.GONE);
        rightIcon1.setVisibility(View.GONE);

        if (null != backText) {
            setBackTxt(backText);
        }
        if (null != rightText) {
            setRightTxt(rightText);
        }
    }

    public void showTitleAndRight(String titleText, String rightText) {
        showAllTexts(null, titleText, rightText);
    }

    /**
     * 仅仅支持一个右侧button
     */
    public void setTitleAndRightText(String title, String rightText) {
        backButton.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        // Texts are set directly, so a null here clears the view instead of keeping the old text
        // as the show presets do.
        titleText.setText(title);

        this.rightText.setVisibility(View.VISIBLE);
        this.rightText.setText(rightText);

        rightIcon1.setVisibility(View.GONE);
        rightIcon2.setVisibility(View.GONE);
    }

    /**
     * Routes by view id. The back icon and back text both end in onBackClick, and each right
     * control has its own method.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cusotm_titlebar_back_iv:
                case R.id.cusotm_titlebar_back_tv:
                    if (callback != null) {
                        callback.onBackClick();
                    }
                    break;
                case R.id.cusotm_titlebar_right_tv:
                    if (callback != null) {
                        callback.onRightClick();
                    }
                    break;
                case R.id.cusotm_titlebar_right_iv1:
                    if (callback != null) {
                        callback.onRight1Click();
                    }
                    break;
                case R.id.cusotm_titlebar_right_iv2:
                    if (callback != null) {
                        callback.onRight2Click();
                    }
                    break;
            }
        }
    };

    public void setBackTxt(String backTxt) {
        backText.setText(backTxt);
    }

    public void setButtonOnClickCallback(TitlebarCallback callback) {
        this.callback = callback;
    }

    public void setRightEnable(boolean enable) {
        rightText.setEnabled(enable);
    }

    /**
     * Also makes the icon visible, so this can bring back an icon that a preset had hidden.
     */
    public void setRightIV2Background(int resId) {
        rightIcon2.setVisibility(View.VISIBLE);
        rightIcon2.setBackgroundResource(resId);
    }

    public void setRightIV2Enable(boolean enable) {
        rightIcon2.setEnabled(enable);
    }

    public void setRightTxt(String rightTxt) {
        rightText.setText(rightTxt);
    }

    /**
     * 设置右按钮颜色
     */
    public void setRightTxtColor(int color) {
        // The argument goes through ResourceUtils.getColor before use, unlike setTitleTxtColors,
        // which applies its int as it is.
        rightText.setTextColor(ResourceUtils.getColor(color));
    }

    /**
     * 设置右按钮颜色
     */
    public void setRightTxtColorList(int resId) {
        // A color state list lets the text color follow view states, such as the enabled state
        // that setRightEnable changes.
        ColorStateList colorList = getResources().getColorStateList(resId);
        rightText.setTextColor(colorList);
    }

    public void setRightTxtVisibility(boolean visibility) {
        rightText.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setTitleTxt(String titleTxt) {
        titleText.setText(titleTxt);
    }

    public void setTitleTxtColors(int color) {
        titleText.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
    }

    // ---- the show methods under the names other screens call them by ----

    public void showTitle(String titleText) {
        // These methods only forward. showTitle and initViewOnlyTitle give the title-only preset,
        // and showBackTitle and the one-argument showTitleWithButtons give back plus title.
        // initViewNoTitle gives the back-with-icons preset, and showTitleWithRightText gives title
        // plus right text.
        showTitleOnly(titleText);
    }

    public void initViewOnlyTitle(String titleText) {
        showTitleOnly(titleText);
    }

    public void showBackTitle(String titleText) {
        showTitleWithBack(titleText);
    }

    /**
     * Title with the back button.
     */
    public void showTitleWithButtons(String titleText) {
        showTitleWithBack(titleText);
    }

    public void showTitleWithButtons(String titleText, int rightIcon1ResId, int rightIcon2ResId) {
        showTitleWithIcons(titleText, rightIcon1ResId, rightIcon2ResId);
    }

    public void initViewNoTitle(String backText, int rightIcon1ResId, int rightIcon2ResId) {
        showBackWithIcons(backText, rightIcon1ResId, rightIcon2ResId);
    }

    public void showTitleWithRightText(String titleText, String rightText) {
        setTitleAndRightText(titleText, rightText);
    }

    public void setTitleText(String titleText) {
        setTitleTxt(titleText);
    }

    /**
     * Hides the right text and both right icons.
     */
    public void hideRightButton() {
        rightText.setVisibility(View.GONE);
        rightIcon1.setVisibility(View.GONE);
        rightIcon2.setVisibility(View.GONE);
    }

    /**
     * The title bar's buttons, as the ButtonCallback form of the callback names them.
     */
    public enum ButtonType {
        /**
         * LeftimgBtn covers both the back icon and the back text, since both reach onBackClick.
         */
        LeftimgBtn, RighttvBtn, RightimgBtn, RightimgBtn2
    }

    /**
     * One method for every button; the view is not passed (null).
     */
    public interface ButtonCallback extends TitlebarCallback {
        /**
         * Implementers supply only this method; the four defaults below call it with the matching
         * ButtonType.
         */
        void OnClickResultCallback(ButtonType type, View view);

        @Override
        default void onBackClick() {
            OnClickResultCallback(ButtonType.LeftimgBtn, null);
        }

        @Override
        default void onRightClick() {
            OnClickResultCallback(ButtonType.RighttvBtn, null);
        }

        @Override
        default void onRight1Click() {
            OnClickResultCallback(ButtonType.RightimgBtn, null);
        }

        @Override
        default void onRight2Click() {
            OnClickResultCallback(ButtonType.RightimgBtn2, null);
        }
    }

    /**
     * Left (back) and right (text) buttons; the view is not passed (null).
     */
    public interface OnTitleButtonClickCallback extends TitlebarCallback {
        /**
         * Both are empty by default, so an implementer overrides just the side it needs.
         */
        default void onLeftButtonClick(View view) {
        }

        default void onRightButtonClick(View view) {
        }

        @Override
        default void onBackClick() {
            onLeftButtonClick(null);
        }

        @Override
        default void onRightClick() {
            onRightButtonClick(null);
        }
    }

    /**
     * Left (back) and right (text) buttons.
     */
    public interface ButtonOnClickCallback extends TitlebarCallback {
        /**
         * Same back and right-text mapping as OnTitleButtonClickCallback under other names, with
         * no view argument.
         */
        default void leftBtnOnClick() {
        }

        default void rightBtnOnClick() {
        }

        @Override
        default void onBackClick() {
            leftBtnOnClick();
        }

        @Override
        default void onRightClick() {
            rightBtnOnClick();
        }
    }

    /**
     * Left (back) and right (text) buttons.
     */
    public interface CustomTitlebarCallback extends TitlebarCallback {
        default void onClickLeft() {
        }

        default void onClickRight() {
        }

        @Override
        default void onBackClick() {
            onClickLeft();
        }

        @Override
        default void onRightClick() {
            onClickRight();
        }
    }

    /**
     * Left (back) and right (text) buttons.
     */
    public interface SimpleLeftRightTxtCallback extends TitlebarCallback {
        /**
         * Only the back click is mapped here; the right text and the icons go to
         * TitlebarCallback's own methods.
         */
        default void onLeftClick() {
        }

        @Override
        default void onBackClick() {
            onLeftClick();
        }
    }
}
