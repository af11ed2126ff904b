/*
 * Checks that SceneTrigger lookups by category, key, comparison and value find the same constant
 * that a lookup by status returns, for a water sensor, an outlet channel and a temperature sensor.
 */
package com.cydalin.ui.onekey.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cydalin.spotmau.coredev.hal.CategoryType;

import org.junit.Test;

public class SceneTriggerTest {

    @Test
    public void aChosenStatusIsFoundAgainFromTheConditionItWrites() {
        SceneTrigger chosen = SceneTrigger.getSceneTrigger(CategoryType.WaterSensor, "WATER",
                SceneTrigger.SENSOR_WATER_1.getTriggerStatus());

        // the server gives numbers back as doubles
        assertSame(chosen, SceneTrigger.getSceneTrigger(CategoryType.WaterSensor, "WATER",
                chosen.getTriggerKey(), chosen.getTriggerCmp(), 1.0d));
        // The value 1.0 passed as a double still finds the chosen constant. The same key and
        // comparison with value 0 match no status, so null comes back.
        assertNull(SceneTrigger.getSceneTrigger(CategoryType.WaterSensor, "WATER",
                chosen.getTriggerKey(), chosen.getTriggerCmp(), 0));
    }

    @Test
    public void aChannelConditionIsReadBackAsTheChannelStatus() {
        SceneTrigger off = SceneTrigger.getSceneTrigger(CategoryType.Outlet, "", "关闭");

        // Channel key "ch2_status" with comparison 1 and value 0 maps to the same constant as the
        // outlet status looked up by its label.
        assertSame(off, SceneTrigger.getSceneTrigger(CategoryType.Outlet, "ch2_status", 1, 0));
        // getTriggerDesc renders comparison 2 as ">" and the float 30 as "30", after the sensor's
        // label.
        assertEquals("温度>30", SceneTrigger.getSceneTrigger(CategoryType.SensorTemperHumidity, "temp", 2, 30f)
                .getTriggerDesc(2, 30f));
    }
}
