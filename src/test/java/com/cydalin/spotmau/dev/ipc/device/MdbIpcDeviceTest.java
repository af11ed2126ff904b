/*
 * Checks that MdbIpcDevice.config() takes its feature flags from the attrs of the ProductInfo
 * found under its product id. The test installs a one-entry info map for id 2611 listing only
 * IPC_MDB, so isSupportIpcMdb is true and isSupportMdsc, with no other attribute listed, is false.
 */
package com.cydalin.spotmau.dev.ipc.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.cydalin.spotmau.coredev.product.ProductInfo;
import com.cydalin.spotmau.coredev.product2.ProductManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MdbIpcDeviceTest {

    @Test
    public void takesItsFeaturesFromTheProductAttributes() {
        ProductInfo product = new ProductInfo();
        product.setId(2611);
        product.setAttrs(new String[]{"IPC_MDB"});
        SparseArray<ProductInfo> products = new SparseArray<>();
        products.put(2611, product);
        ProductManager.getInstance().setInfoMap(products);

        MdbIpcDevice mdb = new MdbIpcDevice("mdb-2", 2611);
        // config must run after setInfoMap; the id passed to the constructor, 2611, is the key it
        // looks up.
        mdb.config();

        assertTrue(mdb.isSupportIpcMdb());
        assertFalse(mdb.isSupportMdsc());
    }
}
