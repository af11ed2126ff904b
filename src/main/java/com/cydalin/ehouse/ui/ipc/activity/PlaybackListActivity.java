/*
 * Shows a device's screenshots and videos as two tabs. Each tab is a fragment in one container,
 * and switching tabs hides one fragment and shows the other. onCreate reads the "deviceId" extra,
 * which names the key callers must use, and opens the screenshot tab. The current tab's fragment
 * owns the edit mode. The activity reads that mode with isEditing and updateEditMode and applies
 * it with setEditMode, swapping the title bar for an edit bar with a selected count, select all
 * and delete. Fragments report selection changes through onSelectionChanged, which refreshes the
 * count text.
 */
package com.cydalin.ehouse.ui.ipc.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.ipc.adapter.OnSelectionChangedListener;
import com.cydalin.ehouse.ui.ipc.fragment.ScreenshotListFragment;
import com.cydalin.ehouse.ui.ipc.fragment.VideoListFragment;

/**
 * 回放列表(截屏/录像)
 */
public class PlaybackListActivity extends BaseActivity implements OnSelectionChangedListener {
    /**
     * currentType holds one of these two values.
     */
    static final int TYPE_SCREENSHOT = 1;
    static final int TYPE_VIDEO = 2;

    private CustomTitlebar titleBar;

    private RelativeLayout editBar;
    TextView selectedCountText;
    private ImageView selectAllButton;
    private ImageView deleteButton;

    private RadioGroup filterGroup;
    RadioButton screenshotRadio;
    RadioButton videoRadio;

    /**
     * Starts on the screenshot tab.
     */
    int currentType = 1;

    private FragmentManager fragmentManager;
    /**
     * Each fragment is created on the first visit to its tab and then reused.
     */
    ScreenshotListFragment screenshotFragment;
    VideoListFragment videoFragment;

    private String deviceId;
    @Override
    public int getLayoutId() {
        return 2130903105;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onSelectionChanged(int position) {
        updateSelectedCount();
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Hides whichever fragments exist, so only the one chosen afterwards is visible.
        if (screenshotFragment != null)
            transaction.hide(screenshotFragment);
        if (videoFragment != null)
            transaction.hide(videoFragment);
    }

    /**
     * The current tab's fragment is told the new mode here. Edit mode swaps the title bar for
     * the edit bar. Leaving it hides the right title text on the video tab and shows it on the
     * screenshot tab.
     */
    private void setEditMode(boolean editMode) {
        // Only the fragment of the current tab is told about the new mode; the other tab keeps its
        // own mode.
        if (currentType == 1 && screenshotFragment != null) {
            screenshotFragment.setEditMode(editMode);
        } else if (currentType == 2 && videoFragment != null) {
            videoFragment.setEditMode(editMode);
        }

        if (editMode) {
            editBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
        } else {
            editBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            if (currentType == 2) {
                titleBar.setRightTxtVisibility(false);
            } else {
                titleBar.setRightTxtVisibility(true);
            }
        }
    }

    final void switchTab(int type) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // An unknown type hides both fragments and leaves currentType unchanged.
        switch (type) {
            case TYPE_SCREENSHOT:
                Logger.info("PlaybackActivity", "TYPE_SCREENSHOT");
                if (screenshotFragment == null) {
                    screenshotFragment = new ScreenshotListFragment(deviceId);
                    transaction.add(R.id.fragment_container, screenshotFragment);
                } else {
                    transaction.show(screenshotFragment);
                }
                currentType = TYPE_SCREENSHOT;
                break;
            case TYPE_VIDEO:
                Logger.info("PlaybackActivity", "TYPE_VIDEO");
                if (videoFragment == null) {
                    videoFragment = new VideoListFragment(deviceId);
                    transaction.add(R.id.fragment_container, videoFragment);
                } else {
                    transaction.show(videoFragment);
                }
                currentType = TYPE_VIDEO;
                break;
        }
        // commitAllowingStateLoss lets the transaction commit even after the activity's state has
        // been saved, at the cost of that change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(2131362315);
        titleBar.showAllTexts(getString(2131165691), "",
                getString(2131165700));
        titleBar.setButtonOnClickCallback(new PlaybackListTitlebarCallback(this));

        filterGroup = (RadioGroup) findViewById(R.id.rg_filter);
        filterGroup.setOnCheckedChangeListener(new PlaybackTypeCheckedListener(this));
        screenshotRadio = (RadioButton) findViewById(R.id.rb_screenshot);
        videoRadio = (RadioButton) findViewById(R.id.rb_video);

        editBar = (RelativeLayout) findViewById(R.id.rl_edit_bar);

        selectedCountText = (TextView) findViewById(R.id.tv_selected_count);
        // The count starts formatted with 0 before anything is selected.
        selectedCountText.setText(getString(2131165679, 0));
        selectedCountText.setOnClickListener(new SelectedCountClickListener(this));

        selectAllButton = (ImageView) findViewById(R.id.iv_select_all);
        selectAllButton.setOnClickListener(new SelectAllClickListener(this));

        deleteButton = (ImageView) findViewById(R.id.iv_btn_delete);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode, and a second back leaves the activity.
        if (isEditing()) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id must be read first because new fragments are built with it. finish() on an empty
        // id does not stop onCreate, so the first tab is still set up.
        readDeviceId();
        fragmentManager = getFragmentManager();
        switchTab(TYPE_SCREENSHOT);
        // Checking the screenshot radio keeps the filter in step with the tab that switchTab just
        // showed.
        screenshotRadio.setChecked(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void readDeviceId() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
        }

        if (TextUtils.isEmpty(deviceId)) {
            Logger.error("PlaybackActivity", "Error:mDevId from intent is null!!!");
            Toast.makeText(this, 2131165678, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Logger.info("PlaybackActivity", "initDevIdFromIntent:mDevId=" + deviceId);
        }
    }

    final void updateEditMode() {
        // With no fragment for the current tab this stays false, so the normal title bar is shown.
        boolean isEditMode = false;
        if (currentType == TYPE_SCREENSHOT && screenshotFragment != null) {
            isEditMode = screenshotFragment.isEditMode();
        } else if (currentType == TYPE_VIDEO && videoFragment != null) {
            isEditMode = videoFragment.isEditMode();
        }
        setEditMode(isEditMode);
    }

    private boolean isEditing() {
        boolean isEditMode = false;
        if (currentType == TYPE_SCREENSHOT && screenshotFragment != null) {
            isEditMode = screenshotFragment.isEditMode();
        } else if (currentType == TYPE_VIDEO && videoFragment != null) {
            isEditMode = videoFragment.isEditMode();
        }
        return isEditMode;
    }

    final void updateSelectedCount() {
        // The count is updated only while editing. For example, 3 selected items fill the count
        // string with 3.
        if (!isEditing())
            return;

        int count = 0;
        if (currentType == TYPE_SCREENSHOT && screenshotFragment != null) {
            count = screenshotFragment.getSelectedCount();
        } else if (currentType == TYPE_VIDEO && videoFragment != null) {
            count = videoFragment.getSelectedCount();
        }
        selectedCountText.setText(getString(2131165679, count));
    }
}
