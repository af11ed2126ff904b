/*
 * Maps numeric product ids to product kinds and builds the matching device object for a device id.
 * Each constant stores its id, and valueOf(int) and createDevice switch on the same literal
 * values, so the constants and both switches must stay in step. Ids that match no case become
 * Unknown or an UnknownDevice.
 */
package com.cydalin.business.product.bean;

import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.device.outlet.bean.Outlet;
import com.cydalin.business.device.sensor.bean.DoorContact;
import com.cydalin.business.device.sensor.bean.InfraredSensor;
import com.cydalin.business.device.sensor.bean.TemperHumidityDevice;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.business.settings.bean.CBox;
import com.cydalin.core.coap.bean.UnknownDevice;
import com.cydalin.core.hal.bean.Device;

public enum ProductType {
	CBox(1000),

	SensorDoorContact(2104),
	SensorTemperHumidity(2200),
	SensorInfrared(2101),
	Switcher(2300),
	Outlet(2400),
	DoorLock(2000),
	IPCJW(2500),
	IPCNeo(2501),

	/**
	 * valueOf returns this constant for any id without a case, including -1 itself.
	 */
	Unknown(-1);

	public final int id;
	ProductType(int id) {
		this.id = id;
	}

	/**
	 * 获取指定的产品 ID 值对应的产品类型。
	 * @param productId 目标产品的 ID 值。
	 * @return 产品类型的枚举值；找不到时返回 ProductType.Unknown 。
	 */
	public static ProductType valueOf(int productId) {
		// This overloads the enum's built-in valueOf(String) by parameter type. Example: 2501
		// gives IPCNeo and 9999 gives Unknown.
		switch (productId) {
		case 1000:
			return CBox;
		case 2104:
			return SensorDoorContact;
		case 2200:
			return SensorTemperHumidity;
		case 2101:
			return SensorInfrared;
		case 2300:
			return Switcher;
		case 2400:
			return Outlet;
		case 2000:
			return DoorLock;
		case 2500:
			return IPCJW;
		case 2501:
			return IPCNeo;
		}
		return Unknown;
	}

	/**
	 * 根据指定的设备 ID/产品 ID 值创建设备实例。
	 * @param devId 设备 ID 值。
	 * @param productId 产品 ID 值。
	 * @return 创建的设备实例。
	 */
	public static Device createDevice(String devId, int productId) {
		Device device;
		// Example: 2500 builds a YooseeIPC and 2501 an IPCTutk.
		switch (productId) {
		case 1000:
			// Inside a new expression, CBox names the imported device class, not the enum constant
			// of the same name.
			device = new CBox(devId);
			break;
		case 2104:
			device = new DoorContact(devId);
			break;
		case 2200:
			device = new TemperHumidityDevice(devId);
			break;
		case 2101:
			device = new InfraredSensor(devId);
			break;
		case 2300:
			device = new SwitcherDevice(devId);
			break;
		case 2400:
			device = new Outlet(devId);
			break;
		case 2000:
			device = new DoorLockDevice(devId);
			break;
		case 2500:
			device = new YooseeIPC(devId);
			break;
		case 2501:
			device =  new IPCTutk(devId);
			break;
		default:
			// The raw productId is passed on, so an unrecognised id is kept on the device.
			device = new UnknownDevice(devId, productId);
			break;
		}
		return device;
	}
}
