/*
 * Lists trigger candidates for the scene being edited and passes the choice on. An item that has a
 * trigger opens OneKeyTriggerActivity, forwarding its device id, product id and extend name, the
 * trigger_root and trigger_child values received here, and trigger_add_type (default 1). The
 * no-trigger item instead marks the editing scene as a confirmed one-key control, provided it has
 * no timing and no triggers. Either way this screen then closes.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import app.base.BasePresenter;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.adapter.TriggerItem;
import com.cydalin.ui.onekey.adapter.TriggerListAdapter;
import com.cydalin.ui.onekey.adapter.TriggerSelectListener;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

public class OnekeyAddTriggerActivity
        extends BaseSpotmauActivity
        implements TriggerSelectListener {

	private CustomTitlebar titlebar;
	private TriggerListAdapter adapter;
	private RecyclerView deviceList;

	/**
	 * -1 when the caller passed no value; it is forwarded unchanged.
	 */
	private int triggerRoot = -1;
	private int triggerChild = -1;

	@Override
	public int getLayoutId() {
		return R.layout.activity_onekey_add_trigger;
	}

	@Override
	public void initViews() {

		triggerRoot = getIntent().getIntExtra("trigger_root", -1);
		triggerChild = getIntent().getIntExtra("trigger_child", -1);

		titlebar = (CustomTitlebar) findViewById(2131362382);
		titlebar.setTitleWithBack(ResourceUtils.getString(R.string.select_device_title));
		titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
			@Override
			public void onButtonClick(TitlebarButton btn, View view) {
				if (btn == TitlebarButton.LeftimgBtn) {
					finish();
				}
			}
		});

		deviceList = (RecyclerView) findViewById(R.id.onekeyDeviceList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		deviceList.setLayoutManager(layoutManager);

		adapter = new TriggerListAdapter(this);
		adapter.setOnTriggerSelectListener(this);

		deviceList.setAdapter(adapter);
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}


	/**
	 * Nothing needs doing when the list finishes refreshing.
	 */
	@Override
	public void onRefreshComplete() {
	}

	@Override
	public void onItemSelected(int position, TriggerItem item) {
		
		if (!item.noTrigger) {
			Intent intent = new Intent(this, OneKeyTriggerActivity.class);
			intent.putExtra("device_id", item.device.id);
			intent.putExtra("product_id", item.device.productId);
			intent.putExtra("extend_name", item.extendName);
			intent.putExtra("trigger_root", triggerRoot);
			intent.putExtra("trigger_child", triggerChild);
			intent.putExtra("trigger_add_type", this.getIntent().getIntExtra("trigger_add_type", 1));
			startActivity(intent);
			
		} else {
			ControlScene scene = SceneConflictManager.getInstance().getEditingScene();
			if (scene != null) {
				// A scene that has a timing or a non-empty trigger list is left unchanged.
				if (scene.getTiming() == null
						&& (scene.getTrigger() == null || scene.getTrigger().isEmpty())) {
					scene.isSureOneKeyCtrl = true;
				}
			}
		}
		// Closes right after starting the next screen, so backing out of that screen returns to
		// the caller rather than to this list.
		finish();
	}
}
