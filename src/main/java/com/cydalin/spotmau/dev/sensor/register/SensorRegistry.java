/*
 * Registers sensor support with the device layer. It binds DeviceLogService to DeviceNode, maps
 * each of six sensor category ids to a resolver that builds the matching sensor class, and
 * announces five event topics. attachContext does the category binding and notifyReady the event
 * registration. Each fetches DeviceNode from ComponentRegistry instead of keeping it in a field.
 */
package com.cydalin.spotmau.dev.sensor.register;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.api.DeviceResolver;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.sensor.bean.DoorContactSensor;
import com.cydalin.spotmau.dev.sensor.bean.GasSensor;
import com.cydalin.spotmau.dev.sensor.bean.InfraredSensor;
import com.cydalin.spotmau.dev.sensor.bean.SensorEventPayload;
import com.cydalin.spotmau.dev.sensor.bean.SmokeSensor;
import com.cydalin.spotmau.dev.sensor.bean.TemperHumiditySensor;
import com.cydalin.spotmau.dev.sensor.bean.WaterSensor;
import com.cydalin.spotmau.dev.devicelog.DeviceLogService;

public class SensorRegistry implements DeviceLogService {
    /**
     * Position matters here, because entry i is bound to resolver i in SENSOR_FACTORIES. Any
     * insertion or reordering in one array must be mirrored in the other, or a category will build
     * the wrong sensor class.
     */
    private static final CategoryType[] SENSOR_CATEGORIES = new CategoryType[]{
            CategoryType.SensorDoorContact,
            CategoryType.SensorInfrared,
            CategoryType.SensorTemperHumidity,
            CategoryType.SmokeSensor,
            CategoryType.WaterSensor,
            CategoryType.GasSensor

    };
    /**
     * Each resolver returns a new instance of one fixed sensor class and passes the common id and
     * pid to its constructor unchanged, so every product in a category maps to the same class.
     */
    private static final DeviceResolver[] SENSOR_FACTORIES = new DeviceResolver[]{
            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String commonId, int pid) {
                    return new DoorContactSensor(commonId, pid);
                }
            },
            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String commonId, int pid) {
                    return new InfraredSensor(commonId, pid);
                }
            },
            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String commonId, int pid) {
                    return new TemperHumiditySensor(commonId, pid);
                }
            },
            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String commonId, int pid) {
                    return new SmokeSensor(commonId, pid);
                }
            },
            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String commonId, int pid) {
                    return new WaterSensor(commonId, pid);
                }
            },
            new DeviceResolver() {
                @Override
                public DeviceBase resolveDevice(String commonId, int pid) {
                    return new GasSensor(commonId, pid);
                }
            },
    };
    @Override
    public void initialize() {
        // Binds DeviceLogService to DeviceNode in ComponentRegistry; no other setup happens at
        // this stage.
        ComponentRegistry.bindComponent(DeviceLogService.class, DeviceNode.class);

    }

    @Override
    public void notifyReady() {
        DeviceNode deviceNode = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        registerEventTypes(deviceNode);
    }

    @Override
    public void onDetach(ComponentContext context) {

    }

    @Override
    public void attachContext(ComponentContext context) {
        DeviceNode deviceNode = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        registerSensorTypes(deviceNode);
    }

    /**
     * One SensorEventPayload instance is passed for all five topics instead of one per topic.
     * Every call passes 1 as the first argument and null as the third.
     */
    private void registerEventTypes(DeviceNode deviceNode) {
        SensorEventPayload payload = new SensorEventPayload();
        deviceNode.notifyEvent(1, "event/detect_alarm", null, payload);
        deviceNode.notifyEvent(1, "event/detect_sbd", null, payload);
        deviceNode.notifyEvent(1, "event/detect_nbd", null, payload);
        deviceNode.notifyEvent(1, "event/open", null, payload);
        deviceNode.notifyEvent(1, "event/close", null, payload);
    }

    private void registerSensorTypes(DeviceNode registry) {
        // The loop bound comes from SENSOR_CATEGORIES, so SENSOR_FACTORIES must be at least as
        // long, or ArrayIndexOutOfBoundsException is thrown. Example: i = 3 binds
        // CategoryType.SmokeSensor.id to the resolver that builds SmokeSensor.
        for (int i = 0; i < SENSOR_CATEGORIES.length; i++) {
            CategoryType category = SENSOR_CATEGORIES[i];
            DeviceResolver factory = SENSOR_FACTORIES[i];
            registry.bindDevice(category.id, factory);
        }
    }
}
