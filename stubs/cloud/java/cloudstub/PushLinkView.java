// Stand-in for the app's cloud HTTP API: what the GPB push-link stand-in (gpbstub.GpbStubServer,
// started with it in the same process) reads of the state kept here: the accounts and their
// sign-in, the devices of a user's homes, and the notices seeded under "push_messages".
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gpbstub.GpbStubServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers the GPB push link from the in-memory Store, locking it in each call: account checks and
 * sign-in through UserHandler, the devices and members of a user's homes, and the seeded notices,
 * which takeNotices hands over once and removes.
 */
final class PushLinkView implements GpbStubServer.Cloud {
    private final Store store;

    PushLinkView(Store store) {
        this.store = store;
    }

    @Override
    public int check(String account, String password, String autologPassword) {
        synchronized (store) {
            return UserHandler.check(UserHandler.find(store, account), password, autologPassword);
        }
    }

    @Override
    public JsonObject signIn(String account) {
        synchronized (store) {
            return UserHandler.signIn(store, UserHandler.find(store, account));
        }
    }

    @Override
    public Set<String> devices(int userId) {
        Set<String> ids = new HashSet<>();
        synchronized (store) {
            for (JsonObject d : store.devices.values()) {
                if (members(Call.num(d, "home_id")).contains(userId)) {
                    ids.add(Call.str(d, "id"));
                }
            }
        }
        return ids;
    }

    @Override
    public List<Integer> receivers(JsonObject notice) {
        synchronized (store) {
            if (notice.has("user_id")) {
                return List.of(Call.num(notice, "user_id"));
            }
            String device = Call.str(notice, "device_id");
            JsonObject d = device == null ? null : store.devices.get(device);
            return members(notice.has("home_id") ? Call.num(notice, "home_id") : Call.num(d, "home_id"));
        }
    }

    @Override
    public JsonArray takeNotices() {
        synchronized (store) {
            JsonArray seeded = store.seeded("push_messages");
            store.seed.remove("push_messages");
            return seeded;
        }
    }

    private List<Integer> members(int homeId) {
        List<Integer> ids = new ArrayList<>();
        JsonObject h = store.homes.get(homeId);
        if (h != null && h.has("members")) {
            for (JsonElement m : h.getAsJsonArray("members")) {
                ids.add(m.getAsInt());
            }
        }
        return ids;
    }
}
