package com.cydalin.spotmau.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import com.cydalin.spotmau.family.api.FamilyRetrofitApi;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyInfoRequest;
import com.cydalin.spotmau.family.bean.FamilyOperationRequest;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.util.UserSettings;

import app.component.AppServices;
import app.net.http.HttpHelper;
import app.service.ServiceLocator;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Test support: registers and signs in an account through UserRepository, then keeps the session as
 * UserManager does after a login (the token in UserSettings and HttpHelper, the user id in
 * HttpHelper), so the other clients' requests carry it.
 */
public final class CloudSession {

    private CloudSession() {
    }

    /**
     * Runs the main looper until done holds (the stand-in's replies come on it), 15 s at most;
     * answers whether it holds.
     */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /**
     * Runs the main looper until the app has handled the answer to each device command it sent
     * (its command queue waits for none), as a page has settled before a user taps it: a device's
     * answers reach the app on the main thread, while the new state a device pushes after a change
     * is kept at once, so an older status answered before a tap and handled after it would put the
     * device's old state back.
     */
    public static boolean idleUntilAnswered() throws InterruptedException {
        CommandQueue queue = CommandQueue.getInstance();
        Map<?, ?> pending = ReflectionHelpers.getField(queue, "pending");
        Handler worker = ReflectionHelpers.getField(queue, "workerHandler");
        // The queue's worker takes each command sent before this into its pending ones first.
        AtomicBoolean taken = new AtomicBoolean(worker == null);
        if (worker != null && !worker.post(() -> taken.set(true))) {
            taken.set(true); // its looper has quit: it takes no more
        }
        return idleUntil(() -> {
            synchronized (pending) {
                return taken.get() && pending.isEmpty() && (worker == null || !worker.hasMessages(0));
            }
        });
    }

    public static User signUp(CloudStubRule cloud, String account, String password) throws Exception {
        UserRepository api = new UserRepository();
        String type = account.contains("@") ? "email" : "phone";
        Reply<String> captcha = new Reply<>();
        api.getRegisterCaptchaToken(account, type, captcha);
        assertEquals(200, captcha.await().code);
        Reply<User> registered = new Reply<>();
        api.register(account, password, type, cloud.code(account), captcha.data, "android", registered);
        assertEquals(200, registered.await().code);
        Reply<User> login = new Reply<>();
        api.login(account, password, null, login);
        assertEquals(200, login.await().code);
        UserSettings.setUserToken(login.data.user_token);
        HttpHelper.setUserId(login.data.user_id + "");
        return login.data;
    }

    /**
     * A new account whose home holds the given devices, bound as the device-add flow binds them (the
     * back office announced them: cloud.seed "devices"), signed in from the sign-in screen after the
     * app's start (over the push link's stand-in); answers the main screen that opens, once the
     * devices are in the device center and online over the push link. The caller closes it.
     */
    public static ActivityController<MainActivity> atHomeWith(CloudStubRule cloud, String account, String... deviceIds)
            throws Exception {
        signUp(cloud, account, "secret123");
        int home = createHome("Home");
        for (String id : deviceIds) {
            Reply<ApiResponse<UserAccount>> bound = new Reply<>();
            new DeviceHttpService().bindDevice(id, home, bound);
            assertEquals(200, bound.await().code);
        }
        ApplicationHelper.getInstance().startApp(RuntimeEnvironment.getApplication());
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.et_userlogin_mobile)).setText(account);
        ((EditText) login.get().findViewById(R.id.et_userlogin_pwd)).setText("secret123");
        login.get().findViewById(R.id.btn_userlogin_bind).performClick();
        assertTrue(idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup();
        login.destroy();
        assertTrue(idleUntil(() -> {
            for (String id : deviceIds) {
                DeviceBase d = DeviceCenter.getInstance().getDevice(id);
                if (d == null || !d.isRemoteConnected()) {
                    return false;
                }
            }
            return true;
        }));
        return main;
    }

    /**
     * Closes the screens a signed-in test opened and signs out as the app does
     * (UserManager.logoutSession restarts the push link); the home's members that the family
     * manager keeps are dropped, as a new process would have none.
     */
    public static void signOut(List<? extends ActivityController<?>> screens) {
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        ServiceLocator.getGpbClient().start();
        ReflectionHelpers.setField(AppServices.getFamilyManager(), "familyMembers", null);
    }

    /** Makes an account signed in before the current one again, as a login would. */
    public static void use(User user) {
        UserSettings.setUserToken(user.user_token);
        HttpHelper.setUserId(user.user_id + "");
    }

    /**
     * The member joins the home on an invitation of the signed-in account (its head), through
     * FamilyRetrofitApi; the member is signed in afterwards.
     */
    public static void joinByInvitation(User member, int home) throws Exception {
        invite(member, home);
        use(member);
        FamilyOperationRequest approve = new FamilyOperationRequest();
        approve.user_token = UserSettings.getUserToken();
        approve.home_id = home;
        approve.action = "approve";
        assertEquals(200, family().auditInvite(approve).execute().body().status);
    }

    /** The signed-in account (the home's head) invites the member to the home, through FamilyRetrofitApi. */
    public static void invite(User member, int home) throws Exception {
        FamilyOperationRequest invite = new FamilyOperationRequest();
        invite.user_token = UserSettings.getUserToken();
        invite.home_id = home;
        invite.user_id = member.user_id;
        assertEquals(200, family().inviteMember(invite).execute().body().status);
    }

    /** Creates a home of the signed-in user through FamilyRetrofitApi, as FamilyManager does. */
    public static int createHome(String name) throws Exception {
        FamilyInfoRequest request = new FamilyInfoRequest();
        request.name = name;
        request.user_token = UserSettings.getUserToken();
        ApiResponse<FamilyInfo> created = family().createHome(request).execute().body();
        assertEquals(200, created.status);
        return created.result.id;
    }

    public static FamilyRetrofitApi family() {
        return ServiceFactory.createSignedService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
    }
}
