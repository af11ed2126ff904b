package com.cydalin.ui.device.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cydalin.spotmau.coredev.hal.CategoryType;

import org.junit.Test;

public class DeviceIconTest {

    /** A category without icons of its own, and null, get the Unknown icons. */
    @Test
    public void unknownCategoryFallsBack() {
        assertEquals(DeviceIcon.Unknown, DeviceIcon.getDeviceIcon(CategoryType.All));
        assertEquals(DeviceIcon.Unknown, DeviceIcon.getDeviceIcon(null));
        assertEquals(DeviceIcon.Outlet, DeviceIcon.getDeviceIcon(CategoryType.Outlet));
    }

    /** The navigation strip tells the selected device from the others. */
    @Test
    public void navIconStatesDiffer() {
        DeviceNavIcon icon = DeviceNavIcon.getDeviceNavIcon(CategoryType.Curtain);
        assertNotEquals(icon.normalId, icon.selected);
        assertEquals(DeviceIcon.Curtain.normalId, icon.selected);
    }
}
