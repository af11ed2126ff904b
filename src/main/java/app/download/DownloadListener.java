/*
 * Callbacks for one download, each keyed by its source URL: progress updates, then either success
 * or failure.
 */
package app.download;

public interface DownloadListener {
    /**
     * 下载进度发生变化
     */
    void onProgress(String url, int progress);

    /**
     * 下载成功
     */
    void onSuccess(String url, String filePath);

    /**
     * 下载失败结束
     */
    void onFailure(String url);
}
