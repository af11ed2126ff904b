/*
 * Backs the family permission list: pending join applications come first, then current members,
 * all in one row layout. Each row has an operation button that opens a bottom popup of actions.
 * resetData builds the mixed list, getItemViewType tells the two kinds apart by class, and getView
 * fills the shared ViewHolder to match. Popup choices become calls on the FamilyPermController
 * given to the constructor, which also dims the background while a popup is open. Two
 * ShowPopupWindowUtil instances, one per row kind, are created on first use and reused for every
 * row.
 */
package com.cydalin.ehouse.ui.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.ui.settings.controller.FamilyPermController;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员权限设置界面Adapter
 */
public class FamilyPermAdapter extends BaseAdapter{

	private static final String TAG = "FamilyPermAdapter";
	
	private Context mContext;
	private List<Object> mDataList;
	private FamilyPermController mController;
	/**
	 * 成员列表项与申请加入列表项的操作弹出框
	 */
	private ShowPopupWindowUtil mPopupWindowUtil1,mPopupWindowUtil2;
	/**
	 * Labels for member rows. The index the popup reports back (0 grant parent rights, 1
	 * blacklist, 2 delete) must stay in step with the switch in the member click handler.
	 */
	private String[] mTxtArray1={"授予家长权限","加入黑名单","删除用户"};
	/**
	 * Color resource ids matched by index to mTxtArray1, with the delete entry in orange.
	 * PopupWindowAdapter uses its default color for any position past the end of this array.
	 */
	private int[] mTxtColor1={R.color.popupwindow_item_text_css,R.color.popupwindow_item_text_css,R.color.text_orange_color};
	
	/**
	 * Labels for application rows, matched by index to the switch in the application click
	 * handler: 0 approve, 1 reject, 2 blacklist.
	 */
	private String[] mTxtArray2={"通过","拒绝","加入黑名单"};
	private int[] mTxtColor2={R.color.text_green_nomal,R.color.popupwindow_item_text_css,R.color.popupwindow_item_text_css};
	/**
	 * Scratch copy used only inside resetData so that filtering can remove from list2 while
	 * looping; it is emptied again at the end of each call.
	 */
	private ArrayList<FamilyApplyInfo> mTempData = new ArrayList<FamilyApplyInfo>();
	
	/**
	 * ImageLoader方式显示网络图片
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.chcd_headimage_logged)
			.showImageForEmptyUri(R.drawable.chcd_headimage_logged)
			.showImageOnFail(R.drawable.chcd_headimage_logged)
			.cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new CircleBitmapDisplayer())
			.build();
	
	public FamilyPermAdapter(Context context,FamilyPermController controller) {
		mContext = context;
		mDataList = new ArrayList<Object>();
		mController = controller;
	}


	/**
	 * 更新列表数据，已通过或已拒绝的申请不显示
	 * 
	 * @param list1 家庭成员列表
	 * @param list2 申请加入列表
	 */
	@SuppressWarnings("unchecked")
	public void resetData(List<FamilyMemberInfo> list1,ArrayList<FamilyApplyInfo> list2){
		// Rebuilds from scratch, so rows never pile up across calls.
		mDataList.clear();
		
		// Loops over a shallow clone because removing from list2 during its own for-each would
		// throw ConcurrentModificationException. list2, the caller's own list, is changed in
		// place.
		mTempData = (ArrayList<FamilyApplyInfo>) list2.clone();
		if (list2.size() > 0) {
			for (FamilyApplyInfo info : mTempData) {
				// Only applications with neither status stay visible; for example, statuses
				// [other, approve, reject] leave just the first entry.
				if ("approve".equals(info.status) || "reject".equals(info.status)) {
					list2.remove(info);
				}
			}
		}
		
		LogUtils.d(TAG, "data1:"+list1+"data2:"+list2);
		// Applications are added before members, so they show at the top.
		mDataList.addAll(list2);
		mDataList.addAll(list1);
		notifyDataSetChanged();
		
		mTempData.clear();
	}
	
	@Override
	public int getCount() {
		return mDataList!=null&&mDataList.size()>0? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for positions at or past the end.
		return mDataList!=null&&mDataList.size()>0&&position<mDataList.size()? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 marks a member row and 1 an application row; any other object also gets 0.
		Object obj = mDataList.get(position);
		if (obj instanceof FamilyMemberInfo) {
			return 0;
		}
		if (obj instanceof FamilyApplyInfo) {
			return 1;
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(mDataList != null && mDataList.size() > 0) {
			Object obj = mDataList.get(position);
			if (obj != null) {
				// Both row kinds share one layout, so any recycled view already carries a usable
				// ViewHolder in its tag.
				if(convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_familypermission_listitem, null);
					holder.mLogo = (ImageView) convertView.findViewById(R.id.iv_fpermission_logo);
					holder.mName = (TextView) convertView.findViewById(R.id.tv_fpermission_name);
					holder.mRole = (TextView) convertView.findViewById(R.id.tv_fpermission_role);
					holder.mOpereate = (ImageView) convertView.findViewById(R.id.iv_fpermission_operate);
					holder.mPhone = (TextView) convertView.findViewById(R.id.tv_fpermission_phone);
					holder.mHint = (TextView) convertView.findViewById(R.id.tv_fpermission_rolehint);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				if (getItemViewType(position) == 0) {/**正常列表项*/
					final FamilyMemberInfo info = (FamilyMemberInfo) obj;
					ImageLoader.getInstance().displayImage(info.avatar, holder.mLogo, options);
					holder.mName.setText(info.name);
					holder.mPhone.setText("("+info.phone+")");
					
					holder.mHint.setText("权限：");
					
					// Only the exact role "family_member" is shown as member; any other role,
					// including null, is shown as parent in green.
					if ("family_member".equals(info.role)) {
						holder.mRole.setText("成员");
						holder.mRole.setTextColor(ResourceUtils.getResourcesColor(R.color.text_thin_white_color));
					} else {
						holder.mRole.setText("家长");
						holder.mRole.setTextColor(ResourceUtils.getResourcesColor(R.color.text_green_nomal));
					}
					
					/**
					 * 登录账号为家长帐号才显示列表项功能按钮，且不能对自已操作
					 */
					if (FamilyUtils.isCurrenUsrHeader()) {
						// The logged-in user's own row is matched by phone number, so a parent
						// cannot act on themselves.
						User user = DBUser.getLastLoginUser();
						if (user != null && user.user_id > 0) {
							if (user.phone.equals(info.phone)) {
								holder.mOpereate.setVisibility(View.GONE);
							} else {
								holder.mOpereate.setVisibility(View.VISIBLE);
							}
						}
					} else {
						holder.mOpereate.setVisibility(View.GONE);
					}
					
					// A new listener is bound each time the row is bound, capturing this row's
					// info, so a recycled view always acts on the member it currently shows.
					holder.mOpereate.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (mPopupWindowUtil1 == null) {
								mPopupWindowUtil1 = new ShowPopupWindowUtil(mContext);
							}
							// Dims the background before the popup shows; the dismiss listener
							// below undoes it.
							mController.updateAlphaBg(true);
							// Each click rebuilds the list, adapter and PopupWindow, here at full
							// width. The dismiss listener must therefore be attached afterwards,
							// because it only reaches the PopupWindow that exists at that moment.
							mPopupWindowUtil1.initPopupWindow(mTxtArray1, null, R.layout.view_custom_popwindow_listview_item, mTxtColor1);
							mPopupWindowUtil1.showBottom(v);
							mPopupWindowUtil1.setOnCallback(new OnCallback<Integer>() {
								
								@Override
								public void onResultCallback(int errorCode, Integer data) {
									LogUtils.d(TAG, data+"");
									// data is the tapped position. It is reported only for items
									// still marked clickable, and this adapter never disables any.
									switch (data) {
									case 0://授予家长权限
										mController.grantHeadOperate(info.user_id,info.name, info.phone);
										break;
									case 1://加入黑名单
										mController.addBlackList(info.user_id,false);
										break;
									case 2://删除用户
										mController.delFamilyMember(info.user_id);
										break;
									default:
										break;
									}
								}
							});
							mPopupWindowUtil1.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
								@Override
								public void onDismiss() {
									mController.updateAlphaBg(false);
								}
							});
						}
					});
					
				}else if(1 == getItemViewType(position)) {/**申请加入列表项*/
					final FamilyApplyInfo info = (FamilyApplyInfo) obj;
					ImageLoader.getInstance().displayImage(info.avatar, holder.mLogo, options);
					holder.mName.setText(info.username);
					holder.mPhone.setText("("+info.phone+")");
					// Cleared because the view may be recycled from a member row that had set a
					// role.
					holder.mRole.setText("");
					holder.mHint.setText("申请加入'"+FamilyUtils.getCurrentHomeName()+"'");
					// Application rows always show the button, whoever is logged in, because the
					// parent check above applies only to member rows.
					holder.mOpereate.setVisibility(View.VISIBLE);
					holder.mOpereate.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (mPopupWindowUtil2 == null) {
								mPopupWindowUtil2 = new ShowPopupWindowUtil(mContext);
							}
							mController.updateAlphaBg(true);
							mPopupWindowUtil2.initPopupWindow(mTxtArray2, null, R.layout.view_custom_popwindow_listview_item, mTxtColor2);
							mPopupWindowUtil2.showBottom(v);
							mPopupWindowUtil2.setOnCallback(new OnCallback<Integer>() {
								
								@Override
								public void onResultCallback(int errorCode, Integer data) {
									LogUtils.d(TAG, data+"");
									switch (data) {
									case 0://通过
										mController.auditApplys("approve",info.user_id,info.username,false);
										break;
									case 1://拒绝
										mController.auditApplys("reject",info.user_id,info.username,false);
										break;
									case 2://加入黑名单
										// Blacklisting an applicant is sent as a reject with the
										// last flag set to true.
										mController.auditApplys("reject",info.user_id,info.username,true);
										break;
									default:
										break;
									}
								}
							});
							mPopupWindowUtil2.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
								@Override
								public void onDismiss() {
									mController.updateAlphaBg(false);
								}
							});
						}
					});
				}
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		/**
		 * 列表项成员头像
		 */
		public ImageView mLogo;
		/**
		 * 列表项成员昵称
		 */
		public TextView mName;
		/**
		 * 成员权限
		 */
		public TextView mRole;
		/**
		 * 列表项功能按钮
		 */
		public ImageView mOpereate;
		
		public TextView mPhone;
		
		public TextView mHint;
	}
	
}
