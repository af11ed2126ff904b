/*
 * Presenter contract: start it, and attach or detach a view of type T.
 */
package app.base;

public interface MvpPresenter<T> {
    void start();
    void attachView(T view);
    void detachView();
}
