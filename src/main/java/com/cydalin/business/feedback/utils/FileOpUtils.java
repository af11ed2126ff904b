/*
 * Maps an image URL to a file name in the product download directory, checks whether that file
 * exists, and decodes it as a small icon; DownloadFeedbackImg and FeedbackUtils both use this
 * naming rule to agree on where downloaded feedback images live.
 */
package com.cydalin.business.feedback.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydalin.business.user.utils.ProductFileSystem;
import com.cydalin.common.util.StringUtils;

import java.io.File;

public class FileOpUtils {

	public static String getFilePathName(String netUrl){
		String flieName = null;
	      if(!StringUtils.stringEmpty(netUrl)){
	    	 if(netUrl.lastIndexOf("/")>0){
	    		 flieName = netUrl.substring(netUrl.lastIndexOf("/")+1, netUrl.length());
	    	 }
	      }
	      return flieName;
	}
	
	public static Boolean checkFileAlreadDown(String fileName){
		String filaPath = ProductFileSystem.getDownloadDir();
		File netFile = null;
        // An empty download directory means false, and a null fileName checks a file literally
        // named "null".
        if(!StringUtils.stringEmpty(filaPath)){
        	netFile = new File(filaPath+"/"+fileName);
        }
		
		if(netFile!=null&&netFile.exists()){
			return true;
		}
		return false;
	}
	
	public static Bitmap getLocalDeviceIcon(String fileName){
		Bitmap iconBitmap = null;
		Boolean searchLocal = checkFileAlreadDown(fileName);
		if(searchLocal){
			try {
				String filapath = ProductFileSystem.getDownloadDir()+"/"+fileName;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				// Each side is cut to a quarter and RGB_565 uses 2 bytes per pixel, so an 800x600
				// image takes 60,000 bytes instead of 1,920,000 as full ARGB_8888.
				opts.inSampleSize = 4;
				iconBitmap = BitmapFactory.decodeFile(filapath,opts);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iconBitmap;
	}
	
}
