/*
 * Runs the cloud-storage pay screen end to end against the cloud served by CloudStubRule.
 * headWithUnpaidOrderForBell signs up a family head, registers a bell in DeviceCenter, seeds one
 * package, creates an order for it through CloudStoreApi and saves it as the last order, which is
 * what CloudStorePayActivity is opened on. The Alipay test submits without picking a channel and
 * waits for the result screen to report unpaid. The WeChat test picks WeChat first, then checks
 * that the cloud still reports the order unpaid with pay_way weixin. Teardown drains the looper
 * and clears the shared device list and the stored users.
 */
package com.cydalin.ui.cloudstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.model.CloudStoreAddOrderReq;
import com.cydalin.business.cloudstore.model.CloudStoreCommodity;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
import com.cydalin.business.cloudstore.model.CloudStoreOrderInfo;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import app.component.AppServices;
import com.cydalin.ui.cloudstore.activity.CloudStorePayActivity;
import com.cydalin.ui.cloudstore.activity.CloudStorePayResultActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Paying the cloud-storage order of a door bell against the cloud stand-in, with Alipay, whose
 * stand-in never completes a payment.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class CloudStorePayFlowTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Pending callbacks finish first, so they run before the device list and the users they
        // may read are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    private static CloudStoreApi store() {
        // Every store call in this class goes through this accessor, so creating, saving and
        // reading the last order all use what the app's components return here.
        return AppServices.getComponents().getFamilyManager().getAdvertRepository();
    }

    private static Intent idleUntilStarted(Activity activity) throws InterruptedException {
        // Polls for up to 15 s of wall time, idling the main looper each round, because a single
        // idle returns before a cloud reply that has not yet arrived; the assertion fails if
        // nothing was started by then.
        long end = System.currentTimeMillis() + 15000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            // The 10 ms pause gives replies still in flight time to be posted before the next
            // idle.
            Thread.sleep(10);
        }
        assertNotNull(next);
        return next;
    }

    /**
     * A signed-in head whose door bell has an unpaid order of a package, as the buy screen leaves
     * it: ordered on the cloud and saved as the last order.
     */
    private void headWithUnpaidOrderForBell() throws Exception {
        // The account is stored locally as well; teardown's clearAll removes it again.
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800000312", "pw"));
        FamilyStorage.setFamilyId(CloudSession.createHome("Home"));
        FamilyStorage.setRole("family_head");
        DeviceCenter.getInstance().addDevice(new MdbIpcDevice("mdb-cs", 2611));
        // Seeded after sign-up; the order below names commodity_entity_id 7, which must match this
        // package.
        cloud.seed("{\"cloud_packages\":[{\"commodity_entity_id\":7,\"name\":\"30 days\",\"price\":12.5}]}");

        CloudStoreCommodity item = new CloudStoreCommodity();
        item.num = 1;
        item.commodity_entity_id = 7;
        item.add_params = new HashMap<String, Object>();
        // add_params carries the bell's id under devices, while req.devices below carries its
        // display name.
        item.add_params.put("devices", new ArrayList<>(Collections.singletonList("mdb-cs")));
        CloudStoreAddOrderReq req = new CloudStoreAddOrderReq();
        req.commodity = new ArrayList<>(Collections.singletonList(item));
        req.devices = new ArrayList<>(Collections.singletonList("Front bell"));
        Reply<CloudStoreOrderInfo> created = new Reply<>();
        store().createOrder(req, created);
        // The cloud must accept the order, or created.data has no ids to copy.
        assertEquals(200, created.await().code);
        CloudStoreOrder order = new CloudStoreOrder();
        // The saved order copies the id, number and amount from the cloud's reply and the
        // parameters from the request, so a later lookup by order_no reaches the order just
        // created.
        order.id = created.data.order_id;
        order.order_no = created.data.order_no;
        order.amount = created.data.amount;
        order.add_params = item.add_params;
        order.num = item.num;
        store().saveOrder(order);
    }

    @Test
    public void alipayPaymentThatDoesNotCompleteShowsUnpaid() throws Exception {
        headWithUnpaidOrderForBell();
        CloudStorePayActivity pay = Robolectric.buildActivity(CloudStorePayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pay screen must still be open after setup for the submit click below to count.
        assertFalse(pay.isFinishing());

        pay.findViewById(R.id.btn_clouds_pay_submit).performClick();

        // No channel was picked, so the screen's default is used, and the result screen opens only
        // once the payment attempt has been answered.
        Intent result = idleUntilStarted(pay);
        assertEquals(CloudStorePayResultActivity.class.getName(), result.getComponent().getClassName());
        // The default of true makes a missing extra fail, so passing means the result extra was
        // set to false.
        assertFalse(result.getBooleanExtra("result", true));
    }

    @Test
    public void wechatPaymentAsksForWeChatAndLeavesTheOrderUnpaid() throws Exception {
        headWithUnpaidOrderForBell();
        ActivityController<CloudStorePayActivity> screen = Robolectric.buildActivity(CloudStorePayActivity.class).setup();
        CloudStorePayActivity pay = screen.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Picking the WeChat row before submitting changes the channel the order is paid through.
        pay.findViewById(R.id.ll_clouds_pay_wechat).performClick();
        pay.findViewById(R.id.btn_clouds_pay_submit).performClick();

        // The server's WeChat order reaches the WeChat step; with no WeChat app on the phone the
        // screen asks for one and the order stays unpaid.
        assertTrue(CloudSession.idleUntil(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast())));
        Reply<OrderPayResult> state = new Reply<>();
        // The order is looked up by the number saved during setup; pay_way weixin shows the cloud
        // recorded the WeChat attempt even though nothing was paid.
        store().queryPayResult(store().getLastOrder().order_no, state);
        assertEquals("unpaid", state.await().data.status);
        assertEquals("weixin", state.data.pay_way);
        // Driving the controller through pause, stop and destroy runs the screen's lifecycle
        // teardown before the next test.
        screen.pause().stop().destroy();
    }
}
