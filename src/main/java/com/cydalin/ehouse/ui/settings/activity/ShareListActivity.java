/*
 * Share screen that shows one grid cell per share channel, each with an icon and a label, and
 * closes through a back view. ShareSDK is started in onCreate and again in onStart and is stopped
 * in onDestroy. Any share progress dialog is cancelled each time the activity pauses.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.ShareSDK;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.Logger;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.util.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;

// 点击分享
public class ShareListActivity extends BaseActivity {
	/** Path of the image to share, given by the screen that opens the list. */
	public static final String EXTRA_IMAGE_PATH = "image_path";

	// 分享渠道
	private static final int[][] shareItems = new int[][]{
		{R.drawable.share_icon_qq, R.string.share_to_qq},
		{R.drawable.share_icon_qqzone, R.string.share_to_qzone},
		{R.drawable.share_icon_wechatmoments, R.string.share_to_moments},
		{R.drawable.share_icon_wechat, R.string.share_to_wechat},
		{R.drawable.share_icon_weibo, R.string.share_to_weibo}
	};

	private GridView gridView;
	private RelativeLayout backLayout;
	
	private void setupShareGrid() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// One map per channel row. The keys match the "from" array below, so SimpleAdapter puts
		// the integer icon id on the ImageView and the resolved label on the TextView. With five
		// rows, the grid shows five cells in row order.
		for (int[] shareItem : shareItems) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("item_icon", shareItem[0]);
			map.put("item_text", getString(shareItem[1]));
			data.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.share_list_item, 
				new String[]{"item_icon", "item_text"}, 
				new int[]{R.id.item_icon_image, R.id.item_name_text});
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ShareItemClickListener(this));
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_share_list;
	}

	@Override
	public void initData() {
		gridView = (GridView) findViewById(R.id.share_list_gridview);		
		backLayout = (RelativeLayout) findViewById(R.id.share_back_view);
		backLayout.setOnClickListener(new ShareBackListener(this));
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The grid is filled here, after super.onCreate, so this depends on initData having
		// already found gridView.
		setupShareGrid();
		ShareSDK.initSDK(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK();
	}
	
	@Override
	protected void onPause() {
		Logger.info("ShareListActivity", "onPause:cancelProgressDialog");
		super.onPause();
		// Called after super.onPause on every pause, not only when the activity is finishing.
		ShareHelper.cancelProgressDialog(ShareListActivity.this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ShareSDK.initSDK(getApplicationContext());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
