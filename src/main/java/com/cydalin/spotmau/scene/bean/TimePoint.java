/*
 * A point on a time line with a position, id, selection flags and an hour and minute. A value of
 * -1 means unset. converToStr formats the hour and minute into timeStr, and compareTo orders
 * points by that string.
 */
package com.cydalin.spotmau.scene.bean;

import com.cydalin.common.util.DateUtils;

public class TimePoint implements Comparable<TimePoint>{
	public int index; //位置
	public int id;
	public boolean isPoint;
	public boolean isStartPoint;//是否为起点
	public boolean isSelect; //是否被选中
	public int hour = -1; //点信息--时
	public int minute = -1; //点信息--分
	public String timeStr = ""; //点信息--时间格式字符串
	
	/**
	 * Both hour and minute must be set, or the result is "" and timeStr is left untouched. When
	 * next is true, 24 is added to the hour, so hour 1 is passed to the formatter as 25. As a side
	 * effect the result is stored in timeStr, which compareTo reads.
	 */
	public String converToStr(boolean next){
		if(hour != -1&& minute!=-1){
			int coverHour = next? hour+24:hour;
			timeStr = DateUtils.formatTime(coverHour, minute);
			return timeStr;
		}
		return "";
	}
	
	@Override
	public String toString() {
		return "TimePoint [index=" + index + ", id=" + id + ", isPoint="
				+ isPoint + ", isStartPoint=" + isStartPoint + ", isSelect="
				+ isSelect + ", hour=" + hour + ", minute=" + minute
				+ ", timeStr=" + timeStr + "]";
	}
	/**
	 * The order is purely lexicographic on timeStr. A point never converted keeps "" and sorts
	 * before every formatted point.
	 */
	@Override
	public int compareTo(TimePoint o) {
		if(timeStr.compareTo(o.timeStr)>0){
			return 1;
		}else if(timeStr.compareTo(o.timeStr)<0){
			return -1;
		}else{
			return 0;
		}
	}
	
	
	
}
