/*
 * Query for door lock records: device id and token, optional lock and sp user id lists, a time
 * range, a paging point with direction, a limit and a search name. Replies parse into
 * DoorlockRecordRes.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

import java.util.ArrayList;

public class DoorlockRecordReq extends JsonRequest{
	/**
	 * The two strings that compare takes.
	 */
	public static final String TYPE_NEW = "new";
	public static final String TYPE_OLD = "old";

	public String device_id;
	public String user_token;
	public ArrayList<Integer> lock_user_id;
	public ArrayList<Integer> sp_user_id;
	public String start_time_slot;
	public String end_time_slot;
	public String compare;//类型 old===获取比 time_point 早的数据    new===获取比time_point晚的数据,默认值是new
	public String time_point;//时间节点
	public Integer limit;//数量
	public String username;//搜索关键字


	@Override
	public JsonPayload2 newResPayload() {
		return new DoorlockRecordRes();
	}

}
