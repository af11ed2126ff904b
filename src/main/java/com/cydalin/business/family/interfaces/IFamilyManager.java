package com.cydalin.business.family.interfaces;

import com.cydalin.business.device.cbox.bean.LinkageInfo;
import com.cydalin.business.device.cbox.bean.SceneInfo;
import com.cydalin.business.device.cbox.bean.TimerInfo;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.common.OnCallback;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.net.bean.FamilySceneInfo;

import java.util.List;

/**
 * Operations on homes, members, join applications, the blacklist, bound devices, device logs and
 * home scenes. No method returns a result: each outcome is delivered through its OnCallback, so
 * callers handle success and failure there. Most calls take the user token first and the home id
 * second. reqFamilySceneInfo and reqUpdateFamilySceneInfo take home_id before token, and
 * getBindDevicesByHome takes no token, so check argument order when calling or adding methods. Get
 * the implementation from FamilyFactory.getFamilyManager(). The deprecated updateHomeBinds,
 * bindUser and the getHomeInfo without an id list remain beside their replacements; use the
 * getHomeInfo overload that takes ids.
 */
public interface IFamilyManager
{
	/**
	 * 回调本地家庭改变
	 */
	static interface HomeChangedListener
	{
		/**
		 * Invoked when the locally held home changes. The interface has one set/get slot for this
		 * listener and no add or remove, so setting a new listener is meant to take the place of
		 * the previous one.
		 */
		public void notifyHomeChange();
	}
	
	/**
	 * 注册家庭改变监听
	 * @param listener
	 */
	public void setHomeChangedListener(HomeChangedListener listener);

	/**
	 * 获取家庭改变的监听
	 * @return
	 */
	public HomeChangedListener getHomeChangedListener();
	
	/**
	 * 拉取所有家庭
	 * @param callback (请求回调:FamilyInfo)
	 */
	public void getHomeByUser(String token,OnCallback<List<FamilyInfo>> callback);

	/**
	 * 搜索家庭
	 * @param callback (请求回调:FamilyInfo)
	 */
	public void searchHome(String token,String keyword,OnCallback<List<FamilyInfo>> callback);

	/**
	 * 申请加入家庭
	 * @param callback
	 */
	public void applyJoinHome(String token,int home_id, OnCallback<String> callback);
	
	/**
	 * 取消申请加入家庭
	 * @param callback
	 */
	public void cancelJoinHome(String token,int home_id, OnCallback<String> callback);


	/**
	 * 审核申请加入家庭
	 * @param callback
	 */
	public void auditApply(String token,int user_id, int home_id, String status, OnCallback<String> callback) ;

	/**
	 * 修改家庭信息
	 * @param token
	 * @param home_id
	 * @param name
	 * @param image
	 * @param desc
	 * @param callback
	 */
	public void setHomeInfo(String token,int home_id, String name,String image, String desc, OnCallback<String> callback);

	/**
	 * 拉取家庭成员
	 * @param callback (请求回调:FamilyMemberInfo)
	 */
	public void getMembers(String token,int home_id,OnCallback<List<FamilyMemberInfo>> callback);

	/**
	 * 创建家庭
	 * @param callback (请求回调:FamilyInfo)
	 */
	public void createHome(String token,String name, String image, String desc, OnCallback<FamilyInfo> callback);
	
	/**
	 * 删除成员
	 * @param token
	 * @param home_id
	 * @param user_id
	 * @param callback
	 */
	public void delUser(String token,int home_id,int user_id,OnCallback<String> callback);
	
	/**
	 * 获取家庭基础信息
	 * @param home_id
	 * @param callback (请求回调:FamilyInfo)
	 */
	public void getBaseInfo(String token,int home_id,OnCallback<FamilyInfo> callback);

    /**
     *
     * @param devId：设备id
     * @param OnCallback：回调
     */
    public void getBaseInfoByDev(String token,String devId,OnCallback<FamilyInfo> OnCallback);

	/**
	 * 注册设备到家庭或学校
	 * @param device_id
	 * @param project_id
	 * @param callback
	 */
	public void bindDevice(String token,String device_id,int project_id,OnCallback<String> callback);

	/**
	 * 取消注册设备到家庭或学校
	 * @param device_id
	 * @param project_id
	 * @param callback
	 */
	public void unBindDevice(String token,String device_id,int project_id,OnCallback<String> callback);

	/**
	 * 根据家庭id获取绑定设备列表
	 * @param home_id
	 * @param callback
	 */
	public void getBindDevicesByHome(int home_id,OnCallback<List<Device>> callback);

	/**
	 * 更新家庭绑定设备
	 * @param token
	 * @param callback
	 */
	@Deprecated
	public void updateHomeBinds(String token,int home_id,@SuppressWarnings("rawtypes") OnCallback callback);
	
	/**
	 * 绑定用户
	 * @param token
	 * @param account
	 * @param callback
	 */
	@Deprecated
	public void bindUser(String token,String account,OnCallback<FamilyInfo> callback);
	
	
	/**
	 * 获取用户申请列表
	 * @param token
	 * @param callback
	 */
	public void getUserApplys(String token,OnCallback<List<FamilyApplyInfo>> callback);


    /**
     * 获取家庭申请列表
     * @param token
     * @param callback
     */
    public void getHomeApplys(String token, int home_id,OnCallback<List<FamilyApplyInfo>> callback);
	
	/**
	 * 获取家庭详细信息
	 * @param home_id
	 * @param callback
	 */
	@Deprecated
	public void getHomeInfo(String token,int home_id,OnCallback<FamilyInfo> callback);

	/**
	 * 获取家庭详细信息
	 * @param home_id
	 * @param callback
	 */
	public void getHomeInfo(String token,int home_id,List<String> ids,OnCallback<FamilyInfo> callback);
	
	/**
	 * 取消指定的请求处理
	 * @param tag
	 */
	public void canelRequest(Object tag);
	
	/**
	 * 增加用户到黑名单
	 * @param callback
	 */
	public void addBlackUser(String token,int home_id,int user_id, OnCallback<String> callback);
	
	/**
	 * 从黑名单删除用户
	 * @param callback
	 */
	public void delBlackUser(String token,int home_id,int user_id, OnCallback<String> callback);
	
	/**
	 * 获取黑名单列表
	 * @param callback
	 */
	public void getBlackList(String token,int home_id, OnCallback<List<FamilyMemberInfo>> callback);
	
	
	/**
	 * 授予用户家庭管理权限
	 * @param token
	 * @param user_id
	 * @param callback
	 */
	public void grantHomePerm(String token,int home_id,int user_id, OnCallback<String> callback);
	
	
	/**
	 * 获取设备日志信息
	 * @param token
	 * @param home_id
	 * @param device_id
	 * @param date
	 * @param page
	 * @param limit
	 * @param type
	 * @param level
	 * @param keyword
	 * @param callback
	 */
	public void getDeviceLog(String token,int home_id, String device_id, String date,
			int page, int limit, String type, int level, String keyword,    
			OnCallback<List<FamilyDevLog>> callback);

	/**
	 * 请求家庭场景信息
	 * @param home_id
	 * @param token
	 * @param callback
	 */
	public void reqFamilySceneInfo(int home_id, String token,OnCallback<FamilySceneInfo> callback);

	/**
	 * 请求更新家庭场景信息
	 * @param home_id
	 * @param increment
	 * @param token
	 * @param sceneInfos
	 * @param timerInfos
	 * @param linkageInfos
	 * @param callback
	 */
	public void reqUpdateFamilySceneInfo(int home_id,int increment,String token, List<SceneInfo> sceneInfos, List<TimerInfo> timerInfos, List<LinkageInfo> linkageInfos, OnCallback<Boolean> callback);
}
