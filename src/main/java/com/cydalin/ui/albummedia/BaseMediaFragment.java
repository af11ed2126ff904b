/*
 * Shows one album item full screen. onCreateView wraps the subclass layout from getLayoutId inside
 * a shared frame. onViewCreated then reads the "entry" MediaData and "focus" flag from the
 * arguments, asks the subclass for its views and a presenter, and fills the shared labels and
 * buttons from the data. The presenter receives button clicks and, only while the page is focused,
 * pause and resume; it reports back through the MediaView methods. The host AlbumPlayerActivity,
 * the cached portrait height and the one-time popup flag are fields shared by the lifecycle,
 * layout and popup code.
 */
package com.cydalin.ui.albummedia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.ipc.visitor.CloudUploadingPopup;
import com.cydalin.ui.media.presenter.MediaBasePresenter;
import com.cydalin.ui.media.view.MediaView;
import com.cydalin.ui.storage.StorageUpgradeDialogs;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.ui.face.VisitorFaceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全屏预览／播放界面
 */
public abstract class BaseMediaFragment extends Fragment implements MediaView {

    /**
     * Holder that the subclass layout is inflated into; its height switches between a 16:9
     * portrait value and full screen, and it anchors the visitor popup.
     */
    protected ViewGroup contentLayout;

    protected Button downloadButton;

    protected Button shareButton;

    protected Button signButton;

    protected Button allDayButton;

    protected TextView usernameView;

    /**
     * Bar holding the sign, download, share and all-day buttons; it is hidden as a whole when none
     * of them apply.
     */
    private View controllerLayout;

    /**
     * Set only when the host is an AlbumPlayerActivity; while it is null, string lookups return an
     * empty string and the media labels and file size are left unfilled.
     */
    private AlbumPlayerActivity albumActivity;

    protected TextView createTimeView;

    protected TextView storeInfoView;

    protected TextView sizeInfoView;
    protected ImageView newTipView;

    private MediaBasePresenter presenter;

    /**
     * Gates forwarding of pause and resume to the presenter, so an unfocused fragment never
     * reaches the presenter's pause or resume; it may be set through setFocused before the view
     * exists.
     */
    private boolean focused = false;

    /**
     * Assigned only by showVisitorPopup and cleared on configuration change and on destroy.
     */
    CloudUploadingPopup visitorPopup;
    //提示弹窗只显示一次
    private boolean popupShown = false;

    /**
     * Portrait height of the content layout, -1 until first computed; once set it is reused for
     * every later portrait layout.
     */
    private int cachedHeight = -1;

    private String sourceTag;

    @Override
    public void onDestroy() {
        // Dismissed first so the popup is not left showing after the page is torn down.
        if (visitorPopup != null) {
            visitorPopup.dismiss();
            visitorPopup = null;
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
        focused = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (presenter != null && focused) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null && focused) {
            presenter.onResume();
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        signButton.setEnabled(visible);
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The popup was placed against the old layout, so it is dropped; popupShown stays true, so
        // it is not shown again.
        if (visitorPopup != null) {
            visitorPopup.dismiss();
            visitorPopup = null;
        }

        // Portrait is passed as 0 rather than a Configuration constant; applyOrientation only
        // tests for landscape.
        if (isLandscape()) {
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            applyOrientation(0);
        }
    }

    public MediaBasePresenter getPresenter() {
        return presenter;
    }

    public void showLoadFailTip() {
        showVisitorPopup(getStringSafe(R.string.album_load_fail_alert_tips));
    }

    public void showUploadingTip() {
        showVisitorPopup(getStringSafe(R.string.album_uploading_alert_tips));
    }

    @Override
    public void showPlayState(int state) {
        if (albumActivity != null) albumActivity.showMessage(state);
    }

    /**
     * Strings are read through the host activity; when the host is missing or finishing, an empty
     * string is returned so callers can still format text.
     */
    public String getStringSafe(int resId) {
        if (albumActivity != null && !albumActivity.isFinishing()) {
            return albumActivity.getString(resId);
        } else {
            return "";
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    private void showVisitorPopup(final String content) {

        // Posted so it runs after layout, when contentLayout has its height; the activity checks
        // run inside because the activity may finish before the runnable executes.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!popupShown && null != getActivity() && !getActivity().isFinishing()) {
                    // Shown at most once per fragment instance, and only when the presenter has a
                    // device and VisitorFaceUtils allows a tip for that device id and creation
                    // time.
                    if (presenter != null && presenter.getIpc() != null && VisitorFaceUtils.shouldShowVisitorTip(presenter.getIpc().id, presenter.getCreateTime())) {
                        visitorPopup = new CloudUploadingPopup(albumActivity);
                        visitorPopup.setContent(content);
                        // A y offset of minus the content height moves the popup from below the
                        // anchor up to its top edge.
                        visitorPopup.showAsDropDown(contentLayout, 0, -contentLayout.getHeight());
                        popupShown = true;
                    }
                }

            }
        });

    }

    /**
     * Returns the host activity, so it is null before attach and after detach.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Other hosts are accepted but leave albumActivity null.
        if (activity instanceof AlbumPlayerActivity) {
            albumActivity = (AlbumPlayerActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_base_media, container, false);
        contentLayout = (ViewGroup) root.findViewById(R.id.layout_content);
        // The subclass layout is attached into layout_content, so its views and the shared ones
        // can all be found from the root in onViewCreated.
        inflater.inflate(getLayoutId(), contentLayout, true);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments must be set; data may still be null, which the all-day click checks.
        final MediaData data = (MediaData) getArguments().getParcelable("entry");
        // A true value from setFocused before view creation wins; the argument applies only while
        // focused is still false, so it can turn focus on but not off.
        if (!focused) {
            focused = getArguments().getBoolean("focus", false);
        }

        usernameView = view.findViewById(R.id.tv_username);
        createTimeView = view.findViewById(R.id.tv_create_time);

        signButton = view.findViewById(R.id.btn_face_sign);
        downloadButton = view.findViewById(R.id.btn_download);
        shareButton = view.findViewById(R.id.btn_share);

        storeInfoView = view.findViewById(R.id.tv_store_info);
        sizeInfoView = view.findViewById(R.id.tv_size_info);

        controllerLayout = view.findViewById(R.id.layout_media_controller);

        allDayButton = view.findViewById(R.id.btn_all_day_playback);
        newTipView = view.findViewById(R.id.imv_new_alter);
        // The new tip stays visible until the all-day entrance has been used once, as recorded in
        // app settings.
        newTipView.setVisibility(isAllDayEntranceShown() ? View.GONE : View.VISIBLE);

        if (data != null && data.isOutDate()) {
            showOutdatedDialog();
        }

        // Created before the listeners are set; the listeners read the field at click time.
        presenter = createPresenter(data);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDownload();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onShare();
            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMark();
            }
        });

        allDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != data && getActivity() != null) {
                    // Opens all-day playback for the same device at the item's creation time. It
                    // records the entrance as used so the tip stays hidden on later pages, then
                    // closes this activity.
                    AppNavigator.openAllDayPlayback(albumActivity, data.getDevId(), data.getCreateTime());
                    markAllDayEntranceShown();
                    newTipView.setVisibility(View.GONE);
                    getActivity().finish();
                    UsageReporter.reportAppBehavior("yxc", "yxc-xiangqing", "yxc-xiangqing-huifang", 1, data.getDevId());
                }
            }
        });
        // Subclass views are bound first; bindMediaData then fills the shared views from the same
        // data.
        bindViews(view, data);
        bindMediaData(data);

        // Applied once here so the first layout matches the current orientation; later changes
        // arrive through onConfigurationChanged.
        if (isLandscape()) {
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            applyOrientation(0);
        }

    }

    /**
     * ORIENTATION_LANDSCAPE gives full screen and any other value gives the cached portrait
     * height. That height is computed only while the device really is in portrait, so a first call
     * in landscape leaves cachedHeight at -1 until a portrait call follows. The host activity is
     * told the mode as well.
     */
    protected void applyOrientation(int orientation) {
        if (contentLayout != null) {
            if (!isLandscape() && orientation != Configuration.ORIENTATION_LANDSCAPE && cachedHeight == -1) {
                cachedHeight = calcVideoHeight();
            }

            contentLayout.getLayoutParams().height = orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ViewGroup.LayoutParams.MATCH_PARENT : cachedHeight;
        }

        if (albumActivity != null) {
            albumActivity.setSystemUiMode(orientation);
        }
    }

    private boolean isAllDayEntranceShown() {
        // Reads the all_day_entrance_point key in the app module; false, the default, means the
        // entrance has not been used yet.
        return AppSettingProvider.getSettings().getBoolean(0, IAppSettingManager.ModuleType.APP, "all_day_entrance_point", false);
    }

    private void markAllDayEntranceShown() {
        AppSettingProvider.getSettings().putBoolean(0, IAppSettingManager.ModuleType.APP, "all_day_entrance_point", true);
    }

    //按16:9比例计算高度
    private int calcVideoHeight() {
        // For a 1080-pixel-wide screen, 1080 * 9 = 9720, and dividing by 16 gives 607 after
        // integer division.
        return ScreenUtils.getScreenWidth() * 9 / 16;
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View view, MediaData data);

    protected abstract MediaBasePresenter createPresenter(MediaData data);


    protected String formatDateTime(long date) {
        // A new formatter is built on each call, using the default locale and time zone, so the
        // same timestamp renders differently across zones.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(date));
    }

    private void showOutdatedDialog() {
        StorageUpgradeDialogs.showStorageUpgradeDialog(getActivity());
    }

    /**
     * Does nothing without the AlbumPlayerActivity host; otherwise data must not be null. Types 4
     * and 5 show the username, or a placeholder string when it is empty, and may show the button
     * bar; every other type hides both.
     */
    private void bindMediaData(MediaData data) {
        if (albumActivity == null) return;
        switch (data.getType()) {
            case 4:
            case 5:
                if (!TextUtils.isEmpty(data.getUsername())) {
                    usernameView.setText(data.getUsername());
                } else {
                    usernameView.setText(getStringSafe(R.string.visitor_filter_face_empty));
                }
                usernameView.setVisibility(View.VISIBLE);
                break;
            default:
                usernameView.setVisibility(View.GONE);
                break;
        }
        // A creation time of zero or less hides the label but keeps its space.
        if (data.getCreateTime() > 0) {
            createTimeView.setVisibility(View.VISIBLE);
            String timeText = formatTimeLabel(data.getCreateTime());
            createTimeView.setText(timeText);
        } else {
            createTimeView.setVisibility(View.INVISIBLE);
        }

        switch (data.getType()) {
            case 4:
            case 5:
                // The bar is shown only if at least one of its four buttons applies, and each
                // button follows its own flag.
                if (data.isSignFaceable() || data.isDownloadable() || data.isShareable() || data.isAllDayable()) {
                    signButton.setVisibility(data.isSignFaceable() ? View.VISIBLE : View.GONE);
                    downloadButton.setVisibility(data.isDownloadable() ? View.VISIBLE : View.GONE);
                    shareButton.setVisibility(data.isShareable() ? View.VISIBLE : View.GONE);
                    allDayButton.setVisibility(data.isAllDayable() ? View.VISIBLE : View.GONE);
                    controllerLayout.setVisibility(View.VISIBLE);
                } else {
                    controllerLayout.setVisibility(View.GONE);
                }
                break;
            default:
                controllerLayout.setVisibility(View.GONE);
                break;
        }
        int storeType = data.getStoreType();

        String storeLabelText;
        // Store types 0, 1 and 3 get their own label; 2 and every other value fall back to the app
        // label.
        switch (storeType) {
            case 0:
                storeLabelText = getStringSafe(R.string.album_store_location_outer);
                break;
            case 1:
                storeLabelText = getStringSafe(R.string.album_store_location_inner);
                break;
            case 3:
                storeLabelText = getStringSafe(R.string.album_store_location_cloud);
                break;
            default:
                storeLabelText = getStringSafe(R.string.album_store_location_app);
        }

        storeInfoView.setText(String.format(getStringSafe(R.string.album_store_location_s), storeLabelText));

        showFileSize(data.getSize());
    }

    /**
     * Uses binary units. Below 1,048,576 bytes it shows whole kilobytes, so 500,000 gives 488KB
     * and anything under 1024 gives 0KB. Below 1,073,741,824 bytes it shows megabytes to two
     * decimals, so 5,000,000 gives 4.77M. Larger sizes are shown in gigabytes.
     */
    private String formatSize(long size) {
        String sizeText;
        if (size < 1024 * 1024) {
            sizeText = String.format(Locale.getDefault(), "%dKB", size / 1024);
        } else if (size < 1024 * 1024 * 1024) {
            double sizeM = size;
            sizeText = String.format(Locale.getDefault(), "%.2fM", sizeM / (1024 * 1024));
        } else {
            double sizeG = size;
            sizeText = String.format(Locale.getDefault(), "%.2fG", sizeG / (1024 * 1024 * 1024));
        }

        return sizeText;
    }

    /**
     * Subclasses supply the creation-time text placed in createTimeView.
     */
    protected abstract String formatTimeLabel(long timeMillis);

    /**
     * A size of zero or less hides the label but keeps its space. Subclasses also call this again
     * once an image has loaded.
     */
    protected void showFileSize(long size) {
        if (albumActivity == null) {
            return;
        }
        if (size > 0) {
            sizeInfoView.setVisibility(View.VISIBLE);
            String sizeText = formatSize(size);
            String fileSizeText = String.format(getStringSafe(R.string.album_file_size_s), sizeText);
            sizeInfoView.setText(fileSizeText);
        } else {
            sizeInfoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setControlsVisible(boolean visible) {
        shareButton.setEnabled(visible);
    }

    @Override
    public void setPlayIconVisible(boolean visible) {
        downloadButton.setEnabled(visible);
    }

}
