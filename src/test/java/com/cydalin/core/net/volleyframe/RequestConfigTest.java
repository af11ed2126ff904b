package com.cydalin.core.net.volleyframe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestConfigTest {

    /** reConfig works the request out again and returns (it called itself until the stack overflowed). */
    @Test
    public void reConfigReturns() {
        new RequestConfig().reConfig(RequestConfig.CODE_LOGIN, null);
    }
}
