/*
 * Checks the server for a newer app version and opens the about screen. The update check shows a
 * progress dialog and sends the app version, platform and mode "1" through CloudAPI. On the reply
 * it dismisses the dialog, then either shows a result toast or opens UpgradeActivity with the
 * reply as JSON. Both actions use the activity stored by setBaseActivity, so that must run first.
 */
package com.cydalin.ehouse.ui.usr.controller;

import android.content.Intent;

import com.google.gson.Gson;
import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.common.util.AppUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.CheckUpgradeP;
import com.cydalin.core.net.bean.CheckUpgradeReq;
import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.ehouse.ui.usr.activity.AboutActivity;
import com.cydalin.ehouse.ui.usr.activity.OtherActivity;
import com.cydalin.ehouse.ui.usr.activity.UpgradeActivity;
import com.cydalin.spotmau.R;

public class OtherController extends BaseController {
	private OtherActivity mActivity;

	public OtherController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public BaseActivity getActivity() {
		return mActivity;
	}

	@Override
	public void setBaseActivity(BaseActivity activity) {
		// The cast throws ClassCastException for any activity that is not an OtherActivity.
		mActivity = (OtherActivity)activity;

	}

	@Override
	public void initUIHandler() {

	}

	public void checkNewVersionUpgrade(){
        
        
		mActivity.showProgressDialog(ResourceUtils.getResourcesString(R.string.upgrade_result_progress));

		String current_version = AppUtils.getApkVersion(mActivity);
		
		String upgrade_type = LibConstants.getPlatform(mActivity);
		
        CheckUpgradeReq checkUpgrade = new CheckUpgradeReq();
        checkUpgrade.setCurrent_version(current_version);
        checkUpgrade.setUpgrade_type(upgrade_type);
        checkUpgrade.setMode("1");
		
		// The reply is parsed into a CheckUpgradeP. Both callbacks dismiss the progress dialog
		// before reacting.
		CloudAPI.request(null, 22, checkUpgrade, new CheckUpgradeP(), new OnResultCallback<CheckUpgradeP>(){ 
			@Override
			public void onError(int responseCode, Exception e) {
				mActivity.cancelProgressDialog();
				// Response code 201 is treated as already being on the latest version. Any other
				// error code shows the failure toast.
				if (201 == Integer.valueOf(responseCode).intValue()){
					mActivity.showUpgradeToast(R.string.upgrade_result_is_new);//已经是最新版本了！
				} else {
					mActivity.showUpgradeToast(R.string.upgrade_result_failure);
				}
			}
			
			@Override
			public void onSuccess(CheckUpgradeP data) {
				mActivity.cancelProgressDialog();
				if (data != null){
					
					Gson gson = new Gson();
					// The reply is serialized to a JSON string so it can travel as an Intent extra
					// under "version_str".
					String mData = gson.toJson(data, CheckUpgradeP.class);
					
					Intent intent = new Intent();
					intent.setClass(mActivity, UpgradeActivity.class);
					intent.putExtra("version_str", mData);
					mActivity.startActivity(intent);
				} else {
					mActivity.showUpgradeToast(R.string.upgrade_result_failure);
				}
				
			}
		});
		
	}
	
	public void goAbout(){
		Intent intent = new Intent();
		intent.setClass(mActivity, AboutActivity.class);
		mActivity.startActivity(intent);
	}
}
