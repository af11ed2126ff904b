/*
 * Shows the family's non-intelligent control scenes in a horizontal strip and runs or opens a
 * scene when it is tapped. As soon as the activity exists, the adapter is filled from
 * SceneManger's cached scenes. A fresh fetch of all scenes is then requested, and the fragment
 * listens to SceneManger for changes until its view is destroyed. Tapping an empty strip leads the
 * family head to scene creation, and the more label forwards code 2 to the host activity, which
 * must implement OnCallback.
 */
package com.cydalin.ehouse.ui.home.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.cydalin.base.BaseActivity;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ehouse.ui.home.adapter.OneKeyHListAdapter;
import com.cydalin.main.ActivitySwitching;
import com.cydalin.spotmau.R;

import java.util.List;

public class OneKeyCtrlFragment extends Fragment implements View.OnClickListener, SceneManger.ScencesChangeListener {
	private static final String TAG = "OneKeyCtrlFragment";
	private OnCallback<Object> mListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private HorizontalListView mLvOneKey;
	private OneKeyHListAdapter mAdapter;
	private TextView mMore;
	private ProgressUtil mProgressUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_onekey_ctrl, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires the host to be a BaseActivity; all toasts from scene runs and view clicks go
		// through this ProgressUtil.
		mProgressUtil = new ProgressUtil((BaseActivity) getActivity());
		// Cached scenes are shown first so the strip has content while requestOnekeyData is in
		// flight.
		mAdapter.update(SceneManger.getInstance().getUnIntelligentScenes());
		mListener = (OnCallback<Object>) getActivity();
		requestOnekeyData();
		SceneManger.getInstance().addScencesChangeListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.d(TAG, "onStart");
	}

	private void initView(View v) {
		mLvOneKey = (HorizontalListView) v.findViewById(R.id.hlv_onekeylist);
		// An alpha of 8 out of 255 makes the strip's background about 3% opaque.
		mLvOneKey.getBackground().setAlpha(8);
		mMore = (TextView) v.findViewById(R.id.tv_onekey_more);
		mAdapter = new OneKeyHListAdapter(getActivity());
		mLvOneKey.setAdapter(mAdapter);
		mLvOneKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	List<ControlScene> tList = mAdapter.getSceneList();
        	// When there are no scenes, a tap at any position leads the family head to add a scene
        	// and shows other members a toast.
        	if(tList == null || tList.isEmpty() ){
        		if(!FamilyUtils.isCurrenUsrHeader()){
        			Toast.makeText(getActivity(), ResourceUtils.getResourcesString(R.string.not_header_add_scene), Toast.LENGTH_SHORT)
    				.show();
        		}else{
        			ActivitySwitching.startAddSceneActivity(getActivity());
        		}       		
            	return;
            }else if(position >= 0 && position < tList.size()){
                 ControlScene s = tList.get(position);
                 // Mode 2 scenes are opened for viewing by their id rather than run; any other
                 // mode is sent for execution.
                 if(s.getMode() == 2){
                	 ActivitySwitching.startViewSceneActivityForResult(getActivity(), s.sceneId);
                 }else{               
                	 invokeScene(s);
                 }
            }
        }
    });
		mMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onResultCallback(2, null);
				}

			}
		});

	}

	private void invokeScene(ControlScene scene) {
		if (scene != null) {
			// The status code picks the toast: 200 means success, 9999 means no central controller
			// was found, 604 means the controller is offline, and any other value means failure.
			SceneManger.getInstance().requestDevInvokeScence(scene.sceneId, new OnCallback<Boolean>() {

				@Override
				public void onResultCallback(int status, Boolean data) {
					if (200 == status) {
						mProgressUtil.showToast("执行成功!");
					} else if (status == 9999) {
						mProgressUtil.showToast("未找到中控设备!");
					} else if (status == 604) {
						mProgressUtil.showToast("中控不在线!");
					} else {
						mProgressUtil.showToast("执行失败!");
					}
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration in onActivityCreated, so a recreated view registers exactly
		// once again.
		SceneManger.getInstance().removeScencesChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// The view's tag must be a String or null, or this cast throws.
		String tag = (String) v.getTag();
		mProgressUtil.showToast(tag);
	}

	public void updateData() {
		if (mAdapter != null) {
			mLvOneKey.setAdapter(mAdapter);
			// The adapter refresh is posted to the main looper, so it runs on the UI thread after
			// the current message finishes.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					LogUtils.d(TAG, "onhidden :update");
					mAdapter.update(SceneManger.getInstance().getUnIntelligentScenes());
				}
			});
		}
	}

	public void requestOnekeyData() {
		// The callback only logs the outcome; this method does not update the adapter itself.
		SceneManger.getInstance().requestAllScenesAndSave("requetsScene", new OnCallback<Boolean>() {

			@Override
			public void onResultCallback(int status, Boolean data) {
				LogUtils.d(TAG, "status:" + status + "data:" + data);
			}
		});
	}

	@Override
	public void onScencesChangeListener() {
		// Replaces the adapter's data with SceneManger's current non-intelligent scenes on every
		// change notification.
		mAdapter.update(SceneManger.getInstance().getUnIntelligentScenes());
	}
}
