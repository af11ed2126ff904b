package com.cydalin.business.advert.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydalin.business.advert.model.Advert;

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
        AdvertHelper helper = new AdvertHelper().setup("splash", 1080, 1920);
        assertNull(helper.nextAdvert());

        helper.refresh();
        long end = System.currentTimeMillis() + 15000;
        while (helper.loadCachedAdverts() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, helper.loadCachedAdverts().size());
        Advert advert = helper.nextAdvert();
        assertEquals(2, advert.getId());
        assertEquals("b.png", advert.getImage());
    }
}
