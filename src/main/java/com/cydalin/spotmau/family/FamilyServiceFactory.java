/*
 * Creates a FamilyManager on the first call and returns that same object afterwards, so all
 * callers share one service and its state.
 */
package com.cydalin.spotmau.family;

import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.impl.FamilyManager;

public class FamilyServiceFactory {

    private static FamilyService instance;

    public static FamilyService getFamilyService() {
        if (instance == null) {
            instance = new FamilyManager();
        }
        return instance;
    }
}
