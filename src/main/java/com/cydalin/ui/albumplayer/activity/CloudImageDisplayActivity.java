/*
 * Shows a single image loaded from a URL intent extra and handles pinch zoom, drag and tap.
 * PinchView reports gestures to this activity as its listener. Each handler changes the
 * ImageView's scale and translation directly: scale is stepped within 1x to 3x, and translation is
 * clamped to half the extra width and height that the scale adds. onPinchEnd animates the image
 * back inside those bounds, and a tap closes the screen.
 */
package com.cydalin.ui.albumplayer.activity;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import app.base.BasePresenter;

import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.PinchView;

/**
 * 显示来自云端的图片
 */

public class CloudImageDisplayActivity extends BaseActivity implements PinchView.PinchControlListener {

    /**
     * Extra key for the image URL; when the URL is empty, nothing is loaded.
     */
    private static final String URL_KEY = "key_web_url";
    private PinchView pinchView;
    private ImageView imageView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_image_display;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        imageView = (ImageView) findViewById(R.id.imv_image);
        String url = getIntent().getStringExtra(URL_KEY);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadUrl(this, url, imageView, null);
        }

        pinchView = (PinchView) findViewById(R.id.pv_image);
        pinchView.setOnPinchControlListener(this);
    }

    /**
     * Each pinch event moves the scale by a fixed 0.05 in the direction of the reported factor,
     * not by the factor itself. For example, 1.0 with a factor of 1.2 becomes 1.05. The result is
     * clamped to 1 to 3.
     */
    @Override
    public void onPinchScale(float scale, Point center) {
        float oldScale = imageView.getScaleX();
        float newScale = imageView.getScaleX();
        if (scale < 1) {
            if (newScale > 1) {
                newScale -= 0.05;
            }
        } else if (scale > 1) {
            if (newScale < 3) {
                newScale += 0.05;
            }
        }
        if (newScale < 1) {
            newScale = 1;
        }
        if (newScale > 3) {
            newScale = 3;
        }

        // The view is shifted only when the scale actually changed, so events at the 1x or 3x
        // limit move nothing.
        if (oldScale != newScale) {
            Point imageCenter = new Point();
            imageCenter.x = (int) (imageView.getWidth() / 2 + imageView.getTranslationX());
            imageCenter.y = (int) (imageView.getHeight() / 2 + imageView.getTranslationY());

            // dis0 is half the view's diagonal, and ratio is how far the pinch centre lies from
            // the image centre relative to it. Each offset is half the size change times that
            // ratio. With width 1000, delta 0.05 and ratio 0.5, the width offset is 12.5,
            // truncated to 12.
            float dis0 = distance(0, 0, imageView.getWidth() / 2, imageView.getHeight() / 2);
            float dis1 = distance(imageCenter.x, imageCenter.y, center.x, center.y);
            float scaleDelta = newScale - oldScale;
            float ratio = dis1 / dis0;
            int widthOffset = (int) Math.abs(imageView.getWidth() * scaleDelta / 2 * ratio);
            int heightOffset = (int) Math.abs(scaleDelta * imageView.getHeight() / 2 * ratio);

            float xOffset = 0;
            float yOffset = 0;
            // Zooming in moves the image away from the side the pinch is on, so a pinch to the
            // right of and above the centre shifts it left and down. Zooming out moves it toward
            // the pinch side instead.
            if (scale > 1) {
                //放大时的手势
                if (center.x > imageCenter.x) {
                    if (center.y < imageCenter.y) {
                        xOffset = imageView.getTranslationX() - widthOffset;
                        yOffset = imageView.getTranslationY() + heightOffset;
                    } else {
                        xOffset = imageView.getTranslationX() - widthOffset;
                        yOffset = imageView.getTranslationY() - heightOffset;
                    }
                } else {
                    if (center.y < imageCenter.y) {
                        xOffset = imageView.getTranslationX() + widthOffset;
                        yOffset = imageView.getTranslationY() + heightOffset;
                    } else {
                        xOffset = imageView.getTranslationX() + widthOffset;
                        yOffset = imageView.getTranslationY() - heightOffset;
                    }
                }
            } else {
                //缩小时的手势
                if (center.x > imageCenter.x) {
                    if (center.y >= imageCenter.y) {
                        xOffset = imageView.getTranslationX() + widthOffset;
                        yOffset = imageView.getTranslationY() + heightOffset;
                    } else {
                        xOffset = imageView.getTranslationX() + widthOffset;
                        yOffset = imageView.getTranslationY() - heightOffset;
                    }
                } else {
                    if (center.y >= imageCenter.y) {
                        xOffset = imageView.getTranslationX() - widthOffset;
                        yOffset = imageView.getTranslationY() + heightOffset;
                    } else {
                        xOffset = imageView.getTranslationX() - widthOffset;
                        yOffset = imageView.getTranslationY() - heightOffset;
                    }
                }
            }
            // The clamp uses the scale from before this step. Width 1000 at 1.5x gives a limit of
            // 250; at 1x the limit is 0, which forces the translation back to 0.
            float maxX = (oldScale * imageView.getWidth() - imageView.getWidth()) / 2;
            float maxY = (oldScale * imageView.getHeight() - imageView.getHeight()) / 2;
            if (xOffset > maxX) {
                xOffset = maxX;
            } else if (xOffset < -maxX) {
                xOffset = -maxX;
            }

            if (yOffset > maxY) {
                yOffset = maxY;
            } else if (yOffset < -maxY) {
                yOffset = -maxY;
            }
            imageView.setTranslationX(xOffset);
            imageView.setTranslationY(yOffset);
        }
        // Scale is applied on every event, after any translation change.
        imageView.setScaleX(newScale);
        imageView.setScaleY(newScale);
    }

    @Override
    public void onPinchEnd() {
        float scale = imageView.getScaleX();
        float maxX = (scale * imageView.getWidth() - imageView.getWidth()) / 2;
        float maxY = (scale * imageView.getHeight() - imageView.getHeight()) / 2;
        float xOffset = imageView.getTranslationX();
        float yOffset = imageView.getTranslationY();
        if (xOffset > maxX) {
            xOffset = maxX;
        } else if (xOffset < -maxX) {
            xOffset = -maxX;
        }

        if (yOffset > maxY) {
            yOffset = maxY;
        } else if (yOffset < -maxY) {
            yOffset = -maxY;
        }
        ViewPropertyAnimator animator = imageView.animate();
        if (imageView.getScaleX() < 1) {
            animator.scaleX(1).scaleY(1);
        }
        animator.translationX(xOffset).translationY(yOffset)
                .start();
    }

    /**
     * Coordinates are truncated to whole pixels before squaring, and the distance is returned as
     * an int.
     */
    private int distance(float x0, float y0, float x1, float y1) {
        int dx = (int) (x0 - x1);
        int dy = (int) (y0 - y1);
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public void onTap() {
        finish();
    }

    /**
     * Adds the drag delta to the current translation and clamps it to the current scale's bounds,
     * so at 1x the image cannot move.
     */
    @Override
    public void onDrag(float x, float y) {
        float xPosition = imageView.getTranslationX() + x;
        float yPosition = imageView.getTranslationY() + y;

        float scale = imageView.getScaleX();
        float maxX = (scale * imageView.getWidth() - imageView.getWidth()) / 2;
        float maxY = (scale * imageView.getHeight() - imageView.getHeight()) / 2;
        if (xPosition > maxX) {
            xPosition = maxX;
        } else if (xPosition < -maxX) {
            xPosition = -maxX;
        }

        if (yPosition > maxY) {
            yPosition = maxY;
        } else if (yPosition < -maxY) {
            yPosition = -maxY;
        }
        imageView.setTranslationX(xPosition);
        imageView.setTranslationY(yPosition);
    }
}
