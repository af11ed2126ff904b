package app.net.http;

import app.config.AppFlags;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.i;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    /**
     * 网络请求时候从新调度, 默认使用  AndroidSchedulers.mainThread
     */
    public static <T> i<T> applySchedulers(i<T> upstream) {
        if (AppFlags.enabled) {
            return upstream.b(Schedulers.b()).a(Schedulers.b());
        } else {
            return upstream.b(Schedulers.a()).a(AndroidSchedulers.mainThread());
        }
    }
}
