package com.cydalin.business.advert.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydalin.business.advert.model.Advert;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import cloudstub.CloudStubRule;

/**
 * The advert of a channel through AdvertHelper against the cloud stand-in, which holds the adverts
 * the back office set up.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class AdvertHelperCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void refreshFetchesAndCachesTheChannelsAdvert() throws Exception {
        cloud.seed("{\"adverts\":[{\"id\":1,\"channel\":\"home\",\"image\":\"a.png\"},"
                + "{\"id\":2,\"channel\":\"splash\",\"image\":\"b.png\"}]}");
        // The settings store the advert cache lives in outlasts a single test's application.
        new AdvertHelper().cacheAdverts(new ArrayList<Advert>());
        AdvertHelper helper = new AdvertHelper().setup("splash", 1080, 1920);
        assertNull(helper.nextAdvert());

        helper.refresh();
        // The answer is cached first and then handed to the helper: wait for the helper's own list.
        long end = System.currentTimeMillis() + 15000;
        Advert advert = null;
        while (advert == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            advert = helper.nextAdvert();
        }
        assertEquals(1, helper.loadCachedAdverts().size());
        assertEquals(2, advert.getId());
        assertEquals("b.png", advert.getImage());
    }
}
