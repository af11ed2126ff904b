package com.cydalin.spotmau.coredev.product2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.SparseArray;

import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.coredev.product.ProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProductManagerTest {

    private static ProductInfo product(int id, String name, String... attrs) {
        ProductInfo info = new ProductInfo();
        info.setId(id);
        info.setName(name);
        info.setCategory_id(300);
        info.setAttrs(attrs);
        return info;
    }

    @Test
    public void productConfigSavedForThisVersionIsReloadedForLookups() {
        Application app = RuntimeEnvironment.getApplication();
        JsonConfig.setApplicationContext(app);
        SparseArray<ProductInfo> saved = new SparseArray<>();
        saved.put(2003, product(2003, "Outlet", "USB2"));
        saved.put(2001, product(2001, "Door lock"));
        int version = AppInfoUtils.getVersionCode(app, app.getPackageName());
        JsonConfig.getInstance("ProductCfg").putJsonObject("cfg_v" + version, JsonUtils.toJsonObject(saved));

        ProductManager manager = ProductManager.getInstance();
        manager.init(app);

        assertEquals("Outlet", manager.getProductName(2003));
        assertEquals(Arrays.asList(2001, 2003), manager.getSupportedProductIds());
        assertEquals(Arrays.asList("USB2"), manager.getAttrs(2003));
        assertNull(manager.getProductInfo(9999));
    }
}
