/*
 * Serves as the screen side of VoiceListPresenter for one device's voice list; createPresenter
 * builds that presenter from deviceId and this activity, so the extra must be read first.
 * bindViews reads "deviceId", then sets up the title bar, a clickable readme link and the list
 * view. The presenter calls back setRingLoading to build the adapter, onRingRefresh to add a
 * header with two local-voice rows, and showVoiceList or showVoiceLists to fill it. A long click
 * records selectedIndex and opens a rename/delete menu whose choices go back to the presenter.
 * onStart calls playVoice, onStop calls onVoiceSave, and onNewIntent calls onVoiceRefresh.
 */
package com.cydalin.ui.mdb.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseMvpActivity;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.dialog.ModifyVoiceNameDialog;
import com.cydalin.ui.mdb.adapter.VoiceListAdapter;
import com.cydalin.ui.mdb.contract.VoicePresenter;
import com.cydalin.ui.mdb.contract.VoiceView;
import com.cydalin.ui.mdb.presenter.VoiceListPresenter;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

public class MdbVoiceManagerActivity extends BaseMvpActivity<VoiceView> implements VoicePresenter{

    private String deviceId;
    private VoiceListAdapter adapter;
    private CustomTitlebar titleBar;
    private RecyclerView voiceList;
    private TextView readmeText;
    private SettingItemView localRingView;
    private SettingItemView localAlertView;

    /**
     * Voice index with the header row already subtracted. It is set on long click and read later
     * by the rename and delete dialogs.
     */
    private int selectedIndex;

    private void openReadme() {
        AppNavigator.openUrlInApp(this, App.getInstance().getConfig().getVoiceHelpUrl());
    }

    /**
     * Returns false only when there is no intent. An intent without the extra still returns true,
     * with deviceId left null.
     */
    private boolean readDeviceId() {
        boolean result = false;
        Intent itt = this.getIntent();
        if (itt != null) {
            result = true;
            deviceId = itt.getStringExtra("deviceId");
        }
        return result;
    }

    private void initTitleBar() {
        titleBar = (CustomTitlebar) findViewById(R.id.tb_voice_manager);
        titleBar.showBackAndTitle(ResourceUtils.getString(R.string.mdb_voice_mag_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType button, View v) {
                switch (button) {
                    case LeftimgBtn:
                        finish();//返回
                        break;
                    case RightimgBtn:
                        showSyncDialog();
                        break;
                }
            }
        });
        readmeText = (TextView) findViewById(R.id.readme_tv);
        // The first two characters of the readme text become an underlined link in the main color
        // that opens the help page. With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge is
        // not pulled into the span.
        SpannableString styledText = new SpannableString(readmeText.getText());
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                openReadme();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)),
                0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps the link from flashing a background color when tapped.
        readmeText.setHighlightColor(Color.TRANSPARENT);
        readmeText.setText(styledText, TextView.BufferType.SPANNABLE);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        readmeText.setMovementMethod(LinkMovementMethod.getInstance());

        voiceList = (RecyclerView) findView(R.id.voice_list);
    }

    private void showDeleteConfirm() {
        CustomDialog dialog = DeviceDialogs.createVoiceDeleteDialog(this,
                new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // The dialog is closed first. Only the right button then asks the presenter to
                // delete the voice at selectedIndex.
                dialog.cancel();
                if(CustomDialog.ButtonType.rightButton.equals(buttonType)) {
                    presenter.onVoiceDelete(selectedIndex);
                }
            }
        });
        dialog.show();
    }

    private void showRenameDialog() {
        // Pre-filled with the presenter's current name for the selected voice.
        ModifyVoiceNameDialog dialog = new ModifyVoiceNameDialog(this, presenter.getVoiceName(selectedIndex));
        dialog.setListener(new ModifyVoiceNameDialog.VoiceNameListener() {
            @Override
            public void onNameConfirmed(String oldName, String newName) {
                // Only the new name and the stored index are passed. The old name from the dialog
                // is not used.
                presenter.onVoiceRenamed(selectedIndex, newName);
            }
        });
        dialog.show();
    }

    private void showSyncDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(getString(R.string.common_dialog_title));
        dialog.setButtonTexts(getString(R.string.btn_cancle), getString(R.string.mdb_setting_sync_voice_ok));
        dialog.setMessage(this.getString(R.string.mdb_setting_sync_voice_hint));
        // Tapping outside does not close it, so the user has to choose one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.dismiss();
                // Only the right button reaches the presenter, through stopVoice. Cancel just
                // dismisses.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    presenter.stopVoice();
                }
            }
        });

        dialog.show();
    }

    private void pickVoice(int type) {
        // type is 0 from the ring header row and 1 from the alert header row.
        AppNavigator.openMdbLocalTones(this, deviceId, type);
    }

    @Override
    public void setRingLoading(boolean complete) {
        // The sync icon appears only when loading is complete. Otherwise the title bar keeps its
        // plain back-and-title form.
        if(complete) {
            titleBar.showBackTitleAndRightIcon(getString(R.string.mdb_voice_mag_title), R.drawable.btn_ipc_vioce_sync);
        }
        // Each call builds a fresh adapter, so a header added earlier by onRingRefresh is not
        // carried over.
        adapter = new VoiceListAdapter(this, deviceId);
        adapter.setItemLongClickListener(new VoiceListAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Subtracts one for the header row that onRingRefresh adds, so a long click on
                // position 3 selects voice 2.
                selectedIndex = position-1;
                // The presenter's onVoiceSave runs on every long click, before the menu is shown.
                presenter.onVoiceSave();
                showLongClickMenu(view);
            }
        });
        // Items can be edited only once loading is complete.
        adapter.setEditable(complete);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        voiceList.setLayoutManager(layoutManager);
        voiceList.setAdapter(adapter);
    }

    @Override
    public void onRingRefresh() {
        // The adapter must already exist, so this runs only after setRingLoading.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with the list as parent but without attaching gives the header proper layout
        // params while the adapter, not the RecyclerView, decides where it goes.
        View headerView = inflater.inflate(R.layout.view_mdb_voice_manager_header, voiceList, false);
        localRingView = (SettingItemView)headerView.findViewById(R.id.mdb_siv_local_voice_ring);
        localRingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVoice(0);
            }
        });
        localAlertView = (SettingItemView)headerView.findViewById(R.id.mdb_siv_local_voice_alert);
        localAlertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVoice(1);
            }
        });
        // Header rows are added only to the current adapter, so a later setRingLoading needs
        // another onRingRefresh to bring them back.
        adapter.addHeader(headerView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is not stored or read here, so deviceId stays as first read and only the
        // list is refreshed.
        presenter.onVoiceRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.playVoice();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onVoiceSave();
    }

    @Override
    public void bindViews() {
        if (!readDeviceId()) {
            finish();
            return;
        }

        initTitleBar();
    }

    @Override
    protected VoiceView createPresenter() {
        return new VoiceListPresenter(deviceId, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_voice_manager2;
    }

    @Override
    public void setVoiceSelected(String value, boolean show) {
        // The header rows exist only after onRingRefresh has inflated them, so earlier calls are
        // ignored.
        if(localRingView != null) {
            localRingView.getContentTextView().setText(value);
            localRingView.setSynVisible(show);
        }
    }

    @Override
    public void setVoicePlaying(String value, boolean show) {
        // Works the same way as setVoiceSelected, but for the alert row, and is likewise a no-op
        // before the header exists.
        if(localAlertView != null) {
            localAlertView.getContentTextView().setText(value);
            localAlertView.setSynVisible(show);
        }

    }

    @Override
    public void showVoiceList(List<VoiceData> voices) {
        // Needs the adapter from setRingLoading, so the presenter must call that first.
        adapter.setItems(voices);
    }

    @Override
    public void showVoiceLists(List<VoiceData> customVoices, List<VoiceData> synthesizedVoices) {
        adapter.setItemsWithSynthesized(customVoices, synthesizedVoices);
    }

    private void showLongClickMenu(View view) {
        String[] menus = ResourceUtils.getStringArray(R.array.voice_list_long_click_menu);
        BottomListPopupWindow popupWindow = new BottomListPopupWindow(this, menus);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 renames and 1 deletes. Any other position only closes the popup, as
                // do both of these.
                switch (position) {
                    case 0:
                        showRenameDialog();
                        break;
                    case 1:
                        showDeleteConfirm();
                        break;

                }
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtBottom(view);
    }

    @Override
    public Context getContext() {
        // The activity itself is the context the presenter works with.
        return this;
    }
}
