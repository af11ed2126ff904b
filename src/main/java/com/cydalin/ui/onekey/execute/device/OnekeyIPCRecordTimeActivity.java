/*
 * Lets the user pick a video length and returns it to the caller as the "time" extra with
 * RESULT_OK. bindViews builds the titlebar and the list of lengths, then calls readRecordTime,
 * which reads the caller's current length and highlights it in the adapter. Choosing a preset row
 * returns at once. The last row opens a time picker dialog, and the dialog's answer is returned
 * instead. The back button also returns, so every exit through this code hands back the length
 * currently held.
 */
package com.cydalin.ui.onekey.execute.device;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.DividerItemDecoration;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.scene.SceneDialogs;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;
import app.component.AppServices;

public class OnekeyIPCRecordTimeActivity extends BaseActivity implements RecordTimeAdapter.OnItemSelectListener {

    private RecordTimeAdapter adapter;
    private CustomTitlebar titlebar;

    private RecyclerView recordList;

    /**
     * Holds -1 when the caller passed no length. Leaving with back returns it unchanged.
     */
    private long recordTime;
    private Dialog pickerDialog;

    /**
     * If there is no current scene, the screen shows an error and closes without setting a result.
     */
    private void readRecordTime() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        recordTime = intent.getLongExtra("time", -1);
        if (null == AppServices.getDeviceDataService().getCurrentScene()) {
            showMessage(ResourceUtils.getString(R.string.onekey_editexecutemsg_error_scene));
            finish();
            return;
        }
        selectCurrentTime();
    }

    private void returnResult() {
        // The caller reads only the "time" extra. The result always goes to the activity that
        // started this one, so the component set here does not decide where it goes.
        Intent intent = new Intent(this, OnekeyAddIPCExecuteActivity.class);
        intent.putExtra("time", recordTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showPicker() {
        // The dialog is built once and then reused, so its starting value is the length held when
        // it was first opened.
        if (null == pickerDialog) {
            pickerDialog = SceneDialogs.createTimePickerDialog(this, recordTime, new ResultCallback<Long>() {
                @Override
                public void onResultCallback(int rspCode, Long result) {
                    recordTime = result;
                    returnResult();
                }
            });
        }
        pickerDialog.show();
    }

    private void selectCurrentTime() {
        adapter.setSelectedTime(recordTime);
    }

    /**
     * Maps a row to a length by its position, relying on the adapter's order: the last row is
     * custom, the second-to-last is 45, and earlier rows give (index + 1) * 10. For example, with
     * six rows, indices 0 to 3 give 10, 20, 30 and 40, index 4 gives 45, and index 5 opens the
     * picker.
     */
    @Override
    public void onItemSelected(int index) {
        if (index == adapter.getItemCount() - 1) {   // 自定义时长
            showPicker();
        } else {
            if (index == adapter.getItemCount() - 2) {   // 45秒
                recordTime = 45;
            } else {
                recordTime = (index + 1) * 10;
            }
            returnResult();
        }
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_ipcrecordtime_titlebar);
        titlebar.showBackAndTitle("录像时长");
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // Back returns the unchanged length with RESULT_OK instead of cancelling.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn)
                    returnResult();
            }
        });

        recordList = (RecyclerView) findViewById(R.id.rv_ipcrecordtime_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recordList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                0, ResourceUtils.getColor(R.color.public_color_line),
                (int) ResourceUtils.getDimension(R.dimen.public_line_normal));
        recordList.addItemDecoration(dividerItemDecoration);
        adapter = new RecordTimeAdapter(this);
        adapter.setOnItemSelectListener(this);
        recordList.setAdapter(adapter);

        // Called last because selectCurrentTime needs the adapter created just above.
        readRecordTime();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_ipcrecordtime;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
