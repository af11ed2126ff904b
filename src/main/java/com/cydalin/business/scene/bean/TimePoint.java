/*
 * One time point, with hour and minute where -1 means unset, and a formatted timeStr that decides
 * sort order.
 */
package com.cydalin.business.scene.bean;

import com.cydalin.common.util.TimeFormatter;

/**
 * 时间点
 */
public class TimePoint implements Comparable<TimePoint>{
	public int index;
	public int id;
	public boolean isPoint;
	public boolean isStartPoint;
	public boolean isSelect;
	public int hour = -1;
	public int minute = -1;
	public String timeStr="";
	
	@Override
	public int compareTo(TimePoint another) {
		if(timeStr.compareTo(another.timeStr) > 0){
			return 1;
		}else if(timeStr.compareTo(another.timeStr) < 0){
			return -1;
		}
		return 0;
	}
	
	/**
	 * Leaves timeStr unchanged when hour or minute is still -1; call it after setting both, or
	 * compareTo sees the old text.
	 */
	public void converToStr(){
		if(hour != -1 && minute != -1)
		timeStr = TimeFormatter.format(hour, minute);
	}
	
	@Override
	public String toString() {
		return "TimePoint [index=" + index + ", id=" + id + ", isPoint="
				+ isPoint + ", isStartPoint=" + isStartPoint + ", isSelect="
				+ isSelect + ", hour=" + hour + ", minute=" + minute
				+ ", timeStr=" + timeStr + "]";
	}
	
}
