/*
 * Lets the user mark one face inside a still image and register it under a chosen category.
 * createIntent copies the image into the static sourceBitmap before the activity starts, and
 * bindViews finishes at once if there is none. A selection rectangle, surrounded by four mask
 * views, is dragged with one finger or resized with two, and moveRect and scaleRect keep it inside
 * the image view. The done button opens StrangerCategorySelectActivity, and its result leads to
 * cropSignBitmap, which maps the rectangle from view pixels to bitmap pixels. uploadSign then
 * sends the cropped JPEG as Base64, together with the category and family id, to
 * FaceDetectManager.addFace.
 */
package com.cydalin.ui.facerecog.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceCategoryInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.Base64Util;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

import java.io.ByteArrayOutputStream;

public class FaceSignActivity extends BaseActivity {

    private CustomTitlebar titleBar;
    private ImageView bitmapView;
    private TextView helpText;
    private ViewGroup signLayout;
    private View signRect;
    private ImageButton completeButton;

    private View rectTop;
    /**
     * Zero means no gesture is active; the touch listener switches it to drag or scale mode.
     */
    private int touchMode;
    /**
     * Finger position at ACTION_DOWN. It is not updated during a move, so each move's delta is the
     * total offset since the gesture began.
     */
    private int lastTouchX;
    /**
     * Finger spacing when the second finger went down; the current spacing divided by it gives the
     * scale factor.
     */
    private int initialDistance;
    /**
     * Snapshot of the rectangle's bounds taken when a gesture starts. Moves and scales are
     * computed from this snapshot, not from the rectangle's live position, so errors do not build
     * up between events.
     */
    private Rect cropRect;
    private int lastTouchY;
    private View rectLeft;
    private View rectRight;
    private View rectBottom;

    // Mode 1 drags the selection rectangle, mode 2 scales it with two fingers
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP are matched
            // whichever finger caused them.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    cropRect = new Rect(signRect.getLeft(), signRect.getTop(), signRect.getRight(), signRect.getBottom());
                    // Dragging only starts when the first finger lands inside the rectangle;
                    // otherwise touchMode stays 0 and moves are ignored.
                    if (cropRect.contains((int) event.getX(), (int) event.getY())) {
                        touchMode = 1;
                        lastTouchX = (int) event.getX();
                        lastTouchY = (int) event.getY();
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 2) {
                        // A fresh snapshot is taken so scaling starts from the rectangle's current
                        // size, even right after a drag.
                        cropRect = new Rect(signRect.getLeft(), signRect.getTop(), signRect.getRight(), signRect.getBottom());
                        touchMode = 2;
                        initialDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture. A finger that stays down does not
                    // resume dragging until a new ACTION_DOWN.
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (1 == touchMode) {
                        moveRect((int) event.getX() - lastTouchX, (int) event.getY() - lastTouchY);
                    } else if (2 == touchMode) {
                        if (event.getPointerCount() == 2) {
                            int distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            // Example: the fingers start 200 px apart and are now 300 px apart,
                            // giving a scale of 1.5, which is applied to the snapshot size.
                            float scale = distance / (float) initialDistance;
                            scaleRect(scale);
                        }
                    }
                    break;
            }
            // Returning true keeps this view receiving the move and up events of the gesture.
            return true;
        }
    };

    private void setupHelpText() {
        String tips = getString(R.string.facerecord_face_sign_help_tips);
        String help =  getString(R.string.facerecord_face_sign_help_click);

        // The link text goes in first and the plain tips are appended after it. Only the link part
        // is clickable, drawn in the main colour, and opens the help URL inside the app.
        SpannableString spannable = new SpannableString(help);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                String url = App.getInstance().getConfig().getFaceHelpUrl();
                AppNavigator.openUrlInApp(FaceSignActivity.this, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }
        };
        spannable.setSpan(span, 0, help.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        helpText.append(spannable);
        helpText.append(tips);
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        helpText.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    private Bitmap cropSignBitmap() {
        if (sourceBitmap != null) {
            // Ratio of bitmap pixels to view pixels based on width alone. Example: a 1920-wide
            // bitmap shown in a 960-wide view gives a ratio of 2, so a rectangle whose left edge
            // is at 100 maps to x 200.
            float scale = (float) sourceBitmap.getWidth() / (float) bitmapView.getWidth();
            // 获取裁剪区域的x，y和宽高信息
            int startX = (int) (signRect.getLeft() * scale);
            int startY = (int) (signRect.getTop() * scale);
            // Width and height are clamped so the crop never runs past the bitmap's right or
            // bottom edge.
            int width = Math.min((int) (signRect.getWidth() * scale), sourceBitmap.getWidth() - startX);
            int height = Math.min((int) (signRect.getHeight() * scale), sourceBitmap.getHeight() - startY);
            // 裁剪得到目标Bitmap
            Bitmap cropBitmap = Bitmap.createBitmap(sourceBitmap, startX, startY, width, height);
            return cropBitmap;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // The category picker returns its choice under "result_data"; no upload happens when
            // it is missing.
            FaceCategoryInfo categoryInfo = data.getParcelableExtra("result_data");
            if (categoryInfo != null) {
                uploadSign(categoryInfo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The bitmap lives in a static field, so it is recycled and cleared here to release it
        // when this screen ends; a screen only rebuilt (turned, or reclaimed behind the category
        // picker) keeps it for the new one.
        if (sourceBitmap != null && isFinishing()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_sign;
    }

    @Override
    public void bindViews() {
        // With no bitmap from createIntent there is nothing to mark, so the screen closes before
        // any view is bound.
        if (sourceBitmap == null) {
            finish();
            return;
        }

        titleBar = (CustomTitlebar) findViewById(R.id.ct_title);
        titleBar.showBackAndTitle(getString(R.string.facerecord_stranger_category_select_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                finish();
            }
        });
        signLayout = (ViewGroup) findViewById(R.id.layout_sign_face);

        bitmapView = (ImageView) findViewById(R.id.imv_bitmap);
        // Posted so the view has a measured width. The height is set to 9/16 of that width, so a
        // view 1080 wide gets a height of 607.
        bitmapView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = bitmapView.getLayoutParams();
                params.height = bitmapView.getWidth() * 9 / 16;
                bitmapView.setImageBitmap(sourceBitmap);
            }
        });
        signRect = findViewById(R.id.view_sign_rect);
        signLayout.setOnTouchListener(touchListener);
        completeButton = (ImageButton) findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen category comes back through onActivityResult, which starts the
                // upload.
                startActivityForResult(new Intent(FaceSignActivity.this, StrangerCategorySelectActivity.class)
                        , StrangerCategorySelectActivity.REQUEST_SELECTTION);
            }
        });

        TextView tipsText = (TextView) findViewById(R.id.tv_face_sign_tips);
        helpText = (TextView) findViewById(R.id.tv_face_sign_help);
        setupHelpText();
        rectTop = findViewById(R.id.view_sign_rect_top);
        rectLeft = findViewById(R.id.view_sign_rect_left);
        rectRight = findViewById(R.id.view_sign_rect_right);
        rectBottom = findViewById(R.id.view_sign_rect_bottom);
        // Delayed 100 ms so the rectangle has been laid out. scaleRect(1f) keeps its size but
        // places the four mask views around it.
        signRect.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropRect = new Rect(signRect.getLeft(), signRect.getTop(), signRect.getRight(), signRect.getBottom());
                scaleRect(1f);
            }
        }, 100);
    }

    /**
     * Resizes around the centre of the snapshot and ignores the change if either side would drop
     * below 100 px. The new box is clamped at 0 on the left and top and pushed back when it passes
     * the right or bottom edge. Example: a 200x200 snapshot at (100,100) scaled by 1.5 becomes
     * 300x300 at (50,50).
     */
    private void scaleRect(float scale) {
        int width = cropRect.right - cropRect.left;
        int height = cropRect.bottom - cropRect.top;

        int currentWidth = (int) (width * scale);
        int currentHeight = (int) (height * scale);
        if (currentWidth < 100 || currentHeight < 100) {
            return;
        }

        int currentLeft = Math.max(0, cropRect.left - (currentWidth - width) / 2);
        int currentTop = Math.max(0, cropRect.top - (currentHeight - height) / 2);
        int currentRight = currentLeft + currentWidth;
        int currentBottom = currentTop + currentHeight;

        if (currentRight > bitmapView.getWidth()) {
            currentLeft = Math.max(0, currentLeft - (currentRight - bitmapView.getWidth()));
            currentRight = bitmapView.getWidth();
        }
        if (currentBottom > bitmapView.getHeight()) {
            currentTop = Math.max(0, currentTop - (currentBottom - bitmapView.getHeight()));
            currentBottom = bitmapView.getHeight();
        }

        // When the height reaches the image view's height, the left edge is taken from the
        // rectangle's current position and the width is set equal to that height.
        if (currentBottom - currentTop >= bitmapView.getHeight()) {
            currentLeft = signRect.getLeft();
            currentRight = currentLeft + bitmapView.getHeight();
        }

        signRect.layout(currentLeft, currentTop, currentRight, currentBottom);
        // The top mask spans the full width above the rectangle. The left and right masks run from
        // the rectangle's top to the view bottom, and the bottom mask fills the space under the
        // rectangle between them.
        rectTop.layout(0, 0, bitmapView.getWidth(), currentTop);
        rectLeft.layout(0, currentTop, currentLeft, bitmapView.getHeight());
        rectRight.layout(currentRight, currentTop, bitmapView.getWidth(), bitmapView.getHeight());
        rectBottom.layout(currentLeft, currentBottom, currentRight, bitmapView.getHeight());
    }

    /**
     * Shifts the gesture-start snapshot by the total finger travel and clamps it so the rectangle
     * stays inside the image view at its current size. Example: in a view 1000 wide with a
     * rectangle 300 wide, the left edge stays between 0 and 700.
     */
    private void moveRect(int deltaLeft, int deltaTop) {
        int currentLeft = cropRect.left + deltaLeft;
        int currentTop = cropRect.top + deltaTop;

        if (currentLeft < 0) {
            currentLeft = 0;
        } else if (currentLeft > bitmapView.getWidth() - signRect.getWidth()) {
            currentLeft = bitmapView.getWidth() - signRect.getWidth();
        }
        if (currentTop < 0) {
            currentTop = 0;
        } else if (currentTop > bitmapView.getHeight() - signRect.getHeight()) {
            currentTop = bitmapView.getHeight() - signRect.getHeight();
        }

        int currentRight = currentLeft + signRect.getWidth();
        int currentBottom = currentTop + signRect.getHeight();
        signRect.layout(currentLeft, currentTop, currentRight, currentBottom);
        rectTop.layout(0, 0, bitmapView.getWidth(), currentTop);
        rectLeft.layout(0, currentTop, currentLeft, bitmapView.getHeight());
        rectRight.layout(currentRight, currentTop, bitmapView.getWidth(), bitmapView.getHeight());
        rectBottom.layout(currentLeft, currentBottom, currentRight, bitmapView.getHeight());
    }

    /**
     * The bitmap is handed over through a static field instead of the Intent. A copy is stored, so
     * the caller keeps its own bitmap. A null bitmap leaves any earlier sourceBitmap in place, and
     * this must be called before the activity starts.
     */
    public static Intent createIntent(Context context, Bitmap bitmap) {
        Intent intent = new Intent(context, FaceSignActivity.class);
        if (bitmap != null) {
            sourceBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
        }
        return intent;
    }

    /**
     * Crops the marked area, compresses it to JPEG at quality 60 and sends it as Base64. On 200
     * the screen finishes, codes 4800, 4801 and 4802 each show their own message, and other codes
     * show the generic failure. If no crop can be made, the failure is shown and the screen
     * closes.
     */
    private void uploadSign(FaceCategoryInfo category) {
        Bitmap bitmap = cropSignBitmap();
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
            String base64 = Base64Util.encode(outputStream.toByteArray());
            showLoading(getString(R.string.facerecord_signing));
            // The family id is passed as a string built by concatenation.
            FaceDetectManager.getInstance().addFace(category.getId(), category.getName(), base64, ""+ FamilyStorage.getFamilyId(), new ResultCallback<String>() {
                @Override
                public void onResultCallback(int errorCode, String faceId) {
                    dismissLoading();
                    if (200 == errorCode) {
                        showMessage(R.string.facerecord_sign_success);
                        finish();
                    } else if (4800 == errorCode) {
                        showMessage(R.string.facerecord_sign_fail_no_face);
                    } else if (4801 == errorCode) {
                        showMessage(R.string.facerecord_sign_fail_face_more);
                    } else if (4802 == errorCode) {
                        showMessage(R.string.facerecord_sign_fail_quality);
                    } else {
                        showMessage(R.string.facerecord_sign_fail);
                    }
                }
            });
        } else {
            showMessage(R.string.facerecord_sign_fail);
            finish();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Coordinates are cut to ints before squaring and the root is rounded down. Example: (0,0) and
     * (3.9,4.9) give dx 3 and dy 4, so the result is 5.
     */
    private int distance(float x0, float y0, float x1, float y1) {
        int dx = (int) (x0 - x1);
        int dy = (int) (y0 - y1);
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Shared by all instances. It is set by createIntent, read by bindViews and cropSignBitmap,
     * and released in onDestroy only when finishing.
     */
    private static Bitmap sourceBitmap;
}
