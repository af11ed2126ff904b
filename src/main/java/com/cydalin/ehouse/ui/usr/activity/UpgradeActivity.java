/*
 * Presents a new app version and its download progress. initView creates the UpgradePresenter.
 * initData then reads the "version_str" extra and passes it to presenter.initVersion after all
 * views are found, so the presenter must already exist. handleVersionInfo switches to the forced
 * or the optional layout, and forced mode also swallows the back key. During download, a
 * percentage label follows the filled end of the bar, using widths gathered by layout listeners.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.usr.presenter.UpgradePresenter;

public class UpgradeActivity extends BaseActivity {

	private TextView versionNameText;
	private TextView fileSizeText;
	private TextView descriptionText;
	private Button upgradeButton;
	private Button laterButton;
	private Button cancelButton;

	ProgressBar downloadProgressBar;
	TextView progressPercentText;

	UpgradePresenter presenter;

	private TextView updateHintText;
	private CustomTitlebar titlebar;

	/**
	 * Measured widths in pixels. A value of 0 means not yet measured, which makes showIdleUi
	 * register the layout listeners.
	 */
	public int containerWidth = 0;
	public int barWidth = 0;
	public int textWidth = 0;
    private ProgressDialog progressDialog = null;
    public String versionString = null;
    private boolean forceUpdate = false;

    @Override
	public int getLayoutId() {
		return R.layout.activity_upgrade;
	}

    public void showToast(int resId) {
        Toast.makeText(this, ResourceUtils.getString(resId), Toast.LENGTH_LONG).show();
    }

    /**
     * 强制升级时的顶部升级提示
     * @param version 版本信息
     */
    public void showForceUpdateUi(VersionInfo.Version version) {
        // Sets the flag that onKeyDown reads, so back is ignored from here on.
        forceUpdate = true;
        downloadLayout.setVisibility(View.VISIBLE);
        updateHintText.setVisibility(View.VISIBLE);
        idleLayout.setVisibility(View.GONE);
        laterButton.setVisibility(View.GONE);
    }

    /**
     * 可选升级时的可选项目变化
     * @param versionInfo 版本信息
     */
    public void showOptionalUpdateUi(VersionInfo versionInfo) {
        forceUpdate = false;
        downloadLayout.setVisibility(View.VISIBLE);
        idleLayout.setVisibility(View.GONE);
        updateHintText.setVisibility(View.GONE);
        laterButton.setVisibility(View.VISIBLE);
    }

	@Override
	public void showMessage(String text) {
        // A finishing activity cannot show a new dialog window, so the call is dropped.
        if (isFinishing())
            return;

        // One dialog is reused until hideMessage discards it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
        }

        progressDialog.setMessage(text);
        progressDialog.show();
    }

    LinearLayout.LayoutParams textLayoutParams = null;

    /**
     * Centres the label over the filled end of the bar: the left gap (container minus bar)/2, plus
     * the filled length, minus half the label width. For example, container 1000, bar 800, text 60
     * and progress 50 give 100 + 400 - 30 = 470. Multiplying before dividing by 100 avoids losing
     * precision in integer division.
     */
    public int calcProgressTextMargin(int progress) {
        return (containerWidth - barWidth) / 2 + barWidth * progress / 100 - textWidth / 2;
    }

	public void updateDownloadProgress(int percentage) {
        // Switches layouts before the range check, so an out-of-range value still changes the
        // layout but leaves the bar and label unchanged.
        showIdleUi();

        if (percentage < 0 || percentage > 100)
            return;

        downloadProgressBar.setProgress(percentage);
        progressPercentText.setText(percentage + "％");
        int left = calcProgressTextMargin(percentage);

        textLayoutParams = (LinearLayout.LayoutParams) progressPercentText.getLayoutParams();
        textLayoutParams.leftMargin = left;
        progressPercentText.setLayoutParams(textLayoutParams);
	}

	public void showVersionInfo(VersionInfo.Version version) {
		versionNameText.setText(version.new_version);
		descriptionText.setText(version.description);
        if (!StringUtils.isEmpty(version.file_size)) {
            // Converts bytes to megabytes with two decimals. For example, 1572864 / 1048576 = 1.5,
            // times 100 gives 150, which rounds to 150, and dividing by 100 shows "1.5M".
            // parseFloat throws on non-numeric text.
            float fileSize = Float.parseFloat(version.file_size);
            float mbFileSize = Math.round(fileSize / (1024f * 1024f) * 100) / 100f;
            fileSizeText.setText(mbFileSize + "M");
        }
	}

    public void handleVersionInfo(VersionInfo versionInfo) {
        // Forced mode passes only the first entry of versions, so the list must hold at least one.
        if (versionInfo.is_force)
            showForceUpdateUi(versionInfo.versions.get(0));
        else
            showOptionalUpdateUi(versionInfo);
    }

    /**
	 * 初始化数据, 包含文本赋值等
	 */
	@Override
	public void initData() {
        versionString = getIntent().getStringExtra("version_str");
		versionNameText = (TextView) this.findViewById(R.id.upgrade_version_name);
		fileSizeText = (TextView) this.findViewById(R.id.upgrade_version_size);
		descriptionText = (TextView) this.findViewById(R.id.upgrade_version_description);
		upgradeButton = (Button) this.findViewById(R.id.upgrade_button);
        laterButton = (Button) this.findViewById(R.id.upgrade_later_button);
        cancelButton = (Button) this.findViewById(R.id.upgrade_cancel_button);
		downloadProgressBar = (ProgressBar) this.findViewById(R.id.upgrade_progressbar);
        progressPercentText = (TextView) this.findViewById(R.id.upgrade_percentage_text);
		updateHintText = (TextView) this.findViewById(R.id.upgrade_prompt_text);
        downloadLayout = (LinearLayout) this.findViewById(R.id.upgrade_download_container);
        idleLayout = (LinearLayout) this.findViewById(R.id.upgrade_idle_container);

        // Runs after every view is found, so anything initVersion triggers can update them.
        presenter.initVersion(versionString);

		upgradeButton.setOnClickListener(new UpgradeConfirmListener(this));

        laterButton.setOnClickListener(new UpgradeLaterListener(this));

        cancelButton.setOnClickListener(new UpgradeExitListener(this));

		titlebar = (CustomTitlebar) this.findViewById(R.id.upgrade_titlebar);
		titlebar.showTitleOnly("检测到新版本");
	}
	
	@Override
	public void initView() {
		presenter = new UpgradePresenter(this);

    }
	
	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}

    @Override
    public void hideMessage() {
        // Cancelling and then dropping the reference makes the next showMessage build a fresh
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    LinearLayout idleLayout;
    private LinearLayout downloadLayout;

    public void showIdleUi() {
        downloadLayout.setVisibility(View.GONE);
        idleLayout.setVisibility(View.VISIBLE);
        updateHintText.setVisibility(View.GONE);

        // Any unmeasured width triggers registration, and each call made while a width is still 0
        // registers another set of listeners.
        if (barWidth == 0 || containerWidth == 0 || textWidth == 0)
            registerLayoutListeners();
    }

    public void registerLayoutListeners() {
        downloadProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ProgressBarLayoutListener(this));
        idleLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonLayoutListener(this));

        progressPercentText.getViewTreeObserver().addOnGlobalLayoutListener(new ProgressTextLayoutListener(this));
    }

    private static final int TIME_TO_PRESS_TWICE = 800;

    private long lastClickTime;

    /**
     * The first press records its time and returns false. A second press within 800 ms returns
     * true without moving the stored time, so a third press is measured from the first. A delta of
     * 0 counts as a new first press.
     */
    public boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        long delta = now - lastClickTime;
        boolean result = (0 < delta && delta < TIME_TO_PRESS_TWICE);
        if (!result)
            lastClickTime = now;
        return result;
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // In forced mode the back key is consumed, so back cannot leave this screen; otherwise
        // default handling applies.
        if (code == KeyEvent.KEYCODE_BACK && forceUpdate)
            return true;

        return super.onKeyDown(code, event);
    }
}
