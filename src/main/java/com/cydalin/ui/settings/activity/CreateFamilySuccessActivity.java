/*
 * Shows the result screen after a family is created: it reads the family text, id and avatar URL
 * from the launching intent, then loads the avatar in the background. In the loader callback it
 * encodes the id into a 480x480 QR code, using the avatar as the logo, or a bundled icon if the
 * avatar failed to load. The QR image is displayed and saved under a per-family directory. Each of
 * the two buttons starts another activity and finishes this one.
 */
package com.cydalin.ui.settings.activity;

import com.cydalin.spotmau.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.base.BasePresenter;
import com.cydalin.business.user.utils.AvatarUtils;
import com.cydalin.common.util.BitmapSaver;
import com.cydalin.common.util.Logger;
import app.qrcode.QrCodeEncoder;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.scan.ScanDeviceActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class CreateFamilySuccessActivity extends BaseSpotmauActivity implements View.OnClickListener {

    private CustomTitlebar titleBar;

    private TextView familyInfoText;

    private ImageView qrImageView;

    private Button scanDeviceButton;

    private Button homeButton;

    /**
     * Last QR code built by showQrCode; it is written from the image loader callback, not directly
     * in initViews.
     */
    private Bitmap qrBitmap;

    /**
     * Family id from the intent extra, or -1 when the extra is absent; its decimal text is what
     * the QR code encodes.
     */
    private int familyId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_success;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        familyInfoText = findViewById(R.id.txt_family_info);
        scanDeviceButton = findViewById(R.id.btn_scan_ipc);
        homeButton = findViewById(R.id.btn_my_home);
        qrImageView = findViewById(R.id.img_create_qrcode);

        familyInfoText.setText(intent.getStringExtra("family_info"));
        // With no "family_id" extra the id stays -1, so the QR code would encode the text "-1".
        familyId = intent.getIntExtra("family_id", -1);
        String familyUrl = intent.getStringExtra("family_url");
        // loadImage returns at once and reports back when the avatar loads or fails. A null
        // avatar makes the QR code fall back to the bundled drawable.
        ImageLoader.getInstance().loadImage(familyUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showQrCode(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showQrCode(null);
            }
        });

        scanDeviceButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        titleBar = findViewById(R.id.layout_title_bar);
        titleBar.showTitle("创建家庭成功");
    }

    /**
     * Encodes the family id as text, so id 42 gives the payload "42" in a 480 by 480 bitmap, with
     * the given avatar as logo or the decoded drawable when the avatar is null.
     */
    private void showQrCode(Bitmap familyAvatar) {
        // Any failure while building, showing or saving the QR image is only logged.
        try {
            if (familyAvatar != null) {
                qrBitmap = QrCodeEncoder.encodeWithLogo(Integer.toString(familyId), familyAvatar, 480, 480);
            } else {
                qrBitmap = QrCodeEncoder.encodeWithLogo(Integer.toString(familyId), BitmapFactory.decodeResource(getResources(), R.drawable.devicelist_icon_qrcode), 480, 480);
            }
            qrImageView.setImageBitmap(qrBitmap);

            //把二维码保存到本地
            BitmapSaver.save(qrBitmap, AvatarUtils.get2CodeDir(familyId));
        } catch (Exception e) {
            Logger.error("CreateFamilySuccessActivity", "创建二维码异常", e);
        }
    }

    public void onReady() {

    }

    @Override
    public BasePresenter getPresenter() {
        // This screen has no presenter, so the base class receives null.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_ipc:
                Intent intent = new Intent(this, ScanDeviceActivity.class);
                //是创建家庭后跳转到这个页面的
                intent.putExtra("is_create_family", 3);
                startActivity(intent);
                // Finishing right after starting the next screen removes this one from the back
                // stack, so pressing back there does not return here.
                finish();
                break;
            case R.id.btn_my_home:
                startActivity(new Intent(this, MainActivity.class));
                // Same pattern as the scan button: the main screen replaces this one rather than
                // stacking on top of it.
                finish();
                break;
        }
    }
}
