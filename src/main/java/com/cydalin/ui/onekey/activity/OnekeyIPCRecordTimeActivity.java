/*
 * Lets the user pick a camera recording length and returns it in seconds to the caller. initViews
 * builds the list and adapter and then calls initData, which reads the incoming "time" extra and
 * preselects a matching row. A row tap either returns a fixed length or opens a dialog for a
 * custom value. Every path ends in returnResult, which puts recordSeconds into the result intent
 * as "time" and finishes.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.common.utils.DensityUtils;
import com.cydalin.common.utils.ResourceUtils;
import com.cydalin.common.view.DividerDecoration;
import com.cydalin.common.ResultCallback;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.adapter.RecordTimeAdapter;
import com.cydalin.ui.onekey.adapter.RecordTimeCallback;
import com.cydalin.ui.smartctrl.helper.DialogHelper;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

/**
 * 摄像机录像时长设置界面
 */
public class OnekeyIPCRecordTimeActivity extends BaseSpotmauActivity implements RecordTimeCallback {

    private RecyclerView recyclerView;
    private CustomTitlebar titlebar;
    private RecordTimeAdapter adapter;
    private Dialog timeDialog;

    /**
     * 录像时长信息
     */
    long recordSeconds;

    private void initData() {
        Intent i = getIntent();//Get the intent that started this activity
        if (i == null) {
            finish();
        } else {
            // A missing extra becomes -1, which selects no row.
            recordSeconds = i.getLongExtra("time", -1);
            // The scene is only checked for null here; without one the screen shows a message and
            // closes.
            ControlScene scene = SceneConflictManager.getInstance().getCurrentScene();
            if (scene == null) {
                updateLoadingMessage("联动出错");
                finish();
            } else {
                applyRecordTime();
            }
        }
    }

    private void applyRecordTime() {
        // Only values in (0, 40) and 60 preselect a row. 60 maps to row 3, and other values map to
        // seconds / 10 - 1, e.g. 30 gives row 2 and 15 gives row 0.
        if (recordSeconds == 60 || (recordSeconds < 40 && recordSeconds > 0)) {
            if (recordSeconds == 60) {
                adapter.selectPosition(3);
            } else {
                adapter.selectPosition((int) (recordSeconds / 10) - 1);
            }
        } else {
            // Any other value, such as -1, 45 or 120, clears the selection.
            adapter.selectPosition(-1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ipc_camerajs_time;
    }

    private void showTimeDialog() {
        // The dialog is built once and reused on later taps of the last row.
        if (timeDialog == null) {
            timeDialog = DialogHelper.createRecordTimeDialog(this, new RecordTimeDialogCallback(this));
        }
        timeDialog.show();
    }

    @Override
    public void onItemSelected(int position) {
        // The last row opens the custom-length dialog. The second to last row means 60 seconds.
        // Every other row gives (position + 1) * 10, so position 0 gives 10 and position 2 gives
        // 30.
        if (position == adapter.getItemCount() - 1) {
            showTimeDialog();
        } else {
            if (position == adapter.getItemCount() - 2) {
                recordSeconds = 60;
            } else {
                recordSeconds = (position + 1) * 10;
            }
            returnResult();
        }
    }

    final void returnResult() {
        // The result always carries RESULT_OK and the current recordSeconds, even when leaving by
        // the back button.
        Intent i = new Intent(this, OnekeyAddIPCExecuteActivity.class);
        i.putExtra("time", recordSeconds);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void initViews() {

        titlebar = findViewById(R.id.title_bar);
        titlebar.setTitle("录像时长");
        titlebar.setButtonOnClickCallback(new TitlebarListener(this));
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration decoration = new DividerDecoration(0,
                ResourceUtils.getColor(R.color.common_divider), DensityUtils.dpToPx(1.0F));
        recyclerView.addItemDecoration(decoration);
        adapter = new RecordTimeAdapter(this);
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        // initData runs last because applyRecordTime needs the adapter created above.
        initData();
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    static class TitlebarListener implements TitlebarClickListener {
       final OnekeyIPCRecordTimeActivity activity;

       TitlebarListener(OnekeyIPCRecordTimeActivity activity) {
          this.activity = activity;
       }

       @Override
       public void onButtonClick(TitlebarButton button, View view) {
          // The back button returns the current value instead of cancelling, so an unchanged
          // incoming length, even -1, goes back to the caller.
          if(button == TitlebarButton.LeftimgBtn) {
             this.activity.returnResult();
          }

       }
    }

    static class RecordTimeDialogCallback implements ResultCallback<Long> {
       final OnekeyIPCRecordTimeActivity activity;

       RecordTimeDialogCallback(OnekeyIPCRecordTimeActivity activity) {
          this.activity = activity;
       }

       /**
        * Whatever the code, the dialog's seconds become the result and the screen closes at once.
        */
       @Override
       public void onResultCallback(int code, Long seconds) {
          this.activity.recordSeconds = seconds;
          this.activity.returnResult();
       }
    }
}
