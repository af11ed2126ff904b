/*
 * Lists device categories as a tree in which each constant names its parent through its own
 * parentType override. All and Unknown are roots, Sensor, Control and CentralBox sit under All,
 * and every other constant sits under Sensor or Control. The numeric ids are distinct, so
 * valueOf(int) can turn a stored id back into a constant. getCategoryName passes the same id to
 * the ProductManager singleton to get a display name.
 */
package com.cydalin.spotmau.coredev.hal;

import com.cydalin.spotmau.coredev.product2.ProductManager;

import java.util.ArrayList;
import java.util.List;

public enum CategoryType {

    /**
     * Root of the tree: returning null here ends any upward walk, so WaterSensor leads to Sensor,
     * then All, then null.
     */
    All(1) {
        public CategoryType parentType() {
            return null;
        }
    },

    //未知的设备
    Unknown(100000) {
        // A second root, separate from All; valueOf(int) returns it for any id that no constant
        // carries.
        public CategoryType parentType(){
            return null;
        }
    },

    //常规传感器
    Sensor(3) {
        // Intermediate node: the sensor leaves point here, and it points to All.
        public CategoryType parentType() {
            return All;
        }
    },

    //控制器
    Control(4) {
        public CategoryType parentType() {
            return All;
        }
    },

    //主机
    CentralBox(100) {
        public CategoryType parentType() {
            return All;
        }
    },

    //门关检测
    SensorDoorContact(200) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    //泄露传感器
    WaterSensor(210) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    //人体红外传感器
    SensorInfrared(220) {
        public CategoryType parentType() {
            return Sensor;
        }
    },

    //烟雾传感器
    SmokeSensor(240) {
        public CategoryType parentType() {
            return Sensor;
        }
    },

    //温湿度传感器
    SensorTemperHumidity(260) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    //气体传感器
    GasSensor(270) {
        public CategoryType parentType() {
            return Sensor;
        }
    },
    //智能插座
    Outlet(500) {
        public CategoryType parentType() {
            return Control;
        }
    },
    //智能开关
    Switcher(510) {
        public CategoryType parentType() {
            return Control;
        }
    },
    //智能门锁
    DoorLock(520) {
        public CategoryType parentType() {
            return Control;
        }
    },

    //摄像头
    IPC(530) {
        public CategoryType parentType() {
            return Control;
        }
    },

    //智能门铃
    Doorbell(540) {
        public CategoryType parentType() {
            return Control;
        }
    },
    //电动窗帘
    Curtain(550)
    {
        public CategoryType parentType(){return Control;}
    },
    //智能LED灯
    LedLight(560) {
        public CategoryType parentType() {
            return Control;
        }
    },

    //智能MDB（背景音乐箱）
    MDB(570) {
        public CategoryType parentType() {
            return Control;
        }
   },

    //Smart Door Contact
    SmartDoor(580) {
        public CategoryType parentType() {
            return Control;
        }
    },

    //YW门锁
    DoorLockYW(2000){
        public CategoryType parentType() {
            return Control;
        }        
    },
    //YW MDB
    MdbYW(3007){
        public CategoryType parentType() {
            return Control;
        }        
    },
    //YW门铃
    DoorbellYW(3008){
        public CategoryType parentType() {
            return Control;
        }        
    },;

    /**
     * Set once in the constructor and distinct for each constant, which keeps valueOf(int) lookups
     * unambiguous.
     */
    public final int id;

    /**
     * Builds a fresh list of 19 selectable categories on every call, so callers may change it
     * freely. The grouping nodes All, Sensor and Control and the fallback Unknown are left out,
     * and the order follows the add calls, not the declaration order.
     */
    public static List<CategoryType> getSupportedCategories() {
        List<CategoryType> types = new ArrayList<>();

        types.add(CentralBox);
        types.add(SensorDoorContact);
        types.add(SensorInfrared);
        types.add(SensorTemperHumidity);
        types.add(Outlet);
        types.add(Switcher);
        types.add(DoorLock);
        types.add(DoorLockYW);
        types.add(IPC);
        types.add(Doorbell);
        types.add(Curtain);
        types.add(LedLight);
        types.add(MDB);
        types.add(SmartDoor);
        types.add(SmokeSensor);
        types.add(GasSensor);
        types.add(WaterSensor);
        types.add(MdbYW);
        types.add(DoorbellYW);
        return types;
    }

    /**
     * The name is not stored here; each call asks ProductManager, so the result depends on what
     * that singleton holds at call time.
     */
    public String getCategoryName() {
        return ProductManager.Companion.getInstance().getCategoryName(id);
    }

    /**
     * Abstract, so every constant must give its own body.
     */
    public abstract CategoryType parentType();

    CategoryType(int id) {
        this.id = id;
    }

    /**
     * Overloads the generated valueOf(String) and scans values() in order, so valueOf(210) yields
     * WaterSensor and valueOf(999) yields Unknown, never null.
     */
    public static CategoryType valueOf(int id) {
        for (CategoryType t : values()) {
            if (t.id == id) return t;
        }

        return Unknown;
    }

}
