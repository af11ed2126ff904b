/*
 * Downloads feedback reply images over the shared Volley request queue, writes each one to the
 * download directory under the last segment of its URL, and keeps decoded bitmaps in a 4 MB
 * in-memory LRU cache keyed by that URL. Callers get the singleton through getInstance and must
 * call initDownloadManager first, because the queue and the cache are only created there and stay
 * null until then. addFeedbackInfoDownTask answers from the cache when it can and otherwise queues
 * a request whose callbacks save, cache and notify the listener. getCacheBitmapByUrl falls back
 * from memory to the saved file without any network call.
 */
package com.cydalin.business.feedback.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.business.user.utils.ProductFileSystem;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.net.volleyframe.RequestQueueManager;
import com.cydalin.main.AppContext;

import java.io.File;

public class DownloadFeedbackImg {

	private final String TAG = "IconDownload";
	/**
	 * Keys are image URLs, and sizes are counted in bytes through sizeOf, so the limit is a byte
	 * budget rather than an entry count.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private RequestQueue queue;

	public interface DownLoadListener{

		/**
		 * 图片下载成功
		 * @param key
		 * @param localPath
		 * @param bitmap
         */
		void onDownLoadSuccess(String key,String localPath,Bitmap bitmap);

		/**
		 * 图片下载失败
		 */
		void onDownLoadFailure();

	}

	public void initDownloadManager(Context mContext) {
		queue = RequestQueueManager.getInstance(AppContext.getInstance().getApplication()).getHttpRequestQueue();
		// 定义图片缓存的大小（4MB）
		int mCacheSize = 4194304;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bytes per bitmap: a 500x400 ARGB_8888 image has 2000 row bytes times 400 rows,
				// which is 800,000, so five such images fit in 4194304 before the least recently
				// used one is evicted.
				return value.getRowBytes() * value.getHeight();
			}
		};

	}


	/**
	 * The holder class is initialized on first access, so the instance is built lazily and JVM
	 * class initialization makes that creation thread-safe.
	 */
	public static DownloadFeedbackImg getInstance() {
		return DownManagerHolder.INSTANCE;
	}

	private static class DownManagerHolder {
		private final static DownloadFeedbackImg INSTANCE = new DownloadFeedbackImg();
	}

	public void addFeedbackInfoDownTask(FeedbackReplyInfo info,final DownLoadListener listener) {
		// Returns without calling the listener, so a caller waiting on a callback gets none in
		// this case.
		if (info == null||info.content==null) {
			LogUtils.d(TAG, "feedbackrepalyinfo is null");
			return;
		}

		// The file name is the text after the last '/', so two URLs with the same final segment
		// share one file, and a URL with no usable '/' yields a path ending in "null".
		final String localPath = ProductFileSystem.getDownloadDir()+"/"+FileOpUtils.getFilePathName(info.content);

		// Set before the cache lookup so the caller's info carries the path even when the bitmap
		// comes from memory.
		info.localPath = localPath;
		LogUtils.d(TAG, "info:" + info);
		Bitmap bm = getBitmapFromMemCache(info.content);

		// With a null listener a cache hit does not return early, and the image is downloaded
		// again.
		if(bm!=null&&listener!=null){
			listener.onDownLoadSuccess(info.content, info.localPath, bm);
			return;
		}
		try {

			// Width and height limits of 0 make Volley decode the image at full size in ARGB_8888.
			ImageRequest request = new ImageRequest(info.content, new Response.Listener<Bitmap>() {

				@Override public void onResponse(Bitmap bitMap) {
					try {
						// Saving comes first; if it throws, the bitmap is neither cached nor
						// delivered, and the listener gets a failure instead.
						FileUtils.saveBitmapToSd(bitMap, new File(localPath).getPath());
						LogUtils.d(TAG, "info.localpath.getPath():" + new File(localPath).getPath());
						addBitmapToMemoryCache(info.content,bitMap);
						if(listener!=null){
							listener.onDownLoadSuccess(info.content, info.localPath, bitMap);
						}
					} catch (Exception e) {
						if(listener!=null){
							listener.onDownLoadFailure();
						}
						e.printStackTrace();
					}

				}

			}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

				@Override public void onErrorResponse(VolleyError error) {
					LogUtils.d(TAG, "download icon failed!");
					if (listener != null) {
						listener.onDownLoadFailure();
					}
				}
			});
			// Turns off Volley's own response cache, so the saved file and the LRU cache are the
			// only copies kept.
			request.setShouldCache(false);
			queue.add(request);
		} catch (Exception e) {
			if(listener!=null){
				listener.onDownLoadFailure();
			}
			LogUtils.e(TAG, "download error:" + Log.getStackTraceString(e));

		}
	}


	/**
	 * Looks in memory first, then decodes the saved file; a bitmap read from disk is decoded at a
	 * quarter of each side by FileOpUtils and is then cached under the URL, so later hits return
	 * that smaller version.
	 */
	public Bitmap getCacheBitmapByUrl(String url){
		Bitmap bitmap = null;
		String fileName = FileOpUtils.getFilePathName(url);

		if (getBitmapFromMemCache(url) != null) {
			bitmap = getBitmapFromMemCache(url);
		} else {
			Boolean searchLocal = false;
			if (!StringUtils.stringEmpty(fileName)) {
				searchLocal = FileOpUtils.checkFileAlreadDown(fileName);
			}
			if (searchLocal) {
				bitmap = FileOpUtils.getLocalDeviceIcon(fileName);
				addBitmapToMemoryCache(url,bitmap);
			}
		}

		return bitmap;
	}

	// 将key和Bitmap存储到mMemoryCache
	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Empty keys are skipped, and an existing entry is kept rather than replaced.
		if (!StringUtils.stringEmpty(key)) {
			// 在代码里面添加Null值检验
			if (getBitmapFromMemCache(key) == null && bitmap != null) {
				// 存储LruCache对象
				mMemoryCache.put(key, bitmap);
			}
		}
	}

	// 根据key从mMemoryCache中获取Bitmap
	private Bitmap getBitmapFromMemCache(String key) {
		// Empty keys return null without touching the cache, since LruCache.get throws on a null
		// key.
		return (StringUtils.stringEmpty(key)) ? null : mMemoryCache.get(key);
	}
	
}
