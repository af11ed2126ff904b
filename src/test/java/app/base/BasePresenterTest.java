package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cydalin.spotmau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen hands its presenter to BaseActivity, which drives the presenter through the screen's
 * lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePresenterTest {

    static class RecordingPresenter extends BasePresenter {
        final List<String> calls = new ArrayList<>();
        BaseActivity attached;

        RecordingPresenter(BaseView view) {
            super(view);
        }

        @Override
        public void attachView(BaseActivity activity) {
            attached = activity;
            calls.add("attach");
        }

        @Override
        public void init() {
            calls.add("init");
        }

        @Override
        public void initData() {
            calls.add("initData");
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void detach() {
            calls.add("detach");
        }
    }

    public static class HostActivity extends BaseActivity {
        RecordingPresenter presenter;

        @Override
        protected boolean isReady() {
            return true;
        }

        @Override
        public int getLayoutId() {
            return R.layout.view_add_hint;
        }

        @Override
        public void setUp() {
            presenter = new RecordingPresenter(this);
        }

        @Override
        public void bindViews() {
        }

        @Override
        protected void initViews() {
        }

        @Override
        public BasePresenter getPresenter() {
            return presenter;
        }
    }

    @Test
    public void presenterFollowsTheScreenLifecycle() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        RecordingPresenter presenter = activity.presenter;

        assertSame(activity, presenter.attached);
        controller.pause().stop().destroy();

        List<String> expected = new ArrayList<>();
        expected.add("attach");
        expected.add("init");
        expected.add("initData");
        expected.add("start");
        expected.add("resume");
        expected.add("pause");
        expected.add("stop");
        expected.add("detach");
        assertEquals(expected, presenter.calls);
    }
}
