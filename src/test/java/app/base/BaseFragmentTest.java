/*
 * Checks, inside a Robolectric activity, that BaseFragment calls createView, initPresenter and
 * startPresenter in that order once the fragment is added. It also checks that the view createView
 * returns becomes the fragment's view and that getHostActivity reports the host. HookFragment only
 * records each hook's name, and its presenter is null.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class HookFragment extends BaseFragment {
        final List<String> calls = new ArrayList<>();
        /**
         * Kept so it can be compared by identity with getView().
         */
        View created;

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            calls.add("createView");
            created = new TextView(inflater.getContext());
            return created;
        }

        @Override
        public void initPresenter(Bundle savedInstanceState) {
            calls.add("initPresenter");
        }

        @Override
        public void startPresenter(Bundle savedInstanceState) {
            calls.add("startPresenter");
        }

        @Override
        public BasePresenter getPresenter() {
            return null;
        }
    }

    @Test
    public void lifecycleCallsTheHooksInOrderAndUsesCreatedView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HookFragment fragment = new HookFragment();
        // commitNow runs the transaction synchronously, so every hook has already run when the
        // assertions start.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        // Exactly three entries means each hook ran once, with createView before both presenter
        // hooks.
        assertEquals(3, fragment.calls.size());
        assertEquals("createView", fragment.calls.get(0));
        assertEquals("initPresenter", fragment.calls.get(1));
        assertEquals("startPresenter", fragment.calls.get(2));
        assertSame(fragment.created, fragment.getView());
        assertSame(activity, fragment.getHostActivity());
    }
}
