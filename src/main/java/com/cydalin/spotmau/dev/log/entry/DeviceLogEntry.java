/*
 * One device log record with plain getters and setters: who acted, the action and its params, a
 * message, a climate reading, a product id, a level and a ctime string. Entries sort by ctime
 * through compareTo, so a list of them can be ordered with Collections.sort.
 */
package com.cydalin.spotmau.dev.log.entry;

public class DeviceLogEntry implements Comparable<DeviceLogEntry> {
	private int user_id;
	private String username;
	private String go;
	private String action;
	private String[] params;
	private String msg;
	private Climate data;
	private String ctime;
	private int product_id;
	private int level;
	
	/**
	 * Because Climate is a non-static inner class, each instance needs an enclosing
	 * DeviceLogEntry; temperature and humidity are kept as strings.
	 */
	public class Climate{
		public String temp;
		public String humi;
	}
	
	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getGo() {
		return go;
	}

	public void setGo(String go) {
		this.go = go;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Climate getData() {
		return data;
	}

	public void setData(Climate data) {
		this.data = data;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Orders by plain String comparison of ctime, character by character, so "a" sorts before "b";
	 * this matches time order only when all stored timestamps share one fixed-width format.
	 */
	@Override
	public int compareTo(DeviceLogEntry another) {
		// Collapses String.compareTo's signed distance to 1, -1 or 0. A null ctime on either entry
		// raises NullPointerException.
		if(ctime.compareTo(another.getCtime()) > 0){
			return 1;
		}
		if(ctime.compareTo(another.getCtime()) < 0){
			return -1;
		}
		return 0;
	}
}
