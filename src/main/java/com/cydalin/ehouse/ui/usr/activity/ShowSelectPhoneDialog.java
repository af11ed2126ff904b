/*
 * An activity shown as a dialog that asks whether to use the camera, the album or a further
 * option, and returns the choice to its caller. The caller picks the variant through the
 * "type_token" extra; type 2 hides the option item and relabels the other two. Every choice except
 * cancel finishes with result code 1000 and puts the open type in "open_type".
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydalin.ehouse.R;

/**
 * 提供拍照、相册选择的选择对话框功能
 *
 */

public class ShowSelectPhoneDialog extends Activity implements View.OnClickListener {

    private TextView takePhotoText, pickAlbumText, optionText, cancelText;

    private int dialogType = TYPE_PHOTO_SELECT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because a window no longer accepts feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_select_phone_dialog);
        findViews();
        setListeners();

        // Read after findViews, so the setters below have views to change.
        dialogType = readTypeToken();
        if (dialogType == TYPE_USER_INFO_SELECT) {
            setOptionVisibility(View.GONE);
            setTakePhotoText("拍摄照片");
            setPickAlbumText("相册");
        }
    }

    public static final String EXTRA_TYPE_TOKEN = "type_token";
    public static final int TYPE_PHOTO_SELECT = 1;
    public static final int TYPE_USER_INFO_SELECT = 2;

    /**
     * A missing intent or a missing extra falls back to the plain photo-selection variant.
     */
    private int readTypeToken() {
        Intent intent = getIntent();
        if (intent == null)
            return TYPE_PHOTO_SELECT;
        else
            return intent.getIntExtra(EXTRA_TYPE_TOKEN, TYPE_PHOTO_SELECT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    protected void findViews() {
        cancelText = (TextView) this.findViewById(R.id.show_select_phone_dialog_cancel_text);
        optionText = (TextView) this.findViewById(R.id.show_select_phone_dialog_options_text);
        takePhotoText = (TextView) this.findViewById(R.id.show_select_phone_dialog_take_photo_text);
        pickAlbumText = (TextView) this.findViewById(R.id.show_select_phone_dialog_pick_album_text);
    }

    protected void setListeners() {
        cancelText.setOnClickListener(this);
        optionText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        pickAlbumText.setOnClickListener(this);

    }

    public final static String EXTRA_OPEN_TYPE = "open_type";
    public final static int OPEN_TYPE_OPTIONS = 1001;
    public final static int OPEN_TYPE_CAMERA = 1002;
    public final static int OPEN_TYPE_ALBUM = 1003;

    /**
     * Used as the result code in place of RESULT_OK, so callers must compare against 1000 to read
     * the choice.
     */
    public final static int RESULT_CODE_DIALOG = 1000;

    /**
     * The result is set before finish so the caller receives it in onActivityResult.
     */
    public void finishWithOpenType(int openType) {
        Intent result = new Intent();
        result.putExtra(EXTRA_OPEN_TYPE, openType);
        this.setResult(RESULT_CODE_DIALOG, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_select_phone_dialog_cancel_text:
                // Finishes without setting a result, so the caller gets RESULT_CANCELED and null
                // data.
                finish();
                break;
            case R.id.show_select_phone_dialog_options_text:
                finishWithOpenType(OPEN_TYPE_OPTIONS);
                break;
            case R.id.show_select_phone_dialog_take_photo_text:
                finishWithOpenType(OPEN_TYPE_CAMERA);
                break;
            case R.id.show_select_phone_dialog_pick_album_text:
                finishWithOpenType(OPEN_TYPE_ALBUM);
                break;
        }
    }

    public void setTakePhotoText(String text) {
        takePhotoText.setText(text);
    }

    public void setPickAlbumText(String text) {
        pickAlbumText.setText(text);
    }

    public void setOptionVisibility(int visibility) {
        optionText.setVisibility(visibility);
    }

}
