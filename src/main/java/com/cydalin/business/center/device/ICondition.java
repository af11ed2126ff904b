package com.cydalin.business.center.device;

import java.util.List;

/**
 * A condition watches a set of Monitorable objects and reports changes to the single listener set
 * with setOnConditionChangeListener.
 */
public interface ICondition {

	/**
	 * Both callbacks pass the condition that changed and a local flag.
	 */
	public static interface OnConditionChangeListener {
		public void onRemoteConditionChanged(ICondition cond, boolean local);
		public void onLocalConditionChanged(ICondition cond, boolean local);
	}
	
	public String getConditionId();

	/**
	 * 判断是否本Condition的监视对象.
	 * 
	 * @param dev: 设备
	 * 
	 * @return dev是此Condition的监视对象中的其中一个，则返回true，否则返回false
	 */
	public boolean isConditionOf(Monitorable dev);
	
	/**
	 * 关联监视设备.
	 * 
	 * @param dev: 设备
	 */
	public void attachMonitor(Monitorable dev);

	/**
	 * 从设备ID取消监视设备.
	 * 
	 * @param devId: 原设备ID
	 */
	public void detachMonitor(String devId);

	/**
	 * 从设备取消监视设备.
	 * 
	 * @param dev: 原设备
	 */
	public void detachMonitor(Monitorable dev);
	
	public List<Monitorable> getMonitorList();

	public void setOnConditionChangeListener(OnConditionChangeListener cl);
	public OnConditionChangeListener getOnConditionChangeListener();
	
}
