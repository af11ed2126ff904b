/*
 * Lets the user rename a device. bindViews resolves the device from the intent's deviceId and
 * pre-fills the editor with deviceName. The title bar's right text button sends the new name to
 * the cloud API. Only when that call returns 200 does it update the name in DeviceCenter and close
 * the screen; any other result shows a failure message and leaves the screen open for another try.
 */
package com.cydalin.ui.device.activity;

import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import app.base.BasePresenter;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

public class ModifyDevNameActivity extends BaseActivity{
	private DeviceBase  device;
	private CustomUserEditText nameInput;
    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_devname;
    }

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	@Override
	public void bindViews() {
		String dev_id=getIntent().getStringExtra("deviceId");
		// deviceName only pre-fills the editor; the device itself is looked up by deviceId.
		String devName = getIntent().getStringExtra("deviceName");
        device = DeviceCenter.getInstance().getDevice(dev_id);
		if(device==null){
			showMessage(ResourceUtils.getString(R.string.global_invalid_device));
			finish();
			return;
		}

		final CustomTitlebar titlebar= (CustomTitlebar) findViewById(R.id.tb_dev_name_title);
		titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.modifydevname_title), ResourceUtils.getString(R.string.str_gobal_save));
		titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
			@Override
			public void onButtonClick(CustomTitlebar.ButtonType ButtonType, View v) {
				switch (ButtonType){
				case LeftimgBtn:
					finish();
					break;
				case RighttvBtn:
					saveName();
					break;
				}
			}
		});
		nameInput = (CustomUserEditText) findViewById(R.id.et_dev_name);
		nameInput.setTextMsg(devName);
		nameInput.setHintMsg(ResourceUtils.getString(R.string.modifydevname_hint));
	}
	private void saveName(){
        showLoading(ResourceUtils.getString(R.string.modifydevname_ing));
		// The text is read once and captured, so DeviceCenter is given exactly the name that was
		// sent.
		final String text = nameInput.getText();
        CoreFactory.getCloudApi().modifyDeviceName("modifyname", device, text, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int result, String s) {
                dismissLoading();
                if (200 == result) {
					// The local name changes only after the server accepts it, which keeps
					// DeviceCenter in step with the cloud.
					DeviceCenter.getInstance().setName(device, text);
					showMessage(R.string.modifydevname_succ);
					finish();
                } else {
					showMessage(R.string.modifydevname_fail);
                }
            }
        });
	}
}
