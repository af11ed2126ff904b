/*
 * Purchase or usage record of cloud storage for one device. The fields are private behind getters
 * and setters. Two helpers classify a record by exact string match: one on valid_time for
 * permanent validity, one on status for a pending state. Times, price, period, counts and remark
 * are kept as the server sent them, with no parsing or checks.
 */
package com.cydalin.business.cloudstore.model;

public class CloudStoreRecord {

	private String ctime;
	private String device_id;
	private String end_time;
	private int nums;
	private int period;
	private float price;
	private String remark;
	private String start_time;
	private String status;
	private String type;
	private int used;
	private String valid_time;
	private String valid_time_name;

	public String getCtime() {
		return ctime;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getEnd_time() {
		return end_time;
	}

	public int getNums() {
		return nums;
	}

	public int getPeriod() {
		return period;
	}

	public float getPrice() {
		return price;
	}

	public String getRemark() {
		return remark;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public int getUsed() {
		return used;
	}

	public String getValid_time() {
		return valid_time;
	}

	public String getValid_time_name() {
		return valid_time_name;
	}

	/**
	 * Tests valid_time, not end_time or status, for "forever"; a null valid_time gives false.
	 */
	public boolean isForeverEffect() {
		return "forever".equals(valid_time);
	}

	/**
	 * Only a status of exactly "pending" gives true; null or any other status gives false.
	 */
	public boolean isPendingEffect() {
		return "pending".equals(status);
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public void setValid_time(String valid_time) {
		this.valid_time = valid_time;
	}
}
