/*
 * Lazily creates one FamilyManager on the first getFamilyManager call and returns that same
 * instance, typed as IFamilyManager, on every later call.
 */
package com.cydalin.business.family;

import com.cydalin.business.family.impl.FamilyManager;
import com.cydalin.business.family.interfaces.IFamilyManager;

public class FamilyFactory
{
    private static IFamilyManager mFamilyManager = null;

    public static IFamilyManager getFamilyManager()
    {
        if (mFamilyManager == null)
            mFamilyManager = new FamilyManager();
        return mFamilyManager;
    }
}
