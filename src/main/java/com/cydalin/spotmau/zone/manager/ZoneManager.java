package com.cydalin.spotmau.zone.manager;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.zone.bean.ZoneBindUser;
import com.cydalin.spotmau.zone.bean.ZoneGroup;

import java.util.List;

/**
 * Exposes zones as a ZoneGroup tree through getRootZones and getChildZones. Operations that go to
 * the server report through ResultCallback instead of returning a value.
 */
public interface ZoneManager {

    /**
     * Receives the whole loaded list at once.
     */
    interface ZonesLoadListener {
        void onZonesLoaded(List<ZoneGroup> groups);
    }

    /**
     * Gets notifications only; the changed group is passed for single additions and removals.
     */
    interface ZoneChangeListener {
        void onZonesChanged();

        void onZoneAdded(ZoneGroup group);
        void onZoneRemoved(ZoneGroup group);
    }

    ZoneGroup getZoneById(int zoneId);

    ZoneGroup getZoneByName(String zoneName);

    List<ZoneGroup> getAllZones();

    List<DeviceBase> getZoneDevices(ZoneGroup group);

    /**
     * Unlike createZone, no name is passed; the new zone is placed under parent.
     */
    void createChildZone(int homeId, ZoneGroup parent, List<ZoneBindUser> bindUsers, ResultCallback<ZoneGroup> callback);

    void createZone(int homeId, String zoneName, List<ZoneBindUser> bindUsers, ResultCallback<ZoneGroup> callback);

    void deleteZone(ZoneGroup group, ResultCallback<Boolean> callback);

    void renameZone(ZoneGroup group, String newName, ResultCallback<ZoneGroup> callback);

    void bindZoneDevices(ZoneGroup group, List<DeviceBase> devices, ResultCallback<ZoneGroup> callback);

    void addZonesListener(ZonesLoadListener listener);

    void addZoneChangeListener(ZoneChangeListener listener);

    void addDevice(DeviceBase device);

    ZoneGroup findZoneById(int zoneId);

    List<ZoneGroup> getRootZones();

    List<ControlScene> getZoneScenes(ZoneGroup group);

    void loadZones(String userToken, ResultCallback<List<ZoneGroup>> callback);

    void removeDevice(DeviceBase device);

    /**
     * hasUser, hasScene and getBindUser look only at the bindings of the given group.
     */
    boolean hasUser(ZoneGroup group, int userId);

    boolean hasScene(ZoneGroup group, int sceneId);

    ZoneBindUser getBindUser(ZoneGroup group, int userId);

    List<ZoneGroup> getChildZones(int zoneId);

    List<ZoneBindUser> getBindUsers(ZoneGroup group);

    void clear();

    boolean hasZone(int zoneId);

    boolean isFixedZone(ZoneGroup group);

    boolean canDeleteZone(ZoneGroup group);

    /*
     * getZoneByName finds the group holding a device id, findZoneById the group holding a scene
     * id, hasUser tells a manager of the group and hasScene a member; canDeleteZone tells whether
     * the group is in the loaded list. The checks below take the signed-in User, which may be null.
     */

    default boolean canManageGroup(ZoneGroup group, User user) {
        return user != null && hasUser(group, user.user_id);
    }

    default boolean canControlGroup(ZoneGroup group, User user) {
        return user != null && hasScene(group, user.user_id);
    }

    /**
     * A manager or a member of the group.
     */
    default boolean hasAccess(ZoneGroup group, User user) {
        return canManageGroup(group, user) || canControlGroup(group, user);
    }
}
