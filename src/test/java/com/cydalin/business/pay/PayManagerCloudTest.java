/*
 * Walks a cloud storage order through the CloudStubRule server. It seeds a package, signs up,
 * places an order with DeviceManager, asks PayManager to pay it with alipay, queries the result
 * and checks the device's storage list. Each later step uses the order number from the first
 * reply, so every Reply is awaited before the next call. With no confirmation from the pay
 * channel, the order reports unpaid and the device has no cloud storage.
 */
package com.cydalin.business.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.business.cloudstore.model.CloudStoreAddOrderReq;
import com.cydalin.business.cloudstore.model.CloudStoreCommodity;
import com.cydalin.business.cloudstore.model.CloudStoreOrderInfo;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.business.device2.DeviceManager;
import com.cydalin.business.pay.model.PayOrderReq;
import com.cydalin.business.pay.model.PayResult;
import com.cydalin.spotmau.coredev.cloud.bean.CloudStorageInfo;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Collections;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * A cloud storage order through DeviceManager and PayManager against the cloud stand-in: the
 * order stays unpaid until the pay channel confirms it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class PayManagerCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void placedOrderStaysUnpaid() throws Exception {
        // Seeds one package with entity id 7, which the commodity below refers to.
        cloud.seed("{\"cloud_packages\":[{\"commodity_entity_id\":7,\"name\":\"30 days\",\"price\":12.5}]}");
        CloudSession.signUp(cloud, "13800000081", "pw");

        CloudStoreCommodity commodity = new CloudStoreCommodity();
        commodity.commodity_entity_id = 7;
        // Orders two units of package 7 for the single device dev-1.
        commodity.num = 2;
        CloudStoreAddOrderReq order = new CloudStoreAddOrderReq();
        order.commodity = Collections.singletonList(commodity);
        order.devices = Collections.singletonList("dev-1");
        Reply<CloudStoreOrderInfo> created = new Reply<>();
        DeviceManager.getInstance().createOrder(order, created);
        assertEquals(200, created.await().code);

        Reply<PayResult> pay = new Reply<>();
        // The pay request uses the order number the server just assigned, and the reply echoes
        // alipay as the pay way.
        PayManager.getInstance().createOrder(new PayOrderReq(created.data.order_no, "alipay"), pay);
        assertEquals(200, pay.await().code);
        assertEquals("alipay", pay.data.pay_way);

        Reply<OrderPayResult> result = new Reply<>();
        DeviceManager.getInstance().queryPayResult(created.data.order_no, result);
        assertEquals(200, result.await().code);
        assertEquals(created.data.order_no, result.data.order_no);
        assertEquals("alipay", result.data.pay_way);
        // Creating a payment alone does not mark the order paid, so isPaySuccess stays false.
        assertFalse(result.data.isPaySuccess());

        // Unpaid, the order gives the device no cloud storage (FamilyCloudActivity's list).
        Reply<ArrayList<CloudStorageInfo>> storage = new Reply<>();
        new DeviceHttpService().getDeviceProfile("dev-1", storage);
        assertEquals(200, storage.await().code);
        // getDeviceProfile still answers 200; the absence of storage shows as an empty list, not
        // as an error code.
        assertTrue(storage.data.isEmpty());
    }
}
