/*
 * Opens CloudStorePayResultActivity with a paid or unpaid result extra, and checks its buttons,
 * its result codes and the PayEvent it posts on the app EventBus. open registers a subscriber that
 * collects each event into a list, and teardown unregisters it. A paid result hides the second
 * button and confirms with RESULT_OK and one event. An unpaid result shows the failure background;
 * its first button returns RESULT_CANCELED with no event, and its second returns RESULT_OK with
 * one event.
 */
package com.cydalin.ui.cloudstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.common.event.EventBus;
import com.cydalin.common.event.PayEvent;
import com.cydalin.spotmau.R;

import org.junit.After;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudStorePayResultActivityTest {

    @Before
    public void initLog() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty list,
     * filled in arrival order by the subscriber below.
     */
    private final List<Object> events = new ArrayList<>();
    private final EventBus.Subscriber subscriber = new EventBus.Subscriber() {
        @Override
        public void onEvent(Object event) {
            events.add(event);
        }
    };

    @After
    public void tearDown() {
        // Unregistering stops the singleton bus from calling into a finished test's list.
        EventBus.getInstance().unregister(subscriber);
    }

    private CloudStorePayResultActivity open(boolean paid) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CloudStorePayResultActivity.class)
                .putExtra("result", paid);
        // Registering before the activity is built also catches anything the screen posts while it
        // is being created.
        EventBus.getInstance().register(subscriber);
        return Robolectric.buildActivity(CloudStorePayResultActivity.class, start).setup().get();
    }

    @Test
    public void paidOrderConfirmsWithOkAndPostsThePayEvent() {
        CloudStorePayResultActivity activity = open(true);
        // A paid result leaves a single button.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_cloudspay_result2).getVisibility());

        activity.findViewById(R.id.btn_cloudspay_result1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exactly one event: nothing was posted on creation, and one was posted on the click.
        assertEquals(1, events.size());
        assertEquals(Activity.RESULT_OK, ((PayEvent) events.get(0)).resultCode);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidOrderPaysAgainWithoutResultButReturnEndsTheFlow() {
        CloudStorePayResultActivity activity = open(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cloudspay_result2).getVisibility());
        // The failure mark shows, with no other picture drawn over it.
        ImageView mark = activity.findViewById(R.id.iv_cloudspay_result);
        // No image drawable is set; the failure mark is the view's background, so a check of
        // getDrawable alone would miss it.
        assertNull(mark.getDrawable());
        assertEquals(R.drawable.cloud_pay_fail, shadowOf(mark.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.btn_cloudspay_result1).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Returning from a failed payment posts nothing, so listeners receive no pay outcome.
        assertTrue(events.isEmpty());

        CloudStorePayResultActivity other = open(false);
        // A second screen is opened because the first has already finished; its pay-again button
        // reports RESULT_OK and posts the event.
        other.findViewById(R.id.btn_cloudspay_result2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
        // Still one event in total, since the earlier return posted none.
        assertEquals(1, events.size());
    }
}
