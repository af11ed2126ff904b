/*
 * Shows a list of devices and possible actions to add to a one-key scene, and sends the user to
 * the editor screen that fits the chosen item. OnekeyAddExecuteAdapter fills the RecyclerView and
 * calls back through OnExecuteSelectListener, which this activity implements. Each route passes
 * the device id as "device_id", except the placeholder route, which passes "from_type". After a
 * successful hand-off the picker finishes, so going back from the editor skips this list. The only
 * exit from this screen without choosing an item is the title bar back button.
 */
package com.cydalin.ui.onekey.execute;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;

import com.cydalin.business.device.upgrade.UpgradeValidator;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.execute.device.OnekeyAddCurtainActivity;
import com.cydalin.ui.onekey.execute.device.OnekeyAddIPCExecuteActivity;
import com.cydalin.ui.onekey.execute.device.SceneDLockExecuteActivity;
import com.cydalin.ui.onekey.execute.device.SceneMdbExecuteActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class OnekeyAddExecuteActivity extends BaseActivity implements OnekeyAddExecuteAdapter.OnExecuteSelectListener {

    private CustomTitlebar titlebar;
    private RecyclerView recyclerView;
    private OnekeyAddExecuteAdapter adapter;


    @Override
    public void onSelected(int position, DeviceBase item) {
        if (item instanceof PlaceholderDevice) {
            // When upgrades are disabled, a message is shown and the method returns early. This is
            // the one path that skips the finish() at the end, so the picker stays open.
            if (!UpgradeValidator.isUpgradeEnabled()) {
                showMessage(ResourceUtils.getString(R.string.onekey_editexecutemsg_no_cbox));
                return;
            }
            Intent intent = new Intent(this, OnekeyEditExecuteMsgActivity.class);
            String id = item.id;
            // The flag is 0 only when the placeholder id is exactly "sendNotice". Any other id,
            // including null, gives 1, because equals is called on the literal and never on the
            // id.
            intent.putExtra("from_type", !"sendNotice".equals(id) ? 1 : 0);
            startActivity(intent);
        } else if (item instanceof Curtain) {
            Intent intent = new Intent(this, OnekeyAddCurtainActivity.class);
            intent.putExtra("device_id", item.id);
            startActivity(intent);
        } else if (item instanceof MdbIpcDevice) {
            Intent intent = new Intent(this, SceneMdbExecuteActivity.class);
            intent.putExtra("device_id", item.id);
            startActivity(intent);
        } else if (item instanceof IPCPlayer) {
            Intent intent = new Intent(this, OnekeyAddIPCExecuteActivity.class);
            intent.putExtra("device_id", item.id);
            startActivity(intent);
        } else if (item instanceof DoorLock) {
            Intent intent = new Intent(this, SceneDLockExecuteActivity.class).putExtra("device_id", item.id);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, OneKeyAddOperationActivity.class);
            intent.putExtra("device_id", item.id);
            startActivity(intent);
        }
        // Reached by every branch except the early return above, so the picker closes once the
        // next screen has been started.
        finish();
    }

    @Override
    public void bindViews() {

        titlebar = findViewById(R.id.tb_addexecute_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.onekey_addexecute_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView = findViewById(R.id.rv_addexecute_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OnekeyAddExecuteAdapter(this);
        // The listener is set before the adapter is attached, so any tap on the list reaches
        // onSelected.
        adapter.setOnExecuteSelectListener(this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_addexecute;
    }

    @Override
    public void setUp() {
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
