// Stand-in for the app's cloud HTTP API, written from the app's client code: accounts
// (spotmau.user.api.UserApi through UserRepository, and SearchUserApi), and each user's extend info
// (set_extend_info / get_extend_info: the home-zone settings, user_area_item per home). Codes as
// the presenters read them: 403 wrong code, 404/405 no such account, 406 account taken, 505 wrong
// password, 401 token.
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;

final class UserHandler implements CloudStubServer.Handler {

    @Override
    public boolean handle(Call c) throws IOException {
        Store s = c.store;
        if (c.at("/apis/v5/preference/profile")) {
            JsonObject u = c.bearer();
            if (u == null) {
                c.error(401, "unauthorized");
                return true;
            }
            JsonObject p = new JsonObject();
            p.addProperty("uid", Call.str(u, "user_id"));
            for (String k : new String[]{"name", "email", "phone", "created_at"}) {
                p.addProperty(k, Call.str(u, k));
            }
            p.addProperty("avatar_url", Call.str(u, "avatar"));
            p.add("linked_accounts", linked(u));
            c.bare(p);
            return true;
        }
        if (c.path.startsWith("/apis/v5/preference/linkedaccounts/") && c.method.equals("DELETE")) {
            // UserApi.unlinkAccount: the account linked from that host leaves the profile.
            JsonObject u = c.bearer();
            if (u == null) {
                c.error(401, "unauthorized");
            } else if (!removeHost(linked(u), c.seg[4])) {
                c.error(404, "no account linked from " + c.seg[4]);
            } else {
                c.bare(new JsonObject());
            }
            return true;
        }
        if (!c.path.startsWith("/passport/") && !c.path.startsWith("/account/")
                && !c.at("/user/get_base_info") && !c.at("/user/get_extend_info")
                && !c.at("/user/set_extend_info") && !c.at("/search/user")) {
            return false;
        }
        String name = c.str("username");
        JsonObject account = find(s, name);
        if (c.at("/passport/send_register_captcha") || c.at("/passport/send_resetpwd_captcha")) {
            boolean register = c.path.contains("register");
            if (name == null || register == (account != null)) {
                c.fail(register ? 406 : 405, register ? "account exists" : "no such account");
            } else {
                // No SMS or mail is sent here. Store.code only prints the six-digit code on the
                // console, so registering or resetting a password against this stub needs that
                // console output.
                c.ok(captcha(s.code(name, register ? "register" : "reset password", 0), name, null));
            }
        } else if (c.at("/passport/register")) {
            JsonObject code = s.checkCode(c.str("captcha_token"), c.str("captcha"));
            if (account != null) {
                c.fail(406, "account exists");
            } else if (code == null || !name.equals(Call.str(code, "account"))) {
                c.fail(403, "wrong verification code");
            } else {
                JsonObject u = new JsonObject();
                u.addProperty("user_id", s.id());
                u.addProperty(name.contains("@") ? "email" : "phone", name);
                u.addProperty("name", name);
                u.addProperty("password", c.str("password"));
                u.addProperty("created_at", Store.now());
                s.accounts.put(Call.str(u, "user_id"), u);
                c.ok(signIn(s, u));
            }
        } else if (c.at("/passport/login")) {
            int status = check(account, c.str("password"), c.str("autolog_password"));
            if (status == 404) {
                c.fail(404, "no such account");
            } else if (status == 200) {
                c.ok(signIn(s, account));
            } else {
                c.fail(505, "wrong user name or password");
            }
        } else if (c.at("/passport/reset_password")) {
            JsonObject code = s.checkCode(c.str("captcha_token"), c.str("captcha"));
            if (account == null) {
                c.fail(405, "no such account");
            } else if (code == null || !name.equals(Call.str(code, "account"))) {
                c.fail(403, "wrong verification code");
            } else {
                account.addProperty("password", c.str("new_password"));
                c.ok(signIn(s, account));
            }
        } else if (c.at("/user/get_base_info")) {
            JsonObject u = s.user(c.num("user_id"));
            if (u == null) {
                c.fail(404, "no such user");
            } else {
                c.ok(view(u));
            }
        } else if (c.at("/search/user")) {
            JsonArray found = new JsonArray();
            String key = c.str("keyword");
            for (JsonObject u : s.accounts.values()) {
                if (key != null && (key.equals(Call.str(u, "phone")) || key.equals(Call.str(u, "email"))
                        || key.equals(Call.str(u, "user_id")))) {
                    found.add(view(u));
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("total", found.size());
            r.add("data", found);
            c.ok(r);
        } else if (c.at("/passport/logout")) {
            s.tokens.remove(c.str("user_token"));
            c.ok();
        } else {
            signedIn(c, s);
        }
        return true;
    }

    /** The /account/ and extend-info calls: all need the user_token of a signed-in user. */
    private void signedIn(Call c, Store s) throws IOException {
        JsonObject u = c.user();
        if (u == null) {
            c.fail(401, "token expired");
        } else if (c.at("/account/get_user_info")) {
            c.ok(view(u));
        } else if (c.at("/account/modify_info")) {
            for (String k : new String[]{"name", "md5_file"}) {
                if (c.str(k) != null) {
                    u.addProperty(k, c.str(k));
                }
            }
            if (c.str("avatar") != null) {
                // The picture comes as base64: it is kept as a file served under /upload/ (on this
                // port), whose address becomes the avatar and whose md5 the avatar's md5_file.
                byte[] data = Base64.getMimeDecoder().decode(c.str("avatar"));
                String md5 = MessageHandler.md5(data);
                String path = MessageHandler.keep(s, md5, "avatar.jpg", data);
                // The avatar address points back at this stub's own host and port, taken from the
                // request's Host header, so the picture loads only while this stub process runs
                // and is reachable under that name.
                u.addProperty("avatar", "http://" + c.ex.getRequestHeaders().getFirst("Host") + path);
                u.addProperty("md5_file", md5);
            }
            c.ok();
        } else if (c.at("/account/modify_password")) {
            if (!String.valueOf(c.str("password")).equals(Call.str(u, "password"))) {
                c.fail(505, "wrong password");
            } else {
                u.addProperty("password", c.str("new_password"));
                u.addProperty("autolog_password", s.token());
                JsonObject r = new JsonObject();
                r.addProperty("autolog_password", Call.str(u, "autolog_password"));
                c.ok(r);
            }
        } else if (c.at("/account/supply_modify_contact")) {
            // The code goes to the contact the account has now.
            String contact = Call.str(u, u.has("phone") ? "phone" : "email");
            c.ok(captcha(s.code(contact, "verify contact", Call.num(u, "user_id")), contact,
                    u.has("phone") ? "phone" : "email"));
        } else if (c.at("/account/validate_ver_code") || c.at("/account/validate_bind_success")) {
            JsonObject code = s.checkCode(c.str("captcha_token"), c.str("ver_code"));
            if (code == null || Call.num(code, "user_id") != Call.num(u, "user_id")) {
                c.fail(403, "wrong verification code");
            } else if (c.at("/account/validate_ver_code")) {
                String bind = s.token();
                s.doc("bind_tokens").addProperty(bind, Call.num(u, "user_id"));
                JsonObject r = new JsonObject();
                r.addProperty("bind_token", bind);
                c.ok(r);
            } else {
                // The new contact that add_new_contact sent the code to becomes the account's.
                String contact = Call.str(code, "account");
                u.addProperty(contact.contains("@") ? "email" : "phone", contact);
                c.ok();
            }
        } else if (c.at("/account/add_new_contact")) {
            JsonObject binds = s.doc("bind_tokens");
            String info = c.str("information");
            if (c.str("bind_token") == null || Call.num(binds, c.str("bind_token")) != Call.num(u, "user_id")) {
                c.fail(403, "bind token not valid");
            } else if (info == null || find(s, info) != null) {
                c.fail(406, "contact taken");
            } else {
                binds.remove(c.str("bind_token"));
                c.ok(captcha(s.code(info, "new contact", Call.num(u, "user_id")), info, c.str("modify_type")));
            }
        } else if (c.at("/user/get_extend_info")) {
            JsonArray params = c.body().has("params") ? c.body().getAsJsonArray("params") : null;
            c.ok(Store.pick(s.doc("ext:" + Call.str(u, "user_id")), params));
        } else if (c.at("/user/set_extend_info")) {
            Store.merge(s.doc("ext:" + Call.str(u, "user_id")), c.body(), "user_token");
            c.ok();
        } else {
            c.error(404, "no such path: " + c.path);
        }
    }

    /** The accounts of other hosts linked to this one (LinkedAccount: host, ...). */
    private static JsonArray linked(JsonObject u) {
        if (!u.has("linked_accounts")) {
            u.add("linked_accounts", new JsonArray());
        }
        return u.getAsJsonArray("linked_accounts");
    }

    private static boolean removeHost(JsonArray linked, String host) {
        for (int i = 0; i < linked.size(); i++) {
            if (linked.get(i).isJsonObject() && host.equals(Call.str(linked.get(i).getAsJsonObject(), "host"))) {
                linked.remove(i);
                return true;
            }
        }
        return false;
    }

    static JsonObject find(Store s, String login) {
        for (JsonObject u : s.accounts.values()) {
            if (login != null && (login.equals(Call.str(u, "phone")) || login.equals(Call.str(u, "email")))) {
                return u;
            }
        }
        return null;
    }

    /** The sign-in check (here and on the push link): 404 no such account, 505 wrong password, 200. */
    static int check(JsonObject account, String pwd, String auto) {
        if (account == null) {
            return 404;
        }
        return pwd != null && pwd.equals(Call.str(account, "password"))
                || pwd == null && auto != null && auto.equals(Call.str(account, "autolog_password")) ? 200 : 505;
    }

    /**
     * Issues a token (and the auto-login password the app keeps) and answers the login user, with the
     * full id that the app's device addresses carry.
     */
    static JsonObject signIn(Store s, JsonObject u) {
        String token = s.token();
        s.tokens.put(token, u);
        if (!u.has("autolog_password")) {
            u.addProperty("autolog_password", s.token());
        }
        JsonObject r = view(u);
        r.addProperty("user_token", token);
        r.addProperty("autolog_password", Call.str(u, "autolog_password"));
        r.addProperty("full_id", "u" + Call.str(u, "user_id"));
        return r;
    }

    /**
     * What others may see of a user: the User / FamilyMemberInfo fields. header_perm (may head a
     * home) is whether the account has a phone, as the app reads it.
     */
    static JsonObject view(JsonObject u) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"user_id", "name", "phone", "email", "avatar", "md5_file"}) {
            if (u.has(k)) {
                r.add(k, u.get(k));
            }
        }
        r.addProperty("header_perm", u.has("phone"));
        return r;
    }

    private static JsonObject captcha(String token, String information, String sendType) {
        JsonObject r = new JsonObject();
        r.addProperty("captcha_token", token);
        r.addProperty("resend_interval_second", 60);
        r.addProperty("information", information);
        r.addProperty("sendType", sendType);
        return r;
    }
}
