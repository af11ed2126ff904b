package com.cydalin.ehouse.ui.settings.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cydalin.common.OnCallback;
import com.cydalin.spotmau.R;

/**
 * 显示PopupWindow工具类
 */
public class ShowPopupWindowUtil{

	/**
	 * 上下文	
	 */
	private Context context;
	/**
	 * 弹出框对象
	 */
	private PopupWindow popupWindow = null;
	/**
	 * ListView控件
	 */
	private ListView listView;
	/**
	 * 实际使用布局父容器
	 */
	private LinearLayout layout;
	/**
	 * 适配器
	 */
	private PopupWindowAdapter adapter;

	/**
	 * Receives the clicked row position with error code 0.
	 */
	public OnCallback<Integer> itemOnCallBack;
	
	/**
	 * 默认构造器
	 */
	public ShowPopupWindowUtil() {}

	/**
	 * 有参构造器
	 * 
	 * @param context		上下文
	 * @param parentLayout	弹出框父布局
	 */
	public ShowPopupWindowUtil(Context context, int parentLayout) {
		this.context = context;
		initView(parentLayout);
	}

	public void setOnCallback(OnCallback<Integer> fastCallBack){
		// Passing null keeps the previous callback.
		if (fastCallBack != null) {
			itemOnCallBack = fastCallBack;
		}
	}
	
	/**
	 * 
	 * <p>
	 * <b>中文名:</b> 重载构造函数
	 * </P>
	 * <p>
	 * <b>英文名:</b> ShowPopupWindowUtil
	 * </P>
	 * <p>
	 * <b>功能描述:</b> 用于设置Popup中adapter布局是，默认使用R.layout.view_custom_popwindow_listview,
	 * </P>
	 * 
	 * @param context
	 */
	public ShowPopupWindowUtil(Context context) {
		// The default container must be a LinearLayout holding a ListView with id
		// popwindow_listview_layout.
		this(context,R.layout.view_custom_popwindow_listview);
	}

	/**
	 * 加载弹出框父布局并获取其中的ListView
	 * 
	 * @param parentLayout
	 */
	private void initView(int parentLayout) {
		this.layout = (LinearLayout) LayoutInflater.from(context).inflate(parentLayout, null);
		// parentLayout's root must be a LinearLayout, or this cast throws ClassCastException.
		this.listView = (ListView) layout.findViewById(R.id.popwindow_listview_layout);
	}

	/**
	 * 设定弹出框指定项是否可点击
	 * 
	 * @param index
	 *            索引
	 * @param isclickable
	 *            是否可点击
	 */
	public void setItemClickable(int index, boolean isclickable) {
		// Valid only after initPopupWindow, which creates the adapter.
		this.adapter.setItemClickable(index, isclickable);
	}

	/**
	 * 初始化弹出窗口的内容
	 * 
	 * @param text
	 *            各个条目文字
	 * @param icon
	 *            各个条目的icon      可为null
	 * @param itemLayout
	 *            列表项布局id
	 * @param parentLayout
	 *            弹出框父布局id
	 */
	public void initPopupWindow(String text[], int icon[], int itemLayout,int parentLayout) {
		this.initPopupWindow(text, icon, itemLayout,parentLayout, null, 0);
	}

	/**
	 * 初始化弹出窗口的内容
	 * 
	 * @param text
	 *            各个条目文字
	 * @param icon
	 *            各个条目的icon      可为null
	 * @param itemLayout
	 *            列表项布局id
	 * @param parentLayout
	 *            弹出框父布局id
	 * @param textColor
	 *            文字的颜色
	 * @param type
	 *            为0时宽度充满父容器，否则自适应内容
	 */
	public void initPopupWindow(String text[], int icon[], int itemLayout,int parentLayout, int[] textColor, int type) {
		
		// The container is inflated again so that each new PopupWindow gets a content view not
		// already attached to an earlier window.
		this.initView(parentLayout);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (itemOnCallBack != null) {
					SparseArray<Boolean> clickables = adapter.getClickables();

					// The callback fires only for clickable rows. The window is dismissed on any
					// tap, clickable or not.
					if (null == clickables.get(position) || true == clickables.get(position))
						itemOnCallBack.onResultCallback(0, position);
				}
				// Dismissing runs any listener set through setOnDismissListener.
				popupWindow.dismiss();
			}
		});

		this.adapter = new PopupWindowAdapter(context, text, icon,itemLayout);
		
		if (null != textColor) {
			adapter.setTextColor(textColor);
		}

		this.listView.setAdapter(this.adapter);

		// Each init creates a new window, so setOnDismissListener and the show methods must be
		// called after init to reach it.
		this.popupWindow = new PopupWindow(context);
		
		// type 0 fills the parent's width. Any other value wraps the content.
		if (type == 0) {
			this.popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		}else {
			this.popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		}
		this.popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setContentView(layout);
		// A background drawable lets outside touches and the back key dismiss the window on older
		// platform versions.
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listenter) {
		if (this.popupWindow != null) {
			popupWindow.setOnDismissListener(listenter);
		}
	}
	
	/**
	 * 初始化弹出窗口的内容
	 * 
	 * @param text
	 *            各个条目文字
	 * @param icon
	 *            各个条目的icon      可为null
	 * @param itemLayout
	 *            列表项布局id
	 */
	public void initPopupWindow(String text[], int icon[], int itemLayout) {
		this.initPopupWindow(text, icon, itemLayout,R.layout.view_custom_popwindow_listview);
	}

	/**
	 * 初始化弹出窗口的内容
	 * 
	 * @param text
	 *            各个条目文字
	 * @param icon
	 *            各个条目的icon      可为null
	 * @param itemLayout
	 *            列表项布局id
	 * @param color
	 *            文字的颜色
	 */
	public void initPopupWindow(String text[], int icon[], int itemLayout, int[] color) {
		this.initPopupWindow(text, icon, itemLayout, R.layout.view_custom_popwindow_listview,color, 0);
	}

	/**
	 * 显示气泡在中间下部的位置
	 * 
	 * @param v
	 *            根据那个View定位
	 */
	public void showBottom(View v) {
		// The show methods do nothing before initPopupWindow has been called.
		if (this.popupWindow != null)
			this.popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 显示气泡在指定视图的上方
	 * 
	 * @param v
	 *            根据那个View定位
	 */
	public void showTop(View v,int x,int y) {
		if (this.popupWindow != null) {
			// 获取指定视图在屏幕上的位置
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			
		    /* 
		     * 测量窗口的大小 
		     * 之前需要先将PopupWindow的布局ContentView先进行测量一下 
		     */  
		    popupWindow.getContentView().measure(0, 0);  
			this.popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,location[0]+x , location[1]-popupWindow.getContentView().getMeasuredHeight()+y);
		}
	}

	/**
	 * 显示气泡在右下部的位置
	 * 
	 * @param v
	 *            根据那个View定位
	 */
	public void showBottomRight(View v) {
		if (this.popupWindow != null)
			this.popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
	}

	public void showPopupWindow(View view, int xoff, int yoff) {
		if (this.popupWindow != null)
			this.popupWindow.showAsDropDown(view, xoff, yoff);
	}
	
	/**
	 * 刷新弹出框中列表项文字
	 * 
	 * @param names	新文字数据集合 
	 */
	public void updateTexts(String[] names) {
		if (null != this.adapter) {
			adapter.updateContentData(names);
		}
	}

}
