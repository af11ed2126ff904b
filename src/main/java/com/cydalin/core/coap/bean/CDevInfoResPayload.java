/*
 * Reply payload for a device-info request. It holds device, product, version, serial rate and
 * domain fields plus app_id and app_sault. valid returns 0, and toString prints every field.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.ResPayload;

public class CDevInfoResPayload extends ResPayload {
	public String dev_nme;
	public int pdt_id;
	public String dev_ver;
	public String thread; // 线程号
	public int uart_rate; // 串口频率
	public int cate_id;
	public String ser_dmn; // 服务器域名
	public String pdt_nme; // 产品名称
	public String fty_nme;
	public String up_dmn;
	
	public String app_id; // app id for cloudapi
	public String app_sault; // app sault for cloudapi
	
	@Override
	public int valid() {
		return 0;
	}

	@Override
	public String toString() {
		// The printed label is CDeviceInfoRes, which is not the class name.
		return "CDeviceInfoRes [dev_nme=" + dev_nme + ", pdt_id=" + pdt_id
				+ ", dev_ver=" + dev_ver + ", thread=" + thread + ", uart_rate="
				+ uart_rate + ", cate_id=" + cate_id + ", ser_dmn=" + ser_dmn
				+ ", pdt_nme=" + pdt_nme + ", fty_nme=" + fty_nme + ", up_dmn="
				+ up_dmn + ", app_id=" + app_id + ", app_sault=" + app_sault + "]";
	}

}
