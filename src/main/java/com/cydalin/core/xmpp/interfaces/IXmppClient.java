/*
 * Declares the client for the cloud platform's XMPP link. It covers init and login with an
 * MD5-hashed password, sending raw byte commands to a device by serial number, and asynchronous
 * queries for device status, binding updates and share validation, whose results come back through
 * OnResultCallback. Incoming device commands, pushed server messages, state events and online
 * status reach callers through the listener interfaces nested here.
 */
package com.cydalin.core.xmpp.interfaces;

import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.xmpp.XmppResponseBean;
import com.cydalin.core.xmpp.bean.XDevState;
import com.cydalin.core.xmpp.bean.XPushEvent;
import com.cydalin.core.xmpp.bean.XStatEvent;

import java.util.List;

/**
 * 与运营云平台通信接口定义
 */
public interface IXmppClient {

	/**
	 * 通能云平台初始化
	 */
	public void init();

	/**
	 * 登录xmpp 服务器
	 *
	 * @param xmppPwdMD5  需要md5加密后的密码
	 */
	public void login(String xmppid, String xmppPwdMD5);

	/**
	 * 是否已经登录xmpp
	 */
	public boolean isLogined();

	/**
	 * 添加一个设备
	 *
	 * @param sn       设备序列号
	 * @param listener 设备添加的回调接口
	 */
	@Deprecated
	public void addDevice(String sn, IDeviceAddListener listener);

	/**
	 * 删除一个设备
	 *
	 * @param sn 设备序列号
	 */
	@Deprecated
	public void delDevice(String sn);

	/**
	 * 登出
	 */
	public void logout();

	/**
	 * 设置xmpp 好友更新的监听
	 */
	@Deprecated
	public void setRosterUpdateListener(String conflictPJJ);

	/**
	 * 设置设备消息接收监听
	 */
	public void setIDeliverListener(IDeliverListener listener);

	/**
	 * 向设备发送控制消息
	 *
	 * @param msg     要发送的消息
	 * @param devsn   设备序列号
	 * @param needAck 是否需要服务器确认
	 */
	public void send2Dev(byte[] msg, String devsn, boolean needAck);

	/**
	 * 设置服务器推送消息监听
	 */
	public void setServerMsgListener(IServerMsgListener listener);

	/**
	 * 查询设备状态
	 */
	public void queryDevStatus(String[] devIds, OnResultCallback<List<XDevState>> callback);

	/**
	 * 更新用户与设备的绑定关系
	 */
	public void updateBind(String[] params, OnResultCallback<XmppResponseBean> callback);

	/**
	 * 验证分享用户与设备的绑定关系
	 */
	public void validShare(String phoneId, String sourceId, String token, String version,
			OnResultCallback<XmppResponseBean> callback);

	/**
	 * 监听设备状态更新
	 */
	public void addCloudStateListener(ICloudStateListener listener);

	/**
	 * 移除监听设备状态更新
	 */
	public void removeCloudStateListener(ICloudStateListener listener);

	/**
	 * 设备云平台上线状态监听
	 */
	public void setCloudDevStatListener(ICloudDevOnlineListener devOnlineListener);

	/**
	 * Result callback for the deprecated addDevice, giving the serial number and a success flag.
	 */
	@Deprecated
	public interface IDeviceAddListener {

		public void onDeviceAddListener(String sn, boolean isOk);
	}

	/**
	 * 处理服务器下发的deliver事件，以字节数据传出。
	 */
	public interface IDeliverListener {

		/**
		 * Command bytes arrive with the id of the device they concern; decoding them is left to
		 * the listener.
		 */
		void onDeviceCmdReceived(byte[] cmd,String devid);
	}

	public interface IRosterUpdate {

		/**
		 * 设备上下线状态变化
		 */
		public void onStateChange(String devid, boolean isOnline);
	}

	/**
	 * Login callbacks: onLogin reports a boolean result, onLogout an int status code, and
	 * onConflict carries no data.
	 */
	public interface ILoginStatusListener {

		public void onLogin(boolean isLogined);

		public void onLogout(int loginStatus);

		public void onConflict();
	}

	public interface IServerMsgListener {

		/** 处理服务器推送的消息 */
		void onServerMsgListener(XPushEvent e);
	}

	public interface ICloudDevOnlineListener {

		/**
		 * 设备云平台在线状态回调
		 *
		 * @param sn     设备唯一号
		 */
		void onCloudOnlineUpdated(String sn, int status);
	}

	public interface ICloudStateListener {

		/**
		 * 设备状态通知回调，状态数据在XStatEvent中。
		 */
		void onCloudStatListener(XStatEvent e);
	}

	/**
	 * Plain completion callback: failure carries an int status code and success carries no data.
	 */
	public interface OnXmppCallback {

		void onXmppFailure(int statusCode);

		void onXmppResponse();
	}
}
