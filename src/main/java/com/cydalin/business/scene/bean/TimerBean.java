/*
 * Holds a timer's time list and a comma-separated repeat string of day numbers 1 to 7, which
 * defaults to every day. getReadableRepeatDays turns the repeat string into Chinese text,
 * collapsing the full week, days 1–5 and days 6–7 into single words. setTime accepts any non-empty
 * list; setTimeQuantum accepts only lists of even size, read as start and end pairs.
 */
package com.cydalin.business.scene.bean;

import java.util.List;

public class TimerBean implements Cloneable{

	public final static int MODE_TIMRER_CTRL = 2;//2:定时器控制型
	public List<String> time;
	public String repeat = "1,2,3,4,5,6,7";
	
	@Override
	public TimerBean clone() throws CloneNotSupportedException {
		TimerBean obj = (TimerBean)super.clone();
		obj.repeat = this.repeat;
		obj.time = this.time;
		return obj;
	}
	
	public String getReadableRepeatDays(){
		
		String repeatDays = "";
		// Each day n adds 2^(n-1). Example: "1,3" gives 5 and the text 周一、周三; "6,7" gives 96 and
		// 休息日.
		int cal = 0;
		StringBuffer strBuff = new StringBuffer();
		String[] days = getRepeatDays();
		// A null repeat yields null here and therefore an empty label.
		if(days == null || days.length == 0){
			return repeatDays;
		}
		for(int i=0;i<days.length;i++){
			strBuff.append("周");
			// A non-numeric entry makes parseInt throw. A 0 anywhere gives an empty label at once,
			// and numbers above 7 append only 周 and add nothing to cal.
			switch(Integer.parseInt(days[i])){
			case 0:
				return "";
			case 1:
				cal += 1;
				strBuff.append("一");
				break;
			case 2:
				cal += 2;
				strBuff.append("二");
				break;
			case 3:
				cal += 4;
				strBuff.append("三");
				break;
			case 4:
				cal += 8;
				strBuff.append("四");
				break;
			case 5:
				cal += 16;
				strBuff.append("五");
				break;
			case 6:
				cal += 32;
				strBuff.append("六");
				break;
			case 7:
				cal += 64;
				strBuff.append("日");
				break;
			}
			if(i != days.length -1){
				strBuff.append("、");
			}
		}
		// The day sums do not depend on order, so all seven days listed in any order give 127 and
		// 每天, and days 1–5 give 31 and 工作日.
		if(cal == (1 + 2 + 4 + 8 + 16 + 32 + 64)){
			repeatDays = "每天";
		}else if (cal == (1+2+4+8+16)) {
			repeatDays = "工作日";
		}else if(cal==(32+64)){
			repeatDays = "休息日";
		}else{
			repeatDays = strBuff.toString();
		}
		return repeatDays;
	}
	public String getRepeat() {
		return repeat;
	}
	
	public String[] getRepeatDays() {
		// No trimming is done, so entries with spaces such as " 2" reach parseInt as they are.
		return repeat == null ? null : repeat.split(",");
	}
	public List<String> getTime() {
		return time;
	}
	
	
	
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
	
	/**
	 * 设置时间段
	 * @param time 可以只有开始时间，表示这个时间点，可以有一对时间，表示一个时间段
	 */
	public boolean setTime(List<String> time) {
		// Rejected input leaves the current time list untouched and returns false.
		boolean result = false;
		if (time == null || time.isEmpty()) {
			result = false;
		}else{
			this.time = time;
			result = true;
		}
		return result;
	}
	/**
	 * 设置时间段
	 * @param time 时间段，必然有一对时间，表示一个时间段
	 */
	public boolean setTimeQuantum(List<String> time) {
		boolean result = false;
		// Example: two entries form one start-end pair and are accepted; three are rejected,
		// leaving the current list.
		if(time == null || time.isEmpty() || time.size() % 2 != 0){
			result = false;
		}else{
			this.time = time;
			result = true;
		}
		return result;
	}

	@Override
	public String toString() {
		return "Timer [timerId" +
				" time=" + time +
				", repeat=" + repeat + "]";
	}
}
