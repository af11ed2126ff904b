/*
 * Builds a title bar from an inflated layout: two icon buttons, a pair of radio tabs, a sliding
 * indicator line and a ViewPager. Tab checks and page changes drive each other: checking a tab
 * moves the pager, and a selected page checks its tab, recolours both tabs and reports the index
 * to the hosting UserLoginActivity. After the first layout the indicator is sized to the left tab,
 * and the pager's scroll offset slides it across the rest of the tab group's width. Pages come
 * from setFragmentList, which must run before refreshAdapter, and icon and tab events go to an
 * optional ButtonClickListener.
 */
package com.cydalin.ui.doorlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomTabTitleBar extends LinearLayout implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private Context context;
    private ImageView rightIcon, leftIcon;
    private RadioGroup tabGroup;
    private RadioButton leftTab, rightTab;
    private ImageView indicatorLine;
    private ViewPager contentPager;
    private TabPagerAdapter pagerAdapter;
    private RelativeLayout titleLayout;

    public enum ButtonType {
        LeftimgBtn, RightimgBtn, LeftTab, RightTab
    }

    ;

    private ArrayList<Fragment> fragments;
    // Incremented each time setFragmentList replaces an existing list, so item ids change
    private int fragmentGeneration = 0;
    // 已经选择的viewpage界面编号
    private int currentIndex = 0;
    /**
     * Set by updateScrollState to record which half of a swipe the pager is in; once a swipe has
     * passed either side, the two flags hold opposite values.
     */
    private boolean leftFlag;
    private boolean rightFlag;
    // 当前默认的tabgroup的宽度
    private int groupWidth;
    /**
     * Measured once after the first layout. Together with groupWidth it gives the indicator's
     * travel of groupWidth - leftTabWidth pixels. Both stay 0 until that measurement, and
     * onPageScrolled skips its work while they are 0.
     */
    private int leftTabWidth;
    private RelativeLayout.LayoutParams indicatorParams;
    private ButtonClickListener buttonCallback;

    public static abstract interface ButtonClickListener {
        public abstract void onButtonClick(ButtonType type, View v);
    }

    public CustomTabTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomTabTitleBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomTabTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_tab_titlebar, this, true);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        titleLayout = (RelativeLayout) findViewById(R.id.rl_titlebar_title);
        leftIcon = (ImageView) findViewById(R.id.iv_titlebar_left);
        rightIcon = (ImageView) findViewById(R.id.iv_titlebar_right);
        tabGroup = (RadioGroup) findViewById(R.id.radio_titlebar_tab);
        leftTab = (RadioButton) findViewById(R.id.rb_left_tab);
        rightTab = (RadioButton) findViewById(R.id.rb_right_tab);
        // A label without a space gets three trailing spaces. A label that already contains a
        // space is left as it is, so each inflated label is padded at most once.
        if (leftTab != null && leftTab.getText() != null && !leftTab.getText().toString().contains(" ")) {
            leftTab.setText(leftTab.getText().toString() + "   ");
        }
        if (rightTab != null && rightTab.getText() != null && !rightTab.getText().toString().contains(" ")) {
            rightTab.setText(rightTab.getText().toString() + "   ");
        }
        indicatorLine = (ImageView) findViewById(R.id.iv_titlebar_line);
        contentPager = (ViewPager) findViewById(R.id.vg_titilebar_content);
        tabGroup.setOnCheckedChangeListener(this);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        indicatorParams = (RelativeLayout.LayoutParams) indicatorLine.getLayoutParams();
        // Widths are 0 until layout has run, so the measurement waits for it. The listener removes
        // itself first so that it runs only once.
        leftTab.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        leftTab.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        groupWidth = tabGroup.getWidth();
                        leftTabWidth = leftTab.getWidth();
                        indicatorParams.width = leftTabWidth;
                        // If the second page was chosen before the first layout, the indicator
                        // starts on the right. For example, a 400 px group with a 200 px left tab
                        // gives a leftMargin of 200.
                        if (currentIndex == 1) {
                            indicatorParams.leftMargin = groupWidth
                                    - leftTabWidth;
                        }
                        indicatorLine.setLayoutParams(indicatorParams);
                    }
                });

    }

    /**
     * Reads the fragments field directly, so it must not be asked for items before setFragmentList
     * has set that field.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // Puts fragmentGeneration in the upper 32 bits and the position in the lower ones; for
            // example, generation 2 at position 1 gives 8589934593. FragmentPagerAdapter tags its
            // fragments by this id, so a new generation makes it look up fresh fragments instead
            // of reusing those added for the previous list.
            return ((long) fragmentGeneration << 32) + position;
        }

        @Override
        public int getItemPosition(Object object) {

            // Reporting every item as gone makes the pager drop and re-create all pages on
            // notifyDataSetChanged, which is how a swapped list becomes visible.
            return POSITION_NONE;
        }

    }

    public int getmCurrentIndex() {
        return currentIndex;
    }

    public boolean isTitleBarVisible() {
        return titleLayout != null && (titleLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        SpLogger.logDebug("CustomTabTitleBar", "onPageScrollStateChanged ==> state = " + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        SpLogger.logDebug("CustomTabTitleBar", "onPageScrolled ==> position = " + position + ",positionOffset = " + positionOffset);
        // Until the first layout is measured there is no width to scale the offset by.
        if (groupWidth == 0 || leftTabWidth == 0) {
            return;
        }
        // The offset runs from 0 to 1 while page 0 slides toward page 1, so the margin scales
        // across the travel: a 400 px group, a 200 px left tab and an offset of 0.25 give 50.
        // Position 1 while on page 1 means the pager rests on the second page, so the indicator is
        // parked at the far right.
        if (currentIndex == 0 && position == 0) {
            indicatorParams.leftMargin = (int) (positionOffset * (groupWidth - leftTabWidth));
        } else if (currentIndex == 1 && position == 0) {
            indicatorParams.leftMargin = (int) (positionOffset * (groupWidth - leftTabWidth));
        } else if (currentIndex == 1 && position == 1) {
            indicatorParams.leftMargin = groupWidth - leftTabWidth;
        }
        indicatorLine.setLayoutParams(indicatorParams);
        updateScrollState(positionOffset);
    }

    /**
     * The context must be a UserLoginActivity, because it is cast to one to pass the new index to
     * switchPage. The selected tab is coloured black and the other half-transparent black.
     * Checking a tab that was not already checked also reaches onCheckedChanged.
     */
    @Override
    public void onPageSelected(int position) {
        SpLogger.logDebug("CustomTabTitleBar", "onPageSelected ==> position = " + position);
        currentIndex = position;
        if (currentIndex == 0) {
            leftTab.setChecked(true);
            leftTab.setTextColor(ResourceUtils.getColor(R.color.public_color_black));
            rightTab.setTextColor(ResourceUtils.getColor(R.color.public_color_black_transparent_50));
        } else {
            rightTab.setChecked(true);
            rightTab.setTextColor(ResourceUtils.getColor(R.color.public_color_black));
            leftTab.setTextColor(ResourceUtils.getColor(R.color.public_color_black_transparent_50));
        }
        ((UserLoginActivity) context).switchPage(currentIndex, 1);
    }

    public void setCurrentItem(int position) {
        // Positions above 1 are clamped to the second page. A negative position still goes to the
        // pager, but it leaves currentIndex and the tabs unchanged.
        if (position > 1)
            position = 1;
        contentPager.setCurrentItem(position);
        if (position == 0) {
            currentIndex = 0;
            leftTab.setChecked(true);
        } else if (position == 1) {
            currentIndex = 1;
            rightTab.setChecked(true);
        }
    }

    /**
     * listFragment must be an ArrayList or the cast throws. The adapter and the page listener are
     * set up only on the first call; later calls swap the list the adapter reads and give its items
     * new ids.
     */
    public void setFragmentList(List<Fragment> listFragment, FragmentActivity fa) {
        this.fragments = (ArrayList<Fragment>) listFragment;
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(fa.getSupportFragmentManager());
            contentPager.setAdapter(pagerAdapter);
            contentPager.addOnPageChangeListener(this);
        } else {
            // The new ids take effect only when the pager re-reads its data, for example through
            // refreshAdapter.
            fragmentGeneration++;
        }
    }

    public void setLeftTabText(CharSequence text) {
        leftTab.setText(text);
    }

    public void setRightTabText(CharSequence text) {
        rightTab.setText(text);
    }

    public void setRightIconShow(boolean isShow) {
        rightIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void updateScrollState(float positionOffset) {
        // An offset of exactly 0 or 1 marks a swipe at rest and leaves both flags as they were;
        // between those, the side of 0.5 decides which flag is set.
        if (positionOffset != 0 && positionOffset != 1) {
            if (positionOffset > 0.5) {
                if (!rightFlag) {
                    rightFlag = true;
                    leftFlag = false;
                }
            } else {
                if (!leftFlag) {
                    leftFlag = true;
                    rightFlag = false;
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Runs for user taps and also for the setChecked calls in onPageSelected and
        // setCurrentItem. Each case moves the pager, then reports the tab to buttonCallback if one
        // is set.
        switch (checkedId) {
            case R.id.rb_left_tab:
                contentPager.setCurrentItem(0);
                if (buttonCallback != null) {
                    buttonCallback.onButtonClick(ButtonType.LeftTab, leftTab);
                }
                break;
            case R.id.rb_right_tab:
                contentPager.setCurrentItem(1);
                if (buttonCallback != null) {
                    buttonCallback.onButtonClick(ButtonType.RightTab,
                            rightTab);
                }
                break;
        }
    }

    public void setButtonOnClickCallback(ButtonClickListener cb) {
        buttonCallback = cb;
    }

    /**
     * Maps the two title icons to their ButtonType; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebar_left:
                if (buttonCallback != null) {
                    buttonCallback.onButtonClick(ButtonType.LeftimgBtn, v);
                }
                break;
            case R.id.iv_titlebar_right:
                if (buttonCallback != null) {
                    buttonCallback.onButtonClick(ButtonType.RightimgBtn, v);
                }
                break;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void showTitleBar() {
        titleLayout.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * Requires setFragmentList to have run, since the adapter is created there. Because every item
     * reports POSITION_NONE, this rebuilds every page.
     */
    public void refreshAdapter() {
        pagerAdapter.notifyDataSetChanged();
    }


}
