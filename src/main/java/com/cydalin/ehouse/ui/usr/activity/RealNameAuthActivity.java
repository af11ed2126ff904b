/*
 * Collects real-name certification data and submits it through the user manager: name, sex, ID
 * number, company and three photos (the A picture, the B picture and the work card). When started
 * with the "auth_state" extra set, it instead loads the existing certification and shows it. Each
 * photo goes through ShowSelectPhoneDialog, then the camera or the gallery, then a crop into
 * cropImagePath. onActivityResult chains these requests and stores the JPEG-then-Base64 result in
 * the field chosen by pickTarget. buildCertInfo reads the form and those fields, and
 * submitCertInfo validates them before any network call.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.IUserManager;
import com.cydalin.business.user.helper.AccountHelper;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.business.user.bean.UserCertInfo;
import com.cydalin.common.util.Base64Utils;
import com.cydalin.common.util.BitmapUtils;
import com.cydalin.common.util.IdCardValidator;
import com.cydalin.common.util.JsonParser;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ui.usr.activity.ShowSelectPhoneDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class RealNameAuthActivity extends BaseActivity {

    private CustomTitlebar titlebar;
    private EditText realNameEdit;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private EditText identityCardEdit;
    private ImageView picAImage;
    private ImageView picBImage;
    private ImageView workCardImage;
    private TextView picAHint;
    private TextView picBHint;
    private TextView workCardHint;
    private RelativeLayout picALayout;
    private RelativeLayout picBLayout;
    private RelativeLayout workCardLayout;
    private Button submitButton;
    private TextView picATitle;
    private TextView picBTitle;
    private TextView workCardTitle;
    private EditText companyEdit;

    /**
     * Evaluated once when the class loads, so both image paths are fixed for the process. The
     * camera writes to tempImagePath, and every crop writes to cropImagePath, overwriting the
     * previous image.
     */
    public static final String storageDir = AccountHelper.getStorageDir();
    public static final String cropImagePath = storageDir
            + "/auth_crop.jpg";
    public static final String tempImagePath = storageDir
            + "/auth_temp.jpg";
    private IUserManager userService;
    LoadingDialog loadingHelper;
    /**
     * Read from the intent in onCreate. True means the existing certification is shown rather than
     * collected, so onStart reloads it and the display options get built.
     */
    private boolean authState = false;
    /**
     * Selects which image slot a finished crop fills: 0 the A picture, 1 the B picture, 2 the work
     * card. With -1 no case matches, so a decoded crop is dropped.
     */
    int pickTarget = -1;
    /**
     * Base64 JPEG text for each chosen image. Each stays null until its crop finishes, and a null
     * field makes validateCertInfo reject the form.
     */
    private String picAData = null;
    private String picBData = null;
    private String workCardData = null;
    private DisplayImageOptions displayOptions;

    /**
     * A missing intent and a missing extra both give false, meaning the form starts empty and
     * editable.
     */
    private boolean readAuthState() {
        Intent intent = getIntent();
        if (intent == null)
            return false;
        else
            return intent.getBooleanExtra("auth_state", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from another screen refetches the record. onCreate
        // has already set authState before the first onStart.
        if (authState) {
            this.loadCertInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = UserManager.getInstance();

        authState = readAuthState();

        if (authState) {
            // Built only in the display case, because only fillForm's remote images use these
            // options: memory and disk caching, EXIF orientation, and a one-second fade-in.
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).displayer(new FadeInBitmapDisplayer(1000)).build();
        }

        loadingHelper = new LoadingDialog(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_real_name_auth;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) this.findViewById(R.id.real_name_auth_titlebar);
        titlebar.showTitleWithBack("实名认证");
        titlebar.setButtonOnClickCallback(new TitleBackListener(this));

        this.realNameEdit = (EditText) this.findViewById(R.id.real_name_auth_name_edit);
        this.identityCardEdit = (EditText) this.findViewById(R.id.real_name_auth_identity_edit);
        this.companyEdit = (EditText) this.findViewById(R.id.company_name_edit);

        this.maleRadio = (RadioButton) this.findViewById(R.id.real_name_auth_male_img);
        this.femaleRadio = (RadioButton) this.findViewById(R.id.real_name_auth_female_img);

        this.picAImage = (ImageView) this.findViewById(R.id.real_name_auth_picture_1);
        this.picAHint = (TextView) this.findViewById(R.id.real_name_auth_picture_1_hint);
        this.picAHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.picALayout = (RelativeLayout) this.findViewById(R.id.real_name_auth_picture_1_layout);
        this.picALayout.setOnClickListener(new IdentityFrontClickListener(this));

        this.picBImage = (ImageView) this.findViewById(R.id.real_name_auth_picture_2);
        this.picBHint = (TextView) this.findViewById(R.id.real_name_auth_picture_2_hint);
        this.picBHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.picBLayout = (RelativeLayout) this.findViewById(R.id.real_name_auth_picture_2_layout);
        this.picBLayout.setOnClickListener(new IdentityBackClickListener(this));

        this.workCardImage = (ImageView) this.findViewById(R.id.real_name_auth_picture_3);
        this.workCardHint = (TextView) this.findViewById(R.id.real_name_auth_picture_3_hint);
        this.workCardHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.workCardLayout = (RelativeLayout) this.findViewById(R.id.real_name_auth_picture_3_layout);
        this.workCardLayout.setOnClickListener(new WorkCardClickListener(this));

        this.picATitle = (TextView) this.findViewById(R.id.real_name_auth_picture_1_title);
        this.picBTitle = (TextView) this.findViewById(R.id.real_name_auth_picture_2_title);
        this.workCardTitle = (TextView) this.findViewById(R.id.real_name_auth_picture_3_title);
        this.submitButton = (Button) this.findViewById(R.id.real_name_auth_submit_button);
        this.submitButton.setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * Type token 2 makes the dialog hide its extra option and relabel its items. Its reply returns
     * to onActivityResult with request code 1000 and result code 1000.
     */
    final void showSelectPhoneDialog() {
        Intent intent = new Intent(this, ShowSelectPhoneDialog.class);
        intent.putExtra("type_token", 2);
        startActivityForResult(intent, 1000);
    }

    /**
     * Without a network it shows only an error and makes no request. Otherwise the loading dialog
     * stays up while GetCertInfoCallback receives the reply.
     */
    public void loadCertInfo() {
        if (!NetworkUtils.isNetworkAvailable(this))
            loadingHelper.showError(ResourceUtils.getString(R.string.network_unavailable));
        else {
            loadingHelper.show(ResourceUtils.getString(R.string.user_loading_cert_info));
            userService.getUserCertInfo("getUserCertInfo",
                    new GetCertInfoCallback(this));
        }
    }

    /**
     * Runs both checks instead of stopping at the first, so both toasts can appear. Returns false
     * if the ID number fails IdCardValidator or if any required text or image field is empty; sex
     * is not checked.
     */
    private boolean validateCertInfo(UserCertInfo certInfo) {
        boolean valid = true;

        if (TextUtils.isEmpty(certInfo.identity_card) || !IdCardValidator.isValid(certInfo.identity_card)) {
            Toast.makeText(this, "身份证不合法或者为空，请重新输入", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        if (TextUtils.isEmpty(certInfo.real_name) || TextUtils.isEmpty(certInfo.identity_card_pic_a)
                || TextUtils.isEmpty(certInfo.identity_card_pic_b) || TextUtils.isEmpty(certInfo.company)
                || TextUtils.isEmpty(certInfo.work_card)) {
            Toast.makeText(this, "还有信息未填写完整！", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    final UserCertInfo buildCertInfo() {
        UserCertInfo certInfo = new UserCertInfo();
        certInfo.real_name = realNameEdit.getText().toString();
        // Sex is 1 only when the male radio is checked; any other state, including neither button
        // checked, sends 2.
        if (maleRadio.isChecked())
            certInfo.sex = 1;
        else
            certInfo.sex = 2;
        certInfo.user_token = TokenUtils.getUserToken();
        // Logs only whether a token exists, never the token itself.
        Logger.d("RealNameAuthActivity", "certinfo usertoken set=" + !TextUtils.isEmpty(certInfo.user_token));
        certInfo.identity_card = identityCardEdit.getText().toString();
        certInfo.identity_card_pic_a = picAData;
        certInfo.identity_card_pic_b = picBData;
        certInfo.work_card = workCardData;
        certInfo.company = companyEdit.getText().toString();
        Logger.d("RealNameAuthActivity", "certinfo built");

        return certInfo;
    }

    /**
     * Validation comes first, so an incomplete form never reaches the network check or the server.
     */
    public void submitCertInfo(UserCertInfo certInfo) {
        if (!validateCertInfo(certInfo))
            return;

        if (!NetworkUtils.isNetworkAvailable(this))
            loadingHelper.showError(ResourceUtils.getString(R.string.network_unavailable));
        else {
            loadingHelper.show(ResourceUtils.getString(R.string.user_modifying_certinfo));
            userService.modifyUserCertInfo("modifyCertInfo", certInfo,
                    new ModifyCertInfoCallback(this));
        }
    }

    /**
     * Decodes through BitmapUtils with limit as the size bound. A null result makes the 1002
     * branch skip storing anything.
     */
    public Bitmap loadScaledBitmap(String path, int limit) {
        Uri uri = Uri.fromFile(new File(path));
        if (uri != null)
            return BitmapUtils.decodeUri(this, uri, limit);
        else
            return null;
    }

    /**
     * JPEG quality 60 keeps the payload small; the compressed bytes are Base64-encoded and
     * returned as text for the certification fields.
     */
    public String encodeBitmap(Bitmap b) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        byte[] bytes = stream.toByteArray();
        return new String(Base64Utils.encode(bytes));
    }

    public void openGallery(int requestCode) {
        BitmapUtils.pickImage(this, requestCode);
    }

    /**
     * The camera is told to write its image to path. When external storage is not mounted, an
     * error is shown and no camera request starts.
     */
    public void takePhoto(String path, int requestCode) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            loadingHelper.showError(ResourceUtils.getString(R.string.sdcard_cannot_read));
        } else {
            BitmapUtils.takePhoto(this, requestCode, Uri.fromFile(new File(path)));
        }
    }

    /**
     * The cropped image is written to path and reported back under requestCode; the caller's
     * aspect values are passed to BitmapUtils.crop unchanged.
     */
    public void cropImage(Uri uri, int aspectX, int aspectY, int requestCode, String path) {
        BitmapUtils.crop(this, uri, aspectX, aspectY, Uri.fromFile(new File(path)), 3, 2, requestCode);
    }

    /**
     * Shows a fetched record. Sex 1 checks male, 2 checks female, and any other value leaves both
     * radios untouched. For each photo, an empty path hides its image view; otherwise the image
     * loads from a fixed host prefix joined with the stored path. Each hint is hidden either way.
     */
    public void fillForm(UserCertInfo certInfo) {
        realNameEdit.setText(certInfo.real_name);
        identityCardEdit.setText(certInfo.identity_card);
        companyEdit.setText(certInfo.company);
        if (certInfo.sex == 1)
            maleRadio.setChecked(true);
        else if (certInfo.sex == 2)
            femaleRadio.setChecked(true);
        picATitle.setText(ResourceUtils.getString(R.string.real_name_auth_photo_a));
        if (TextUtils.isEmpty(certInfo.identity_card_pic_a))
            picAImage.setVisibility(View.GONE);
        else {
            ImageLoader.getInstance().displayImage("http://static.example" + certInfo.identity_card_pic_a, picAImage, displayOptions);
        }
        picAHint.setVisibility(View.GONE);

        picBTitle.setText(ResourceUtils.getString(R.string.real_name_auth_photo_b));
        if (TextUtils.isEmpty(certInfo.identity_card_pic_b))
            picBImage.setVisibility(View.GONE);
        else {
            ImageLoader.getInstance().displayImage("http://static.example" + certInfo.identity_card_pic_b, picBImage, displayOptions);
        }
        picBHint.setVisibility(View.GONE);

        workCardTitle.setText(ResourceUtils.getString(R.string.real_name_auth_photo_c));
        if (TextUtils.isEmpty(certInfo.work_card))
            workCardImage.setVisibility(View.GONE);
        else {
            ImageLoader.getInstance().displayImage("http://static.example" + certInfo.work_card, workCardImage, displayOptions);
        }
        workCardHint.setVisibility(View.GONE);

        // Hiding submit leaves the shown record without a way to resend it from this screen.
        submitButton.setVisibility(View.GONE);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        Logger.d("UserInfoActivity", "onActivityResult:requestCode=" + requestCode);
        // A reply from the selection dialog carries result code 1000 and the user's choice in
        // "open_type". Choice 1002 starts the camera into tempImagePath under request 101, and
        // 1003 opens the gallery under request 100. Since 1000 is not RESULT_OK, the method then
        // logs and returns at the check below.
        if (resultCode == 1000 /* ShowSelectPhoneDialog result */ && data != null) {
            int openType = data.getIntExtra("open_type", 0);
            switch (openType) {
                case 1002: // camera
                    takePhoto(RealNameAuthActivity.tempImagePath, 101);
                    break;
                case 1003: // album
                    openGallery(100);
                    break;
            }
        }
        // Also catches cancelled camera, gallery and crop steps, so a cancelled step leaves that
        // slot's earlier image and data as they were.
        if (resultCode != RESULT_OK) {
            Logger.w("RealNameAuthActivity", "bail due to resultCode=" + resultCode);
            return;
        }

        // The chain runs: 100 (gallery) or 101 (camera), then a crop into cropImagePath reported
        // as 1002, then decode, encode and store. Request code 1002 is separate from the open type
        // 1002 above.
        switch (requestCode) {
            case 100: {
                if (data != null) {
                    Uri uri = data.getData();
                    Logger.d("UserInfoActivity", "REQUEST_CODE_SELECT_IMAGE:uri=" + uri);
                    cropImage(uri, 800, 600, 1002, cropImagePath);
                }
                break;
            }
            case 101: {
                Uri uri = Uri.fromFile(new File(tempImagePath));
                cropImage(uri, 800, 600, 1002, cropImagePath);
                break;
            }
            case 1002: {
                // Math.min(800, 600) gives a decode limit of 600.
                Bitmap bitmap = loadScaledBitmap(cropImagePath, Math.min(800, 600));
                if (bitmap == null)
                    break;
                String encoded = encodeBitmap(bitmap);
                // The preview and the stored data are set together, so the shown image matches
                // what submit sends.
                switch (pickTarget) {
                    case 0: {
                        picAData = encoded;
                        picAImage.setImageBitmap(bitmap);
                        picAHint.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        picBData = encoded;
                        picBImage.setImageBitmap(bitmap);
                        picBHint.setVisibility(View.GONE);
                        break;
                    }
                    case 2: {
                        workCardData = encoded;
                        workCardImage.setImageBitmap(bitmap);
                        workCardHint.setVisibility(View.GONE);
                        break;
                    }
                }
                break;
            }
        }
    }
}
