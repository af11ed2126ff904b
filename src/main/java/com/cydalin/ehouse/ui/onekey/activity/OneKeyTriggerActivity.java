/*
 * Edits one trigger condition set (an IntelligentBean) of the current scene. The Intent extras
 * choose between editing the trigger stored at rootIndex/childIndex, which is cloned, and creating
 * a new one for a given device. The device's product type decides which fragment edits the
 * trigger: the temperature/humidity fragment also receives extendName, five other listed types use
 * the generic fragment, and any other type shows a toast and no fragment. saveTrigger, reached
 * through the title bar callback, drops security conditions whose value is 0 and writes the
 * trigger back with the scene method chosen by addType.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.business.scene.manager.SceneManager;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.onekey.fragment.GenericTriggerFragment;
import com.cydalin.ehouse.ui.onekey.fragment.TemperHumidityTriggerFragment;

/**
 * 智能触发条件主界面
 */
public class OneKeyTriggerActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_onekey_trigger;
	}

	private CustomTitlebar titleBar;
	/**
	 * Position of the trigger in the scene; -1 when the extra is absent.
	 */
	private int rootIndex = -1;
	private int childIndex = -1;
	/**
	 * 0 = 编辑, 1 = 添加第一级触发条件, 2 = 添加第二级触发条件
	 */
	private int addType = 0;

	private String deviceId;
	private int productId;
	private IntelligentBean trigger;

	@Override
	public void initData() {
		titleBar = (CustomTitlebar) findViewById(R.id.onekey_trigger_titlebar);
		titleBar.showBackAndRight(getResources().getString(R.string.btn_back),
				getResources().getString(R.string.btn_ok));
		titleBar.setRightTxtColor(getResources().getColor(
				com.cydalin.ehouse.R.color.base_color_orange_2));
		titleBar.setButtonOnClickCallback(new TriggerTitleCallback(this));
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}

	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading the intent also picks and shows the editing fragment.
		loadIntent();

	}

	/**
	 * 加载界面参数和触发项
	 */
	private void loadIntent() {
		Intent intent = getIntent();
		rootIndex = getIntent().getIntExtra("trigger_root", -1);
		childIndex = getIntent().getIntExtra("trigger_child", -1);
		addType = getIntent().getIntExtra("trigger_add_type", 0);
		extendName = getIntent().getStringExtra("extend_name");
		// Add mode: the product id comes from the device registry and the trigger starts empty for
		// that device.
		if (addType != 0) {
			deviceId = intent.getStringExtra("device_id");
			productId = DeviceCenter.getInstance().getDevice(deviceId).productId;
			trigger = new IntelligentBean(deviceId);
		} else {
			IntelligentBean bean = SceneManager.getInstance().getCurrentScene()
					.getTrigger(rootIndex, childIndex);
			// A failure is only printed; if it happens before trigger is assigned, trigger stays
			// null and saveTrigger returns at once.
			try {
				trigger = bean.clone();
				deviceId = trigger.dev_id;
				productId = DeviceCenter.getInstance().getDevice(deviceId).productId;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showFragmentForProduct(productId);
	}

	private String extendName;

	private void showFragmentForProduct(int productId) {

		// Only the six listed product types get a fragment; for any other type currentFragment
		// stays null and the container stays empty.
		switch (ProductType.valueOf(productId)) {
		case Switcher:
			currentFragment = new GenericTriggerFragment(trigger);
			break;
		case Outlet:
			currentFragment = new GenericTriggerFragment(trigger);
			break;
		case SensorDoorContact:
			currentFragment = new GenericTriggerFragment(trigger);
			break;
		case SensorTemperHumidity:
			currentFragment = new TemperHumidityTriggerFragment(trigger,
					extendName);
			break;
		case SensorInfrared:
			currentFragment = new GenericTriggerFragment(trigger);
			break;
		case DoorLock:
			currentFragment = new GenericTriggerFragment(trigger);
			break;
		default:
			Toast.makeText(OneKeyTriggerActivity.this,  R.string.device_error_msg_this_dev_unsupport, Toast.LENGTH_SHORT)
					.show();
			break;
		}

		if (currentFragment != null)
			getFragmentManager().beginTransaction()
					.replace(R.id.onekey_trigger_container, currentFragment)
					.commit();

	}

	// 保存修改
	final void saveTrigger() {
		if (trigger == null)
			return;
		if (trigger.getCndList() != null)
			removeSecurityCondition();

		// A trigger with no conditions, or only disabled security ones, is not saved.
		if (trigger.getCndList() == null || trigger.getCndList().isEmpty())
			return;

		// 1 adds a first-level trigger, 2 adds a second-level one under childIndex, and any other
		// value replaces the trigger at rootIndex/childIndex.
		if (addType == 1) {
			SceneManager.getInstance().getCurrentScene().addFirstTrigger(rootIndex, trigger);
		} else if (addType == 2) {
			SceneManager.getInstance().getCurrentScene().addSecondTrigger(rootIndex, childIndex,
					trigger);
		} else {
			SceneManager.getInstance().getCurrentScene().setTrigger(rootIndex, childIndex, trigger);
		}
	}

	private void removeSecurityCondition() {

		// Walks backwards so a removal does not shift entries not yet visited.
		for (int i = trigger.getCndList().size() - 1; i >= 0; i--) {
			CndBean bean = trigger.getCndList().get(i);
			// The value goes through its string form and Double, so 0, "0" and 0.0 all count as
			// zero; example: 0.0 becomes "0.0", then 0, and the condition is removed.
			if (bean.key.equals("security")
					&& Double.valueOf(String.valueOf(bean.val)).intValue() == 0) {
				trigger.getCndList().remove(i);
			}
		}
	}
}
