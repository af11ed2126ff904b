/*
 * Checks which messages a GoAction accepts, with a family of id 7 saved as current before each
 * test.
 */
package com.cydalin.ui.message.notify.go;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.service.flavor.FlavorConfig;

@RunWith(RobolectricTestRunner.class)
public class GoActionTest {

    /**
     * A minimal subclass: createIntent answers null because only isEnabledFor is exercised.
     */
    private final GoAction action = new GoAction() {
        @Override
        public Intent createIntent(Context context, GoMessage notifyData) {
            return null;
        }
    };

    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        // SpLogger and App are set up first, then a FamilyInfo with id 7 is saved as the family
        // that isEnabledFor compares against.
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        FamilyInfo current = new FamilyInfo();
        current.id = 7;
        FamilyStorage.saveFamilyInfo(current);
    }

    @Test
    public void messageOfNoFamilyOrOfTheCurrentFamilyIsHandledOthersAreNot() {
        assertTrue(action.isEnabledFor(message(0)));
        assertTrue(action.isEnabledFor(message(-1)));
        assertTrue(action.isEnabledFor(message(7)));
        // Trace: ids 0 and -1 count as no family and pass, 7 equals the saved family and passes,
        // and 8 names another family and is refused.
        assertFalse(action.isEnabledFor(message(8)));
    }

    private static GoMessage message(int familyId) {
        GoMessage message = new GoMessage();
        message.familyId = familyId;
        return message;
    }
}
