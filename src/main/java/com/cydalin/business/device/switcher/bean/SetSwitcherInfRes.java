/*
 * Carries package-private status and msg fields alongside a public SwitcherInf result.
 */
package com.cydalin.business.device.switcher.bean;

/**
 * 接口返回数据包装类
 */
public class SetSwitcherInfRes {
	int status;
	String msg;
	public SwitcherInf result;
}
