package com.cydalin.ui.cloudstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.cloudstore.dev.CloudStoreDeviceActivity;
import app.component.AppServices;
import app.net.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.info.UserAccount;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class CloudStoreBuyActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        store().selectPackage(null);
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    private static CloudStoreApi store() {
        return AppServices.getComponents().getFamilyManager().getAdvertRepository();
    }

    /** A signed-in head whose door bell is bound in the cloud and listed, with one package on sale. */
    private void headWithBell() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"mdb-b1\",\"product_id\":2611,\"name\":\"Front bell\",\"firmware_version\":\"1.0.0\"}],"
                + "\"cloud_packages\":[{\"commodity_entity_id\":7,\"name\":\"30 days\",\"price\":12.5,\"prom_price\":9.9,"
                + "\"attrs\":{\"name\":\"month\",\"period\":30,\"unit\":\"day\"}}]}");
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800001401", "pw"));
        int home = CloudSession.createHome("Home");
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        new DeviceHttpService().bindDevice("mdb-b1", home, bound);
        assertEquals(200, bound.await().code);
        MdbIpcDevice bell = new MdbIpcDevice("mdb-b1", 2611);
        bell.name = "Front bell";
        DeviceCenter.getInstance().addDevice(bell);
    }

    @Test
    public void bellsCloudPageBuyOpensTheBuyScreenWithTheFirstPackageChosen() throws Exception {
        headWithBell();
        // As the renewal notice and AppNavigator.openCloudStoreDevice open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudStoreDeviceActivity.class).putExtra("deviceId", "mdb-b1");
        CloudStoreDeviceActivity page = Robolectric.buildActivity(CloudStoreDeviceActivity.class, intent).setup().get();
        for (long end = System.currentTimeMillis() + 15000; store().getTrialPackage() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        page.findViewById(R.id.btn_cloud_store_buy).performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CloudStoreBuyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mdb-b1", next.getStringExtra("deviceId"));
        assertEquals(7, store().getTrialPackage().commodity_entity_id);
    }

    @Test
    public void orderingThePackageChosenForABellCreatesAnUnpaidOrder() throws Exception {
        headWithBell();
        // The package list chooses the package, then the device's cloud page opens the buy screen.
        Reply<List<CloudStorePackageInfo>> packages = new Reply<>();
        store().requestPackages(2611, packages);
        assertEquals(200, packages.await().code);
        store().selectPackage(packages.data.get(0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudStoreBuyActivity.class).putExtra("deviceId", "mdb-b1");
        CloudStoreBuyActivity activity = Robolectric.buildActivity(CloudStoreBuyActivity.class, intent).setup().get();
        ViewGroup devices = activity.findViewById(R.id.ll_clouds_sub_device);
        for (long end = System.currentTimeMillis() + 15000; devices.getChildCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.findViewById(R.id.btn_clouds_sub_submit).performClick();

        Intent next = null;
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(CloudStorePayActivity.class.getName(), next.getComponent().getClassName());
        CloudStoreOrder order = store().getLastOrder();
        assertEquals(Collections.singletonList("mdb-b1"), order.add_params.get("devices"));
        Reply<OrderPayResult> state = new Reply<>();
        store().queryPayResult(order.order_no, state);
        assertEquals("unpaid", state.await().data.status);
    }
}
