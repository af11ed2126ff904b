/*
 * Shows one scene, looked up from SceneManger by the "sscene_id" int extra, with its device list
 * fragment, its timing row and its operations section, plus controls to toggle the scene's enable
 * flag, run it, or open the editor. initViewsAndListeners loads controlScene before anything else,
 * because the fragment, the visibility branches and the title all read it. Both edit paths (the
 * create-operation button and the title's right image) pass only when
 * FamilyUtils.isCurrenUsrHeader() is true; they then start OnekeyEditActivity with the same id and
 * finish this screen. The enable toggle and the run button each send one request through
 * SceneManger and report the returned status code in a toast.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.DateTimeUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.onekey.fragment.OneKeyDevFragment;
import com.cydalin.spotmau.R;

@SuppressLint("HandlerLeak")
public class OneKeyCheckDevActivity extends BaseActivity{
	
	private CustomTitlebar mTitlebar;
	private Button btn_to_createoperation ;
	private LinearLayout addOperationLayout;
	private LinearLayout runStyleLayout;
	private TextView timeText;
	private TextView repeatText;
	private RelativeLayout devCheckLayout;
	private RelativeLayout showOperationLayout;
	private TextView runButton;
	private ControlScene controlScene;
	
	private OneKeyDevFragment devTypeFragment;
	
	private ProgressUtil mProgressUtil;
	/**
	 * Holds -1 when the extra is missing; the same value is reused for the run request and for
	 * both edit intents.
	 */
	private int sceneId;

	
	@Override
	public int getContentViewLayoutId() {
		return  R.layout.activity_onekeydev;
	}

	@Override
	public BaseController getUIMainController() {
		return null;
	}
	
	@Override
	public void initUIControllers() {

	}
	
	@Override
	public void initViewsAndListeners() {
		
		mProgressUtil = new ProgressUtil(this);
		// The edit intents below put the id back under this same key, so the two screens must
		// agree on it.
		sceneId = getIntent().getIntExtra("sscene_id",-1);
		controlScene = SceneManger.getInstance().getSceneBy(sceneId);
		
		// Must run after controlScene is assigned, because the fragment is built from that scene.
		setDevTypeSelection();
		mTitlebar = (CustomTitlebar) findViewById(R.id.tb_onekey_list_titlebarview);
		timeText = (TextView) findViewById(R.id.devcheck_tvTime);
		repeatText = (TextView) findViewById(R.id.devcheck_tvRepeat);
		runButton = (TextView) findViewById(R.id.tv_to_onekey_devcheck);
		
		runStyleLayout = (LinearLayout) findViewById(R.id.llRunstyleDevCheckSel);
		addOperationLayout = (LinearLayout) findViewById(R.id.ll_to_addoperation);
		devCheckLayout = (RelativeLayout) findViewById(R.id.rl_devcheck);
		showOperationLayout = (RelativeLayout) findViewById(R.id.rl_to_showoperation);
		
		// With no timing the whole timing row is hidden. Otherwise the row's selected state
		// mirrors enable == 1, and the time and repeat texts are filled only when
		// convertTimeWithAP returns non-null.
		if(controlScene.getTiming() == null){
			devCheckLayout.setVisibility(View.GONE);
		}else{
			if(controlScene.enable == 1){
				runStyleLayout.setSelected(true);
			}
			String time = DateTimeUtils.convertTimeWithAP(controlScene.getTiming().getTime());
			if( time!= null){
				timeText.setText(time);
				repeatText.setText(controlScene.getTiming().getReadableRepeatDays());
			}
		}

		// Exactly one of the two layouts is visible: the add-operation prompt for an empty command
		// list, the operations section otherwise.
		if(controlScene.getCmds().size()== 0){
			//本地没有数据显示操作那两个字
			addOperationLayout.setVisibility(View.VISIBLE);
			showOperationLayout.setVisibility(View.GONE);
		}else{
			showOperationLayout.setVisibility(View.VISIBLE);
			addOperationLayout.setVisibility(View.GONE);

		}
		btn_to_createoperation = (Button) findViewById(R.id.btn_to_createoperation);
		btn_to_createoperation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//操作
				if(FamilyUtils.isCurrenUsrHeader()) {
					Intent it = new Intent(OneKeyCheckDevActivity.this,OnekeyEditActivity.class);
					it.putExtra("sscene_id", sceneId);
					startActivity(it);
					// Finishing after starting the editor takes this screen off the back stack, so
					// going back from the editor does not return to it.
					finish();
				} else{
					mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.not_header_modify_scene));
				}
			}
		});
		

		runStyleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//请求服务器运行方式
	              //当前家庭成员的角色
                if(FamilyUtils.isCurrenUsrHeader()) {
                	// enable is flipped before the request so that the scene sent to the server
                	// carries the new value. Every failure branch puts the old value back.
                	// The selected state changes only on status 200.
                	if(controlScene.enable == 1)	{
							controlScene.enable = 0 ;
							SceneManger.getInstance().requestUpdateScene(controlScene, new OnCallback<Boolean>(){

								@Override
								public void onResultCallback(int statusCode,	Boolean result) {
									if(statusCode == 200){
										runStyleLayout.setSelected(false);
									}else if(statusCode == 9999){
										//网关已经卸载
										controlScene.enable = 1 ;
										mProgressUtil.showToast("未找到中控设备!");
									}else if(statusCode == 604){
										//网关不在线
										controlScene.enable = 1 ;
										mProgressUtil.showToast("中控不在线!");
									}else{
										controlScene.enable = 1 ;
										mProgressUtil.showToast("设置失败!");
									}
								}});
										
						}else{
							controlScene.enable = 1 ;
							SceneManger.getInstance().requestUpdateScene(controlScene, new OnCallback<Boolean>(){

								@Override
								public void onResultCallback(int statusCode,	Boolean result) {
									if(statusCode == 200){
										runStyleLayout.setSelected(true);
									}else if(statusCode == 9999){
										//网关已经卸载
										controlScene.enable = 0 ;
										mProgressUtil.showToast("未找到中控设备!");
									}else if(statusCode == 604){
										//网关不在线
										controlScene.enable = 0 ;
										mProgressUtil.showToast("中控不在线!");
									}else{
										controlScene.enable = 0 ;
										mProgressUtil.showToast("设置失败!");
									}
								}});
							}
                	}else{
                		mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.not_header_modify_scene));
                	}

			}
		});
		
		runButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
					//控制设备
					SceneManger.getInstance().requestDevInvokeScence(sceneId, new OnCallback<Boolean>(){					
					@Override
					public void onResultCallback(final int statusCode, Boolean result) {
						//执行，请求服务器过程
						if(statusCode == 200){
							mProgressUtil.showToast("执行成功!");
						}else if(statusCode == 9999){
							//网关已经卸载
							mProgressUtil.showToast("未找到中控设备!");
						}else if(statusCode == 604){
							//网关不在线
							mProgressUtil.showToast("中控不在线!");
						}else{
							mProgressUtil.showToast("执行失败!");
						}			
					 }});
			}
		});
		
		// The title shows the scene name, and the right image is the edit icon handled as
		// RightimgBtn below.
		mTitlebar.initViewNoTitle(controlScene.name, -1, R.drawable.tittle_icon_edit);
		mTitlebar.setRightTxtColor(getResources().getColor(R.color.text_green_nomal));
		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback(){

			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View view) {
				switch (btnType) {
				case LeftimgBtn:
					OneKeyCheckDevActivity.this.finish();
					break;
				case RightimgBtn:
					// Same header check and edit navigation as the create-operation button, so the
					// two entry points behave the same.
					if(FamilyUtils.isCurrenUsrHeader()) {
						Intent it = new Intent(OneKeyCheckDevActivity.this,OnekeyEditActivity.class);
						it.putExtra("sscene_id", sceneId);
						startActivity(it);
						finish();
					}else{
						mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.not_header_modify_scene));

					}

					break;
				default:
					break;
				}
			}});
	}
	
	/**
	 * Replaces whatever is in ll_onekey_dev with a new OneKeyDevFragment built from controlScene,
	 * using the framework fragment manager; if controlScene is null, the fragment receives null.
	 */
	private void setDevTypeSelection(){
		
		devTypeFragment = new OneKeyDevFragment(controlScene);

	   getFragmentManager().
               beginTransaction().
               replace(R.id.ll_onekey_dev, devTypeFragment).
               commit();
	       
	}
}
