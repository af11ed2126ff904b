/*
 * Shows a swipeable set of captured images whose URLs come from the launching Intent, with an
 * "n/total" counter, or a placeholder image when no URLs are given. onCreate creates the loading
 * dialog, builds an empty pager adapter, then reads the Intent to fill the title, pager and
 * counter. loadIntentData uses the views bound in initViews, so those must be bound before
 * onCreate reaches it. Page swipes go through PageChangeListener back to updatePageIndex, and the
 * title bar's back button closes the screen.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.adapter.DetectImagePagerAdapter;
import com.cydalin.ui.device.adapter.PagerListener;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;
import com.cydalin.spotmau.R;

public class IPCDetectCaptureActivity extends BaseSpotmauActivity implements PagerListener {
    /**
     * Stays -1 until the Intent is read, where it is set to 0 whether or not any URLs arrived.
     */
    private int currentIndex = -1;
    private List<String> ipcUrls;
    private DetectImagePagerAdapter adapter;
    private ImageView placeholderImage;
    private RelativeLayout container;
    private CustomTitlebar titlebar;
    private ViewPager viewPager;
    private TextView pageIndexText;
    private LoadingDialog loadingHelper;

    /**
     * Takes the total from the adapter, so selecting position 2 with five URLs shows "3/5".
     */
    private void updatePageIndex(int index){
        updatePageText(index, adapter.getCount());
    }

    private void updatePageText(int index, int count){
        // The index is zero-based, hence the +1 for display.
        pageIndexText.setText((index + 1)+"/"+count);
    }

    private void initViewPager(){
        Logger.log("ShowIpcLogIconActivity", "initViewPager");
        // The adapter starts with no URLs; loadIntentData supplies them later through setUrls once
        // the Intent has been read.
        adapter = new DetectImagePagerAdapter(IPCDetectCaptureActivity.this, null);
        viewPager.setAdapter(adapter);
        adapter.setPagerListener(this);
    }

    private void loadIntentData(){
        // Only the empty branch below dismisses this dialog directly; when URLs are present it
        // stays up until hideLoading is called.
        loadingHelper.showLoading(ResourceUtils.getString(2131100413));
        Intent intent = getIntent();
        if(null != intent){
            String title = intent.getStringExtra("title");
            // A null or empty title extra falls back to a fixed default title, so the title bar
            // always shows some text.
            if(StringUtils.isEmpty(title)){
                title = "移动侦测图片";
                titlebar.showBackAndTitle(title);
            } else {
                titlebar.showBackAndTitle(title);
            }

            ipcUrls = intent.getStringArrayListExtra("ipc_url");
            currentIndex = 0;
            // A missing extra and an empty list both take the placeholder branch.
            if(null != ipcUrls && !ipcUrls.isEmpty()){
                container.setBackgroundColor(ResourceUtils.getColor(android.R.color.black));
                adapter.setUrls(ipcUrls);
                viewPager.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.GONE);
                pageIndexText.setTextColor(ResourceUtils.getColor(2131296372));
                updatePageIndex(currentIndex);
            } else {
                // No captured images: show the placeholder instead of the pager
                container.setBackgroundColor(ResourceUtils.getColor(2131296293));
                setupPlaceholderLayout();
                placeholderImage.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                loadingHelper.dismissLoading();

                pageIndexText.setTextColor(ResourceUtils.getColor(2131296309));
                // With no images the counter still reads "1/1", because the index is 0 and the
                // count is forced to 1.
                updatePageText(currentIndex, 1);
            }
        }
    }

    /**
     * Sizes the placeholder to the full screen width, with its height from integer division; a
     * 1080-pixel-wide screen gives 1080 * 9 / 16 = 607.
     */
    private void setupPlaceholderLayout() {
        // Full screen width with a 16:9 aspect ratio
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.screenWidth, DensityUtils.screenWidth * 9 / 16);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        placeholderImage.setLayoutParams(params);
        placeholderImage.setBackgroundResource(2130838075);
    }

    @Override
    public int getLayoutId() {
        return 2130903096;
    }

    @Override
    public void initViews() {
        pageIndexText = (TextView)findViewById(2131362272);
        container = (RelativeLayout)findViewById(2131362268);
        placeholderImage = (ImageView)findViewById(2131362271);
        titlebar = (CustomTitlebar)findViewById(2131362269);
        titlebar.setRightTxt(ResourceUtils.getString(2131100414));
        // Static nested listeners hold an explicit reference to this activity instead of being
        // inner classes.
        titlebar.setButtonOnClickCallback(new IPCDetectCaptureActivity.TitlebarClickListener(this));
        viewPager = (ViewPager)findViewById(2131362270);
        viewPager.setOnPageChangeListener(new IPCDetectCaptureActivity.PageChangeListener(this));
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen has no presenter, so null is returned to the base class.
        return null;
    }

    @Override
    public void hideLoading() {
        loadingHelper.dismissLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingHelper = new LoadingDialog(this);
        initViewPager();
        loadIntentData();
    }

    /**
     * Only page selection matters here; it forwards the new position so the counter follows the
     * visible page.
     */
    private static class PageChangeListener implements ViewPager.OnPageChangeListener {
        private IPCDetectCaptureActivity activity;

        public PageChangeListener(IPCDetectCaptureActivity activity){
            this.activity = activity;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            activity.updatePageIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    private static class TitlebarClickListener implements CustomTitlebar.ButtonOnClickCallback {
        private IPCDetectCaptureActivity activity;
        TitlebarClickListener(IPCDetectCaptureActivity activity){
            this.activity = activity;
        }

        @Override
        public void onLeftClick(View view) {
            // The left title bar button closes this screen.
            activity.finish();
        }
        @Override
        public void onRightClick() {
        }
    }
}
