/*
 * Lets the user pick a family member to bind to one door lock user, and returns the updated lock
 * user to the caller. initView reads the intent, builds the list, registers for device state and
 * checks the lock's freeze state. onStart posts message 200, which starts the pull-to-refresh;
 * that chains requestFamilyMembers, then requestDoorlockUsers, then filterUnboundMembers, then
 * message 100 to show the list. Tapping a member binds it, unbinding the old member first when
 * fromType is 1. finishWithResult then hands curUserInfo back with result code 110, and state
 * updates show or hide the freeze dialog.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.state.DeviceStateInfo;
import com.cydalin.business.center.device.state.DeviceStateListener;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.business.device.door.bean.DlockUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.component.AppServices;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.adapter.DoorlockUserAdapter;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.ArrayList;
import java.util.List;
import com.cydalin.spotmau.R;

/**门锁绑定用户页面
 * 
 * */
public class DoorlockUserBindActivity extends BaseSpotmauActivity implements DeviceStateListener {
	
   /** 来源类型：0时直接绑定点击的成员，1时若当前锁用户已绑定成员则先解除绑定再绑定*/
   int fromType;
   
   /**当前处理的门锁设备*/
   DoorLockDevice device;
   
   /**
    * Read from the "deviceId" extra; used for the device lookup and as the target of every lock
    * manager call.
    */
   private String deviceId;
   
   /**当前门锁用户信息*/
   DlockUserInfo curUserInfo;
   
   private CustomTitlebar titlebar;
   
   /**等待框*/
   LoadingDialog loadingDialog;
   
   /**
    * Created lazily the first time a freeze value of 1 arrives, then reused for later show and
    * dismiss calls.
    */
   private CustomDialog freezeDialog;
   
   /**家庭管理对象*/
   private  FamilyService familyManager;
   
   /**家庭成员列表*/
   List<FamilyMemberInfo> familyMembers=new ArrayList<FamilyMemberInfo>();
   
   /**锁用户列表*/
   ArrayList<DlockUserInfo> bindUsers=new ArrayList<DlockUserInfo>();
   
   /**未绑定成员列表*/
   ArrayList<FamilyMemberInfo> unboundMembers=new ArrayList<FamilyMemberInfo>();
   
   /**门锁管理对象*/
   private DoorlockManager doorlockManager;
   
   /**列表*/
   PullToRefreshListView listView;
   
   /**
    * Built over unboundMembers; after each load, showMembers passes the refiltered list in again
    * through setMembers.
    */
   private DoorlockUserAdapter adapter;
   
   /**最新的实时状态*/
   private DLockStatusResPayload realTimeStatus;
   
   /**
    * Created with no Looper argument, so it runs on the thread that creates the activity. Message
    * 100 follows a successful load and shows the members; 200 is posted from onStart and starts
    * the refresh.
    */
   Handler handler=new Handler(){
	   @Override
	   public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			showMembers();
			 break;
		case 200:
			// Putting the list into refreshing state fires onPullDownToRefresh, which is what
			// starts the member load.
			listView.setRefreshing();
			break;

		default:
			break;
		}
	};  
   };
   /**绑定指定位置的用户*/
   private void bindUser(final int position){
	   // touchBindUser has usually shown the dialog already, so it is shown only when not yet
	   // visible.
	   if(!loadingDialog.isShowing()){
		   loadingDialog.show(ResourceUtils.getString(R.string.device_op_waiting_tip));
	   }
	   Logger.info("DoorlockUserBindActivity", "绑定用户参数,门锁id == " + curUserInfo.user_id + ",用户id == " + unboundMembers.get(position).user_id + ",posi == " + position);
	   // Sends the lock user id and the selected member's id. position indexes unboundMembers,
	   // which must still hold the same entries when the callback reads it.
	   doorlockManager.updateUserAuthTimes("DoorlockUserBindActivity",deviceId,curUserInfo.user_id,unboundMembers.get(position).user_id,new ResultCallback() {
		
		@Override
		public void onResultCallback(int status, Object obj) {
			Logger.info("DoorlockUserBindActivity", "绑定用户返回status == " + status);
			// The dialog is dismissed before any status is handled, so every outcome ends the
			// wait.
			loadingDialog.dismiss();
			if(status==200){
				loadingDialog.toast(ResourceUtils.getString(R.string.doorlock_bind_user_success));
				// On success, the chosen member's id, name, phone and email are copied into
				// curUserInfo, which finishWithResult hands back to the caller.
				curUserInfo.bind_user_id = unboundMembers.get(position).user_id;
				curUserInfo.bind_username = unboundMembers.get(position).name;
				curUserInfo.bind_user_phone = unboundMembers.get(position).phone;
				curUserInfo.bind_user_email = unboundMembers.get(position).email;
				finishWithResult();
			}else if(status==403){
				loadingDialog.toast(ResourceUtils.getString(R.string.device_op_error_tip));
			}else if(status==401){
				loadingDialog.toast(ResourceUtils.getString(R.string.device_op_error_tip));
			}else if(status==404){
				loadingDialog.toast(ResourceUtils.getString(R.string.device_no_exit_tip));
			}else if(status==505){
				loadingDialog.toast(ResourceUtils.getString(R.string.timeout_tip));
			}else if(status==406){
				loadingDialog.toast(ResourceUtils.getString(R.string.verify_password_error));
			}else{
				loadingDialog.toast(ResourceUtils.getString(2131099981));
			}
		}
	});
   }

   /**检查是否需要接触绑定*/
   final void touchBindUser(final int position){
	   // Shown here for both paths, since the unbind step also waits on the network.
	   loadingDialog.show(ResourceUtils.getString(R.string.device_op_waiting_tip));
	   Logger.info("DoorlockUserBindActivity", "mCurDlockUserInfo.user_id ==" + curUserInfo.user_id); 
	   // A bind_user_id of 0 or less means no member is bound yet, so the unbind call is skipped.
	   if(curUserInfo.bind_user_id<=0){//尚未绑定用户,直接绑定
		   bindUser(position);
		   return;
	   }
	   //已经绑定过用户,需要先接触绑定
	   doorlockManager.setUserAuthType("DoorlockUserBindActivity", deviceId,curUserInfo.user_id,new ResultCallback() {
			
			@Override
			public void onResultCallback(int status, Object obj) {
				Logger.info("DoorlockUserBindActivity", "接触绑定返回结果status == " + status);
				if(status==200){
					bindUser(position);//进行绑定
				}else{
					loadingDialog.dismiss();
					loadingDialog.toast(ResourceUtils.getString(R.string.device_op_error_tip));
				}
			}
	}); 
   }
   
   /**
    * Reached only through handler message 100; it ends the refresh animation and hands the
    * filtered list to the adapter.
    */
   final void showMembers(){
	   //2.显示支持绑定的家庭成员
	   listView.onRefreshComplete();
	   adapter.setMembers(unboundMembers);
   }
   
   
   /**
    * Paired with unregisterListener in onDestroy, so state callbacks stop once the activity is
    * gone.
    */
   private void registerListener() {
		DeviceCenter.getInstance().addStateListener(this);
	}

   private void unregisterListener() {
		DeviceCenter.getInstance().removeStateListener(this);
	}
   
   /**
    * A freeze of 1 shows the dialog; any other value dismisses it if it exists. A null status
    * leaves the dialog as it is.
    */
   private void updateFreezeDialog(){
		if (realTimeStatus != null) {
			if (realTimeStatus.freeze == 1) {
				if (freezeDialog == null) {
					freezeDialog = DeviceDialogs.createFreezeDialog(this);
				}
				freezeDialog.show();
			} else if (freezeDialog != null) {
				freezeDialog.dismiss();
			}
		}
	}
   
   /**
    * fromType defaults to 0 when the extra is absent. The managers are set only when the id
    * resolves to a DoorLockDevice; otherwise the page toasts and finishes. loadingDialog must
    * already exist for that toast.
    */
   private void readIntent(){
	   Intent intent=getIntent();
	   if(intent!=null){
		   fromType=intent.getIntExtra("doorlock_from_type", 0);
		   deviceId=intent.getStringExtra("deviceId");
		   curUserInfo=intent.getParcelableExtra("doorlock_cur_user_info");
		   Logger.error("传递过来的info=="+curUserInfo.toString());
		   Device temp =DeviceCenter.getInstance().getDeviceById(deviceId);
	   	if (temp != null && temp instanceof DoorLockDevice) {
	   		device = (DoorLockDevice) temp;
	   		familyManager=AppServices.getFamilyManager();
	   		doorlockManager=DoorlockManager.getInstance();
	   	} else {
	   		loadingDialog.toast("无效的设备");
	   		finish();
	   	}
	   }
   }

   private void setupViews(){
	  titlebar=(CustomTitlebar) findViewById(R.id.titlebar);
	  listView=(PullToRefreshListView) findViewById(R.id.list_view);
	  titlebar.setTitleText(ResourceUtils.getString(R.string.doorlock_user_title));
	  titlebar.setButtonOnClickCallback(new TitlebarClickListener(){

		@Override
		public void onButtonClick(TitlebarButton btn, View view) {
			switch (btn) {
			case LeftimgBtn:
				finishWithResult();
				break;
			default:
				break;
			}
		}
	    });
	    //2.列表
	   adapter= new DoorlockUserAdapter(unboundMembers, this);
	   listView.setAdapter(adapter);
	   // Only pull-down refresh is enabled, so the empty onPullUpToRefresh below never fires.
	   listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	   listView.setResetWhileRefreshingAgainEnabled(false);
	   listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			  // The refresh header's last-updated label shows the current date and time,
			  // abbreviated.
			  String label = DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME |DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_ABBREV_ALL);
              refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			  requestFamilyMembers();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			//不需要上拉加载更多
		}
	});
	   //3.订阅item的点击事件
	   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// PullToRefreshListView adds a header row, so the tapped position is one past the
				// index in unboundMembers; position 1 maps to index 0.
				if(device.isRemoteConnected()){
					// With fromType 1, tapping the member already bound returns without any call.
					// Other fromType 1 taps go through the unbind check, fromType 0 binds
					// directly, and any other fromType does nothing.
					if (fromType == 1 && unboundMembers.get(position - 1).user_id == curUserInfo.bind_user_id) {// 点击的是当前已绑定的成员
						finishWithResult();
					} else if (fromType == 1) {
						touchBindUser(position - 1);
					}else if (fromType == 0) {
						bindUser(position - 1);
					}
				}else{//设备不在线
					loadingDialog.toast("设备不在线");
				}
			}
		});
   }

   /**处理返回事件，将需要返回的数据封装在intent中*/
   final void finishWithResult(){
	   // Uses the same extra key as the incoming intent and result code 110. It is also reached
	   // from back, the title's left button and re-selecting the current member, so the caller
	   // always gets curUserInfo back, changed or not.
	   Intent intent = new Intent(DoorlockUserBindActivity.this, DoorlockUserEditActivity.class);
	   intent.putExtra("doorlock_cur_user_info", curUserInfo);
	   setResult(110, intent);
	   finish();
   }
   
   /** 请求成员列表，获取成员列表成功后，触发请求设备用户列表 */
  final void requestFamilyMembers() {
	   // Only a 200 with a non-empty list replaces familyMembers and chains the lock user request.
	   // An empty list or an error just ends the refresh and keeps the old list; status 1000 also
	   // shows a toast.
	   familyManager.getHomeMembers(null, FamilyStorage.getFamilyId(), new ResultCallback() {

		@Override
		public void onResultCallback(int status, Object obj) {
			List<FamilyMemberInfo> data=(List<FamilyMemberInfo>) obj;
			if(status==200&&data.size()>0){
				Logger.info("DoorlockUserBindActivity", "获取成员列表成功,个数 == " + data.size() + ",date == " + data.toString());
				familyMembers.clear();
				familyMembers=data;
				requestDoorlockUsers();
			}else if(status==1000){
				loadingDialog.toast(ResourceUtils.getString(R.string.activity_loading_loginpassword_error));
				Logger.info("DoorlockUserBindActivity", "获取成员列表出错,status == " + status);
				listView.onRefreshComplete();
			}else{
				Logger.info("DoorlockUserBindActivity", "获取成员列表出错,status == " + status);
				listView.onRefreshComplete();
			}
		}
	});
   }
  /**获取设备锁用户列表*/
   final void requestDoorlockUsers(){
	   doorlockManager.getLockUserList("DoorlockUserBindActivity", deviceId, new ResultCallback() {
		
		@Override
		public void onResultCallback(int status, Object obj) {
			// Round-tripping through JSON turns whatever object the callback delivers into a typed
			// list of DlockUserInfo.
			ArrayList<DlockUserInfo> data=new Gson().fromJson(new Gson().toJson(obj), new TypeToken<ArrayList<DlockUserInfo>>(){}.getType());
			// An empty lock user list is handled as a failure: the refresh ends and unboundMembers
			// is not refiltered.
			if(status==200&&data.size()>0){
				Logger.info("DoorlockUserBindActivity", "获取门锁用户列表,status == " + status + ",个数==" + data.size() + ",toString == " + data.toString());
			    bindUsers.clear();
			    bindUsers=data;
				filterUnboundMembers();//过滤出未绑定成员
				handler.sendEmptyMessage(100);
			}else{
				Logger.warn("DoorlockUserBindActivity", "获取门锁用户列表失败,status == " + status);
				listView.onRefreshComplete();
			}
		}
	});
   }
   /**过滤出尚未绑定的家庭成员，并且包括当前锁用户所绑定的用户*/
   final void filterUnboundMembers(){
	     // Example: members 5, 7 and 9, curUserInfo bound to 7, and lock users bound to 5 and 7.
	     // Member 5 is dropped, 7 is kept with role "bind" because that check runs first, and 9 is
	     // kept, giving [7, 9].
	     unboundMembers.clear();
		//遍历家庭成员，可能会有新成员，或者已经绑定
		//从家庭成员中滤除已经绑定的家庭成员
		for(FamilyMemberInfo member:familyMembers){//遍历家庭成员,一个父循环
				//将当前锁用户绑定的成员本身加入
				if(member.user_id == curUserInfo.bind_user_id){
					member.role = "bind";
					unboundMembers.add(member);
					continue;
				} 
				boolean isBound=false;//当前家庭成员是否已绑定
				for(DlockUserInfo duser:bindUsers){//遍历锁用户集合，子循环
					if(member.user_id == duser.bind_user_id){//当前家庭成员已经绑定
						isBound=true;
						break;
					}
			   }
				if(!isBound){
					unboundMembers.add(member);
				}
		   }
		Logger.info("DoorlockUserBindActivity", "最后绑定的家庭成员个数为==" + unboundMembers.size()+",数据=="+unboundMembers.toString());
   }
	@Override
	public int getLayoutId() {
		return R.layout.activity_doorlock_bind_user;
	}

	@Override
	public void onRealTimeStateUpdated(DeviceStateInfo stateInfo, String status, List<String> changedKeys) {
		// The update is applied only when it names this activity's device and carries a non-null
		// status.
		if (stateInfo != null && stateInfo.device != null && device != null && status != null
				&& TextUtils.equals(stateInfo.device.id, device.id)) {
			Logger.error("onRealTimeStateUpdated:" + status);
			realTimeStatus = (DLockStatusResPayload) device.transformRealTimeStatus(status);
			updateFreezeDialog();
		}
	}
    
	@Override
	public void initView() {
		loadingDialog=new LoadingDialog(this);
		readIntent();
		setupViews();
		registerListener();
		// Reads the cached monitor status once, so the freeze dialog reflects the state before any
		// update arrives.
		refreshRealTimeStatus();
	}
	
	@Override
	public BasePresenter getPresenter() {
		return null;
	}
	
	public void refreshRealTimeStatus() {
		// device stays null when readIntent rejected the id, so there is nothing to read.
		if (device == null) {
			return;
		}
		realTimeStatus = (DLockStatusResPayload) device.transformRealTimeStatus(DeviceCenter.getInstance()
				.getMonitorDeviceStatus(device.id));
		updateFreezeDialog();
	} 
	
	@Override
	public void onBackPressed() {
		// Back also finishes through finishWithResult, so the caller receives a result instead of
		// a plain cancel.
		finishWithResult();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	   unregisterListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list reloads on every onStart, 200 ms after the activity becomes visible, so
		// returning to this page refreshes the members.
		handler.sendEmptyMessageDelayed(200, 200);
	}
	
}
