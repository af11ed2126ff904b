package app.base;

import android.os.Handler;

/**
 * Presenter driven by its screen's lifecycle: BaseActivity and BaseFragment forward onCreate,
 * onStart, onResume, onPause, onStop, onRestart and onDestroy to the presenter they return from
 * getPresenter().
 * The screen handed to the constructor is passed on once to the attach hooks; onCreate runs the
 * init hooks and onDestroy the detach hooks. Subclasses override the hooks they need; the rest do
 * nothing.
 */
public abstract class BasePresenter {

    /** Set by the presenters that post work to their screen's thread. */
    protected Handler handler;

    public BasePresenter() {
    }

    public BasePresenter(BaseView view) {
        attachView(view);
        if (view instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) view;
            attachView(activity);
            attach(activity);
            attachActivity(activity);
            bindView(activity);
            bindActivity(activity);
            onAttach(activity);
            setActivity(activity);
        }
        onAttach(view);
    }

    // ---- attach hooks, called once from the constructor ----

    public void attachView(BaseView view) {
    }

    public void attachView(BaseActivity activity) {
    }

    public void attach(BaseActivity activity) {
    }

    public void attachActivity(BaseActivity activity) {
    }

    public void bindView(BaseActivity activity) {
    }

    public void bindActivity(BaseActivity activity) {
    }

    public void onAttach(BaseActivity activity) {
    }

    public void setActivity(BaseActivity activity) {
    }

    public void onAttach(BaseView view) {
    }

    // ---- init hooks, called from onCreate ----

    public void init() {
    }

    public void onInit() {
    }

    public void initHandler() {
    }

    public void initData() {
    }

    public void logDeviceInfo() {
    }

    // ---- detach hooks, called from onDestroy ----

    public void detachView() {
    }

    public void detach() {
    }

    public void onDetach() {
    }

    /**
     * Frees what the presenter holds; its owner calls it when done with the presenter.
     */
    public void release() {
    }

    // ---- lifecycle, forwarded by the screen ----

    public void onCreate() {
        init();
        onInit();
        initHandler();
        initData();
        logDeviceInfo();
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        detachView();
        detach();
        onDetach();
    }
}
