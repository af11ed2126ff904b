/*
 * A scene timer that stores a list of time strings and a comma-separated list of repeat days,
 * where 1 is Monday and 7 is Sunday. getReadableRepeatDays turns the repeat days into a display
 * label and collapses common sets into fixed labels. The two time setters reject unusable lists
 * and report this through their return value.
 */
package com.cydalin.spotmau.scene.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 场景定时器
 * 
 */
public class SceneTimer implements Cloneable {
	public static final int MODE_TIMRER_CTRL = 2;
	public List<String> time; // 触发时间
	public String repeat = "1,2,3,4,5,6,7"; // 重复日期

	/**
	 * Returns an empty string when repeat is empty or "0", or when any day is 0. Each day adds a
	 * bit (day 1 adds 1, day 7 adds 64), and the matching character is appended. A total of 127
	 * means all seven days, 31 means days 1 to 5, and 96 means days 6 and 7. For example, "6,7"
	 * gives 32+64=96, which returns the rest-day label. "1,3" gives 5, which returns the joined
	 * day list.
	 */
	public String getReadableRepeatDays() {
		if (TextUtils.isEmpty(repeat) || "0".equals(repeat)) {
			return "";
		}
		StringBuffer repeateString = new StringBuffer();
		String[] repeatDays = getRepeatDays();
		if (repeatDays == null || repeatDays.length == 0) {
			return "";
		}
		int total = 0;
		for (int i = 0; i < repeatDays.length; i++) {
			repeateString.append("周");
			// Each item must parse as an integer. Items such as " 2" (with a space) or "a" throw a
			// NumberFormatException, because split does not trim.
			switch (Integer.parseInt(repeatDays[i])) {
			case 0:
				return "";
			case 1:
				total = total + 1;
				repeateString.append("一");
				break;
			case 2:
				total = total + 2;
				repeateString.append("二");
				break;
			case 3:
				total = total + 4;
				repeateString.append("三");
				break;
			case 4:
				total = total + 8;
				repeateString.append("四");
				break;
			case 5:
				total = total + 16;
				repeateString.append("五");
				break;
			case 6:
				total = total + 32;
				repeateString.append("六");
				break;
			case 7:
				total = total + 64;
				repeateString.append("日");
				break;

			default:
				break;
			}
			if(i!=repeatDays.length-1){
				repeateString.append("、");
			}
		}
		if(total == 127){
			return "每天";
		}
		if(total == 31){
			return "工作日";
		}
		if(total == 96){
            return "休息日";
		}
		return repeateString.toString();
	}

	/**
	 * A null or empty list returns false and keeps the previous time. Otherwise the list is stored
	 * by reference.
	 */
	public boolean setTime(List<String> time) {
		if (time == null || time.isEmpty()) {
			return false;
		}
		this.time = time;
		return true;
	}

	/**
	 * The list must have an even size, because times are stored in pairs. A size of 3 returns
	 * false and leaves time unchanged.
	 */
	public boolean setTimeQuantum(List<String> time) {
		if (time == null || time.isEmpty() || time.size() % 2 != 0) {
			return false;
		}
		this.time = time;
		return true;
	}

	public String getRepeat() {
		return repeat;
	}

	/**
	 * 获取重复的日子，周一按1记，周日按7记;
	 * 
	 * @return String[]
	 */
	public String[] getRepeatDays() {
		// Returns null for a null or empty repeat. Otherwise it splits on commas with no trimming.
		if (TextUtils.isEmpty(repeat)) {
			return null;
		}
		return repeat.split(",");
	}

	public List<String> getTime() {
		return time;
	}

	/**
	 * 重复日期，以逗号分隔，1表示周一……7表示周日
	 * 
	 * @param repeat
	 *            the repeat to set
	 */
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	@Override
	public String toString() {
		return "Timer [" + "timerId time=" + time + ", repeat=" + repeat + "]";
	}

	@Override
	public SceneTimer clone() throws CloneNotSupportedException {
		// The copy shares the same time list object. Editing the list's contents affects both
		// timers, but setTime on one replaces only that timer's reference.
		SceneTimer timer = (SceneTimer) super.clone();
		timer.repeat = repeat;
		timer.time = time;
		return timer;
	}
	
}
