/*
 * Keeps the app's in-memory list of zone groups in step with the zone API and tells registered
 * listeners about changes. Network calls (list, create, update, delete) go through ZoneService,
 * and only a 200 status changes local state before the caller's ResultCallback runs. Device and
 * scene membership is stored as id lists on each ZoneGroup, and the first fixed group in the
 * sorted list acts as the default home for unplaced devices and scenes. init must run before any
 * request or scene lookup because familyInfo and sceneManager are read there. Listeners are held
 * weakly and notified through RxSchedulers.
 */
package com.cydalin.spotmau.group;

import android.text.TextUtils;

import app.net.http.HttpHelper;
import app.net.http.RxSchedulers;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import com.cydalin.common.ControllableItem;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.scene.control.SceneController;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.storage.FamilyIdProvider;
import com.cydalin.spotmau.zone.api.ZoneService;
import com.cydalin.spotmau.zone.bean.CreateZoneRequest;
import com.cydalin.spotmau.zone.bean.DeleteZoneRequest;
import com.cydalin.spotmau.zone.bean.GetZoneListRequest;
import com.cydalin.spotmau.zone.bean.UpdateZoneRequest;
import com.cydalin.spotmau.zone.bean.ZoneBindUser;
import com.cydalin.spotmau.zone.bean.ZoneBrief;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.zone.bean.ZoneInfo;
import com.cydalin.spotmau.zone.manager.ZoneManager;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.util.UserSettings;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupManager implements ZoneManager {

    /**
     * Supplies the family id for every request; it is set only in init, so calls made before init
     * dereference null.
     */
    private FamilyIdProvider familyInfo;
    private SceneController sceneManager;
    /**
     * Kept sorted by sortGroups after each load or create, with fixed groups first, so index 0 of
     * getRootZones is the default group.
     */
    private List<ZoneGroup> groups = new ArrayList<>();//所有分组
    /**
     * Weak references let registered listeners be collected without unregistering; a cleared
     * reference is skipped when notifying.
     */
    private List<WeakReference<ZoneChangeListener>> groupListeners = new ArrayList<>();
    private List<WeakReference<ZonesLoadListener>> listListeners = new ArrayList<>();

    private GroupManager() {
    }

    /**
     * Holder idiom: the JVM builds the single instance on first access to getInstance, with class
     * initialisation guarding against double creation.
     */
    private static class InstanceHolder {
        private static final GroupManager instance = new GroupManager();
    }

    public static GroupManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Wipes the cached groups so data from a previous family does not survive; loadZones has to be
     * called again to refill them.
     */
    public void init(FamilyIdProvider familyInfo, SceneController sceneManager) {
        this.familyInfo = familyInfo;
        this.sceneManager = sceneManager;
        clear();
    }

    @Override
    public void clear() {
        groups.clear();
    }

    /**
     * Fetches the full list from the server and, on 200, swaps the cache for the converted groups,
     * sorts it, fires onZonesChanged and returns the new list; any other code leaves the cache
     * untouched and passes null.
     */
    @Override
    public void loadZones(final String userToken, final ResultCallback<List<ZoneGroup>> callback) {
        requestGroupList(new ResultCallback<List<ZoneInfo>>() {
            @Override
            public void onResultCallback(int retCode, List<ZoneInfo> data) {
                List<ZoneGroup> groups;
                if (200 == retCode) {
                    //获取成功，更新本地所有的分组
                    groups = toGroups(data);
                    // toGroups has already run against the old cache to reuse existing objects, so
                    // clearing only now keeps those instances; clearing first would make every
                    // group a new object.
                    GroupManager.this.clear();
                    GroupManager.this.groups.addAll(groups);
                    sortGroups(GroupManager.this.groups);
                    GroupManager.this.notifyDataChanged();
                    if (callback != null) {
                        callback.onResultCallback(retCode, groups);
                    }
                } else {
                    //获取分组失败
                    if (callback != null) {
                        callback.onResultCallback(retCode, null);
                    }
                }
            }
        });
    }

    /**
     * Uses the stored user token and the family id, and turns the response into a (code, list)
     * pair for loadZones.
     */
    private void requestGroupList(final ResultCallback<List<ZoneInfo>> callback) {
        String token = UserSettings.getUserToken();
        GetZoneListRequest request = new GetZoneListRequest(token, familyInfo.getFamilyId());

        ZoneService service = ServiceFactory
                .createSignedService(ZoneService.class, new RequestConfig.Builder().rxjava().build());
        RxSchedulers.applySchedulers(service.getZoneList(request)).subscribe(new Observer<ApiResponse<List<ZoneInfo>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ApiResponse<List<ZoneInfo>> value) {
                if (value != null && 200 == value.status) {
                    List<ZoneInfo> result = value.result;
                    // A 200 with no body is treated as an empty list, so the success path never
                    // hands null to the caller.
                    if (result == null) {
                        result = new ArrayList<>(0);
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, result);
                    }
                } else {
                    if (callback != null) {
                        // A null response has no status, so -1 is reported; transport errors
                        // instead go through HttpHelper.resolveErrorCode.
                        callback.onResultCallback(value != null ? value.status : -1, null);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                int errorCode = HttpHelper.resolveErrorCode(e);
                if (callback != null) {
                    callback.onResultCallback(errorCode, null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 将API服务器上返回的ZoneInfo对象转换为APP中使用的ZoneGroup对象，已存在于{@link #groups}中的分组对象会被复用并刷新
     */
    private List<ZoneGroup> toGroups(List<ZoneInfo> infos) {
        if (infos == null) {
            return new ArrayList<>(0);
        }
        List<ZoneGroup> groups = new ArrayList<>();
        for (ZoneInfo info : infos) {
            if (info == null) continue;
            // Reusing the cached object by id keeps references held by screens pointing at the
            // refreshed data.
            ZoneGroup group = getZoneById(info.zone_id);
            if (group == null) {
                group = new ZoneGroup(info.zone_id);
            } else {
                // Emptying the reused lists means a field missing from the server (null) leaves
                // that binding empty instead of keeping stale ids.
                group.bind_devices.clear();
                group.bind_scenes.clear();
                group.bind_users.clear();
            }
            group.groupName = info.zone_name;
            if (info.bind_devices != null) {
                // The server's device and scene lists are adopted as they are, whereas users are
                // copied into a new ArrayList below.
                group.bind_devices = info.bind_devices;
            }
            if (info.bind_scenes != null) {
                group.bind_scenes = info.bind_scenes;
            }
            if (info.bind_users != null) {
                group.bind_users = new ArrayList<>();
                group.bind_users.addAll(info.bind_users);
            }
            // The server's is_default flag decides fixed status, which drives sorting,
            // getRootZones and default-group fallback.
            group.setFixed(info.is_default);
            groups.add(group);
        }
        return groups;
    }

    /**
     * Rejects an empty name with code 1001 before any request. On 200 with a positive zone id the
     * new group is added locally, sorted, announced with onZoneAdded and returned; otherwise null
     * comes back with the status or -1.
     */
    @Override
    public void createZone(int userId, final String name, final List<ZoneBindUser> bindUsers,
                           final ResultCallback<ZoneGroup> callback) {
        if (StringUtils.isEmpty(name)) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }
        // The creator is appended to the caller's own list as a role-1 entry (treated here as
        // manager), so the caller sees the extra entry; with a null list no creator is added.
        if (bindUsers != null) {
            // 创建者本人作为管理员
            bindUsers.add(new ZoneBindUser(userId, 1));
        }
        CreateZoneRequest createZoneRequest = new CreateZoneRequest(
                name, bindUsers, UserSettings.getUserToken(), familyInfo.getFamilyId());

        ZoneService service = ServiceFactory
                .createSignedService(ZoneService.class,
                        new RequestConfig.Builder().rxjava().build());
        RxSchedulers.applySchedulers(service.createZone(createZoneRequest))
                .subscribe(new Observer<ApiResponse<ZoneBrief>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<ZoneBrief> value) {
                        if (value != null && value.status == 200) {
                            // A missing result gives 0, so both an absent body and a non-positive
                            // id fall into the -1 failure branch.
                            int zoneId = value.result != null ? value.result.zone_id : 0;
                            if (zoneId <= 0) {
                                //创建分组失败
                                if (callback != null) {
                                    callback.onResultCallback(-1, null);
                                }
                                return;
                            }
                            ZoneGroup group = new ZoneGroup(zoneId);
                            group.groupName = name;
                            if (bindUsers != null) {
                                group.bind_users.addAll(bindUsers);
                            }
                            // The group starts non-fixed, so sorting places it among the custom
                            // groups by descending id.
                            groups.add(group);
                            sortGroups(groups);
                            notifyGroupAdded(group);
                            if (callback != null) {
                                callback.onResultCallback(200, group);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(value != null ? value.status : -1, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.resolveErrorCode(e);
                        if (callback != null) {
                            callback.onResultCallback(errorCode, null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the full replacement user list for the group through postUpdate. On 200 the local
     * bind_users is overwritten with the same list and ZonesLoadListeners get this one group; the
     * callback receives the group on failure too.
     */
    @Override
    public void createChildZone(int userId, final ZoneGroup group, final List<ZoneBindUser> users,
                                final ResultCallback<ZoneGroup> callback) {
        final List<ZoneBindUser> bindUsers = new ArrayList<>();
        if (users != null) {
            boolean isManagerIncluded = false;
            for (ZoneBindUser user : users) {
                if (user.id == userId) {
                    isManagerIncluded = true;
                    break;
                }
            }
            // The creator is inserted first as role 1 only when absent; if users is null the
            // request carries an empty list and the creator is not added.
            if (!isManagerIncluded) {//本人未显式指定为管理员
                bindUsers.add(new ZoneBindUser(userId, 1));
            }
            bindUsers.addAll(users);
        }
        UpdateZoneRequest zoneRequest = new UpdateZoneRequest();
        zoneRequest.zone_id = group.groupId;
        zoneRequest.bind_users = bindUsers;
        postUpdate(group, zoneRequest, new ResultCallback<ZoneBrief>() {
            @Override
            public void onResultCallback(int retCode, ZoneBrief data) {
                // Local users change only after the server accepts, so a failed request leaves the
                // group as it was.
                if (200 == retCode) {
                    group.bind_users.clear();
                    group.bind_users.addAll(bindUsers);
                    List<ZoneGroup> updatedGroups = new ArrayList<>();
                    updatedGroups.add(group);
                    notifyDevicesChanged(updatedGroups);
                    if (callback != null) {
                        callback.onResultCallback(200, group);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(retCode, group);
                    }
                }
            }
        });
    }

    /**
     * Returns the cached groups where the user appears as a manager, in cache order.
     */
    @Override
    public List<ZoneGroup> getChildZones(int userId) {
        List<ZoneGroup> result = new ArrayList<>();
        if (groups == null || groups.isEmpty()) {
            return result;
        }
        for (ZoneGroup group : groups) {
            List<ZoneBindUser> users = getBindUsers(group);
            for (ZoneBindUser user : users) {
                // The contains check keeps a group from being added twice when the same user id is
                // listed more than once.
                if (user.id == userId && user.isManager() && !result.contains(group)) {
                    result.add(group);
                }
            }
        }
        return result;
    }

    /**
     * Only tests membership in the cache; fixed status is checked separately by isFixedZone.
     */
    @Override
    public boolean canDeleteZone(ZoneGroup group) {
        return groups.contains(group);
    }

    @Override
    public boolean isFixedZone(ZoneGroup group) {
        return group != null && group.isFixed();
    }

    /**
     * Linear search by groupId; returns null when no cached group matches, including before the
     * first load.
     */
    @Override
    public ZoneGroup getZoneById(int zoneId) {
        if (groups != null && groups.size() > 0) {
            for (ZoneGroup gr : groups) {
                if (gr.groupId == zoneId) {
                    return gr;
                }
            }
        }
        return null;
    }

    /**
     * On 200, moves the zone's devices into the default group, recomputes scene placement, removes
     * the zone from the cache and fires onZoneRemoved; failure returns false with the status or
     * -1.
     */
    @Override
    public void deleteZone(final ZoneGroup zone, final ResultCallback<Boolean> callback) {
        DeleteZoneRequest request = new DeleteZoneRequest(
                zone.groupId, UserSettings.getUserToken(), familyInfo.getFamilyId());
        ZoneService service = ServiceFactory
                .createSignedService(ZoneService.class, new RequestConfig.Builder().rxjava().build());
        RxSchedulers.applySchedulers(service.deleteZone(request))
                .subscribe(new Observer<ApiResponse<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<Void> value) {
                        if (value != null && value.status == 200) {
                            List<String> bindDevices = zone.bind_devices;
                            if (bindDevices != null && bindDevices.size() > 0) {
                                //将该分组下的关联的设备全部移到默认分组中
                                List<ZoneGroup> rootGroups = getRootZones();
                                // With no fixed group the devices are not moved and scene bindings
                                // are not recomputed, but the zone is still removed.
                                if (rootGroups != null && rootGroups.size() > 0) {
                                    ZoneGroup defGroup = rootGroups.get(0);
                                    defGroup.bind_devices.addAll(bindDevices);
                                    // Runs while the deleted zone is still in groups, so its
                                    // scenes are visited and can follow their devices to the
                                    // default group.
                                    updateSceneBindings();
                                }
                            }
                            groups.remove(zone);
                            notifyGroupChanged(zone);
                            if (callback != null) {
                                callback.onResultCallback(200, true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(value != null ? value.status : -1, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int errorCode = HttpHelper.resolveErrorCode(e);
                        if (callback != null) {
                            callback.onResultCallback(errorCode, false);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Rejects an empty name with 1001 and returns the unchanged group. Otherwise only zone_name is
     * sent, and the local name changes after a 200 reply.
     */
    @Override
    public void renameZone(final ZoneGroup group, final String name,
                           final ResultCallback<ZoneGroup> callback) {
        if (StringUtils.isEmpty(name)) {
            if (callback != null) {
                callback.onResultCallback(1001, group);
            }
            return;
        }
        UpdateZoneRequest request = new UpdateZoneRequest();
        request.zone_id = group.groupId;
        request.zone_name = name;
        postUpdate(group, request, new ResultCallback<ZoneBrief>() {
            @Override
            public void onResultCallback(int retCode, ZoneBrief data) {
                if (200 == retCode) {
                    //更新本地
                    group.groupName = name;
                    notifyDevicesChanged(Arrays.asList(group));
                    if (callback != null) {
                        callback.onResultCallback(200, group);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(retCode, group);
                    }
                }
            }
        });
    }

    /**
     * bind_users holds ControllableItem entries, and only ZoneBindUser instances are returned; the
     * result is a new list, empty when there are none.
     */
    @Override
    public List<ZoneBindUser> getBindUsers(ZoneGroup group) {
        List<ControllableItem> bindUsers = group.bind_users;
        List<ZoneBindUser> users = new ArrayList<>();
        if (bindUsers == null || bindUsers.isEmpty()) {
            return users;
        }
        for (ControllableItem bindUser : bindUsers) {
            if (bindUser instanceof ZoneBindUser) {
                users.add((ZoneBindUser) bindUser);
            }
        }
        return users;
    }

    @Override
    public ZoneBindUser getBindUser(ZoneGroup group, int userId) {
        List<ZoneBindUser> users = getBindUsers(group);
        if (users != null) {
            for (ZoneBindUser user : users) {
                if (user.id == userId) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * The first entry with this id decides: true only if that user is a manager, false if not
     * listed or not a manager.
     */
    @Override
    public boolean hasUser(ZoneGroup group, int userId) {
        if (group == null || group.bind_users == null) {
            return false;
        }
        List<ZoneBindUser> bindUsers = getBindUsers(group);
        if (bindUsers != null) {
            for (ZoneBindUser bindUser : bindUsers) {
                if (bindUser.id == userId) {
                    return bindUser.isManager();
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as hasUser but answers with isMember of the first matching entry.
     */
    @Override
    public boolean hasScene(ZoneGroup group, int userId) {
        if (group == null || group.bind_users == null) {
            return false;
        }
        List<ZoneBindUser> bindUsers = getBindUsers(group);
        if (bindUsers != null) {
            for (ZoneBindUser bindUser : bindUsers) {
                if (bindUser.id == userId) {
                    return bindUser.isMember();
                }
            }
        }
        return false;
    }

    /**
     * getZoneByName falls back to the default group, so the id is removed from there when no group
     * lists it; listeners get that group even if nothing was removed.
     */
    @Override
    public void removeDevice(DeviceBase device) {
        ZoneGroup group = getZoneByName(device.id);
        if (group != null) {
            group.bind_devices.remove(device.id);
            notifyDevicesChanged(Arrays.asList(group));
        }
    }

    /**
     * The request carries the complete new device set for the zone, not a delta. On 200 the cache
     * is moved to match, scenes are re-placed, and all touched groups go to ZonesLoadListeners.
     */
    @Override
    public void bindZoneDevices(final ZoneGroup zone, final List<DeviceBase> devices,
                                final ResultCallback<ZoneGroup> callback) {
        //更新zone的bind_devices及bind_scenes属性
        final List<String> devStrId = new ArrayList<String>();
        if (devices != null && devices.size() > 0) {
            for (DeviceBase dev : devices) {
                devStrId.add(dev.id);
            }
        }

        UpdateZoneRequest request = new UpdateZoneRequest();
        request.zone_id = zone.groupId;
        request.bind_devices = devStrId;
        postUpdate(zone, request, new ResultCallback<ZoneBrief>() {
            @Override
            public void onResultCallback(int retCode, ZoneBrief data) {
                if (200 == retCode) {
                    //更新所有设备的分组信息
                    List<ZoneGroup> updatedGroups = new ArrayList<>();
                    // Devices must be moved before updateSceneBindings because scene placement
                    // reads which group now holds each device.
                    List<ZoneGroup> movedGroups = moveDevices(devices, zone);
                    List<ZoneGroup> updatedSceneGroups = updateSceneBindings();
                    if (movedGroups != null) {
                        updatedGroups.addAll(movedGroups);
                    }
                    if (updatedSceneGroups != null) {
                        updatedGroups.addAll(updatedSceneGroups);
                    }
                    notifyDevicesChanged(updatedGroups);
                    if (callback != null) {
                        callback.onResultCallback(200, zone);
                    }
                } else {
                    //更新失败
                    if (callback != null) {
                        callback.onResultCallback(retCode, zone);
                    }
                }
            }
        });
    }

    /**
     * Mirrors a full device replacement locally and returns the groups it touched. Example: zone A
     * holds d1, d2 and newDevices is d2, d3 where d3 sits in B; d1 goes to the default group, d2
     * is taken from A and added back, d3 leaves B and joins A, giving default, A and B.
     */
    private List<ZoneGroup> moveDevices(List<DeviceBase> newDevices, final ZoneGroup toGroup) {
        List<ZoneGroup> updatedGroups = new ArrayList<>();
        List<DeviceBase> fromDevices = getZoneDevices(toGroup);
        if (fromDevices != null && fromDevices.size() > 0) {
            for (DeviceBase fromDev : fromDevices) {
                // DeviceBase.contains uses equals on device objects; ids that DeviceCenter cannot
                // resolve are not in fromDevices and so stay in the zone.
                if (newDevices == null || !newDevices.contains(fromDev)) {//移出该分组
                    toGroup.bind_devices.remove(fromDev.id);
                    //添加到默认分组
                    List<ZoneGroup> rootGroups = getRootZones();
                    if (rootGroups != null && rootGroups.size() > 0) {
                        ZoneGroup defaultGroup = rootGroups.get(0);
                        defaultGroup.bind_devices.add(fromDev.id);
                        if (!updatedGroups.contains(defaultGroup)) {
                            updatedGroups.add(defaultGroup);
                        }
                        if (!updatedGroups.contains(toGroup)) {
                            updatedGroups.add(toGroup);
                        }
                    }
                }
            }
        }
        //将设备加入到新的分组中
        if (newDevices != null && newDevices.size() > 0) {
            for (DeviceBase newDev : newDevices) {
                //将设备从旧的分组中去除
                ZoneGroup fromGroup = getZoneByName(newDev.id);
                // getZoneByName never returns null while a fixed group exists, so a device found
                // nowhere is removed from the default group before joining toGroup.
                if (fromGroup != null) {
                    fromGroup.bind_devices.remove(newDev.id);
                    if (!updatedGroups.contains(fromGroup)) {
                        updatedGroups.add(fromGroup);
                    }
                }
                toGroup.bind_devices.add(newDev.id);
            }
            // toGroup is added here without the contains check used elsewhere in this method.
            updatedGroups.add(toGroup);
        }
        return updatedGroups;
    }

    /**
     * Puts a newly known device into the default group and notifies only when the id was not
     * already there; with no fixed group nothing happens.
     */
    @Override
    public void addDevice(DeviceBase device) {
        List<ZoneGroup> rootGroups = getRootZones();
        if (rootGroups != null && rootGroups.size() > 0) {
            ZoneGroup defGroup = rootGroups.get(0);
            if (!defGroup.bind_devices.contains(device.id)) {
                defGroup.bind_devices.add(device.id);
                notifyDevicesChanged(Arrays.asList(defGroup));
            }
        }
    }

    /**
     * Resolves bound ids through DeviceCenter and drops ids it does not know, so the result can be
     * shorter than bind_devices.
     */
    @Override
    public List<DeviceBase> getZoneDevices(ZoneGroup zoneGroup) {
        List<DeviceBase> devices = new ArrayList<>();
        if (zoneGroup != null) {
            List<String> bindDevices = zoneGroup.bind_devices;
            if (bindDevices != null) {
                DeviceBase device;
                for (String devId : bindDevices) {
                    device = DeviceCenter.getInstance().getDevice(devId);
                    if (device != null) {
                        devices.add(device);
                    }
                }
            }
        }
        return devices;
    }

    /**
     * A listener already reported by ListUtils.indexOf is not registered twice; null is ignored.
     */
    @Override
    public void addZoneChangeListener(ZoneChangeListener listener) {
        if (listener != null && ListUtils.indexOf(groupListeners, listener) < 0) {
            groupListeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void addZonesListener(ZonesLoadListener listener) {
        if (listener != null && ListUtils.indexOf(listListeners, listener) < 0) {
            listListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * A shallow copy: callers can change the list without touching the cache, but the ZoneGroup
     * objects are shared.
     */
    @Override
    public List<ZoneGroup> getAllZones() {
        return new ArrayList<>(groups);
    }

    /**
     * Fixed groups in cache order; since sorting keeps fixed groups in their original relative
     * order, index 0 is the first fixed group the server listed.
     */
    @Override
    public List<ZoneGroup> getRootZones() {
        List<ZoneGroup> rootGroups = new ArrayList<>();
        for (ZoneGroup g : groups) {
            if (g.isFixed()) {
                rootGroups.add(g);
            }
        }
        return rootGroups;
    }

    /**
     * Despite the parameter name being a device id, this returns the first group whose
     * bind_devices contains it.
     */
    @Override
    public ZoneGroup getZoneByName(String devId) {
        ZoneGroup targetGroup = null;
        if (!TextUtils.isEmpty(devId) && groups != null) {
            List<String> bindDevices;
            for (ZoneGroup gr : groups) {
                bindDevices = gr.bind_devices;
                if (bindDevices != null && bindDevices.size() > 0 && gr.bind_devices.contains(devId)) {
                    targetGroup = gr;
                    break;
                }
            }
        }
        // Falls back to the default group, so null comes back only when the cache has no fixed
        // group.
        return targetGroup != null ? targetGroup : getDefaultGroup();
    }

    /**
     * Returns true when hasUser reports the given id as a manager of any cached group.
     */
    @Override
    public boolean hasZone(int zoneId) {
        for (ZoneGroup g : groups) {
            if (hasUser(g, zoneId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取默认分组，即获取分组列表中第一个不可删除的分组
     */
    private ZoneGroup getDefaultGroup() {
        List<ZoneGroup> rootGroups = getRootZones();
        if (rootGroups != null && rootGroups.size() > 0) {
            return rootGroups.get(0);
        }
        return null;
    }

    /**
     * Id 0 maps to the default group; any other id returns the first group whose bind_scenes
     * contains it, or null; an empty cache returns null for both.
     */
    @Override
    public ZoneGroup findZoneById(int sceneId) {
        if (groups != null && !groups.isEmpty()) {
            if (sceneId == 0) {
                List<ZoneGroup> rootGroups = getRootZones();
                if (rootGroups != null && rootGroups.size() > 0) {
                    return rootGroups.get(0);
                }
            }
            for (ZoneGroup gr : groups) {
                List<Integer> bindScenes = gr.bind_scenes;
                if (bindScenes != null && bindScenes.size() > 0) {
                    if (gr.bind_scenes.contains(sceneId)) {
                        return gr;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks each bound scene id up in sceneManager, logs it and skips ids that resolve to null.
     */
    @Override
    public List<ControlScene> getZoneScenes(ZoneGroup zone) {
        List<ControlScene> scenes = new ArrayList<>();
        if (zone != null) {
            List<Integer> bindScenes = zone.bind_scenes;
            if (bindScenes != null) {
                for (Integer sceneId : bindScenes) {
                    ControlScene cs = sceneManager.getSceneById(sceneId);
                    SpLogger.logDebug("GroupManager", "Scene:" + cs);
                    if (cs != null) {
                        scenes.add(cs);
                    }
                }
            }
        }
        return scenes;
    }

    /**
     * The loop runs when the empty observable completes, on whatever scheduler applySchedulers
     * sets, so listeners are called after this method returns; each receives the same list.
     */
    private void notifyDevicesChanged(final List<ZoneGroup> updatedGroups) {
        RxSchedulers.applySchedulers(Observable.empty()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                for (WeakReference<ZonesLoadListener> ref : listListeners) {
                    if (ref == null) continue;
                    ZonesLoadListener listener = ref.get();
                    if (listener != null) {
                        listener.onZonesLoaded(updatedGroups);
                    }
                }
            }
        }).subscribe();
    }

    /**
     * Re-places every scene after device moves so it belongs to the group holding all its trigger
     * and execute devices, and returns each group it changed. Scenes with no devices stay where
     * they are.
     */
    private List<ZoneGroup> updateSceneBindings() {
        List<ZoneGroup> updatedGroups = new ArrayList<>();
        if (groups == null) {
            return updatedGroups;
        }
        ZoneGroup newOwnerGroup;
        //遍历所有分组的所有场景，检查是否需要更新场景绑定
        for (ZoneGroup zg : groups) {
            // getZoneScenes builds a fresh list, so removing ids from zg.bind_scenes inside the
            // inner loop does not disturb this iteration.
            List<ControlScene> scenes = getZoneScenes(zg);
            if (scenes == null) {
                continue;
            }
            List<String> excuteDevices;
            List<String> triggerDevices;//触发场景设备可能为null
            for (ControlScene cs : scenes) {
                triggerDevices = cs.getTriggerDevices();
                excuteDevices = cs.getExcuteDevices();
                List<String> allDevices = new ArrayList<>();
                if (triggerDevices != null) {
                    allDevices.addAll(triggerDevices);
                }
                if (excuteDevices != null) {
                    allDevices.addAll(excuteDevices);
                }

                if (allDevices.size() > 0) {//场景关联有设备
                    boolean allSameGroup = allSameGroup(allDevices);//所有设备都在同一个组
                    // A scene in a fixed group moves only when all its devices share one group; if
                    // that group is zg itself the id is removed and re-added, and zg is still
                    // reported as changed.
                    if (zg.isFixed()) {
                        //默认房屋，如有触发设备和执行设备都在同一个分组则修改
                        if (allSameGroup) {//更新bindScene
                            newOwnerGroup = getZoneByName(allDevices.get(0));
                            if (newOwnerGroup != null) {
                                // Boxing makes remove delete the scene id by value; remove(int)
                                // would treat the id as a list index.
                                zg.bind_scenes.remove(Integer.valueOf(cs.sceneId));
                                newOwnerGroup.bind_scenes.add(cs.sceneId);
                                cs.zone_id = newOwnerGroup.groupId;
                                if (!updatedGroups.contains(newOwnerGroup)) {
                                    updatedGroups.add(newOwnerGroup);
                                }
                                if (!updatedGroups.contains(zg)) {
                                    updatedGroups.add(zg);
                                }
                            }
                        }
                    } else {
                        //非默认分组（原自建分组），如触发设备和执行设备都在同一房屋，场景移至该房屋，否则，移至默认房屋
                        if (allSameGroup) {
                            newOwnerGroup = getZoneByName(allDevices.get(0));
                            // For a custom group, moving is skipped when the devices already all
                            // sit in this group.
                            if (newOwnerGroup != null && zg.groupId != newOwnerGroup.groupId) {
                                zg.bind_scenes.remove(Integer.valueOf(cs.sceneId));
                                newOwnerGroup.bind_scenes.add(cs.sceneId);
                                cs.zone_id = newOwnerGroup.groupId;
                                if (!updatedGroups.contains(newOwnerGroup)) {
                                    updatedGroups.add(newOwnerGroup);
                                }
                                if (!updatedGroups.contains(zg)) {
                                    updatedGroups.add(zg);
                                }
                            }
                        } else {
                            // Devices split across groups send the scene to the first fixed group.
                            // Example: trigger in group 5 and executor in group 8 moves the scene
                            // from 5 to the default group.
                            List<ZoneGroup> roots = getRootZones();
                            if (roots != null && roots.size() > 0) {
                                newOwnerGroup = roots.get(0);
                                zg.bind_scenes.remove(Integer.valueOf(cs.sceneId));
                                newOwnerGroup.bind_scenes.add(cs.sceneId);
                                cs.zone_id = newOwnerGroup.groupId;
                                if (!updatedGroups.contains(newOwnerGroup)) {
                                    updatedGroups.add(newOwnerGroup);
                                }
                                if (!updatedGroups.contains(zg)) {
                                    updatedGroups.add(zg);
                                }
                            }
                        }
                    }
                }
            }
        }

        return updatedGroups;
    }

    /**
     * Returns true when every device maps to the same group id, and also for an empty list; null
     * returns false. Example: devices in 5, 5 give true, and 5, 8 returns false at the second
     * device.
     */
    private boolean allSameGroup(List<String> devices) {
        if (devices != null) {
            ZoneGroup gr;
            int zoneId, temp = -1;
            for (String device : devices) {
                gr = getZoneByName(device);
                zoneId = gr != null ? gr.groupId : 0;
                // -1 marks that no device has been seen yet; a device with no group counts as id
                // 0.
                if (temp == -1) {
                    temp = zoneId;
                } else if (temp != zoneId) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Fires onZoneRemoved for the given group on the scheduler applied by RxSchedulers, after this
     * method returns.
     */
    private void notifyGroupChanged(final ZoneGroup group) {
        RxSchedulers.applySchedulers(Observable.empty()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                ZoneChangeListener listener;
                for (WeakReference<ZoneChangeListener> ref : groupListeners) {
                    if (ref == null) continue;
                    listener = ref.get();
                    if (listener != null) {
                        listener.onZoneRemoved(group);
                    }
                }
            }
        }).subscribe();
    }

    /**
     * Fires onZonesChanged after a full reload; listeners re-read state through the getters.
     */
    private void notifyDataChanged() {
        RxSchedulers.applySchedulers(Observable.empty()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                ZoneChangeListener listener;
                for (WeakReference<ZoneChangeListener> ref : groupListeners) {
                    if (ref == null) continue;
                    listener = ref.get();
                    if (listener != null) {
                        listener.onZonesChanged();
                    }
                }
            }
        }).subscribe();
    }

    /**
     * Fires onZoneAdded with the newly created group.
     */
    private void notifyGroupAdded(final ZoneGroup group) {
        RxSchedulers.applySchedulers(Observable.empty()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                ZoneChangeListener listener;
                for (WeakReference<ZoneChangeListener> ref : groupListeners) {
                    if (ref == null) continue;
                    listener = ref.get();
                    if (listener != null) {
                        listener.onZoneAdded(group);
                    }
                }
            }
        }).subscribe();
    }

    /**
     * Shared update path: callers set zone_id and only the fields they change, this fills in the
     * token and family id, and the callback gets (200, brief) or (status or -1 or resolved error
     * code, null).
     */
    private void postUpdate(ZoneGroup group,//original group
                            final UpdateZoneRequest modifiedGroup,
                            final ResultCallback<ZoneBrief> callback) {
        // Token and family id are written onto the caller's request object, so they overwrite any
        // values already there.
        if (modifiedGroup != null) {
            modifiedGroup.user_token = UserSettings.getUserToken();
            modifiedGroup.home_id = familyInfo.getFamilyId();
        }
        ZoneService service = ServiceFactory
                .createSignedService(ZoneService.class,
                        new RequestConfig.Builder().rxjava().build());

        RxSchedulers.applySchedulers(service.updateZone(modifiedGroup))
                .subscribe(new Observer<ApiResponse<ZoneBrief>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ApiResponse<ZoneBrief> value) {
                        if (value != null && value.status == 200) {
                            ZoneBrief brief = value.result;
                            if (callback != null) {
                                callback.onResultCallback(200, brief);
                            }
                        } else {
                            //更新失败
                            if (callback != null) {
                                callback.onResultCallback(value != null ? value.status : -1, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //更新失败
                        int errCode = HttpHelper.resolveErrorCode(e);
                        if (callback != null) {
                            callback.onResultCallback(errCode, null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fixed groups come first with equal rank, so the stable sort keeps their server order; the
     * rest follow by descending groupId.
     */
    private void sortGroups(List<ZoneGroup> groups) {
        Collections.sort(groups, new Comparator<ZoneGroup>() {
            @Override
            public int compare(ZoneGroup o1, ZoneGroup o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                } else if (o1.isFixed() && o2.isFixed()) {
                    return 0;
                } else if (o1.isFixed()) {//默认房屋排第一
                    return -1;
                } else if (o2.isFixed()) {
                    return 1;
                }
                // Example: ids 3 and 7 give 7 - 3 = 4, so 3 sorts after 7 and newer, larger ids
                // come first.
                return o2.groupId - o1.groupId;
            }
        });
    }
}
