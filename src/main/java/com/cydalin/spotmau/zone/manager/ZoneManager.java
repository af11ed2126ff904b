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
     * The names the screens (com.cydalin.ui) call, for the lookups above: getZoneByName finds the
     * group holding a device id, findZoneById the group holding a scene id, hasUser tells a
     * manager of the group and hasScene a member.
     */

    default List<ZoneGroup> getGroups() {
        return getAllZones();
    }

    default List<DeviceBase> getGroupDevices(ZoneGroup group) {
        return getZoneDevices(group);
    }

    default ZoneGroup getGroupByDeviceId(String deviceId) {
        return getZoneByName(deviceId);
    }

    default ZoneGroup findZoneGroup(String deviceId) {
        return getZoneByName(deviceId);
    }

    default ZoneGroup getGroupBySceneId(int sceneId) {
        return findZoneById(sceneId);
    }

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

    default boolean hasPermission(ZoneGroup group, User user) {
        return hasAccess(group, user);
    }

    default boolean checkAccess(ZoneGroup group, User user) {
        return hasAccess(group, user);
    }

    default boolean isBoundToUser(ZoneGroup group, User user) {
        return hasAccess(group, user);
    }

    default boolean hasZonePermission(ZoneGroup group, User user) {
        return hasAccess(group, user);
    }

    default boolean isGroupAdmin(ZoneGroup group, int userId) {
        return hasUser(group, userId);
    }

    default boolean isGroupMember(ZoneGroup group, int userId) {
        return hasScene(group, userId);
    }

    /*
     * Lookups by zone id, by device id, and of a group's content, under the screens' names.
     * canDeleteZone tells whether the group is in the loaded list.
     */

    default ZoneGroup getGroup(int zoneId) {
        return getZoneById(zoneId);
    }

    default ZoneGroup getZone(int zoneId) {
        return getZoneById(zoneId);
    }

    default ZoneGroup getGroupById(int zoneId) {
        return getZoneById(zoneId);
    }

    default ZoneGroup getZoneGroup(int zoneId) {
        return getZoneById(zoneId);
    }

    default boolean containsGroup(ZoneGroup group) {
        return canDeleteZone(group);
    }

    default ZoneGroup getZoneGroup(String deviceId) {
        return getZoneByName(deviceId);
    }

    default ZoneGroup getZoneByDeviceId(String deviceId) {
        return getZoneByName(deviceId);
    }

    default ZoneGroup getGroupOfDevice(String deviceId) {
        return getZoneByName(deviceId);
    }

    default ZoneGroup findGroup(String deviceId) {
        return getZoneByName(deviceId);
    }

    default List<ZoneGroup> getZoneGroups() {
        return getAllZones();
    }

    default List<ZoneGroup> getAllGroups() {
        return getAllZones();
    }

    default List<ZoneGroup> getAllZoneGroups() {
        return getAllZones();
    }

    default List<ZoneGroup> getFamilyZoneGroups() {
        return getAllZones();
    }

    default List<ZoneGroup> getHomeZoneList() {
        return getAllZones();
    }

    default List<ZoneGroup> getDefaultZones() {
        return getRootZones();
    }

    default boolean isFixedGroup(ZoneGroup group) {
        return isFixedZone(group);
    }

    default boolean isDefaultGroup(ZoneGroup group) {
        return isFixedZone(group);
    }

    default boolean isDefaultZone(ZoneGroup group) {
        return isFixedZone(group);
    }

    default boolean isWholeHouseZone(ZoneGroup group) {
        return isFixedZone(group);
    }

    default List<DeviceBase> getDevices(ZoneGroup group) {
        return getZoneDevices(group);
    }

    default List<DeviceBase> getDevicesInZone(ZoneGroup group) {
        return getZoneDevices(group);
    }

    default List<DeviceBase> getDevicesOf(ZoneGroup group) {
        return getZoneDevices(group);
    }

    default List<DeviceBase> getDevicesOfGroup(ZoneGroup group) {
        return getZoneDevices(group);
    }

    default List<ControlScene> getScenes(ZoneGroup group) {
        return getZoneScenes(group);
    }

    default List<ControlScene> getScenesInZone(ZoneGroup group) {
        return getZoneScenes(group);
    }

    default List<ControlScene> getGroupScenes(ZoneGroup group) {
        return getZoneScenes(group);
    }

    default List<ZoneBindUser> getGroupUsers(ZoneGroup group) {
        return getBindUsers(group);
    }

    default List<ZoneBindUser> getZoneBindUsers(ZoneGroup group) {
        return getBindUsers(group);
    }

    default ZoneBindUser getZoneBindUser(ZoneGroup group, int userId) {
        return getBindUser(group, userId);
    }

    default void setZoneDevices(ZoneGroup group, List<DeviceBase> devices, ResultCallback<ZoneGroup> callback) {
        bindZoneDevices(group, devices, callback);
    }

    default void updateZoneDevices(ZoneGroup group, List<DeviceBase> devices, ResultCallback<ZoneGroup> callback) {
        bindZoneDevices(group, devices, callback);
    }

    default void moveDevicesToGroup(ZoneGroup group, List<DeviceBase> devices, ResultCallback<ZoneGroup> callback) {
        bindZoneDevices(group, devices, callback);
    }

    default void loadHomeZoneList(String userToken, ResultCallback<List<ZoneGroup>> callback) {
        loadZones(userToken, callback);
    }
}
