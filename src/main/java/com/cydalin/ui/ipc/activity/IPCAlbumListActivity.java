/*
 * Shows a device's media in three tabs, each a fragment in ipc_album_layout, with an edit mode on
 * the first two. onCreate reads the device id from the intent, then checks the first radio button,
 * whose listener runs switchTab to create or reveal a fragment and restyle the tabs, then
 * updateTitle to sync the title bar. The title bar button, the select-all and delete buttons and
 * the fragment callbacks act only on the fragment matching currentTab, and setEditMode keeps the
 * title bar, bottom bar and that fragment's edit flag in step.
 */
package com.cydalin.ui.ipc.activity;

import com.cydalin.spotmau.R;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.spotmau.SpotmauIpcDevice;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.ipc.adapter.AlbumItemCallback;
import com.cydalin.ui.ipc.fragment.AlbumBaseFragment;
import com.cydalin.ui.ipc.fragment.AlbumSelectCallback;
import com.cydalin.ui.ipc.fragment.ImageAlbumFragment;
import com.cydalin.ui.ipc.fragment.PhotoAlbumFragment;
import com.cydalin.ui.ipc.fragment.VideoAlbumFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

public class IPCAlbumListActivity extends BaseSpotmauActivity implements AlbumItemCallback, AlbumSelectCallback {


    CustomTitlebar titlebar;
    private RadioGroup tabGroup;
    private RadioButton albumTab;
    private RadioButton photoTab;
    private RadioButton videoTab;

    /**
     * Tab fragments are created lazily by switchTab and afterwards only hidden or shown, so each
     * keeps its state across tab changes; a null field means that tab was never opened.
     */
    AlbumBaseFragment albumFragment;
    AlbumBaseFragment photoFragment;
    private VideoAlbumFragment videoFragment;
    /**
     * Holds 1 for the album tab, 2 for the photo tab and 3 for the video tab; every button handler
     * checks it to pick the fragment it acts on.
     */
    int currentTab;

    private RelativeLayout editBottomBar;
    TextView selectAllButton;
    private ImageView deleteButton;
    private FragmentManager fragmentManager;

    private Drawable tabAlbumActiveIcon;
    private Drawable tabAlbumIdleIcon;
    private Drawable tabPhotoActiveIcon;
    private Drawable tabPhotoIdleIcon;
    private Drawable tabVideoActiveIcon;
    private Drawable tabVideoIdleIcon;
    private String deviceId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_album_list;
    }

    /**
     * The count is not read; any selection change re-syncs edit mode and the select-all label
     * through selectAll.
     */
    @Override
    public void onSelectItemChanged(int selectCount) {
        Logger.info("WsIPCAlbumListActivity", "onSelectItemChanged:");
        selectAll();
    }

    @Override
    public void initViews() {
        titlebar = findViewById(R.id.titlebar);
        titlebar.setTitleAndRightTxt("相册", "编辑");
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton titlebarBtn, View button) {
                switch (titlebarBtn) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // On the album and photo tabs the button does nothing while the fragment
                        // reports it cannot be edited. Otherwise its label decides the toggle: the
                        // edit label enters edit mode and syncs the select-all label, any other
                        // label leaves edit mode.
                        if ((currentTab == 1 && albumFragment != null && !albumFragment.isEditable())
                                || (currentTab == 2 && photoFragment != null && !photoFragment.isEditable()))
                            return;
                        if ("编辑".equals(titlebar.getRightTxt())) {
                            setEditMode(true);
                            selectAll();
                        } else {
                            setEditMode(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        tabGroup = findViewById(R.id.tab_bottom_radios);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The visible fragment is swapped first; the album and photo tabs then sync the
                // select-all label, and updateTitle lastly aligns the title bar with the new
                // fragment's edit state.
                if (checkedId == R.id.radio_main_album) {
                    switchTab(1);
                    selectAll();
                } else if (checkedId == R.id.radio_main_photo) {
                    switchTab(2);
                    selectAll();
                } else if (checkedId == R.id.radio_main_video) {
                    switchTab(3);
                }
                updateTitle();
            }
        });
        albumTab = findViewById(R.id.radio_main_album);
        photoTab = findViewById(R.id.radio_main_photo);
        videoTab = findViewById(R.id.radio_main_video);
        editBottomBar = findViewById(R.id.edit_bottom_bar);
        selectAllButton = findViewById(R.id.all_select_btn);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label is the toggle state: the select-all text selects everything
                // and switches to the cancel text, otherwise everything is deselected. On the
                // video tab only the label changes.
                boolean isSelectAll = false;
                if ("全选".equals(selectAllButton.getText())) {
                    selectAllButton.setText("取消全选");
                    isSelectAll = true;
                } else {
                    selectAllButton.setText("全选");
                }
                if (currentTab == 1 && albumFragment != null) {
                    albumFragment.selectAll(isSelectAll);
                } else if (currentTab == 2 && photoFragment != null) {
                    photoFragment.selectAll(isSelectAll);
                }
            }
        });
        deleteButton = findViewById(R.id.bottom_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes on the current tab's fragment, then leaves edit mode even when no
                // fragment matched.
                if (currentTab == 1 && albumFragment != null) {
                    albumFragment.deleteSelectedItems();
                }
                if (currentTab == 2 && photoFragment != null) {
                    photoFragment.deleteSelectedItems();
                }
                setEditMode(false);
            }
        });

        // Each drawable needs bounds set here because setCompoundDrawables draws it with its
        // existing bounds; the minimum width and height are used.
        tabAlbumIdleIcon = ResourceUtils.getDrawable(R.drawable.bottom_main_photo_default);
        tabAlbumIdleIcon.setBounds(0, 0, tabAlbumIdleIcon.getMinimumWidth(), tabAlbumIdleIcon.getMinimumHeight());
        tabAlbumActiveIcon = ResourceUtils.getDrawable(R.drawable.bottom_main_photo_pre);
        tabAlbumActiveIcon.setBounds(0, 0, tabAlbumActiveIcon.getMinimumWidth(), tabAlbumActiveIcon.getMinimumHeight());
        tabPhotoActiveIcon = ResourceUtils.getDrawable(R.drawable.bottom_main_setting_pre);
        tabPhotoActiveIcon.setBounds(0, 0, tabPhotoActiveIcon.getMinimumWidth(), tabPhotoActiveIcon.getMinimumHeight());
        tabPhotoIdleIcon = ResourceUtils.getDrawable(R.drawable.bottom_main_setting_default);
        tabPhotoIdleIcon.setBounds(0, 0, tabPhotoIdleIcon.getMinimumWidth(), tabPhotoIdleIcon.getMinimumHeight());
        tabVideoActiveIcon = ResourceUtils.getDrawable(R.drawable.bottom_main_message_pre);
        tabVideoActiveIcon.setBounds(0, 0, tabVideoActiveIcon.getMinimumWidth(), tabVideoActiveIcon.getMinimumHeight());
        tabVideoIdleIcon = ResourceUtils.getDrawable(R.drawable.bottom_main_message_default);
        tabVideoIdleIcon.setBounds(0, 0, tabVideoIdleIcon.getMinimumWidth(), tabVideoIdleIcon.getMinimumHeight());
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    /**
     * Hides each tab fragment that exists; fragments never created are skipped so the transaction
     * gets no null.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (albumFragment != null) {
            transaction.hide(albumFragment);
        }
        if (photoFragment != null) {
            transaction.hide(photoFragment);
        }
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
    }

    /**
     * Builds one transaction that hides all tabs, adds the chosen fragment to ipc_album_layout on
     * first use and shows it. Any index other than 1 or 2 falls through to the video tab.
     * commitAllowingStateLoss lets the switch proceed even after the activity state was saved,
     * though the change is then not in that saved state.
     */
    private void switchTab(int tabIndex) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        currentTab = tabIndex;
        if (tabIndex == 1) {
            if (albumFragment == null) {
                albumFragment = new ImageAlbumFragment(deviceId);
                transaction.add(R.id.ipc_album_layout, albumFragment);
            }
            transaction.show(albumFragment);
        } else if (tabIndex == 2) {
            if (photoFragment == null) {
                photoFragment = new PhotoAlbumFragment(deviceId);
                transaction.add(R.id.ipc_album_layout, photoFragment);
            }
            transaction.show(photoFragment);
        } else {
            if (videoFragment == null) {
                videoFragment = new VideoAlbumFragment(deviceId);
                transaction.add(R.id.ipc_album_layout, videoFragment);
            }
            transaction.show(videoFragment);
        }
        transaction.commitAllowingStateLoss();
        updateTabStyle(tabIndex);
    }

    /**
     * Updates both bars through updateTitleBar and the edit flag of the current tab's fragment
     * only; the other album tab keeps its own mode.
     */
    private void setEditMode(boolean isEdit) {
        updateTitleBar(isEdit);
        setFragmentEditMode(isEdit);
    }

    /**
     * The selected tab's label turns common_orange while the others use a colour given by a
     * numeric resource id, and the title bar's right text is shown only for tabs 1 and 2. Each
     * index applies its own fixed set of icons; an index outside 1 to 3 changes nothing.
     */
    private void updateTabStyle(final int currentIndex) {
        if (currentIndex == 1) {
            titlebar.setRightTxtVisibility(true);
            albumTab.setTextColor(ResourceUtils.getColor(R.color.common_orange));
            photoTab.setTextColor(ResourceUtils.getColor(2131296322));
            videoTab.setTextColor(ResourceUtils.getColor(2131296322));
            albumTab.setCompoundDrawables(null, tabAlbumActiveIcon, null, null);
            photoTab.setCompoundDrawables(null, tabPhotoActiveIcon, null, null);
            videoTab.setCompoundDrawables(null, tabVideoActiveIcon, null, null);
        } else if (currentIndex == 2) {
            titlebar.setRightTxtVisibility(true);
            albumTab.setTextColor(ResourceUtils.getColor(2131296322));
            photoTab.setTextColor(ResourceUtils.getColor(R.color.common_orange));
            videoTab.setTextColor(ResourceUtils.getColor(2131296322));
            albumTab.setCompoundDrawables(null, tabAlbumIdleIcon, null, null);
            photoTab.setCompoundDrawables(null, tabPhotoIdleIcon, null, null);
            videoTab.setCompoundDrawables(null, tabVideoActiveIcon, null, null);
        } else if (currentIndex == 3) {
            titlebar.setRightTxtVisibility(false);
            albumTab.setTextColor(ResourceUtils.getColor(2131296322));
            photoTab.setTextColor(ResourceUtils.getColor(2131296322));
            videoTab.setTextColor(ResourceUtils.getColor(R.color.common_orange));
            albumTab.setCompoundDrawables(null, tabAlbumIdleIcon, null, null);
            photoTab.setCompoundDrawables(null, tabPhotoActiveIcon, null, null);
            videoTab.setCompoundDrawables(null, tabVideoIdleIcon, null, null);
        }
    }

    /**
     * In edit mode the tab strip becomes INVISIBLE rather than GONE, so its space is kept while
     * the edit bar shows; the right label changes only on tabs 1 and 2 since tab 3 hides it.
     */
    private void updateTitleBar(boolean isEdit) {
        if (isEdit) {
            if (currentTab == 1 || currentTab == 2) {
                titlebar.setRightTxt("取消");
            }
            editBottomBar.setVisibility(View.VISIBLE);
            tabGroup.setVisibility(View.INVISIBLE);
        } else {
            if (currentTab == 1 || currentTab == 2) {
                titlebar.setRightTxt("编辑");
            }
            editBottomBar.setVisibility(View.GONE);
            tabGroup.setVisibility(View.VISIBLE);
        }
    }

    private void setFragmentEditMode(boolean isEdit) {
        if (currentTab == 1 && albumFragment != null) {
            ((AlbumBaseFragment) albumFragment).setEditMode(isEdit);
        }
        if (currentTab == 2 && photoFragment != null) {
            ((AlbumBaseFragment) photoFragment).setEditMode(isEdit);
        }
    }

    /**
     * Reads the deviceId extra; an empty id shows a toast and finishes the activity. When the id
     * maps to a SpotmauIpcDevice, the photo tab is hidden.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
        }
        Logger.info("WsIPCAlbumListActivity", "deviceId" + deviceId);
        if (StringUtils.isEmpty(deviceId)) {
            ToastUtil.show(this, ResourceUtils.getString(R.string.device_not_found));
            finish();
        }
        Device device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device != null && device instanceof SpotmauIpcDevice) {
            photoTab.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title for the current tab and re-derives the bars from the fragment: on tabs 1 and
     * 2 the edit bars show exactly when that fragment is in edit mode, and on tab 3 they are
     * always turned off.
     */
    final void updateTitle() {
        if (currentTab == 1) {
            if (albumFragment != null) {
                boolean isAllSelected = isAlbumAllSelected();
                updateTitleBar(isAllSelected);
            }
            titlebar.setTitleTxt(ResourceUtils.getString(R.string.ipc_preview_pic));
        }
        if (currentTab == 2) {
            if (photoFragment != null) {
                boolean isAllSelected = isPhotoAllSelected();
                updateTitleBar(isAllSelected);
            }
            titlebar.setTitleTxt(ResourceUtils.getString(R.string.ipc_detect_video));
        }
        if (currentTab == 3) {
            boolean isAllSelected = false;
            updateTitleBar(isAllSelected);
            titlebar.setTitleTxt(ResourceUtils.getString(R.string.ipc_device_video));
        }
    }

    /**
     * Works on the current fragment only: it enters edit mode when something is selected while the
     * fragment is not editing, tells the fragment to refresh, then sets the button label from the
     * counts. Example: 5 items with 5 selected give the cancel label, 5 items with 3 selected give
     * the select-all label, and 0 items with 0 selected also count as equal.
     */
    final void selectAll() {
        if (currentTab == 1 && albumFragment != null) {
            int selectCount = albumFragment.getSelectedCount();
            if (selectCount > 0 && !isAlbumAllSelected()) {
                setEditMode(true);
            }
            albumFragment.notifySelectionChanged();
            if (albumFragment.getSelectedCount() == albumFragment.getItemCount()) {
                selectAllButton.setText("取消全选");
            } else {
                selectAllButton.setText("全选");
            }
        }
        if (currentTab == 2 && photoFragment != null) {
            int selectCount = photoFragment.getSelectedCount();
            if (selectCount > 0 && !isPhotoAllSelected()) {
                setEditMode(true);
            }
            photoFragment.notifySelectionChanged();
            if (photoFragment.getSelectedCount() == photoFragment.getItemCount()) {
                selectAllButton.setText("取消全选");
            } else {
                selectAllButton.setText("全选");
            }
        }

    }

    /**
     * Returns the album fragment's edit mode, not a count comparison; false when another tab is
     * current or the fragment was never created. isPhotoAllSelected does the same for tab 2.
     */
    private boolean isAlbumAllSelected() {
        if (currentTab == 1 && albumFragment != null) {
            return ((AlbumBaseFragment) albumFragment).isEditMode();
        } else {
            return false;
        }
    }

    private boolean isPhotoAllSelected() {
        if (currentTab == 2 && photoFragment != null) {
            return ((AlbumBaseFragment) photoFragment).isEditMode();
        } else {
            return false;
        }
    }

    @Override
    public void deleteSelected() {
        if (currentTab == 1 && albumFragment != null) {
            albumFragment.onDeleteSelected();
        }
        if (currentTab == 2 && photoFragment != null) {
            photoFragment.onDeleteSelected();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views from initViews must exist once super.onCreate returns, since
        // initData and check use them, and fragmentManager is set before check because the
        // checked-change listener, if fired, calls switchTab(1), which uses it.
        super.onCreate(savedInstanceState);
        initData();
        fragmentManager = getFragmentManager();
        tabGroup.check(albumTab.getId());
    }
}
