// Stand-in for the app's cloud HTTP API, written from the app's client code: the records that
// devices make, as the devices reported them (/stub/seed, each with its "device_id"): a door lock's
// unlock records (spotmau.dev.door.api.DoorlockService.getUnlockRecord, key "unlock_records"), its
// users' privileges (DoorlockService.getUserPrivilege, key "lock_user_privileges") and a doorbell's
// visitor records (business.visitor.api.VisitorCloudApi.getVisitorRecords, key "visitor_records"),
// which VisitorCloudApi.deleteVisitorRecords deletes (those of its record_ids).
// Only a signed-in member of the home that holds the device gets them, filtered and paged by the
// request's fields, newest first.
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class RecordHandler implements CloudStubServer.Handler {
    /** Times without a zone are the service's (the clients write +08:00). */
    private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);

    @Override
    public boolean handle(Call c) throws IOException {
        boolean delete = c.at("/V4/devbiz_doorbell/del_visitor_records");
        String key = c.at("/devbiz_lock/get_unlock_record") ? "unlock_records"
                : c.at("/V4/devbiz_lock/get_user_privilege") ? "lock_user_privileges"
                : c.at("/V4/devbiz_doorbell/get_visitor_record") || delete ? "visitor_records" : null;
        if (key == null) {
            return false;
        }
        Store s = c.store;
        JsonObject u = c.user();
        JsonObject d = c.str("device_id") == null ? null : s.devices.get(c.str("device_id"));
        JsonObject h = d == null ? null : s.homes.get(Call.num(d, "home_id"));
        if (u == null) {
            c.fail(401, "token expired");
        } else if (d == null) {
            c.fail(404, "no such device");
        } else if (h == null || !DeviceHandler.member(h, u)) {
            c.fail(403, "device not bound to a home of this user");
        } else if (delete) {
            List<String> ids = new ArrayList<>();
            for (JsonElement id : c.body().has("record_ids") ? c.body().getAsJsonArray("record_ids") : new JsonArray()) {
                ids.add(id.getAsString());
            }
            JsonArray held = s.seeded(key);
            for (int i = held.size() - 1; i >= 0; i--) {
                JsonObject r = held.get(i).getAsJsonObject();
                if (c.str("device_id").equals(Call.str(r, "device_id")) && ids.contains(Call.str(r, "id"))) {
                    held.remove(i);
                }
            }
            c.ok();
        } else {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.seeded(key)) {
                JsonObject r = e.getAsJsonObject();
                if (c.str("device_id").equals(Call.str(r, "device_id")) && (key.equals("lock_user_privileges") || keep(c.body(), r))) {
                    JsonObject copy = r.deepCopy();
                    copy.remove("device_id");
                    found.add(copy);
                }
            }
            c.ok(key.equals("lock_user_privileges") ? Call.arr(found) : page(c.body(), found));
        }
        return true;
    }

    /** The request's filters (DoorlockRecordReq, GetCloudVisitorRecordRequest) that a record meets. */
    private static boolean keep(JsonObject q, JsonObject r) {
        long at = when(Call.str(r, "ctime"));
        // A time span: DoorlockRecordReq start/end_time_slot, the visitor request's start/end_time
        // (the end is left out: the next page ends at the oldest record of the last one).
        String from = Call.str(q, Call.str(q, "start_time_slot") != null ? "start_time_slot" : "start_time");
        String to = Call.str(q, Call.str(q, "end_time_slot") != null ? "end_time_slot" : "end_time");
        if (from != null && at < when(from) || to != null && at >= when(to)) {
            return false;
        }
        String point = Call.str(q, "time_point");
        if (point != null) {
            boolean older = "old".equals(Call.str(q, "compare"));
            if (older ? at >= when(point) : at <= when(point)) {
                return false;
            }
        }
        String name = Call.str(q, "username");
        if (name != null && !name.isEmpty() && !String.valueOf(Call.str(r, "username")).contains(name)) {
            return false;
        }
        if (Call.num(q, "only_cloud") != 0 && Call.num(r, "cloud_store") <= 0) {
            return false;
        }
        return in(q, "lock_user_id", r, "lock_user_id") && in(q, "sp_user_id", r, "user_id")
                && in(q, "types", r, "type") && in(q, "face_user_ids", r, "user_id")
                && in(q, "stranger_face_ids", r, "stranger_face_id")
                && in(q, "stranger_category_ids", r, "stranger_category_id");
    }

    /** An id list of the request (null or empty: any) holding the record's value. */
    private static boolean in(JsonObject q, String list, JsonObject r, String field) {
        JsonElement l = q.get(list);
        if (l == null || !l.isJsonArray() || l.getAsJsonArray().size() == 0) {
            return true;
        }
        for (JsonElement e : l.getAsJsonArray()) {
            if (r.has(field) && e.getAsInt() == Call.num(r, field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * At most "limit" records, newest first; those after a time_point ("new") are the ones
     * nearest to it, else the newest.
     */
    private static JsonArray page(JsonObject q, List<JsonObject> found) {
        Comparator<JsonObject> newest = Comparator.comparingLong(r -> -when(Call.str(r, "ctime")));
        boolean nearestAfter = Call.str(q, "time_point") != null && !"old".equals(Call.str(q, "compare"));
        found.sort(nearestAfter ? newest.reversed() : newest);
        int limit = Call.num(q, "limit");
        List<JsonObject> kept = new ArrayList<>(limit > 0 && found.size() > limit ? found.subList(0, limit) : found);
        kept.sort(newest);
        return Call.arr(kept);
    }

    /** Epoch seconds of "yyyy-MM-dd HH:mm:ss", an ISO time with offset, or a number of seconds. */
    static long when(String t) {
        if (t == null || t.isEmpty()) {
            return 0;
        }
        if (t.matches("\\d+")) {
            return Long.parseLong(t);
        }
        if (t.contains("T")) {
            return OffsetDateTime.parse(t).toEpochSecond();
        }
        return LocalDateTime.parse(t, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).toEpochSecond(ZONE);
    }
}
