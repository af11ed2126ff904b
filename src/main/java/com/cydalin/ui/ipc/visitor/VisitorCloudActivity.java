/*
 * Shows a device's cloud visitor records in a ViewPager of VisitorCloudFragment pages, one per
 * tab, or a single untabbed page for smart door devices. bindViews reads deviceId, view_mode and
 * filter_type from the intent before it builds the title bar and the pager, because both depend on
 * them. The fragments list is shared state: its index matches the pager position, and currentPage
 * tracks the selected index. Filter results, edit mode, deletions and activity results are routed
 * to pages through that list. A filter dialog and a single bottom popup about uploading or failed
 * records are shown on demand.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BasePresenter;

import com.google.android.material.tabs.TabLayout;
import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.VisitorCloudFilterParams;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.album.callback.AlbumPlayerListener;
import com.cydalin.ui.face.VisitorFaceUtils;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 访客云详情
 */

public class VisitorCloudActivity extends BaseActivity implements VisitorCloudFilterFragment.FilterListener, AlbumPlayerListener {

    private CustomTitlebar titleBar;

    private VisitorCloudFilterFragment filterDialog;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Indexed by pager position. setupViewPager replaces the whole list, and instantiateItem
     * updates entries in place so they match the instances the FragmentManager actually attaches.
     */
    private List<VisitorCloudFragment> fragments = new ArrayList<>();
    /**
     * Changed only by onPageSelected. setCurrentItem in setupViewPager fires it because the
     * listener is registered first, so opening on page 1 sets this to 1.
     */
    private int currentPage = 0;
    private String[] tabTitles;

    private String titleText;//标题名称
    protected String deviceId;

    /*查看视频模式 (查看/编辑)*/
    private int viewMode;

    /*查看视频类型*/
    private int filterType;
    /**
     * Limits the record tip popup to one display per activity instance. It is set only after a
     * popup has actually been shown.
     */
    private boolean uploadTipShown = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_visitor_cloud;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 初始显示的页：筛选类型为 1 或 2 时为第二页，否则为第一页
     */
    private int getInitialPage() {
        // Example: filter_type 2 opens the pager on index 1, the second tab, which
        // createTabFragments narrows to type 7.
        if (filterType == 1 || filterType == 2) return 1;
        return 0;
    }

    private class VisitorPagerAdapter extends FragmentPagerAdapter {

        public VisitorPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles == null ? "" : tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the FragmentManager already holds a fragment for this position, for example
            // after recreation, super returns that instance rather than the one from getItem. The
            // listener is reattached and the list entry replaced so calls reach the attached page.
            VisitorCloudFragment fragment = (VisitorCloudFragment) super.instantiateItem(container, position);
            fragment.setListener(VisitorCloudActivity.this);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Missing extras leave deviceId null and both ints at 0, which selects the non-edit title
        // bar and the first page.
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            viewMode = intent.getIntExtra("view_mode", 0);
            filterType = intent.getIntExtra("filter_type", 0);
        }
    }

    private void createTabFragments() {
        // Creates one page per entry in tabTitles. Positions 0 to 3 get distinct groupType values
        // and type lists, and any further position falls back to groupType 1 with an empty type
        // list.
        for (int i = 0; i < tabTitles.length; i++) {
            VisitorCloudFilterParams param = new VisitorCloudFilterParams();
            param.types = new ArrayList<>();
            switch (i) {
                case 0: {
                    param.groupType = 1;
                }
                break;
                case 1: {
                    // filter_type 2 restricts the second tab to type 7 alone; otherwise the tab
                    // covers types 3 and 7.
                    if (filterType == 2) {
                        param.types.add(7);
                    } else {
                        param.types.add(3);
                        param.types.add(7);
                    }
                    param.groupType = 2;
                }
                break;
                case 2: {
                    param.types.add(1);
                    param.types.add(2);
                    param.groupType = 3;
                }
                break;
                case 3: {
                    param.types.add(4);
                    param.groupType = 4;
                }
                break;
                default:
                    param.groupType = 1;
                    break;
            }
            VisitorCloudFragment fragment = VisitorCloudFragment.newInstance(deviceId, param, viewMode);
            fragment.setListener(this);
            fragments.add(fragment);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            currentPage = i;
            if (1 == viewMode) {
                //page切换，退出编辑模式
                setEditMode(false);
            }
            //page切换重置filter
            if (filterDialog != null) filterDialog.resetAndApply();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }


    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp_visitor_fragment);
        tabLayout = (TabLayout) findViewById(R.id.tb_visitor_cloud_table);
        // Starts from an empty list so pages are not appended to a previous set.
        fragments = new ArrayList<>();
        tabTitles = ResourceUtils.getStringArray(R.array.mdb_visitor_cloud_table);
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        // A smart door device gets one page with null params and a hidden TabLayout. Any other
        // device, or a deviceId with no known device, gets the tabbed layout.
        if (null != device && device.category.equals(CategoryType.SmartDoor)) {
            createSmartDoorFragment();
        } else {
            createTabFragments();
        }
        VisitorPagerAdapter pageAdapter = new VisitorPagerAdapter(getSupportFragmentManager());
        // Keeps every page alive off screen instead of the default single neighbour on each side.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pageAdapter);
        PageChangeListener listener = new PageChangeListener();
        // Registered before setCurrentItem so the initial selection also updates currentPage and
        // resets the filter.
        viewPager.addOnPageChangeListener(listener);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(getInitialPage());

        // The tab listener added below only reacts to later changes. This pass therefore sizes the
        // tabs once for the initial selection: the selected tab at full scale and the others at
        // 90%.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.setScaleX(tab.isSelected() ? 1.0f : 0.9f);
                tab.view.setScaleY(tab.isSelected() ? 1.0f : 0.9f);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.view.setScaleX(1.0f);
                tab.view.setScaleY(1.0f);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.view.setScaleX(0.9f);
                tab.view.setScaleY(0.9f);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void createSmartDoorFragment() {
        VisitorCloudFragment fragment = VisitorCloudFragment.newInstance(deviceId, null, viewMode);
        fragment.setListener(this);
        fragments.add(fragment);
        // Depends on setupViewPager having assigned tabLayout before this runs.
        tabLayout.setVisibility(View.GONE);
    }

    private void setupTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.setBottomLineVisibility(false);

        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        // MDB devices get the cloud list title and every other device the album list title.
        // Outside view_mode 1 this is later replaced by the device name when one is set.
        if (null != device && device.category.equals(CategoryType.MDB)) {
            titleText = getString(R.string.album_cloud_list);
        } else {
            titleText = getString(R.string.album_list);
        }
        // In view_mode 1 only the family head gets the edit icon. In that callback RightimgBtn
        // enters edit mode, AlRightimgBtn opens the filter, and RighttvBtn, the cancel text shown
        // in edit mode, leaves it.
        if (1 == viewMode) {
            if (FamilyStorage.isFamilyHead()) {
                titleBar.showBackTitleWithIcons(titleText, R.drawable.icon_filter, R.drawable.global_icon_edit_selector);
                titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                        switch (buttonType) {
                            case LeftimgBtn:
                                finish();
                                break;
                            case RightimgBtn:
                                setEditMode(true);
                                break;
                            case AlRightimgBtn:
                                showFilterDialog();
                                break;
                            case RighttvBtn:
                                setEditMode(false);
                                break;
                        }
                    }
                });
            } else {
                // With no edit icon, RightimgBtn is the filter button, so the same button type
                // triggers a different action than it does for the family head.
                titleBar.showBackTitleAndRightIcon(titleText, R.drawable.icon_filter);
                titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                        switch (buttonType) {
                            case LeftimgBtn:
                                finish();
                                break;
                            case RightimgBtn:
                                showFilterDialog();
                                break;
                        }
                    }
                });
            }
        } else {
            if (null != device && !TextUtils.isEmpty(device.name)) {
                titleText = device.name;
            }
            // Outside view_mode 1, RightimgBtn opens the cloud store for this device and
            // AlRightimgBtn opens the filter.
            titleBar.showBackTitleWithIcons(titleText, R.drawable.icon_filter, R.drawable.icon_cloud_pay);
            titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
                @Override
                public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                    switch (buttonType) {
                        case LeftimgBtn:
                            finish();
                            break;
                        case RightimgBtn:
                            AppNavigator.openCloudStoreDevice(VisitorCloudActivity.this, deviceId);
                            break;
                        case AlRightimgBtn:
                            showFilterDialog();
                            break;
                    }
                }
            });
        }
    }

    /*打开标签筛选*/
    private void showFilterDialog() {
        // One dialog instance is created lazily and reused across openings. isAdded prevents a
        // second show while it is already attached.
        if (filterDialog == null) filterDialog = VisitorCloudFilterFragment.newInstance(deviceId);
        if (!filterDialog.isAdded()) {
            filterDialog.setFilterListener(this);
            filterDialog.show(getSupportFragmentManager(), "VisitorCloudFilter");
        }
    }

    /*设置编辑模式*/
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            // Edit mode switches the title bar to a title plus cancel text. The click callback set
            // in setupTitleBar stays in place and handles RighttvBtn.
            titleBar.showBackTitleAndRightText(getString(R.string.album_list_edit), getString(R.string.cancel));
        } else {
            // Restores the same icons that setupTitleBar chose for view_mode 1.
            if (FamilyStorage.isFamilyHead()) {
                titleBar.showBackTitleWithIcons(titleText, R.drawable.icon_filter, R.drawable.global_icon_edit_selector);
            } else {
                titleBar.showBackTitleAndRightIcon(titleText, R.drawable.icon_filter);
            }
        }
        // Only the page at currentPage changes select mode. When called from onPageSelected this
        // is the newly selected page, since currentPage is updated before the call.
        fragments.get(currentPage).setSelectMode(isEdit);
    }

    @Override
    public void bindViews() {
        // Order matters: deviceId and viewMode must be parsed before the title bar and the pages
        // read them.
        parseIntent();
        setupTitleBar();
        setupViewPager();

        // Face categories are requested, with no callback, only while they are not yet loaded.
        if(null == FaceDetectManager.getInstance().getCategories()){
            FaceDetectManager.getInstance().fetchCategories(null);
        }
    }

    @Override
    public void onFilterApplied(VisitorCloudFilterParams params) {
        //拿到当前页码
        int i = viewPager.getCurrentItem();
        // Uses the pager's current item and ignores an out-of-range index, so a filter applied
        // when there are no pages does nothing.
        if (i >= 0 && i < fragments.size()) {
            /*对应的fragment进行对应的数据filter*/
            fragments.get(i).onFilterApplied(params);
        }
    }

    @Override
    public void onRecordsDeleted() {
        //拿到滑动后的页码，遍历所有
        int i = currentPage;
        // Resets every page except the current one. For example, with four tabs and currentPage 2,
        // pages 0, 1 and 3 get resetRecords while page 2 keeps its list.
        for (int j = 0; j < fragments.size(); j++) {
            if (i != j) {
                //对应的其他所有fragment进行onPageHidden
                fragments.get(j).resetRecords();
            }
        }
    }

    public void showUploadingTips(CloudVisitorRecord recorder) {
        showRecordTips(getString(R.string.album_uploading_alert_tips), recorder);
    }

    public void showLoadFailTips(CloudVisitorRecord recorder) {
        showRecordTips(getString(R.string.album_load_fail_alert_tips), recorder);
    }

    private void showRecordTips(String content, CloudVisitorRecord recorder) {
        // Returns early once a tip has been shown or while the activity is finishing, so at most
        // one popup appears per instance.
        if (uploadTipShown || isFinishing()) return;
        Date date = DateUtils.parse(recorder.ctime);
        // A ctime that DateUtils cannot parse suppresses the tip.
        if (date == null) return;
        // VisitorFaceUtils decides from the device and the record time in milliseconds whether the
        // tip is shown.
        if (VisitorFaceUtils.shouldShowVisitorTip(deviceId, date.getTime())) {
            CloudUploadingPopup popup = new CloudUploadingPopup(this);
            popup.setContent(content);
            // Anchored to the decor view at the bottom of the window, with no offset.
            popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            uploadTipShown = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to every page, not just the visible one.
        for (VisitorCloudFragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
