package app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cydalin.spotmau.R;

/**
 * Forwards calls to the presenter, which is fetched again on each call and skipped when null.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onDestroy() {
        // The presenter runs before super here and in onPause and onStop, but after super in onResume and onStart.
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        if (getPresenter() != null) {
            getPresenter().onPause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (getPresenter() != null) {
            getPresenter().onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getPresenter() != null) {
            getPresenter().onStart();
        }

    }

    @Override
    public void onStop() {

        if (getPresenter() != null) {
            getPresenter().onStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    /**
     * The content view; subclasses either override this or onCreateView itself.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Runs once the view exists (from onViewCreated), before the subclass binds its views.
     */
    public void initPresenter(Bundle savedInstanceState) {
    }

    /**
     * Runs after onViewCreated has finished, so the views are bound when the presenter starts.
     */
    public void startPresenter(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startPresenter(savedInstanceState);
    }

    /**
     * The hosting activity, or null while detached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }

    public abstract BasePresenter getPresenter();

    public void onStatusChanged(int status, String reason) {

    }

    /**
     * 页面切换动画
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The same push-left pair is applied after super here and in startActivityForResult, so both
        // routes animate alike.
        requireActivity().overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
    }

    /**
     * 添加动画
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        requireActivity().overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
    }
}
