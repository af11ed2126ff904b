package com.cydalin.spotmau.user;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.util.UserSettings;
import com.google.gson.JsonObject;

import app.net.http.HttpHelper;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * Test support: registers and signs in an account through UserApi2, then keeps the session as
 * UserManager does after a login (the token in UserSettings and HttpHelper, the user id in
 * HttpHelper), so the other clients' requests carry it.
 */
public final class CloudSession {

    private CloudSession() {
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

    /**
     * Creates a home of the signed-in user with the body of FamilyRetrofitApi.createHome
     * (FamilyInfoRequest: name, user_token). That client is not in the build yet (its bean
     * DeviceInfo needs coredev.hal.DeviceBase), so this one step goes as a plain POST.
     */
    public static int createHome(CloudStubRule cloud, String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("user_token", UserSettings.getUserToken());
        JsonObject answer = cloud.post("/home/create/", body.toString());
        assertEquals(200, answer.get("status").getAsInt());
        return answer.getAsJsonObject("result").get("id").getAsInt();
    }
}
