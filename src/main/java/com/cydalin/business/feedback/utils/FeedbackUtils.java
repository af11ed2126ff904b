/*
 * Static helpers for the feedback screen: picking a gallery image, turning a Uri, raw resource or
 * file path into a size-reduced bitmap, rotating and scaling it by EXIF angle, Base64-encoding a
 * bitmap or a file for upload, zipping a log, and building a device id, a timestamp and an MD5 of
 * user and device. The three decoders share one pattern: a bounds-only decode reads the size, the
 * sample size becomes 2 when either side is over a threshold, and a second decode builds the
 * bitmap. getImgDegree feeds scaleBitmap, which rotates first and then scales into the target box.
 * getFilePath builds the same path DownloadFeedbackImg writes to, because both take the file name
 * from FileOpUtils.getFilePathName.
 */
package com.cydalin.business.feedback.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cydalin.business.user.utils.ProductFileSystem;
import com.cydalin.common.util.Base64Coder;
import com.cydalin.common.util.Md5Util;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.util.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Needed by getCurrentTime, which builds its formatter without an explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class FeedbackUtils {

	/**
	 * The context must be an Activity or the cast throws; the picked image comes back in that
	 * Activity's onActivityResult with the given requestCode.
	 */
	public static void selectImg(Context context,int requestCode){
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity)context).startActivityForResult(i, requestCode);
	}

	/**
	 * 通过Uri找到对应图片的bitmap
	 * @param context
	 * 		上下文context
	 * @param uri
	 * 		图片对应的Uri
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getBitmap(Context context,Uri uri){
		Bitmap bitmap = null;
		ContentResolver mContentResolver = context.getContentResolver();  
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass reads only the dimensions; the stream is used up by it, which is why a second
        // stream is opened for the real decode.
        opts.inJustDecodeBounds = true;
        try {
            InputStream boundsIn = mContentResolver.openInputStream(uri);
            BitmapFactory.decodeStream(boundsIn, null,opts);
            closeQuietly(boundsIn);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returns null when the Uri cannot be opened.
            return bitmap;
        }
        // 如果图片的size不超过200*200 就使用真实尺寸
        if (opts.outWidth > 200||opts.outHeight > 200) //如果超过指定大小的话就将其等比例缩小   
        {
            opts.inSampleSize = 2;//设置缩放比例   
            //这里一定要将其设置回false，因为之前我们将其设置成了true   
            opts.inJustDecodeBounds = false;   
        }else {
            opts.inSampleSize = 1;//设置缩放比例   
            //这里一定要将其设置回false，因为之前我们将其设置成了true   
            opts.inJustDecodeBounds = false;
        }
        try {
            InputStream decodeIn = mContentResolver.openInputStream(uri);
            // decodeStream yields null when the data is not a decodable image, and that null is
            // returned.
            bitmap = BitmapFactory.decodeStream(decodeIn, null,opts);
            closeQuietly(decodeIn);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
		return bitmap;
	}
	
	@SuppressLint("SdCardPath")
	public static void openZip(Context context,String filapath){
	    try {  
	        Uri uri = Uri.parse(filapath);  
	        Intent it = new Intent();  
	        it.setAction(Intent.ACTION_VIEW);
	        // Needed because the context may not be an Activity; without the flag, starting an
	        // activity from such a context throws.
	        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        it.setDataAndType(uri, "application/zip");  
	        context.startActivity(it);  
	    } catch (ActivityNotFoundException e) {  
	        Toast.makeText(context, "您手机上没有可以打开.zip文件的软件", 1000).show();  
	    }  
	}
	
	/**
	 * description: 将bitmap等比例缩放  并根据角度旋转
	 * @param context
	 * @param mbitmap
	 * @param width
	 * @param height
	 * @param mdegree
	 * @return
	 * Bitmap
	 */
	public static Bitmap scaleBitmap(Context context,Bitmap mbitmap,int width,int height,int mdegree){
		// Rotation runs first so the size checks below use the rotated size; a 400x300 image
		// rotated by 90 is measured as 300x400.
		Bitmap newbitmap = null;
		if(mdegree!=0){
			newbitmap = rotateBitmap(mbitmap, mdegree);
		}else{
			newbitmap = mbitmap;
		}
		// Only reachable with a null input bitmap and a degree of 0.
		if(newbitmap==null){
			return null;
		}
		Bitmap bitmap = null;
		int w = newbitmap.getWidth();
		int h = newbitmap.getHeight();
		// Both sides must be strictly smaller than the box to keep the size; otherwise each axis
		// is scaled on its own, so a 300x400 image in a 200x200 box gets factors 0.667 and 0.5 and
		// ends as 200x200, and 100x400 gets 2.0 and 0.5.
		if(width>w&&height>h){
			bitmap = scaleBitmap(newbitmap, 1.0f, 1.0f);
		}else{
			float scalW = width*1.0f/w;
			float scalH = height*1.0f/h;
			bitmap = scaleBitmap(newbitmap, scalW, scalH);
		}

		return bitmap;
	}

	/**
	 * description: 将bitmap等比例缩放
	 * @param bitmap
	 * @param scalW
	 * @param scalH
	 * @return
	 * Bitmap
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap,float scalW,float scalH){
		Matrix matrix = new Matrix();
		matrix.postScale(scalW, scalH); // 长和宽放大缩小的比例  
		// The filter flag smooths the result when it is resized.
		return Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
	}
	
	/**
	 * description: 将bitmap按角度旋转
	 * @param bitmap
	 * @param degree
	 * @return
	 * Bitmap
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap,int degree){
		Matrix matrix = new Matrix();
		matrix.postRotate(degree); // 旋转角度  
		return Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(),bitmap.getHeight(),matrix,true);
	}
	
	/**
	 * description: 获取图片旋转角度
	 * @param uri
	 * @return
	 * int
	 */
	public static int getImgDegree(Uri uri){
		// Only the path part of the Uri is used, so the EXIF data is read from the file at that
		// path.
		String path = uri.getPath();
		return getImgDegree(path);
	}
	
	/**
	 * description: 获取图片旋转角度
	 * @param filepath
	 * @return
	 * int
	 */
	public static int getImgDegree(String filepath){
		// Stays 0 when EXIF cannot be read, when the orientation is undefined, or for orientations
		// other than the three rotations, such as normal or mirrored.
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(exif!=null){
			int orienttion = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                  ExifInterface.ORIENTATION_UNDEFINED);
			if (orienttion != ExifInterface.ORIENTATION_UNDEFINED) {
				switch (orienttion) {
                     case ExifInterface.ORIENTATION_ROTATE_270:
                    	 degree = 270;
                    	 break;
                     case ExifInterface.ORIENTATION_ROTATE_180:
                    	 degree = 180;
                         
                    	 break;
                     case ExifInterface.ORIENTATION_ROTATE_90:
                    	 degree = 90;
                    	 break;
				}
			}
		}
		return degree;
	}
	
	/**
	 * 获取文件真实路径
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getRealFilePath(Context context, Uri uri ) {  
	    // File Uris and Uris without a scheme give their path directly, content Uris are looked up
	    // in the media DATA column, and any other scheme returns null.
	    if ( null == uri ) return null;  
	    final String scheme = uri.getScheme();  
	    String data = null;  
	    if ( scheme == null )  
	        data = uri.getPath();  
	    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {  
	        data = uri.getPath();  
	    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {  
	        Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );  
	        if ( null != cursor ) {  
	            if ( cursor.moveToFirst() ) {  
	                int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );  
	                if ( index > -1 ) {  
	                    data = cursor.getString( index );  
	                }  
	            }  
	            // Closed whether or not a row was found.
	            cursor.close();  
	        }  
	    }  
	    return data;  
	}
	
	/**
	 * description: 编码base64
	 * @param bitmap
	 * @return
	 * String
	 */
	public static String decodeBitmap2Base64(Bitmap bitmap){
		// Despite the name this encodes: the bitmap is compressed as JPEG at quality 100 and the
		// bytes go through Base64Coder.encodeLines; a null bitmap gives null.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				// Closing a ByteArrayOutputStream has no effect, so its bytes are still available
				// after close.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64Coder.encodeLines(bitmapBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null){
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * description: 编码base64
	 * @param filePath
	 * @return
	 * String
	 */
	public static String decodeZip2Base64(String filePath){
		// A missing file returns null; otherwise the whole file is read into one array sized by
		// the file length and then Base64 encoded.
		File file = new File(filePath);
		if(!file.exists()){
			return null;
		}
		String result = null;
		byte[] buffer = null;
		FileInputStream inputFile = null;
		try {
			inputFile = new FileInputStream(file);
			buffer = new byte[(int)file.length()];
			inputFile.read(buffer);
			inputFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			if(inputFile!=null){
				try {
					inputFile.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}
		
		result = Base64Coder.encodeLines(buffer);
		return result;
	}
	
	/**
	 * description: 将log压缩成Zip
	 * @param srcFile
	 * @param desFile
	 * @return
	 * String
	 */
	public static String log2Zip(String srcFile,String desFile){
		// Returns desFile when ZipUtils.zip completes, and null when the source is missing or
		// zipping throws.
		String result = null;
		File file = new File(srcFile);
		if(!file.exists()){
			return null;
		}else{
			try {
				ZipUtils.zip(srcFile, desFile);
				result = desFile;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * description: 获取加载的默认bitmap
	 * @param context
	 * @param resId
	 * @return
	 * Bitmap
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getDefaultBitmap(Context context,int resId){
		// Same two-pass decode as getBitmap with the same 200-pixel threshold; the raw resource
		// stream is opened twice because the bounds pass consumes the first one.
		Bitmap defaultBitmap = null;
        InputStream is = context.getResources().openRawResource(resId);
        BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null,opts);
		closeQuietly(is);
		if (opts.outWidth > 200||opts.outHeight > 200) //如果超过指定大小的话就将其等比例缩小   
        {
            opts.inSampleSize = 2;//设置缩放比例   
            //这里一定要将其设置回false，因为之前我们将其设置成了true   
            opts.inJustDecodeBounds = false;   
        }else {
            opts.inSampleSize = 1;//设置缩放比例   
            //这里一定要将其设置回false，因为之前我们将其设置成了true   
            opts.inJustDecodeBounds = false;
        }
		is = context.getResources().openRawResource(resId);
		defaultBitmap = BitmapFactory.decodeStream(is,null,opts);
		closeQuietly(is);
		return defaultBitmap;
	}
	
	
	/**
	 * description: 获取加载的默认drawable
	 * @param context
	 * @param resId
	 * @return
	 * BitmapDrawable
	 */
	@SuppressWarnings("deprecation")
	public static BitmapDrawable getDefaultDrawable(Context context,int resId){
		// Wraps the sampled bitmap from getDefaultBitmap.
		return new BitmapDrawable(getDefaultBitmap(context,resId));
	}
	
	/**
	 * description: 根据文件路径获取bitmap
	 * @param context
	 * @param filapath
	 * @return
	 * Bitmap
	 */
	public static Bitmap getBitmapByFile(Context context,String filapath){
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(filapath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bitmap;
		}
		 BitmapFactory.Options opts = new BitmapFactory.Options();
	     opts.inJustDecodeBounds = true;
	     try {
	    	 // decodeFileDescriptor leaves the descriptor position unchanged, so the second decode
	    	 // below can read the same stream from the start.
	    	 BitmapFactory.decodeFileDescriptor(in.getFD(), null, opts);
		 } catch (IOException e1) {
			e1.printStackTrace();
			// 仅在出错时关闭，正常情况下流还要用于第二次解码
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		 }
	        // The threshold here is 150, not 200, so a 160x100 file is halved to 80x50.
	        if (opts.outWidth > 150||opts.outHeight > 150) //如果超过指定大小的话就将其等比例缩小   
	        {
	            opts.inSampleSize = 2;//设置缩放比例   
	            //这里一定要将其设置回false，因为之前我们将其设置成了true   
	            opts.inJustDecodeBounds = false;   
	        }else {
	            opts.inSampleSize = 1;//设置缩放比例   
	            //这里一定要将其设置回false，因为之前我们将其设置成了true   
	            opts.inJustDecodeBounds = false;
	        }
	        try {
				bitmap = BitmapFactory.decodeFileDescriptor(in.getFD(),null,opts);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// The stream is closed here on every path after a successful bounds pass.
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		return bitmap; 
	}
	
	/**
	 * description: 获取手机的device id
	 * @return
	 * String
	 */
	public static String getDeviceId(Context context){
		// Needs the phone-state permission; without it the call throws a SecurityException.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		return (tm.getDeviceId());
	}
	
	/**
	 * description: 获取当前系统时间
	 * @return
	 * String
	 */
	public static String getCurrentTime(){
		// Gives a 19-character local time string in the device's default time zone, with a new
		// formatter on each call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
		return formatter.format(curDate);
	}
	
	/**
	 * 
	 * @param app_user_id
	 * 		用户标识
	 * @param device_id
	 * 		Nullable 获取手机的唯一标志
	 */
	public static String getMD5Str(String app_user_id,String device_id){
		// A null user id is appended as the text "null"; an empty device id is left out, so the
		// hash then covers the user id alone.
		StringBuilder builder = new StringBuilder();
		builder.append(app_user_id);
		if(!StringUtils.stringEmpty(device_id)){
			builder.append(device_id);
		}
		return Md5Util.getStringMD5(builder.toString());
	}

	/**
	 * 根据资源文件url获得本地文件路径
	 * @param url
	 * @return
     */
	public static String getFilePath(String url){
		// Returns null when the download directory is empty; a URL without a usable name produces
		// a path ending in "null".
		String result = null;
		String fileName = FileOpUtils.getFilePathName(url);
		String filaPath = ProductFileSystem.getDownloadDir();
		if(!StringUtils.stringEmpty(filaPath)){
			result = new File(filaPath+"/"+fileName).getPath();
		}
		return result;
	}

	/**
	 * Close errors are printed and swallowed so they never hide the decode result.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
