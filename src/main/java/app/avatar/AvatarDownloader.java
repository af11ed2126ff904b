/*
 * Downloads a user's avatar bitmap through ImageLoader with default options, saves it to that
 * user's avatar path and hands it to the caller. The listener is called only when the bitmap loads
 * and the save succeeds. After a load succeeds, an update broadcast goes out whether or not saving
 * worked. On load failure only a debug line is logged and the listener is never called.
 */
package app.avatar;

import android.content.Intent;
import android.graphics.Bitmap;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.utils.AvatarUtils;
import com.cydalin.spotmau.user.utils.BitmapResultListener;

import java.io.File;

public class AvatarDownloader {
    private static final String TAG = "a";

    public static void downloadAvatar(final User user, final BitmapResultListener listener){
        // A null user ends the call before any load starts, so the listener is never called.
        if (null == user){
            SpLogger.logError(TAG, "user is null");
            return;
        }
        SpLogger.logDebug(TAG,"downloadAvatar...");

        ImageOptions options = new ImageOptions.Builder()
                .build();

        ImageLoader.load(App.getInstance().getApplication(), user.avatar, null, options, new ImageResultListener<Bitmap>() {

            @Override
            public void onSuccess(Object tag, Bitmap result) {
                SpLogger.logDebug(TAG,"onResponse:download avatar success!");
                try{
                    SpLogger.logDebug(TAG,"onResponse:save avatar!");
                    // The target path comes from user_id, so each user's avatar is written to its
                    // own file.
                    File fileDir = new File(AvatarUtils.getAvatarPath(user.user_id));
                    // 保存图片
                    boolean success = FileUtils.saveBitmap(result, fileDir.getPath());
                    // A false return from saveBitmap skips the listener, so callers only ever
                    // receive bitmaps that were written to disk.
                    if (listener != null && success){
                        listener.onBitmapResult(result, null);
                    }
                }catch (Exception e){
                    SpLogger.logError(TAG, e.toString());
                }finally {
                    // Sent from finally, so the update flag goes out even when building the path
                    // or saving throws.
                    Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                    intent.putExtra("is_update",true);
                    App.getInstance().getApplication().sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(Object tag, Throwable e, String errMsg) {
                SpLogger.logDebug(TAG,"onErrorResponse:download avatar failed!");
            }
        });
    }
}
