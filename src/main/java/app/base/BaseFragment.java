package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cydalin.spotmau.core.R;

/**
 * Forwards calls to the presenter, which is fetched again on each call and skipped when null.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void R1() {
        // The presenter runs before super here and in V1 and Y1, but after super in W1 and X1.
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        super.R1();
    }

    @Override
    public void V1() {

        if (getPresenter() != null) {
            getPresenter().onPause();
        }
        super.V1();

    }

    @Override
    public void W1() {
        super.W1();

        if (getPresenter() != null) {
            getPresenter().onResume();
        }
    }

    @Override
    public void X1() {
        super.X1();

        if (getPresenter() != null) {
            getPresenter().onStart();
        }

    }

    @Override
    public void Y1() {

        if (getPresenter() != null) {
            getPresenter().onStop();
        }
        super.Y1();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.a(inflater, container, savedInstanceState);
    }

    public abstract BasePresenter getPresenter();

    public void onStatusChanged(int status, String reason) {

    }

    /**
     * 页面切换动画
     */
    @Override
    public void b(Intent intent) {
        super.b(intent);
        // The same push-left pair is applied after super here and in a(Intent, int), so both
        // routes animate alike.
        f1().overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
    }

    /**
     * 添加动画
     */
    @Override
    public void a(Intent intent, int requestCode) {
        super.a(intent, requestCode);
        f1().overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
    }
}
