/*
 * Shows a list of ControlScene entries as grid cells, each with a name, an optional icon and an
 * alarm badge, and makes the final cell an "add" entry. updateEditStatus switches edit mode on or
 * off and picks one cell; only that cell shows a delete button and an underline drawable. Delete
 * asks SceneManger to remove the scene and, on success, drops it from the adapter and tells the
 * fragment to stop editing. After the last cell is drawn once per entry into edit mode, the
 * selected position is passed to the fragment.
 */
package com.cydalin.ehouse.ui.smartctrl.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.business.scene.utils.SceneUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.dynamicgridview.BaseDynamicGridAdapter;
import com.cydalin.ehouse.ui.smartctrl.fragment.OneKeyListFragment;
import com.cydalin.spotmau.R;

import java.util.List;

public class DyGridViewAdapter extends BaseDynamicGridAdapter {
	private static class ViewHolder {
		private LinearLayout mLayout;
		public TextView mName;
		public ImageView mMore;
		public ImageView mDel;
		public ImageView mAlarm;
	}

	private boolean isEdit = false;
	/**
	 * Limits handlerEdit to one run per entry into edit mode: updateEditStatus(true, …) clears it
	 * and handlerEdit sets it.
	 */
	private boolean isUpdate = false;
	/**
	 * Index of the cell picked for editing, compared with each position in getView.
	 */
	private int mCurPos;
	private Context mContext;
	private ProgressUtil mProgressUtil;

	private OneKeyListFragment mFragment;
	/**
	 * Same list object that was passed to set, so removals also reach the caller's list.
	 */
	private List<ControlScene> mData;

	public void setHandlerFragment(OneKeyListFragment fragment) {
		mFragment = fragment;
	}

	public DyGridViewAdapter(Context context, List<?> items, int columnCount) {
		super(context, items, columnCount);
		mContext = context;
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		mProgressUtil = new ProgressUtil((BaseActivity) mContext);
	}

	/**
	 * Only entering edit mode clears isUpdate, so the redraw started here sends the new position
	 * to the fragment once.
	 */
	public void updateEditStatus(boolean isEdit, int pos) {
		this.isEdit = isEdit;
		mCurPos = pos;
		if (isEdit) {
			isUpdate = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw, so the grid shows the new position only after the next refresh.
	 */
	public void setNewPos(int pos) {
		mCurPos = pos;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void set(List<?> items) {
		super.set(items);
		mData = (List<ControlScene>) items;
	}

	@Override
	public void remove(Object item) {
		super.remove(item);
		if (mData != null) {
			// The item leaves both the base adapter's items and the list given to set.
			mData.remove(item);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ControlScene info = (ControlScene) getItem(position);
		// A null item gets no binding; the recycled view, possibly null, is returned as is.
		if (info == null) {
			return convertView;
		}

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dynamic_grideview, null);
			viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.ll_onekeylist);
			viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_dygrid_name);
			viewHolder.mMore = (ImageView) convertView.findViewById(R.id.iv_dygrid_add);
			viewHolder.mDel = (ImageView) convertView.findViewById(R.id.iv_dygrid_del);
			viewHolder.mAlarm = (ImageView) convertView.findViewById(R.id.iv_dygrid_alarm);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The alarm badge shows only for mode 2 scenes that have a timing and are enabled.
		if (info.getMode() == 2 && info.getTiming() != null && info.enable == 1) {
			viewHolder.mAlarm.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mAlarm.setVisibility(View.GONE);
		}
		viewHolder.mName.setText(info.name);
		// The last cell is the "add" entry; it is hidden while editing
		if (position == getCount() - 1) {
			if (isEdit) {
				viewHolder.mLayout.setVisibility(View.INVISIBLE);
				viewHolder.mName.setVisibility(View.GONE);
				viewHolder.mMore.setVisibility(View.GONE);
				viewHolder.mDel.setVisibility(View.GONE);
			} else {
				viewHolder.mLayout.setVisibility(View.VISIBLE);
				viewHolder.mName.setVisibility(View.GONE);
				viewHolder.mMore.setVisibility(View.VISIBLE);
				viewHolder.mDel.setVisibility(View.GONE);
			}
		} else {
			if (isEdit && position == mCurPos) {
				viewHolder.mLayout.setVisibility(View.VISIBLE);
				viewHolder.mName.setVisibility(View.VISIBLE);
				viewHolder.mMore.setVisibility(View.GONE);
				viewHolder.mDel.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mLayout.setVisibility(View.VISIBLE);
				viewHolder.mName.setVisibility(View.VISIBLE);
				viewHolder.mMore.setVisibility(View.GONE);
				viewHolder.mDel.setVisibility(View.GONE);
			}
		}

		TextPaint paint = viewHolder.mName.getPaint();
		// Pixel width of the name, so the underline spans exactly the text.
		int width = (int) paint.measureText(info.name);
		Drawable bottomD;
		if (isEdit && position == mCurPos) {
			bottomD = mContext.getResources().getDrawable(R.drawable.iv_lien_bottom_un);
		} else {
			bottomD = mContext.getResources().getDrawable(R.drawable.iv_lien_bottom_none);
		}
		// For example, a name measuring 120 px gets an underline 120 px wide at the drawable's own
		// minimum height.
		bottomD.setBounds(0, 0, width, bottomD.getMinimumHeight());

		if (!StringUtils.stringEmpty(info.icon)) {
			Drawable topD = mContext.getResources().getDrawable(SceneUtils.getIdsByName(info.icon));
			topD.setBounds(0, 0, topD.getMinimumWidth(), topD.getMinimumHeight());
			viewHolder.mName.setCompoundDrawables(null, topD, null, bottomD);
		} else {
			// With no icon, the underline is cleared as well, even on the cell being edited.
			viewHolder.mName.setCompoundDrawables(null, null, null, null);
		}

		// The listener is set again on every bind because recycled views would otherwise keep the
		// old scene and position.
		viewHolder.mDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.d("DyGridViewAdapter", "del position:" + position);
				mProgressUtil.showProgressDialog("正在删除场景", false);
				SceneManger.getInstance().requestRemoveScene(info.sceneId,
						new OnCallback<Boolean>() {

							@Override
							public void onResultCallback(int code, Boolean data) {
								mProgressUtil.cancelProgressDialog();
								// 200 means removed; 9999 and 604 get their own messages and any
								// other code gets a generic failure message.
								if (200 == code) {
									DyGridViewAdapter.this.remove(info);
									mFragment.stopEdit();
								} else if (code == 9999) {
									Toast.makeText(mContext, "未找到中控设备!", Toast.LENGTH_SHORT).show();
								} else if (code == 604) {
									Toast.makeText(mContext, "中控不在线!", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});

		// Once the last cell has been drawn, hand the edit state to the fragment
		if (position == getCount() - 1 && !isUpdate) {
			handlerEdit();
		}
		return convertView;
	}

	private void handlerEdit() {
		// With no fragment or outside edit mode nothing is sent, but isUpdate is still set so
		// later redraws skip this call.
		if (mFragment != null && isEdit) {
			mFragment.startEidtMode(mCurPos);
		}
		isUpdate = true;
	}

}
