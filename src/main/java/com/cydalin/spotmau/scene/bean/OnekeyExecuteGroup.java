/*
 * Groups a device's id, product, category, name and status with a list of child entries, each
 * carrying its own id, name, status and action. String fields start as empty strings and the child
 * list starts empty, so freshly created objects never hold null in these fields.
 */
package com.cydalin.spotmau.scene.bean;

import java.util.ArrayList;
import java.util.List;

public class OnekeyExecuteGroup {
	public String devId = "";
	public int productId;
	public String action;
	public int categoryId;
	public String devName = "";
	public String devStatus = "";
	public List<ExecuteChild> executeChildList = new ArrayList<OnekeyExecuteGroup.ExecuteChild>();

	@Override
	public String toString() {
		return "OnekeyExecuteGroupBean [devId=" + devId + ", productId="
				+ productId + ", devName=" + devName + ", devStatus="
				+ devStatus + ", executeChildList=" + executeChildList + "]";
	}

	public Instruction getInstuction() {
		return null;
	}

	/**
	 * Children sort by childId in String.compareTo order. For example, "10" sorts before "9",
	 * because the comparison goes character by character. A null childId on either side throws a
	 * NullPointerException.
	 */
	public static class ExecuteChild implements Comparable<ExecuteChild> {
		public String childId = "";
		public String childName = "";
		public String childStatus = "";
		public String action = "";

		@Override
		public String toString() {
			return "ExecuteChild [childId=" + childId + ", childName="
					+ childName + ", childStatus=" + childStatus + ", action="
					+ action + "]";
		}

		@Override
		public int compareTo(ExecuteChild another) {
			return childId.compareTo(another.childId);
		}

	}
}
