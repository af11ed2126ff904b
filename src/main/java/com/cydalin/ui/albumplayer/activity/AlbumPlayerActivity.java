/*
 * Shows a list of album entries as swipeable pages, one fragment per entry, and lets the family
 * head delete the entry on screen. Callers build the launch intent with newIntentForDevice or
 * newIntent, which pack MediaData entries into extras. bindViews reads them back, stops at once if
 * there are none, then builds the fragments, the pager, the page indicator and the title bar in
 * that order. On each page change the old page's presenter is paused and the new one resumed. A
 * delete passes through a confirm dialog and the current page's presenter, then onItemDeleted
 * drops the page and records its ID in the activity result.
 */
package com.cydalin.ui.albumplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BasePresenter;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.albumplayer.bean.MediaItem;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.albummedia.BaseMediaFragment;
import com.cydalin.ui.albummedia.PictureMediaFragment;
import com.cydalin.ui.albummedia.PictureStatusFragment;
import com.cydalin.ui.albummedia.VideoMediaFragment;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 相册播放详情，可播放图片，视频，回放视频
 */

public class AlbumPlayerActivity extends BaseActivity {
    private static final String TAG = "AlbumPlayerActivity";
    /**
     * Intent extra keys. ALBUM_ENTRY and ALBUM_FOCUSED go into each fragment's arguments, not into
     * the activity intent.
     */
    private static final String ALBUM_ENTRIES = "entries";
    private static final String ALBUM_ENTRY = "entry";
    private static final String ALBUM_INDEX = "index";
    private static final String ALBUM_FOCUSED = "focus";
    private static final String CLOUD_OUT_DATE = "cloud_out_date";

    private ViewGroup rootLayout;
    private CustomTitlebar titleBar;
    private ViewPager viewPager;
    private TextView indicatorText;

    /**
     * Entries read from the launch intent. When a page is deleted, the entry at the same position
     * is removed along with its fragment.
     */
    private List<MediaData> mediaList;
    /**
     * Selected pager position, kept current by onPageSelected and onItemDeleted.
     */
    private int currentIndex;
    private MediaData currentMedia;
    /**
     * One page for each entry whose type is handled, in list order; the adapter serves pages
     * straight from this list.
     */
    private List<BaseMediaFragment> fragments = new ArrayList<>();
    private MediaPagerAdapter pagerAdapter;
    /**
     * IDs deleted so far in this session; the whole list is put into the result after each delete.
     */
    private ArrayList<String> deletedIds = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_player;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        mediaList = getIntent().getParcelableArrayListExtra(ALBUM_ENTRIES);
        currentIndex = getIntent().getIntExtra(ALBUM_INDEX, 0);
        getIntent().getBooleanExtra(CLOUD_OUT_DATE, false);
        if (mediaList == null || mediaList.size() == 0) {
            finish();
            return;
        }
        // Keeps a start index past the end on the last entry: index 7 with 5 entries becomes 4.
        currentIndex = Math.min(currentIndex, mediaList.size() - 1);
        currentMedia = mediaList.get(currentIndex);

        rootLayout = (ViewGroup) findViewById(R.id.layout_album);
        titleBar = (CustomTitlebar) findViewById(R.id.tb_titlebar);
        viewPager = (ViewPager) findViewById(R.id.vp_album_entries);
        indicatorText = (TextView) findViewById(R.id.tv_page_indicator);

        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View v) {
                switch (buttontype) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        // Only the family head may delete; anyone else gets a warning instead.
                        if (FamilyStorage.isFamilyHead()) {
                            showDeleteConfirmDialog();
                        } else {
                            showMessage(R.string.album_delete_no_header_warn);
                        }
                        break;
                }
            }
        });

        // Fragments must exist before the adapter is set, since the adapter, indicator and title
        // all read the fragments list.
        createFragments(mediaList);
        setupViewPager();
        updateIndicator();
        updateTitleBarDeleteButton();
    }

    /**
     * Chooses the page class from the entry type: 0, 2 and 4 get a PictureStatusFragment, 1, 3 and
     * 5 a VideoMediaFragment, 6 a PictureMediaFragment, and any other type gets no page.
     */
    private void createFragments(List<MediaData> mediaList) {
        for (int i = 0; i < mediaList.size(); i++) {
            MediaData entry = mediaList.get(i);
            BaseMediaFragment fragment = null;
            switch (entry.getType()) {
                case 0:
                case 2:
                case 4:
                    fragment = new PictureStatusFragment();
                    break;
                case 1:
                case 3:
                case 5:
                    fragment = new VideoMediaFragment();
                    break;
                case 6:
                    fragment = new PictureMediaFragment();
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                Bundle data = new Bundle();
                data.putParcelable(ALBUM_ENTRY, entry);
                // Only the page at the starting index is created focused.
                data.putBoolean(ALBUM_FOCUSED, currentIndex == i);
                fragment.setArguments(data);
                fragment.setSourceTag(entry.getTitle());
                fragments.add(fragment);
            }
        }
    }

    private void setupViewPager() {
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The start page is set before the listener is added, so the first selection does not
        // pause or resume any presenter.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The previous index is kept so that page can be unfocused and paused after
                // currentIndex moves.
                int old = currentIndex;
                currentIndex = position;
                currentMedia = mediaList.get(currentIndex);
                updateIndicator();
                updateTitleBarDeleteButton();

                // Pages without a presenter are neither paused nor resumed here.
                if (old < fragments.size()) {
                    BaseMediaFragment fragment = fragments.get(old);
                    if (fragment != null && fragment.getPresenter() != null) {
                        fragment.setFocused(false);
                        fragment.getPresenter().onPause();
                    }
                }
                if (currentIndex < fragments.size()) {
                    BaseMediaFragment fragment = fragments.get(currentIndex);
                    if (fragment != null && fragment.getPresenter() != null) {
                        fragment.setFocused(true);
                        fragment.getPresenter().onResume();
                    }
                }
            }
        });
    }

    private void updateIndicator() {
        // Shows a one-based position over the page count; index 2 of 5 pages reads "3/5".
        indicatorText.setText(String.format(Locale.getDefault(), "%d/%d", currentIndex + 1, fragments.size()));
    }

    /**
     * The title shows the current page's source tag, which is the entry title, plus a delete icon
     * only when the entry is deletable.
     */
    private void updateTitleBarDeleteButton() {
        if (currentIndex >= 0 && currentIndex < fragments.size()) {
            BaseMediaFragment fragment = fragments.get(currentIndex);
            if (currentMedia.isDeletable()) {
                titleBar.showBackTitleAndRightIcon(fragment.getSourceTag(), R.drawable.btn_title_icon_del);
            } else {
                titleBar.showBackAndTitle(fragment.getSourceTag());
            }
        }
    }

    /**
     * Serves the shared fragments list, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class MediaPagerAdapter extends FragmentPagerAdapter {
        public MediaPagerAdapter(FragmentManager fm) {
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

        /** A page's own id, so that after a delete a position does not bring back the page it held before. */
        @Override
        public long getItemId(int position) {
            return System.identityHashCode(fragments.get(position));
        }
    }

    /**
     * Mode 1 hides the title but keeps its space, turns the background black and pads the top by
     * the status bar height. Mode 2 removes the title and padding entirely. Both modes go
     * fullscreen. Mode 3 or any other value restores the normal, non-fullscreen layout.
     */
    public void setSystemUiMode(int mode) {
        int addFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int clearFlag = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        switch (mode) {
            case 1:
                titleBar.setVisibility(View.INVISIBLE);
                indicatorText.setVisibility(View.GONE);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.public_color_black));
                rootLayout.setPadding(0, (int) getResources().getDimension(R.dimen.status_bar_height), 0, 0);
                break;
            case 2:
                titleBar.setVisibility(View.GONE);
                indicatorText.setVisibility(View.GONE);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.public_color_black));
                rootLayout.setPadding(0, 0, 0, 0);
                break;
            case 3:
            default:
                titleBar.setVisibility(View.VISIBLE);
                indicatorText.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.public_color_bg_normal));
                rootLayout.setPadding(0, 0, 0, 0);
                addFlag = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                clearFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                break;
        }
        // Each branch adds one of the two fullscreen flags and clears the other, so they are never
        // set together.
        getWindow().addFlags(addFlag);
        getWindow().clearFlags(clearFlag);
    }

    /**
     * Converts each item to MediaData and drops any that convert to null. The start index is moved
     * back once for each dropped item before it. With items [a, null, c, d] and index 2, the index
     * becomes 1, which still points at c in [a, c, d]. If the selected item itself is dropped, the
     * index lands on the item that follows it.
     */
    public static Intent newIntentForDevice(Context context, String devId, List<? extends MediaItem> entries, int currentIndex) {
        Intent intent = new Intent(context, AlbumPlayerActivity.class);
        DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);
        boolean isMDB = false;
        if (dev != null && dev.category.equals(CategoryType.MDB)) {
            isMDB = true;
        }

        ArrayList<MediaData> mediaList = new ArrayList<>();
        int adjustedIndex = currentIndex;
        if (entries != null) {
            int pos = 0;
            for (MediaItem item : entries) {
                MediaData entry = item.parseToMediaData();
                if (entry == null && pos < currentIndex) {
                    adjustedIndex--;
                }
                pos++;
                if (entry != null) {
                    entry.setDevId(devId);
                    // Face signing stays on only for entries from a device in the MDB category.
                    entry.setSignFaceable(entry.isSignFaceable() && isMDB);
                    mediaList.add(entry);

                    // Entries from an IPC album stay deletable only if that camera allows album
                    // edits.
                    if (item instanceof IPCAlbumEntry && dev instanceof BaseIPC) {
                        entry.setDeletable(entry.isDeletable() && ((BaseIPC) dev).canEditAlbum());
                    }
                }
            }
        }

        SpLogger.logDebug(TAG, "media size:" + mediaList.size() + ",index:" + currentIndex);

        // The intent carries the adjusted index; the log line above prints the index as passed in.
        intent.putParcelableArrayListExtra(ALBUM_ENTRIES, mediaList);
        intent.putExtra(ALBUM_INDEX, adjustedIndex);
        return intent;
    }

    /**
     * No index extra is set, so the player opens at the first entry.
     */
    public static Intent newIntent(Context context, ArrayList<MediaData> entries) {
        Intent intent = new Intent(context, AlbumPlayerActivity.class);
        intent.putParcelableArrayListExtra(ALBUM_ENTRIES, entries);
        return intent;
    }

    /**
     * Removes a deleted page and re-selects a neighbour. The result is set before the last-page
     * check, so the caller gets the IDs even when the activity closes.
     */
    public void onItemDeleted(BaseMediaFragment fragment) {
        int position = fragments.indexOf(fragment);
        if (position != -1 && fragment.getPresenter() != null) {
            deletedIds.add(fragment.getPresenter().getId());
            setDeletedResult();
            if (fragments.size() == 1) {
                finish();
            } else {
                // The selection steps back one page unless it is already at 0. Deleting index 2 of
                // 5 shows index 1; deleting index 0 keeps index 0, which now holds the former
                // second page.
                if (currentIndex > 0) {
                    currentIndex -= 1;
                }
                fragments.remove(position);
                mediaList.remove(position);

                fragments.get(currentIndex).setFocused(true);
                // The adapter is notified and then set again so the pager rebuilds its pages.
                // Together with identity-based item IDs, this keeps the removed page from
                // reappearing.
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(currentIndex);
                // The new current page is resumed directly rather than through onPageSelected.
                fragments.get(currentIndex).getPresenter().onResume();

                currentMedia = mediaList.get(currentIndex);
                updateIndicator();
                updateTitleBarDeleteButton();
            }
        }
    }

    private void setDeletedResult() {
        Intent i = new Intent();
        // Callers must read the IDs under this exact key; the list holds every delete made so far.
        i.putStringArrayListExtra("entrie_ids", deletedIds);
        setResult(RESULT_OK, i);
    }

    private void showDeleteConfirmDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessageRes(R.string.album_delete_warn_message);
        dialog.setButtonTextRes(R.string.btn_cancle, R.string.btn_ok);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog customDialog) {
                switch (buttontype) {
                    // Only the right (OK) button deletes; any button closes the dialog.
                    case rightButton:
                        deleteCurrentMedia();
                        break;
                }
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteCurrentMedia() {
        showLoading(getString(R.string.album_deleting));
        // The page is captured now, so the callback removes the page that was current when the
        // delete started, even if the user has swiped since.
        final BaseMediaFragment fragment = fragments.get(currentIndex);
        if (fragment.getPresenter() == null) {
            return;
        }

        fragment.getPresenter().deleteMedia(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int stateCode, Boolean result) {
                //删除请求完成后
                dismissLoading();
                if (result) {
                    onItemDeleted(fragment);
                } else {
                    // State code 501 gets an offline-specific failure message; any other failure
                    // gets the general one.
                    if (stateCode == 501) {
                        showMessage(R.string.album_delete_fail_offline);
                    } else {
                        showMessage(R.string.album_delete_fail);
                    }
                }
            }
        });
    }
}
