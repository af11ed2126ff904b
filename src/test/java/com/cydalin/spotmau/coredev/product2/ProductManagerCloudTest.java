package com.cydalin.spotmau.coredev.product2;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.coredev.product.ProductInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * Product info through ProductManager against the cloud stand-in: only the products asked for
 * come back, and the manager knows them afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class ProductManagerCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void requestedProductsAreFetchedAndKept() throws Exception {
        cloud.seed("{\"products\":[{\"id\":9101,\"name\":\"Outlet\",\"category_id\":1},"
                + "{\"id\":9102,\"name\":\"Curtain\",\"category_id\":2}]}");

        Reply<List<ProductInfo>> products = new Reply<>();
        ProductManager.getInstance().reqProductInfoByProductIds(new ArrayList<>(Collections.singletonList(9102)), products);
        assertEquals(200, products.await().code);
        assertEquals(1, products.data.size());
        assertEquals("Curtain", products.data.get(0).getName());
        assertEquals("Curtain", ProductManager.getInstance().getProductInfo(9102).getName());
    }
}
