/*
 * Error body that V4Codec.parseResponse reads from failed responses. There, an ec in the range
 * 1000 to 1199 is raised by 10000 before it is used.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

public class ErrCodeInfo{
	public int ec; // 设备返回指令的错误码
	public int dec; //  错误信息的详细信息
	public String msg; // 错误信息

	@Override
	public String toString() {
		return "ErrCodeInfo{" +
				"ec=" + ec +
				", dec=" + dec +
				", msg='" + msg + '\'' +
				'}';
	}
}
