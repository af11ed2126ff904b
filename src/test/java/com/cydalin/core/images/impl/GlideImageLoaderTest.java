/*
 * Loads an 80×40 solid red PNG through GlideImageLoader into a 40×40 ImageView, with center crop
 * and a corner radius of 20, then inspects the bitmap it shows. GraphicsMode NATIVE makes
 * Robolectric draw real pixels, which the corner check depends on. The drawable appears only
 * later, so the test waits with CloudSession.idleUntil until the view has one.
 */
package com.cydalin.core.images.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.user.CloudSession;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideImageLoaderTest {

    @Test
    public void centerCropKeepsTheRoundedCorners() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap wide = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);
        // The 40×40 layout gives the view the target size that the crop fills, which is why the
        // shown bitmap is expected to be 40×40.
        activity.setContentView(view, new FrameLayout.LayoutParams(40, 40));
        GlideImageLoader loader = new GlideImageLoader();
        loader.init(activity);

        loader.displayImage(activity, file.getPath(), view,
                new ImageOptions.Builder().radius(20).centerCrop().cacheOnDisk(false).build());
        CloudSession.idleUntil(() -> view.getDrawable() != null);

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // With radius 20 on a 40-pixel square, the corner pixel (0, 0) lies outside the rounded
        // shape, so its alpha must be 0 rather than the opaque red of the source.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }
}
