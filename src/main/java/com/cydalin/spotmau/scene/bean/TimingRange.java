/*
 * A timed trigger range with begin and end times and an optional TimeWindow for the weekly repeat.
 * Cloning also clones the window, so the copy's repeat settings are independent.
 */
package com.cydalin.spotmau.scene.bean;

/**
 * 定时时间范围
 * 
 */
public class TimingRange implements Cloneable {
	public Integer trig_bgn_time; // 触发开始时间
	public Integer trig_end_time; // 触发结束时间
	public TimeWindow repeat; // 重复周期

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("trig_bgn_time=");
		stringBuilder.append(trig_bgn_time);
		stringBuilder.append(",trig_end_time=");
		stringBuilder.append(trig_end_time);
		if (repeat != null) {
			stringBuilder.append(",repeat=");
			stringBuilder.append(repeat.toString());
		}
		return stringBuilder.toString();
	}

	@Override
	public TimingRange clone() throws CloneNotSupportedException {
		TimingRange timeRange = (TimingRange) super.clone();
		// A null repeat stays null. Otherwise TimeWindow.clone gives the copy its own weekday
		// list.
		timeRange.repeat = repeat != null ? repeat.clone() : null;
		timeRange.trig_bgn_time = trig_bgn_time;
		timeRange.trig_end_time = trig_end_time;
		return timeRange;
	}

}
