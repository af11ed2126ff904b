package com.cydalin.business.family.bean;

/**
 * The data of a scene log entry: which scene ran.
 */
public class FamilyScene {
	public int scene_id;
}
