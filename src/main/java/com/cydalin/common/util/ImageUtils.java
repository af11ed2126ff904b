/*
 * Gets images into and out of Android screens. It starts the gallery picker, the camera and the
 * system crop activity by Intent, decodes content URIs and files into bitmaps, encodes PNGs, and
 * draws circular or rounded-corner copies. The Intent helpers cast the Context to Activity, so
 * results come back to that Activity's onActivityResult under the caller's request code. The
 * camera and crop helpers first create the parent folder of the output URI's path so the other app
 * can write there. The methods at the end forward to the others under different names.
 */
package com.cydalin.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.common.log.SpLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Passing a Context that is not an Activity throws ClassCastException at the cast below.
     */
    public static void pickImage(Context activity, int requestCode){
        final Intent pick = new Intent(Intent.ACTION_PICK, null);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity)activity).startActivityForResult(pick, requestCode);
    }

    /**
     * Any exception thrown while decoding is logged and turned into a null result. maxLength is
     * the target size for subsampling, not an exact bound on the result.
     */
    public static Bitmap loadBitmap(Context context, Uri imageUri, int maxLength) {
        Bitmap image = null;
        try {
            image = decodeSampledUri(context, imageUri, maxLength);
        } catch (Exception e) {
            SpLogger.logError(e.getMessage());
        }
        return image;
    }

    /**
     * The "output" extra is the key MediaStore.EXTRA_OUTPUT stands for, so the camera app writes
     * the full-size photo to wantToSavePath. Its folder is created before the camera starts.
     */
    public static void captureImage(Context context, int requestCode, Uri wantToSavePath)   {
        ensureParentDir(wantToSavePath.getPath());
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra("output", wantToSavePath);
        ((Activity)context).startActivityForResult(camera, requestCode);
    }

    /**
     * Empty paths and paths with no parent do nothing. The result of mkdirs is not checked, and
     * any exception is only logged.
     */
    private static void ensureParentDir(String path) {
        if(TextUtils.isEmpty(path)) return;
        try {
            File file =  new File(path);
            File parent = file.getParentFile();
            if(null != parent && !parent.exists()) {
                parent.mkdirs();
            }
        } catch (Exception e) {
            SpLogger.logError(e.getMessage());
        }
    }

    /**
     * Always asks for a square crop by passing an aspect ratio of 1:1.
     */
    public static void cropImage(Context activity, Uri imageUri, int outputWidth, int outputHeight, Uri outputUri, int requestCode) {
        cropImageWithAspect(activity, imageUri, outputWidth, outputHeight, outputUri, 1, 1, requestCode);
    }

    /**
     * If startActivityForResult throws, for example ActivityNotFoundException when no app handles
     * the crop action, the error is logged and nothing else happens.
     */
    public static void cropImageWithAspect(Context activity, Uri imageUri, int outputWidth, int outputHeight, Uri outputUri, int aspectX, int aspectY, int requestCode) {
        ensureParentDir(outputUri.getPath());
        Intent picZoom = new Intent("com.android.camera.action.CROP");
        picZoom.setDataAndType(imageUri, "image/*");

        //发送裁剪信号
        picZoom.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        picZoom.putExtra("aspectX", aspectX);
        picZoom.putExtra("aspectY", aspectY);
        // outputX,outputY 是剪裁图片的宽高
        picZoom.putExtra("outputX", outputWidth);
        picZoom.putExtra("outputY", outputHeight);
        // With return-data false, the crop activity delivers its result through the EXTRA_OUTPUT
        // URI set below rather than as a bitmap inside the result Intent.
        picZoom.putExtra("return-data", false);
        picZoom.putExtra("scale", true);
        picZoom.putExtra("scaleUpIfNeeded", true);

        //把保存好的真实路径交给输出
        picZoom.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        try {
            ((Activity) activity).startActivityForResult(picZoom, requestCode);
        } catch (Exception e) {
            SpLogger.logError("ImageUtils", "start photo zoom:" + e.toString());
        }
    }

    /**
     * Decodes at full resolution with no subsampling. BitmapFactory returns null when the file is
     * missing or is not a decodable image.
     */
    public static Bitmap decodeBitmapFile(Context activity, String cameraFileName){
        return BitmapFactory.decodeFile(cameraFileName);
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect. Returns null for a null bitmap
     * or when encoding throws.
     */
    public static byte[] bitmapToPngBytes(Context activity, Bitmap bitmap)
    {
        if(bitmap == null){
            return null;
        }
        try{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            SpLogger.logError("ImageUtils","getPNGImageData:success");
            return bytes;
        }catch (Exception e) {
            SpLogger.logError("ImageUtils", Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing when the path is empty or a file already exists there, so an existing PNG is
     * never overwritten. A null bitmap makes compress throw inside the try, and that is only
     * logged.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String pngPath) {
        if(TextUtils.isEmpty(pngPath)) return;
        File pngFile = new File(pngPath);
        if(pngFile.exists()) return;

        ensureParentDir(pngPath);

        FileOutputStream outputStream = null;
        try{
            outputStream = new FileOutputStream(pngFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        }
        catch(Exception e){
            SpLogger.logError(e.getMessage());
        }
        finally {
            if(null != outputStream){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    SpLogger.logError("ImageUtils", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Decodes in two passes. The first reads only the image bounds, and the second decodes with a
     * power-of-two sample rate chosen from them.
     */
    private static Bitmap decodeSampledUri(Context activtiy, Uri wantToLoad, int smallOne) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream inputStream = null;
        InputStream getImagStream = null;
        // Only FileNotFoundException is handled here; any other exception goes up to loadBitmap's
        // catch.
        try{
            inputStream = activtiy.getContentResolver().openInputStream(wantToLoad);
            BitmapFactory.decodeStream(inputStream, null, options);

            // 计算inSampleSize
            int destSize = smallOne;
            int rate = 1;
            // Doubles the rate while halving both dimensions once more would still leave each at
            // least destSize. Example with 4000x3000 and destSize 1000: 2000 and 1500 pass, so the
            // rate becomes 2; then 1000 and 750 fail, so the image decodes at 2000x1500. If the
            // bounds read failed, outWidth is -1 and the rate stays 1.
            while (options.outWidth / rate / 2 >= destSize
                    && options.outHeight / rate / 2 >= destSize) {
                rate *= 2;
            }

            // 使用获取到的inSampleSize值再次解析图片
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = rate;
            // A second stream is opened because the bounds pass has already consumed the first
            // one.
            getImagStream = activtiy.getContentResolver().openInputStream(wantToLoad);
            Bitmap bitmap = BitmapFactory.decodeStream(getImagStream, null, decodeOptions);

            return bitmap;
        }
        catch (FileNotFoundException e){
            SpLogger.logError(e.getMessage());
            return null;
        }
        finally{
            FileUtilsHelper.closeQuietly(inputStream);
            FileUtilsHelper.closeQuietly(getImagStream);
        }
    }

    /**
     * Returns null for a null input; otherwise builds a 158x158 avatar. The image is stretched to
     * 144x144, drawn clipped to a circle with a 14-pixel margin, and then given a white disc
     * behind it that shows as a ring.
     */
    public static Bitmap toCircleAvatar(Bitmap bitmap) {
    	if(null == bitmap) return null;

    	Matrix matrix = new Matrix();
    	// Scales each axis on its own to reach 144 pixels, so the aspect ratio is not kept: a
    	// 300x200 image scales by 0.48 and 0.72.
    	matrix.setScale(144.0f / bitmap.getWidth(), 144.0f / bitmap.getHeight());
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		
		final int borderW = 7;
    	int size = bitmap.getWidth() + borderW * 2;
		// 创建一个bitmap
		Bitmap output = Bitmap.createBitmap(size, size,
				Bitmap.Config.ARGB_8888);
		// 创建一个以该bitmap为背景的canvas
		Canvas canvas = new Canvas(output);
		// 以下代码创建了一个圆形图片
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// With size 158 this rectangle runs from 14 to 144 on both axes, a 130-pixel square
		// centred at 79, so the 144-pixel image is drawn slightly shrunk into it.
		final RectF rectF = new RectF(borderW * 2, borderW * 2, (size/2 - borderW) * 2, (size/2 - borderW) * 2);

		// 画一个〇以获取形数
		canvas.drawRoundRect(rectF, size/2 - borderW, size/2 - borderW, paint);
		// 设定两张图片相交的模式,此模式为取他们相交的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// 实现图像合成，将bt合成在圆形上
		canvas.drawBitmap(bitmap, null, rectF, paint);

		// DST_ATOP keeps the circular image on top and draws the full-canvas white disc only
		// underneath it, so white shows in the margin around the photo and wherever the photo is
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		paint.setColor(ResourceUtils.getColor(android.R.color.white));
		canvas.drawRoundRect(new RectF(0, 0, size , size), size/2, size/2, paint);
		return output;
    }

    /**
     * Returns null for a null input. It paints a rounded rectangle the size of the bitmap, and
     * SRC_IN then keeps the bitmap's pixels only inside that shape, so the corners become
     * transparent. The output is always ARGB_8888 at the input's size.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int roundPx) {
        if(null == bitmap) return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return output;
    }

    // ---- the same helpers under the names the screens call them by ----

    public static void selectImage(Context activity, int requestCode) {
        pickImage(activity, requestCode);
    }

    public static void takePhoto(Context context, int requestCode, Uri wantToSavePath) {
        captureImage(context, requestCode, wantToSavePath);
    }

    public static void startPhotoZoom(Context activity, Uri imageUri, int outputWidth, int outputHeight, Uri outputUri, int requestCode) {
        // Always yields a square crop, because it goes through cropImage.
        cropImage(activity, imageUri, outputWidth, outputHeight, outputUri, requestCode);
    }

    public static Bitmap decodeUriAsBitmap(Context context, Uri imageUri, int maxLength) {
        return loadBitmap(context, imageUri, maxLength);
    }

    public static Bitmap loadImage(Context context, String path) {
        return decodeBitmapFile(context, path);
    }

    public static byte[] getPNGImageData(Context context, Bitmap bitmap) {
        return bitmapToPngBytes(context, bitmap);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        return toCircleAvatar(bitmap);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, int roundPx) {
        return toRoundedCorners(bitmap, roundPx);
    }
}
