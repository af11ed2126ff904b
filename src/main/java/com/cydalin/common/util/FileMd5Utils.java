/*
 * Computes the MD5 digest of a file and returns it as a lowercase hex string. computeMd5 reads the
 * file in 1024-byte chunks and returns null if opening, reading or getting the digest fails.
 * fileMd5 turns that null into an empty string, and does the same for paths that are not regular
 * files.
 */
package com.cydalin.common.util;

import com.cydalin.common.log.SpLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Utils{
	private static byte[] computeMd5(String path){
		InputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(path);
			byte[] buffer = new byte[1024];
			int length = -1;
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			while ((length = fileInputStream.read(buffer)) != -1) {
				md5.update(buffer, 0, length);
			}
			return md5.digest();
		} catch (FileNotFoundException e) {
			SpLogger.logError(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			SpLogger.logError(e.getMessage());
		} catch (IOException e) {
			SpLogger.logError(e.getMessage());
		}finally {
			FileUtilsHelper.closeQuietly(fileInputStream);
		}
		return null;
	}

	public static String fileMd5(String file){
		File f = new File(file);
		if(!f.isFile()){
			return "";
		}
		byte[] result = computeMd5(file);
		if(result==null){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0; i< result.length; i++){
			// Adding 0x100 forces three hex digits, so substring(1) keeps exactly two with any
			// leading zero: byte 0x0A gives 10 + 256 = 266, "10a", then "0a".
			sb.append(Integer.toString((result[i]&0xff)+0x100, 16).substring(1));
		}
		return sb.toString();
	}
}
