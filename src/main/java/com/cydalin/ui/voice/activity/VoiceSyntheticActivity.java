/*
 * Screen that turns up to 100 characters of typed text into a synthesized voice clip for a device
 * and saves it. The user types text and picks a voice type, and synthesize asks VoiceManager to
 * generate audio into its voice directory. The result is kept in a SynthesisDraft along with the
 * text and type that produced it. The synthesize button is enabled only when the input differs
 * from the draft. The title bar save button is enabled only when a clip exists and still matches
 * the input. Saving uploads the file under a chosen name and opens the voice list; an unsaved clip
 * is deleted when the activity is destroyed.
 */
package com.cydalin.ui.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.spotmau.R;
import com.cydalin.common.ResultCallback;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.dialog.ModifyNameDialog;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.VoiceItemView;
import app.base.BasePresenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceSyntheticActivity extends BaseActivity implements TextWatcher {

    private CustomTitlebar titleBar;
    private Button synthesizeButton;
    private SettingItemView voiceTypeItem;
    private EditText inputText;
    private TextView limitText;
    private VoiceItemView voiceItemView;
    private ModifyNameDialog modifyNameDialog;
    private LoadingDialog loadingDialog;
    private BottomListPopupWindow voiceTypeDialog;
    /**
     * Voice type code passed to generateTts: 2 selects the female voice and is the default, 1
     * selects the male voice.
     */
    private int selectedVoiceType = 2;
    private String deviceId;
    private VoiceManager voiceManager = VoiceManager.getInstance();

    /**
     * Null until the first successful synthesis. After that the same object is reused, with its
     * text, type and clip replaced on each new synthesis.
     */
    private SynthesisDraft draft;

    /**
     * Set to true only by openVoiceManagerAndFinish after a successful upload; onDestroy reads it
     * to decide whether to delete the clip file.
     */
    private boolean saved = false; // false就删除这条语音 否则就不删





    //合成草稿
    public class SynthesisDraft{
        public String text;
        public int voiceType;
        public VoiceData voiceData = null;

        public SynthesisDraft(String text,int voiceType){
            this.text = text;
            this.voiceType = voiceType;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_synthetic;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        // Supplied by createIntent and passed to both the upload and the voice list screen.
        deviceId = getIntent().getStringExtra("deviceId");

        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackTitleAndRightText(getResources().getString(R.string.voice_synthetic_title), getResources().getString(R.string.str_gobal_save));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case RighttvBtn:
                        // Playback is stopped before the rename dialog opens, so a playing clip
                        // doesn't run while it is being uploaded.
                        releaseVoicePlayer();
                        showRenameDialog();
                        break;
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        // No draft exists yet, so this starts the save button disabled.
        updateRightButton();

        inputText = (EditText) findViewById(R.id.et_voice_text);
        limitText = (TextView) findViewById(R.id.tv_voice_text_limit);
        inputText.addTextChangedListener(this);
        // The 100-character cap here must agree with the 100 shown as the maximum in
        // updateCharCount.
        inputText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });
        updateCharCount(0);

        voiceTypeItem = (SettingItemView) findViewById(R.id.siv_voice_type);
        voiceTypeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceTypePicker();
            }
        });
        updateVoiceTypeText();

        synthesizeButton = (Button) findViewById(R.id.btn_synthetic);
        synthesizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseVoicePlayer();
                // Text and type are passed as final values, so the callback stores exactly what
                // was synthesized even if the user edits the field while the request runs.
                synthesize(inputText.getText().toString(),selectedVoiceType);
            }
        });

        voiceItemView = (VoiceItemView) findViewById(R.id.miv_voice);
        voiceItemView.setDividerVisible(false);
    }

    public static Intent createIntent(Context context, String deviceId){
        Intent intent = new Intent(context, VoiceSyntheticActivity.class);
        intent.putExtra("deviceId",deviceId);
        return intent;
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit refreshes the counter and both buttons, since either button's state depends
        // on the text matching the draft.
        updateCharCount(s.length());
        updateSubmitEnabled();
        updateRightButton();
    }

    private void updateCharCount(int count){
        // For example, 37 typed characters shows "37/100".
        limitText.setText(String.format(Locale.getDefault(),"%d/%d",count,100));
    }

    private void updateVoiceTypeText(){
        // voice type 1 is male, 2 is female
        if(selectedVoiceType == 1)
            voiceTypeItem.getContentTextView().setText(R.string.voice_synthetic_voice_type_male);
        else
            voiceTypeItem.getContentTextView().setText(R.string.voice_synthetic_voice_type_female);
    }

    /**
     * Example: with no draft, empty input disables the button. After "hi" is synthesized with type
     * 2, leaving "hi" unchanged disables it again, and typing "hi!" or switching to type 1 enables
     * it.
     */
    private void updateSubmitEnabled(){
        boolean enabled;
        if(draft == null){
            enabled = inputText.length() > 0;
        }else{
            enabled = !isDraftUnchanged();
        }
        synthesizeButton.setEnabled(enabled);
    }

    private void updateRightButton(){
        // Example: after "hi" is synthesized, the button is enabled. Typing "hi!" disables it
        // until the user synthesizes again or restores "hi".
        boolean enabled = (draft != null && draft.voiceData != null && isDraftUnchanged());
        titleBar.setRightEnable(enabled);
    }

    private void showVoiceTypePicker(){
        if(voiceTypeDialog == null){
            // The popup is built lazily on first use and reused afterwards, with the listener
            // attached once.
            voiceTypeDialog = new BottomListPopupWindow(this,getResources().getStringArray(R.array.voice_synthetic_type_array));
            voiceTypeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Popup position 0 maps to type 2 (female) and position 1 to type 1 (male).
                    // Any other position leaves the selection unchanged, but the popup is still
                    // dismissed.
                    int type = -1;
                    switch (position){
                        case 0:type = 2;break;
                        case 1:type = 1;break;
                    }
                    if(type != -1){
                        selectedVoiceType = type;
                        updateVoiceTypeText();
                        updateSubmitEnabled();
                        updateRightButton();

                    }
                    voiceTypeDialog.dismiss();
                }
            });
        }
        voiceTypeDialog.showAtBottom(getWindow().getDecorView());
    }

    private void showRenameDialog(){
        // Does nothing when no clip has been synthesized yet.
        if(draft.voiceData == null)
            return;

        modifyNameDialog = new ModifyNameDialog(this,getString(R.string.voice_modify_name_title),getString(R.string.voice_synthetic_default_name),"",10);
        modifyNameDialog.setListener(new ModifyNameDialog.ModifyListener() {
            @Override
            public void onModify(String newName) {
                // A blank name falls back to the default voice name rather than being uploaded
                // empty.
                if(TextUtils.isEmpty(newName))
                    newName = getString(R.string.voice_synthetic_default_name);
                saveVoice(newName);
            }
        });
        modifyNameDialog.show();
    }

    private void openVoiceManagerAndFinish(){
        // Must be set before finish so that onDestroy keeps the uploaded clip file instead of
        // deleting it.
        saved= true;
        AppNavigator.openVoiceManager(this, deviceId);
        finish();
    }


    private void saveVoice(String newName){
        if(draft.voiceData == null)
            return;

        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showLoading(getString(R.string.global_saving));

        // The local path is taken from the draft's VoiceData before uploading, so the file can be
        // renamed to the path of the VoiceData the server returns.
        final String path = voiceManager.getVoicePath(draft.voiceData);
        voiceManager.uploadVoice(deviceId,newName, draft.voiceData.getFormat(),path, new ResultCallback<VoiceData>() {
            @Override
            public void onResultCallback(int code, VoiceData voiceData) {
                loadingDialog.hideLoading();
                // 200 is success; 6000 and 6001 show the limit and repeated-name messages; any
                // other code shows a generic failure.
                if(200 == code){
                    showMessage(R.string.voice_synthetic_save_success);
                    //重命名本地语音文件
                    new File(path).renameTo(new File(voiceManager.getVoicePath(voiceData)));
                    //从这里直接跳到列表页
                    openVoiceManagerAndFinish();
                } else if(6000 == code){
                    showMessage(R.string.voice_synthetic_save_fail_limit);
                }else if(6001 == code){
                    showMessage(R.string.voice_synthetic_save_fail_repetition);
                }else {
                    showMessage(R.string.voice_synthetic_save_fail);
                }
            }
        });
    }

    private void synthesize(final String text, final int voiceType){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showLoading(getString(R.string.voice_synthetic_in_progress));

        // Generated audio is written into VoiceManager's voice directory, which is where
        // getVoicePath later locates it.
        String voiceDir = voiceManager.getVoiceDir();
        voiceManager.generateTts(text, voiceType, voiceDir, new ResultCallback<VoiceData>() {
            @Override
            public void onResultCallback(int code, VoiceData voiceData) {
                loadingDialog.hideLoading();
                // Both a 200 code and non-null data are required; a 200 with null data falls
                // through to the generic failure message.
                if(code == 200 && voiceData != null){

                        if(draft != null){
                            if(draft.voiceData != null){
                                // The previous clip's file is deleted before it is replaced, so
                                // only the newest synthesis stays on disk.
                                new File(voiceManager.getVoicePath(draft.voiceData)).delete();
                                draft.voiceData = null;
                            }

                            draft.text = text;
                            draft.voiceType = voiceType;
                        }else{
                            draft = new SynthesisDraft(text, voiceType);
                        }
                        // The clip's default name is today's date in year-month-day form.
                        voiceData.setName(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                        draft.voiceData = voiceData;
                        updateSubmitEnabled();
                        updateRightButton();
                        showVoice(draft.voiceData);
                }else if(code == 400){
                    showMessage(R.string.voice_synthetic_fail_params);
                }else if(code == 1004){
                    showMessage(R.string.network_error);
                }else{
                    showMessage(R.string.voice_synthetic_fail);
                }
            }
        });
    }

    private boolean isDraftUnchanged(){
        // True only when a draft exists and both its text and voice type match the current input
        // and selection.
        return draft != null && draft.text.equals(inputText.getText().toString()) && draft.voiceType == selectedVoiceType;
    }

    private void showVoice(VoiceData voiceData){
        voiceItemView.setVisibility(View.VISIBLE);
        voiceItemView.setContent(voiceData);
        // Marks the shown clip as not synced.
        voiceItemView.setSynStatus(false);
    }


    //释放语音播放
    private void releaseVoicePlayer(){
        voiceManager.release();
    }

    @Override
    protected void onDestroy() {
        // The clip file is deleted only if it was never uploaded.
        if(!saved){ //如果没保存
            if(draft != null && draft.voiceData != null){
                new File(voiceManager.getVoicePath(draft.voiceData)).delete();
            }
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Playback is released whenever the screen leaves the foreground.
        releaseVoicePlayer();
        super.onPause();
    }
}
