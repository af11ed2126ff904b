/*
 * Checks that calling onPasswordChange on a listener that overrides only onPasswordChanged hands
 * the same password string on to onPasswordChanged.
 */
package com.cydalin.ui.device.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PasswordChangeListenerTest {

    /** The view's call reaches a screen that listens with onPasswordChanged. */
    @Test
    public void viewCallReachesChangedForm() {
        // Holds what onPasswordChanged receives; got.get(0) throws if nothing arrived, so a
        // dropped call also fails.
        final List<String> got = new ArrayList<String>();
        PasswordChangeListener listener = new PasswordChangeListener() {
            @Override
            public void onPasswordChanged(String password) {
                got.add(password);
            }
        };
        listener.onPasswordChange("8888");
        assertEquals("8888", got.get(0));
    }
}
