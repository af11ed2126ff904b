/*
 * Walks a family head from a door bell's cloud-storage page to an unpaid order, against the cloud
 * served by CloudStubRule. headWithBell seeds a bell and two packages, signs up, creates a home,
 * binds the bell to it and lists the bell in DeviceCenter. The test opens CloudStoreDeviceActivity
 * for the bell, picks the second package row, checks the shown total, buys, and follows the intent
 * into CloudStoreBuyActivity, whose submit opens the pay screen. The order saved as last must then
 * carry the chosen package, the bell's id and the shown price, and the cloud must report it
 * unpaid.
 */
package com.cydalin.ui.cloudstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class CloudStoreBuyActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen package is held by the store API rather than by a screen, so it is reset to
        // null for the next test.
        store().selectPackage(null);
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    private static CloudStoreApi store() {
        return AppServices.getComponents().getFamilyManager().getAdvertRepository();
    }

    /** A signed-in head whose door bell is bound in the cloud and listed, with two packages on sale. */
    private void headWithBell() throws Exception {
        // The seeded bell uses product_id 2611, the same as the MdbIpcDevice added below;
        // prom_price is what the page shows and orders at, 25 for the 90-day package.
        cloud.seed("{\"devices\":[{\"id\":\"mdb-b1\",\"product_id\":2611,\"name\":\"Front bell\",\"firmware_version\":\"1.0.0\"}],"
                + "\"cloud_packages\":[{\"commodity_entity_id\":7,\"name\":\"30 days\",\"price\":12.5,\"prom_price\":9.9,"
                + "\"attrs\":{\"name\":\"month\",\"period\":30,\"unit\":\"day\"}},"
                + "{\"commodity_entity_id\":8,\"name\":\"90 days\",\"price\":30,\"prom_price\":25,"
                + "\"attrs\":{\"name\":\"season\",\"period\":90,\"unit\":\"day\"}}]}");
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800001401", "pw"));
        int home = CloudSession.createHome("Home");
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        new DeviceHttpService().bindDevice("mdb-b1", home, bound);
        // The pages query the cloud for the bell, so it must be bound to this home before they
        // open.
        assertEquals(200, bound.await().code);
        MdbIpcDevice bell = new MdbIpcDevice("mdb-b1", 2611);
        // The local name is set to match the seeded cloud name.
        bell.name = "Front bell";
        DeviceCenter.getInstance().addDevice(bell);
    }

    private static Intent idleUntilStarted(Activity activity) throws InterruptedException {
        // Waits with peek, which leaves the intent queued, then takes it with get so the caller
        // receives it exactly once.
        assertTrue(CloudSession.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bellsCloudPageListsThePackagesAndOrdersTheChosenOneAtItsShownPrice() throws Exception {
        headWithBell();
        // As the renewal notice and AppNavigator.openCloudStoreDevice open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudStoreDeviceActivity.class).putExtra("deviceId", "mdb-b1");
        ActivityController<CloudStoreDeviceActivity> page = Robolectric.buildActivity(CloudStoreDeviceActivity.class, intent).setup();
        RecyclerView list = page.get().findViewById(R.id.rv_cloud_store_list);
        // The header, then a row for each package.
        assertTrue(CloudSession.idleUntil(() -> list.getAdapter().getItemCount() == 3));
        // Robolectric does not lay out a RecyclerView by itself; measuring and laying it out at
        // 1080 × 1920 creates the view holders, so position 2 can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 0 is the header, 1 the 30-day package and 2 the 90-day one, in seed order.
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        // startsWith allows the title to hold more text after the package name.
        assertTrue(((TextView) row.findViewById(R.id.tv_cloud_store_package_title)).getText().toString().startsWith("90 days"));

        row.performClick();
        String shown = ((TextView) page.get().findViewById(R.id.tv_cloud_store_total_price)).getText().toString();
        // The total shows the 90-day prom_price of 25 rather than its price of 30; endsWith allows
        // a currency prefix, and the message prints the text on failure.
        assertTrue(shown, shown.endsWith("25.0"));
        page.get().findViewById(R.id.btn_cloud_store_buy).performClick();

        // The buy click starts the buy page at once, with no looper wait, and passes the bell's id
        // on.
        Intent next = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(CloudStoreBuyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mdb-b1", next.getStringExtra("deviceId"));
        ActivityController<CloudStoreBuyActivity> buy = Robolectric.buildActivity(CloudStoreBuyActivity.class, next).setup();
        ViewGroup devices = buy.get().findViewById(R.id.ll_clouds_sub_device);
        CloudSession.idleUntil(() -> devices.getChildCount() > 0);
        // The legal notice's box shows the agreement the page starts with, ticked.
        assertEquals(R.drawable.share_check_n, shadowOf(((ImageView) buy.get()
                .findViewById(R.id.iv_cloud_store_sub_legal_select)).getDrawable()).getCreatedFromResId());
        buy.get().findViewById(R.id.btn_clouds_sub_submit).performClick();

        assertEquals(CloudStorePayActivity.class.getName(), idleUntilStarted(buy.get()).getComponent().getClassName());
        CloudStoreOrder order = store().getLastOrder();
        // 8 is the 90-day package's commodity_entity_id, which shows that the clicked row was
        // ordered and not the first one.
        assertEquals(8, order.commodity_entity_id);
        // The order's devices list holds the bell's id, although the pages show its name.
        assertEquals(Collections.singletonList("mdb-b1"), order.add_params.get("devices"));
        // The amount equals the prom_price shown on the page, not the list price.
        assertEquals(25f, order.amount, 0.001f);
        Reply<OrderPayResult> state = new Reply<>();
        store().queryPayResult(order.order_no, state);
        assertEquals("unpaid", state.await().data.status);
        // Both controllers are torn down, the last one opened first.
        buy.pause().stop().destroy();
        page.pause().stop().destroy();
    }
}
