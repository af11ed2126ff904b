package com.cydalin.spotmau.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.spotmau.family.api.FamilyRetrofitApi;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyInfoRequest;
import com.cydalin.spotmau.family.bean.FamilyOperationRequest;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.util.UserSettings;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import java.util.function.BooleanSupplier;

/**
 * Test support: registers and signs in an account through UserApi2, then keeps the session as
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

    public static User signUp(CloudStubRule cloud, String account, String password) throws Exception {
        UserApi2 api = new UserApi2();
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
        FamilyOperationRequest invite = new FamilyOperationRequest();
        invite.user_token = UserSettings.getUserToken();
        invite.home_id = home;
        invite.user_id = member.user_id;
        assertEquals(200, family().inviteMember(invite).execute().body().status);
        use(member);
        FamilyOperationRequest approve = new FamilyOperationRequest();
        approve.user_token = UserSettings.getUserToken();
        approve.home_id = home;
        approve.action = "approve";
        assertEquals(200, family().auditInvite(approve).execute().body().status);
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
