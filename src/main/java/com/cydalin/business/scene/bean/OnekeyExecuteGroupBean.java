/*
 * Describes one device for one-key execution: its id, product id, name and status, plus a list of
 * ExecuteChild entries, each giving a child id, name, status and action. String fields other than
 * childId start empty rather than null.
 */
package com.cydalin.business.scene.bean;

import com.cydalin.business.device.cbox.bean.Instruction;

import java.util.List;

public class OnekeyExecuteGroupBean {
	public String devId  = "";
	public int productId;
	public String devName = "";
	public String devStatus = "";
	/**
	 * Starts null until a list is assigned, so callers must check before iterating.
	 */
	public List<ExecuteChild> executeChildList;
	
	@Override
	public String toString() {
		return "OnekeyExecuteGroupBean [devId=" + devId + ", productId="
				+ productId + ", devName=" + devName + ", devStatus="
				+ devStatus + ", executeChildList=" + executeChildList + "]";
	}

	public Instruction getInstuction(){
		return null;
	}
	
	public static class ExecuteChild{
		public String childId;
		public String childName = "";
		public String childStatus = "";
		public String action = "";
		@Override
		public String toString() {
			return "ExecuteChild [childId=" + childId + ", childName="
					+ childName + ", childStatus=" + childStatus + ", action="
					+ action + "]";
		}
		
	}
}
