/*
 * Shows an available app update and lets the user download it, switching between a button panel
 * and a download progress panel. bindViews reads the "version_str" extra and passes it to
 * presenter.parseUpgradeInfo. The public methods onUpgradeInfo, fillVersionInfo, updateProgress
 * and showToast fill and update the screen. The upgrade button is debounced, then storage
 * permissions are checked before presenter.downloadUpgrade runs. In force mode the later button is
 * hidden and the back key is swallowed.
 */
package com.cydalin.ui.usr.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.controller.UpgradePresenter;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class UpgradeActivity extends BaseActivity {
	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to the storage permission
	 * request.
	 */
	private static final int REQUEST_PERMISSION_CODE = 1004;
	private CustomTitlebar titlebar;
	private TextView versionText;
	private TextView versionSizeText;
	private TextView logText;
	private Button upgradeButton;
	private Button laterButton;
	private Button cancelButton;
	private TextView tipsText;
	private LinearLayout buttonLayout;
	private LinearLayout progressLayout;
	private ProgressBar progressBar;
	private TextView progressHint;
	private ImageView logoView;
	private ProgressDialog progressDialog = null;
	public String versionStr = null;
	/**
	 * Set by showForceUpgrade and cleared by showOptionalUpgrade; onKeyDown reads it.
	 */
	private boolean forceUpgrade = false;
	private UpgradePresenter presenter;

	private void startUpgrade() {
		presenter.downloadUpgrade();
	}
	private void checkPermissionsAndUpgrade() {
		// Runtime permission prompts exist only from Android 6.0 (M). On older versions the
		// permissions are granted at install, and the download starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissionArray;
			List<String> permissionList = new ArrayList<>();
			//读SD卡
			int readPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			if (readPermission != PackageManager.PERMISSION_GRANTED) {
				permissionList
						.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			//写SD卡
			int writePermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (writePermission != PackageManager.PERMISSION_GRANTED) {
				permissionList
						.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			// Only permissions not yet granted are requested. If both are already granted the list
			// is empty, and the download starts without a prompt.
			permissionArray = new String[permissionList.size()];
			if (!permissionList.isEmpty()) {
				ActivityCompat.requestPermissions(this, permissionList
						.toArray(permissionArray), REQUEST_PERMISSION_CODE);
			} else {
				startUpgrade();
			}
		} else {
			startUpgrade();
		}
	}

	private long lastClickTime;
	/**
	 * Debounces the upgrade button with an 800 ms window.
	 */
	public boolean isDoubleClick() { //为以解决快速重复点击问题
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Example: a click at t=10000 stores lastClickTime. A click at t=10500 gives 500, so it is
		// ignored and lastClickTime does not move. A click at t=10900 gives 900 and counts. The
		// first click compares against 0 and passes.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
   public void showProgressView(){
	   buttonLayout.setVisibility(View.GONE);
	   progressLayout.setVisibility(View.VISIBLE);
	   tipsText.setVisibility(View.GONE);
   }
	@Override protected void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed here. dismissLoading skips the dismissal once the activity is finishing and
		// leaves it to this method.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
		// Runs on every destroy, including after the later button's finish().
		presenter.startUpgrade();
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In force mode the back key is consumed by returning true, so the screen stays;
			// otherwise default handling closes it.
			if (forceUpgrade) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override public void onRequestPermissionsResult(int requestCode,
	                                                 @NonNull String[] permissions,
	                                                 @NonNull
	                                                 int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_CODE:
				// Only the first result is checked. Because READ is added to the list before
				// WRITE, that is the read permission when both were requested. A denial shows a
				// hint and leaves the buttons as they are.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startUpgrade();
				} else {
					// Permission Denied
					showToastResource(R.string.permission_req_deny_sd_hint);
				}
				break;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	@Override public BasePresenter getPresenter() {
		return presenter;
	}

	@Override public void setUp() {
		// bindViews calls parseUpgradeInfo on this presenter, so it depends on setUp having run
		// first.
		presenter = new UpgradePresenter(this);

	}

	@Override public void bindViews() {
		versionStr = getIntent().getStringExtra("version_str");
		versionText = (TextView) findViewById(R.id.show_upgrade_version);
		versionSizeText = (TextView) findViewById(R.id.show_upgrade_version_size);
		logText = (TextView) findViewById(R.id.show_upgrade_log);
		upgradeButton = (Button) findViewById(R.id.upgrade_button);
		laterButton = (Button) findViewById(R.id.later_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		progressBar = (ProgressBar) findViewById(R.id.upgrade_progress);
		tipsText = (TextView) findViewById(R.id.upgrade_tips);
		buttonLayout = (LinearLayout) findViewById(R.id.upgrade_button_layout);
		progressLayout = (LinearLayout) findViewById(R.id.upgrade_gress_layout);
        // Called before the click listeners, the titlebar, progressHint and the logo are bound.
        // Anything the presenter does synchronously here can only rely on the views found above.
        presenter.parseUpgradeInfo(versionStr);
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// A second tap within 800 ms of the last accepted one is dropped, so the
				// permission check and the download are not started twice.
				if (isDoubleClick()) {
					return;
				}
				checkPermissionsAndUpgrade();
			}
		});
		// This button is hidden in force mode, so only an optional update can be put off.
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				presenter.startUpgrade();
			}
		});
		titlebar = (CustomTitlebar) findViewById(R.id.tb_upgrade);
		titlebar.showTitleOnly(ResourceUtils.getString(R.string.update_title));
		progressHint = (TextView) findViewById(R.id.progress_hint);
		logoView = (ImageView) findViewById(R.id.iv_upgrade_logo);
		// The logo comes from the app-wide config rather than a fixed drawable.
		logoView.setImageResource(App.getInstance().getConfig().getLogoResId());
	}

	@Override public int getLayoutId() {
		return R.layout.activity_upgrade;
	}

	public void showToast(int resId) {
		ToastUtil.showLong(this, resId);
	}

	public void updateProgress(int progress) {
		showProgressView();
		// The progress panel is shown on every call, but only values from 0 to 100 update the bar
		// and the text. For example, 42 shows "42％", while -1 or 150 leave both unchanged.
		if (progress >= 0 && progress <= 100) {
			progressBar.setProgress(progress);
			progressHint.setText(progress + "％");
		}
	}

	public void showForceUpgrade(VersionInfo.VersionEntry entry) {
		forceUpgrade = true;

		buttonLayout.setVisibility(View.VISIBLE);
		tipsText.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);

		// Hiding the later button leaves upgrade as the only way forward from the button panel.
		laterButton.setVisibility(View.GONE);
	}

	public void fillVersionInfo(VersionInfo.VersionEntry entry) {
		versionText.setText(entry.version);
		logText.setText(entry.description);

		int size = entry.file_size;

		if (size > 0) {
			// Divides by 1048576 and rounds to two decimals. For 3,000,000: 2.861…, times 100 is
			// 286.1, rounded to 286, back to 2.86, shown as "2.86M". A size of 0 or less leaves
			// the size text unchanged.
			float sizeM = Math.round(size / (1024.0f * 1024.0f) * 100) / 100f;

			versionSizeText.setText(sizeM + "M");
		}
	}

	public void showOptionalUpgrade(VersionInfo response) {
		forceUpgrade = false;
		buttonLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		tipsText.setVisibility(View.GONE);
		laterButton.setVisibility(View.VISIBLE);
	}

	public void onUpgradeInfo(VersionInfo data) {
		// Force mode reads versions.get(0), so the list must hold at least one entry whenever
		// is_force is set.
		if (data.is_force) {
			showForceUpgrade(data.versions.get(0));
		} else {
			showOptionalUpgrade(data);
		}
	}

	@Override
	public void showLoading(String msg) {
		// No dialog is created or shown while the activity is finishing.
		if(isFinishing()){
			return;
		}
		// Built lazily and reused while it exists; setCancelable(true) lets the back key cancel
		// it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	@Override
	public void dismissLoading() {
		if(isFinishing()){
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			// Cleared so the next showLoading builds a fresh dialog.
			progressDialog = null;
		}
	}

}
