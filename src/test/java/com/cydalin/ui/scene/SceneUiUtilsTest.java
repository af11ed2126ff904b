/*
 * Checks SceneUiUtils.formatDuration, which turns a delay in seconds into unit-suffixed text, on
 * zero and on values that cross the minute and hour boundaries; 3601 keeps a zero-minute part
 * between hours and seconds while 3660 drops zero seconds.
 */
package com.cydalin.ui.scene;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SceneUiUtilsTest {

    @Test
    public void formatsDelaysInDaysHoursMinutesAndSeconds() {
        assertEquals("", SceneUiUtils.formatDuration(0));
        assertEquals("45秒", SceneUiUtils.formatDuration(45));
        assertEquals("1分1秒", SceneUiUtils.formatDuration(61));
        assertEquals("1时1分", SceneUiUtils.formatDuration(3660));
        assertEquals("1时0分1秒", SceneUiUtils.formatDuration(3601));
    }
}
