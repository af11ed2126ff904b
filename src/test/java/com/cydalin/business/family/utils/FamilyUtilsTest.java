/*
 * Stores a current home for user 100 through FamilyUtils and reads it back. The reads check that
 * the stored home belongs to that user only, and that isCurrenUsrHeader turns false once user
 * 200's home, which was never set, has been read. AppContext is initialised with the Robolectric
 * application before each test.
 */
package com.cydalin.business.family.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.main.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FamilyUtilsTest {

    @Before
    public void setUp() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void currentHomeIsKeptPerUser() {
        FamilyInfo info = new FamilyInfo();
        info.id = 12;
        info.name = "家";
        info.image = "/img/home.png";
        info.role = FamilyInfo.ROLE_FAMILY_HEADER;
        // ROLE_FAMILY_HEADER marks the user as head of this home, which isCurrenUsrHeader reports
        // as true below.
        FamilyUtils.setCurHomeByUsr(info, 100);

        FamilyInfo back = FamilyUtils.getCurHomeByUsr(100);
        assertEquals(12, back.id);
        assertEquals("家", back.name);
        // a relative image path is completed with the image server
        assertEquals("http://static.example/img/home.png", back.image);
        assertTrue(FamilyUtils.isCurrenUsrHeader());

        FamilyInfo other = FamilyUtils.getCurHomeByUsr(200);
        // A user with nothing stored gets an empty FamilyInfo with id -1 and no name, not null.
        assertEquals(-1, other.id);
        assertNull(other.name);
        assertFalse(FamilyUtils.isCurrenUsrHeader());
    }
}
