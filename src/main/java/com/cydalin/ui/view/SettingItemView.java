/*
 * Builds one settings-list row by inflating a fixed layout into this RelativeLayout and keeping
 * its child views in fields. Every constructor runs initView, which then styles the row in one of
 * two ways: the programmatic constructor applies a default style from an integer type, and the XML
 * constructors read the styleable attributes. Both paths pick one right-hand widget out of four:
 * content text with an optional arrow, a toggle switch, a selectable image, or a progress area.
 * After construction, callers drive the row through setters and getters that act on the stored
 * views. startLoading and stopLoading swap the switch for a spinning image and back, and
 * setItemEnabledWithAlpha dims the children and enables or disables the controls.
 */
package com.cydalin.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ViewAnimations;
import com.cydalin.spotmau.R;

import java.util.ArrayList;

public class SettingItemView extends RelativeLayout {


    /**
     * style is the right-hand type handed to initDefaultStyle: 1 switch, 2 select image, 3
     * progress, and any other value the content text. No attributes are read on this path.
     */
    public SettingItemView(Context context, int style) {
        super(context);
        initView(context, null, style);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The -1 type only matters when attrs is null; otherwise applyAttributes takes the type
        // from the XML value.
        initView(context, attrs, -1);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, -1);
    }

    /**
     * Callable only on API 21 and above, where the four-argument RelativeLayout constructor
     * exists.
     */
    @TargetApi(21)
    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, -1);
    }

    private TextView titleView;
    private TextView subTitleView;
    private ImageView arrowView;
    private ImageView selectImageView;
    /**
     * Three divider views: lineView is the regular one, and the other two are the no-margin lines
     * shown at the top or bottom edge.
     */
    private View lineView;
    private View lineNoMarginTopView;
    private View lineNoMarginBottomView;
    private ProgressBar progressBar;
    private TextView progressTextView;
    private Button progressButton;
    /**
     * Container of the progress bar, text and button, shown only for right-hand type 3.
     */
    private View progressLayout;


    /**
     * Reads the SettingItemView styleable by fixed index and applies, in turn, the title,
     * subtitle, right-hand type, divider lines, progress controls, background and avatar, then
     * recycles the TypedArray. It must run after initView has looked up every field, because each
     * step dereferences them.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        String title = ta.getString(22);
        int titleColor = ta.getColor(20, 0);
        float titleSize = ta.getDimension(21, 0f);

        titleView.setText(title);
        // Zero is the value returned when the attribute is absent, so a zero color or size leaves
        // the layout's own value in place. A color of exactly 0 therefore cannot be applied here.
        if (0 != titleColor) {
            titleView.setTextColor(titleColor);
        }
        if (0.0f != titleSize) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

        String subTitle = ta.getString(19);
        int subTitleColor = ta.getColor(17, 0);
        float subTitleSize = ta.getDimension(18, 0f);

        subTitleView.setText(subTitle);
        if (0 != subTitleColor) {
            subTitleView.setTextColor(subTitleColor);
        }
        if (0.0f != subTitleSize) {
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
        }
        // The subtitle is made visible only when it has text; otherwise it keeps the visibility
        // given by the layout.
        if (!TextUtils.isEmpty(subTitle))
            subTitleView.setVisibility(VISIBLE);
        // 判断副标题布局
        boolean isSubTitleLeft = false;
        // A value of 1 places the subtitle to the right of the title on its baseline; any other
        // value, including the default 0, stacks it below the title.
        int part = ta.getInt(16, 0);
        RelativeLayout.LayoutParams subTitleLp = (LayoutParams) subTitleView
                .getLayoutParams();
        if (part == 1) {
            subTitleLp.addRule(RelativeLayout.RIGHT_OF, R.id.tv_title);
            subTitleLp.addRule(RelativeLayout.ALIGN_BASELINE, R.id.tv_title);
            isSubTitleLeft = true;
        } else {
            subTitleLp.addRule(RelativeLayout.BELOW, R.id.tv_title);
        }

        // 副标题在下面则需要调整title的布局
        if (!isSubTitleLeft && !TextUtils.isEmpty(subTitle)) {
            LayoutParams titleLp = (LayoutParams) titleView.getLayoutParams();
            titleView.setLayoutParams(titleLp);

            // Removal has to come before the addView calls below, because a view can have only one
            // parent.
            removeView(contentLayout);
            removeView(switchLayout);
            LayoutParams contentLp = (LayoutParams) contentLayout.getLayoutParams();
            LayoutParams switchLp = (LayoutParams) switchLayout.getLayoutParams();

            contentLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentLp.setMargins(0, 0, 0, 0);
            switchLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            switchLp.setMargins(0, 0, 0, 0);

            titleController.addView(contentLayout, contentLp);
            titleController.addView(switchLayout, switchLp);
        }

        // Types 1, 2 and 3 show the switch, the select image and the progress area. The default 0
        // and any unknown value fall to the default branch, which shows the content text and
        // arrow.
        int rightType = ta.getInt(11, 0);
        switch (rightType) {
            default:
                String contentText = ta.getString(7);
                int contentColor = ta.getColor(5, 0);
                float contentSize = ta
                        .getDimension(6, 0f);

                contentView.setText(contentText);
                if (contentColor > 0) {
                    contentView.setTextColor(contentColor);
                }
                if (0f != contentSize) {
                    contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
                }
                contentView.setVisibility(VISIBLE);
                // setItemArrow runs after the content color above and sets the text color again,
                // to the support color with the arrow shown or the primary color without it.
                boolean arrowVisible = ta.getBoolean(0, false);
                setItemArrow(arrowVisible);
                break;
            case 1:
                switchLayout.setVisibility(VISIBLE);
                break;
            case 2:
                selectImageView.setVisibility(VISIBLE);
                boolean isCheck = ta.getBoolean(3, false);
                // Without an image attribute the default checked drawable is used. setCheck stores
                // the checked flag as the view's selected state, which getCheck later reads back.
                int imageId = ta.getResourceId(4,
                        R.drawable.btn_itemview_checked);
                selectImageView.setImageResource(imageId);
                setCheck(isCheck);
                break;
            case 3:
                progressLayout.setVisibility(VISIBLE);
                break;
        }

        // The regular divider defaults to visible; the two no-margin lines default to hidden.
        boolean lineVisible = ta.getBoolean(8, true);
        lineView.setVisibility(lineVisible ? VISIBLE : GONE);

        boolean lineTopVisible = ta.getBoolean(10,
                false);
        lineNoMarginTopView.setVisibility(lineTopVisible ? VISIBLE : GONE);

        boolean lineBottomVisible = ta.getBoolean(9,
                false);
        lineNoMarginBottomView.setVisibility(lineBottomVisible ? VISIBLE : GONE);


        String controlText = ta.getString(12);
        progressButton.setText(controlText);
        Boolean controlVisible = ta.getBoolean(13,
                true);
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the
        // progress layout.
        if (!controlVisible) {
            progressButton.setVisibility(INVISIBLE);
        }

        String infoText = ta.getString(14);
        int infoColor = ta.getColor(15, 0);

        // A missing info text leaves the layout's own text; a zero color is skipped the same way
        // as above.
        if (null != infoText) {
            progressTextView.setText(infoText);
        }
        if (0 != infoColor) {
            progressTextView.setTextColor(infoColor);
        }


        // A color given in the attributes is applied as is; without one the item gets the ripple
        // background.
        int backgroudColor = ta.getColor(2, -1);
        // hasValue is used instead of comparing against the -1 default, because -1 is also a real
        // color value (opaque white).
        if (ta.hasValue(2)) {
            setBackgroundColor(backgroudColor);
        } else {
            setBackgroundResource(R.drawable.ripple_list_white_p);
        }

        // A resource id of -1 means the attribute is absent, and the avatar is then hidden. Any
        // other id makes the avatar visible and sets the id as its background.
        int resId = ta.getResourceId(1, -1);
        if (-1 == resId) {
            avatarView.setVisibility(GONE);
        } else {
            setAvatar(resId);
        }
        ta.recycle();
    }

    private TextView contentView;
    private ToggleButton switchButton;
    private ImageView loadingView;
    /**
     * Switch container; applyAttributes may move it, together with contentLayout, into
     * titleController.
     */
    private ViewGroup switchLayout;

    private RelativeLayout contentLayout;

    /**
     * The switch becomes INVISIBLE, not GONE, so the loading image can take its place without
     * shifting the row. stopLoading reverses this.
     */
    public void startLoading() {
        switchButton.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        ViewAnimations.playAnimation(loadingView, R.anim.anim_switch_loading);
    }

    private ImageView avatarView;


    public TextView getTitleTextView() {
        return titleView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public Button getProgressButton() {
        return progressButton;
    }

    public TextView getRightTitleView() {
        return rightTitleView;
    }

    public TextView getRightSubTitleView() {
        return rightSubTitleView;
    }

    /**
     * Parent that receives the content and switch areas when the subtitle is stacked below the
     * title.
     */
    private RelativeLayout titleController;

    private TextView rightTitleView;
    private TextView rightSubTitleView;

    /**
     * Called only when no attributes exist. It applies the ripple background and shows the widget
     * for type, using the same mapping as the rightType attribute, but sets no text, arrow or line
     * visibility.
     */
    private void initDefaultStyle(Context context, int type) {
        setBackgroundResource(R.drawable.ripple_list_white_p);
        switch (type) {
            default:
                contentView.setVisibility(VISIBLE);
                break;
            case 1:
                switchLayout.setVisibility(VISIBLE);
                break;
            case 2:
                selectImageView.setVisibility(VISIBLE);
                break;
            case 3:
                progressLayout.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Inflating with attachToRoot true makes the layout's children children of this view. All
     * lookups must finish before either styling path runs, since both use the fields.
     */
    private void initView(Context context, AttributeSet attrs, int type) {
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this, true);

        titleView = (TextView) findViewById(R.id.tv_title);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        switchButton = (ToggleButton) findViewById(R.id.tb_switch);
        loadingView = (ImageView) findViewById(R.id.imv_loading);
        arrowView = (ImageView) findViewById(R.id.imv_arrow);
        lineView = findViewById(R.id.view_line);
        lineNoMarginTopView = findViewById(R.id.view_line_no_margin_top);
        lineNoMarginBottomView = findViewById(R.id.view_line_no_margin_bottom);
        switchLayout = (ViewGroup) findViewById(R.id.layout_switch);
        selectImageView = (ImageView) findViewById(R.id.imv_select);

        progressLayout = findViewById(R.id.layout_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        progressTextView = (TextView) findViewById(R.id.tv_progress_text);
        progressButton = (Button) findViewById(R.id.btn_progress_control);

        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);

        titleController = (RelativeLayout) findViewById(R.id.rl_title_controller);

        rightTitleView = (TextView) findViewById(R.id.tv_title_right);
        rightSubTitleView = (TextView) findViewById(R.id.tv_sub_title_right);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);

        synView = (TextView) findViewById(R.id.tv_syn);

        if (null == attrs)
            initDefaultStyle(context, type);
        else
            applyAttributes(context, attrs);

    }

    private TextView synView;

    /**
     * 停止加载动画
     */
    public void stopLoading() {
        // Brings the switch back and hides the loading image; clearAnimation stops the animation
        // that startLoading started.
        switchButton.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);

        loadingView.clearAnimation();
    }

    public ImageView getAvatartView() {
        return avatarView;
    }

    public boolean getCheck() {
        return selectImageView.isSelected();
    }


    public TextView getContentTextView() {
        return contentView;
    }

    public TextView getProgressTextView() {
        return progressTextView;
    }

    public View getProgressView() {
        return progressLayout;
    }

    public ImageView getSelectImageView() {
        return selectImageView;
    }

    public TextView getSubTitleTextView() {
        return subTitleView;
    }

    public ToggleButton getSwitchToggleButton() {
        return switchButton;
    }

    public void setArrowImageViewBackground(int resId) {
        arrowView.setImageResource(resId);
    }

    /**
     * 设置图标
     */
    public void setAvatar(int resId) {
        // The first call makes the avatar visible. This overload sets the resource as the
        // background, while the Bitmap overload below sets the image content instead.
        if (avatarView.getVisibility() != VISIBLE)
            avatarView.setVisibility(VISIBLE);
        avatarView.setBackgroundResource(resId);
    }

    public void setAvatar(Bitmap mBitmap) {
        if (avatarView.getVisibility() != VISIBLE)
            avatarView.setVisibility(VISIBLE);
        avatarView.setImageBitmap(mBitmap);

    }

    public void setCheck(boolean isCheck) {
        selectImageView.setSelected(isCheck);
    }

    /**
     * 设置是否显示箭头
     */
    public void setItemArrow(boolean show) {
        // Besides toggling the arrow, this switches the content text to the support color when the
        // arrow is shown and to the primary color when it is not.
        arrowView.setVisibility(show ? VISIBLE : GONE);
        if (null != contentView) {
            contentView.setTextColor(ResourceUtils.getColor(show ?
                    R.color.public_color_text_support : R.color.public_color_text_primary));
        }
    }

    /**
     * 设置item 之间的横线显示
     */
    public void setItemLine(boolean show) {
        lineView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setItemLineNoMarginBottom(boolean show) {
        lineNoMarginBottomView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setItemLineNoMarginTop(boolean show) {
        lineNoMarginTopView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Null entries are dropped before joining, so ("a", null, "b") shows two lines, a and b.
     */
    public void setMultipleContentText(String... str) {
        ArrayList<String> list = new ArrayList<>();
        for (String s : str) {
            if (s == null) {
                continue;
            }
            list.add(s);
        }
        setMultipleContentText(list);
    }

    public void setSynVisible(boolean isSyn) {
        // Returns early when the view is already in the state this call would produce: hidden when
        // isSyn is true, visible when it is false.
        if (isSyn && synView.getVisibility() != VISIBLE || !isSyn && synView.getVisibility() == VISIBLE)
            return;

        // isSyn true hides the view and plays the hide animation; false shows it and plays the
        // show animation.
        synView.setVisibility(isSyn ? GONE : VISIBLE);

        if (isSyn) {
            Animation showSynAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_hide);
            synView.setAnimation(showSynAnim);
        } else {
            Animation showSynAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_syn_show);
            synView.setAnimation(showSynAnim);
        }


    }

    /**
     * Turns off single-line mode and joins the entries with newlines, none after the last. For
     * example, [a, b, c] becomes three lines, and an empty list sets empty text.
     */
    public void setMultipleContentText(ArrayList<String> str) {
        contentView.setSingleLine(false);
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < str.size(); i++) {
            if (i == str.size() - 1) {
                buff.append(str.get(i));
            } else {
                buff.append(str.get(i));
                buff.append("\n");
            }
        }
        contentView.setText(buff);
    }


    public void setTitle(String title) {
        titleView.setText(title);
        // Also forces the title visible, in case the layout or earlier code hid it.
        titleView.setVisibility(VISIBLE);
    }

    /**
     * 设置item enable
     */
    public void setItemEnabled(boolean enable) {
        // Passing the same flag for both arguments means a disabled item is also dimmed.
        setItemEnabledWithAlpha(enable, enable);
    }

    public void setItemEnabledWithAlpha(boolean enable, boolean enableAlpha) {
        // 0.4 opacity when dimmed, full opacity otherwise.
        float transparency = enableAlpha ? 1.0f : 0.4f;

        // Only direct children are visited, and the comparison leaves out lineView and
        // switchButton. The enable flag is then applied separately to the row, the progress button
        // and the switch.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // 不处理下面两个view
            if (v != lineView && v != switchButton) {
                v.setAlpha(transparency);
            }
        }
        setEnabled(enable);
        progressButton.setEnabled(enable);
        switchButton.setEnabled(enable);
    }
}
