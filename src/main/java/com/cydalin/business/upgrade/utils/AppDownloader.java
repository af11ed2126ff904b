/*
 * Downloads a new APK to local storage and checks it against the expected MD5 before reporting it
 * ready. startDownLoadApk first reuses an existing file whose checksum matches. Otherwise it
 * starts a Download thread that streams the URL to a file, reports percent progress, verifies the
 * checksum and reports finish or failure to the IAppDownLoader listener. cancelDownLoad sets the
 * running thread's stop flag and clears its callback, so later events are dropped.
 */
package com.cydalin.business.upgrade.utils;

import android.content.Context;

import com.cydalin.business.upgrade.bean.VersionInfo;
import com.cydalin.business.upgrade.interfaces.IAppDownLoader;
import com.cydalin.business.upgrade.interfaces.IAppUpdater;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.MD5Checksum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppDownloader{

	private static final String TAG = "AppDownloader";

	Context mContext;
	VersionInfo.Version mNewVersion;
	String mDownloadDir;
	IAppDownLoader downLoadCallBack;
	IAppUpdater.IAppInstallListener mListener;

	/**
	 * Event codes passed as the first argument to IAppDownLoader.onEvent: progress percent,
	 * finished, and failed.
	 */
	public static final int DOWN_GRESS = 1;
	public static final int DOWN_FINISH = 2;
	public static final int DOWN_FAILURE = 5;

    Download download;
	
	public AppDownloader(Context context, VersionInfo.Version newVersion,  String downloadDir){
		mContext = context;
		mNewVersion = newVersion;
		// Downloads always go into an apkUpdate subfolder of the given directory, e.g. "/data/x"
		// becomes "/data/x/apkUpdate".
		mDownloadDir = downloadDir + "/apkUpdate";
	}

    public String getApkLocalFilePath(){
        return mDownloadDir + "/" + getApkName();
    }

	/**
	 * Combines package name and target version, e.g. package a.b with new_version 2.1 gives
	 * "a.b_2.1.apk", so each version gets its own file and a cached one can be matched.
	 */
	private String getApkName() {
		return mContext.getPackageName()+"_"+mNewVersion.new_version+".apk";
	}
    
  
    /**
     * Only the most recently started Download is cancelled; a cache hit in startDownLoadApk starts
     * no thread, so there is nothing to stop.
     */
    public void cancelDownLoad(){
        if(download != null){
            download.downLoadCancel();
            downLoadCallBack = null;

            LogUtils.d(TAG, "cancelDownLoad...");
        }
    }
	
	public void startDownLoadApk(IAppDownLoader listener){
        downLoadCallBack = listener;

        String apkFilePath = getApkLocalFilePath();
        // An existing file is reused only when its MD5 matches check_sum ignoring case;
        // DOWN_FINISH is then reported synchronously with the path and no thread starts. A
        // mismatched or unreadable file falls through and is overwritten by a fresh download.
        if(FileUtils.isExist(apkFilePath)){
            String md5 = MD5Checksum.getMD5Checksum(apkFilePath);
            if(md5 != null && md5.equalsIgnoreCase(mNewVersion.check_sum)){
                //本地文件可用
                if(listener!=null)
                    listener.onEvent(DOWN_FINISH, apkFilePath);
                return;
            }
        }

        download = new Download(mNewVersion.url, mDownloadDir, getApkName(), listener);
        download.start();
	}

	/**
	 * Worker for one download; it holds its own callback reference so cancelling can detach it
	 * independently of the outer field.
	 */
	class Download extends Thread {
		String netUrl, saveDir, fileName;
        volatile boolean downIsCancle = false;
        IAppDownLoader downLoadCallBack;
		
		public Download(String url, String saveDir, String fileName, IAppDownLoader listener) {
			this.netUrl = url;
			this.saveDir = saveDir;
			this.fileName = fileName;
            this.downLoadCallBack = listener;
		}

        public void downLoadCancel(){
            downIsCancle = true;

            if(downLoadCallBack != null){
                downLoadCallBack = null;
            }
        }
		
		@Override
		public void run() {
			URL url;
			HttpURLConnection urlConnection = null;
			InputStream inputStream = null;
			OutputStream fileOutputStream = null;
			boolean flagSuccess = false;
			try {
				url = new URL(netUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				// Waits up to 30 s to connect and 60 s between reads; a timeout throws an
				// IOException that ends in DOWN_FAILURE.
				urlConnection.setConnectTimeout(30*1000);
				urlConnection.setReadTimeout(60*1000);
				urlConnection.connect();
				inputStream = urlConnection.getInputStream();
				// getContentLength gives -1 when the server sends no length; the completion check
				// handles that case separately.
				int length = urlConnection.getContentLength();
				if(!FileUtils.isExist(saveDir)){
                    FileUtils.createDir(saveDir);
                }
					
				String saveFleString = saveDir + "/" + fileName;
				File file = new File(saveFleString);
				// createNewFile leaves an existing file in place, and FileOutputStream then
				// truncates it, so a stale partial file is replaced.
				file.createNewFile();
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024 * 4];
                int pregress=-1, ret;
				int readed = 0;
				// The cancel flag is checked after each read of up to 4 KB, so cancellation takes
				// effect within one buffer.
				while ((ret = inputStream.read(buf)) != -1 && !downIsCancle) {
					fileOutputStream.write(buf, 0, ret);

                    readed += ret;
                    // computed in long so large files don't overflow
                    int progress = length > 0 ? (int) ((long) readed * 100 / length) : 0;
                    LogUtils.d(TAG, "progress=" + progress + " ret=" + ret + " readed=" + readed);
					// Callbacks fire only when the integer percent changes: with length 40000,
					// having read 4096 bytes gives 409600/40000 = 10, and later reads at the same
					// percent stay silent. With unknown length, progress stays 0 and is reported
					// once.
					if(pregress != progress){
                        pregress = progress;
                        synchronized (this){
                            if(downLoadCallBack != null){
                                LogUtils.d(TAG, "DOWN_GRESS:"+progress);
                                downLoadCallBack.onEvent(DOWN_GRESS, progress);
                            }
                        }
					}
				}

                // Completion means all announced bytes arrived, or, with no announced length, the
                // stream ended without cancellation. A short or cancelled read skips this block
                // and leaves flagSuccess false.
                if(length == readed || (length < 0 && !downIsCancle)){
                    fileOutputStream.flush();
                    String md5 = MD5Checksum.getMD5Checksum(saveFleString);
                    // A mismatch deletes the file and returns; the finally block then reports
                    // DOWN_FAILURE because flagSuccess is still false.
                    if(md5 == null || !md5.equalsIgnoreCase(mNewVersion.check_sum)){
                        LogUtils.e(TAG, "checksum mismatch: " + saveFleString);
                        file.delete();
                        return;
                    }
                    flagSuccess = true;
                    if(downLoadCallBack != null){
                        LogUtils.d(TAG, "DOWN_FINISH");
                        // Unlike the cached-file case, the second argument here is the last
                        // reported percent, not the file path.
                        downLoadCallBack.onEvent(DOWN_FINISH, pregress);
                    }
                }
			} catch (MalformedURLException e) {
				LogUtils.e(TAG, e.toString());
			} catch (IOException e) {
				LogUtils.e(TAG, e.toString());
			} catch (Exception e) {
				LogUtils.e(TAG, e.toString());
			}finally{
				if (fileOutputStream != null) {
					try {
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (IOException e) {
						LogUtils.e(TAG, e.toString());
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}

                // Failure is reported for an exception, a short download or a checksum mismatch,
                // but not after cancel, because downLoadCancel has already cleared the callback.
                if(!flagSuccess && downLoadCallBack != null){
                    LogUtils.d(TAG, "DOWN_FAILURE");
                    downLoadCallBack.onEvent(DOWN_FAILURE, IAppUpdater.ERR_INSTALL);
                }
			}
		}
	}
}
