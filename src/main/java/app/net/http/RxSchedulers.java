/*
 * Applies threading to an Observable: with AppFlags.enabled, both subscription and delivery use
 * the trampoline scheduler and run on the calling thread; otherwise work runs on the IO pool and
 * results arrive on the Android main thread.
 */
package app.net.http;

import app.config.AppFlags;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    /**
     * 网络请求时候从新调度, 默认使用  AndroidSchedulers.mainThread
     */
    public static <T> Observable<T> applySchedulers(Observable<T> upstream) {
        if (AppFlags.enabled) {
            return upstream.subscribeOn(Schedulers.trampoline()).observeOn(Schedulers.trampoline());
        } else {
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }
}
