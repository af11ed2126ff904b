/*
 * Gives a presenter access to an Android Context; T is unused.
 */
package app.base;

import android.content.Context;

public interface ContextProvider<T> {
    /**
     * Presenter 持有或需要上下文时调用
     */
     Context getContext();
}
