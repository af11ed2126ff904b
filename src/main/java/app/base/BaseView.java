package app.base;

/**
 * The screen a {@link BasePresenter} is bound to. BaseActivity implements it, so a presenter can
 * take its activity and ask whether the screen is closing.
 */
public interface BaseView {
    boolean isFinishing();
}
