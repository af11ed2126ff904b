/*
 * Builds HostActivity through a full Robolectric lifecycle and checks that BaseActivity hands
 * itself to the presenter and then calls the presenter's hooks in lifecycle order, ending with
 * detach. RecordingPresenter writes each hook's name into a list. HostActivity creates the
 * presenter in setUp and returns it from getPresenter, with no views to bind.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import com.cydalin.common.log.SpLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // filled from the super constructor already, before field initializers run
        List<String> calls;
        BaseActivity attached;

        RecordingPresenter(BaseView view) {
            super(view);
        }

        /**
         * If calls had an initializer, it would run after super(view) returned and replace the
         * list that already holds the early calls. Creating the list lazily keeps those calls.
         */
        private void record(String call) {
            if (calls == null) {
                calls = new ArrayList<>();
            }
            calls.add(call);
        }

        @Override
        public void attachView(BaseActivity activity) {
            attached = activity;
            record("attach");
        }

        @Override
        public void init() {
            record("init");
        }

        @Override
        public void initData() {
            record("initData");
        }

        @Override
        public void onStart() {
            record("start");
        }

        @Override
        public void onResume() {
            record("resume");
        }

        @Override
        public void onPause() {
            record("pause");
        }

        @Override
        public void onStop() {
            record("stop");
        }

        @Override
        public void detach() {
            record("detach");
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
            // A platform layout, so the test needs no app resources.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void setUp() {
            // The presenter is created during BaseActivity's own setup, so getPresenter returns
            // null before that point.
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

    @Before
    public void setUp() {
        // Initialises logging with the Robolectric application before any activity is built.
        SpLogger.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void presenterFollowsTheScreenLifecycle() {
        // setup() takes the activity through create, start and resume, so the calls from attach
        // through resume are already recorded by this point.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        RecordingPresenter presenter = activity.presenter;

        assertSame(activity, presenter.attached);
        // Pause, stop and destroy add the last three calls; destroy is the step expected to
        // produce detach.
        controller.pause().stop().destroy();

        // The whole list is compared, so an extra, missing or reordered hook fails the test.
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
