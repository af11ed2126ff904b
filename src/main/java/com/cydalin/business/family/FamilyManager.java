package com.cydalin.business.family;

import com.cydalin.business.family.service.FamilyService;

/**
 * The current family (inherited from manager.FamilyManager, read from the stored family record)
 * and the family service the screens send their requests through.
 */
public class FamilyManager extends com.cydalin.business.family.manager.FamilyManager {

    private static FamilyService service;

    public static synchronized FamilyService getService() {
        if (service == null) {
            service = new FamilyService();
        }
        return service;
    }

    public static FamilyService getFamilyService() {
        return getService();
    }
}
