/*
 * Holds the command path strings for scene and timer operations, plus a minimum version string.
 * Paths under ctrl-b cover scene add, update, detail and list, and the timer list; the ctrl paths
 * cover scene delete, invoke, command delete and device scene update, and timer add, delete and
 * update.
 */
package com.cydalin.business.device.cbox.bean;

public class CBoxConstants {
	public final static String URI_CBOX_DEVSCENE_UPDATE= "ctrl/scene/update";
	public final static String URI_CBOX_SCENE_ADD= "ctrl-b/scene/add";
	public final static String URI_CBOX_SCENE_DEL= "ctrl/scene/del";
	public final static String URI_CBOX_SCENE_UPDATE= "ctrl-b/scene/update";
	public final static String URI_CBOX_SCENE_INFO= "ctrl-b/scene/get_detail";
	public final static String URI_CBOX_SCENE_LIST= "ctrl-b/scene/get_list";
	public final static String URI_CBOX_SCENE_INVOKE= "ctrl/scene/invoke";
	public final static String URI_CBOX_SCENE_CMD_DEL= "ctrl/scene/del_cmd";
	public final static String URI_CBOX_TIMER_ADD= "ctrl/timing/add";
	public final static String URI_CBOX_TIMER_DEL= "ctrl/timing/del";
	public final static String URI_CBOX_TIMER_UPDATE= "ctrl/timing/update";
	/**
	 * Unlike the other fields this one is not final, so code can reassign it at runtime.
	 */
	public static String CBOX_LOWEST_VERSION = "1.20.03.0001";
	public final static String URI_CBOX_TIMER_LIST= "ctrl-b/timing/get_list";
	
}
