/*
 * Binds a list of ControlScene objects to rows that show the scene name, its trigger device and
 * condition, up to three command device/operation pairs, an enable switch and, for the row under
 * edit, a delete icon. Edit mode is driven from outside through setEditPostion, which marks one
 * row as curPos and reports the state through EditStateListener. Tapping the switch, the delete
 * icon or the name of the edited row sends update or remove requests through SceneManger and
 * refreshes the list in their callbacks. The isNetWorking flag is shared by the switch and name
 * handlers, so a toggle in flight blocks further toggles and name taps until its delayed result
 * arrives.
 */
package com.cydalin.ehouse.ui.smartctrl.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.product.Packet;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomDialog;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景列表的适配器
 */
public class SmartCtrlListAdapter extends BaseAdapter{

    /**
     * Log tag used for the debug lines in getView and in the delete handler.
     */
    private static final String TAG = "smartctrlOP";
    private Context mContext = null;
    private List<ControlScene> mListData = null;
    /**
     * Position of the row under edit; -1 means no row is being edited, and setEditPostion keeps
     * isEditing equal to curPos != -1.
     */
    private int curPos = -1;
    private boolean isEditing = false;
    /**
     * True from the moment a switch tap sends its update until the delayed result runs; while set,
     * switch taps are ignored, name taps do nothing and getView leaves the switch background (the
     * loading icon) untouched.
     */
    private boolean isNetWorking = false;
    private ProgressUtil mProgressUtil;
    private CustomDialog mCustomDialog;
    private EditText mNameHint;
    /**
     * Created on the thread that builds the adapter, so the Runnable posted after a toggle result
     * runs on that thread's looper, where the list can be refreshed.
     */
    private Handler handler = new Handler();
    private EditStateListener mlistener;
    /**
     * Loaded once and shared by every row; the tapped switch plays it while its request is pending
     * and clears it when the result is applied.
     */
    private Animation anim;

    /**
     * The context must be a BaseActivity, because the ProgressUtil used for toasts and the delete
     * progress dialog is built from it; any other Context fails the cast here.
     */
    public SmartCtrlListAdapter(Context mContext, List<ControlScene> list) {
        this.mContext = mContext;
        // The list is kept by reference, so a successful delete removes the scene from the
        // caller's list as well.
        this.mListData = list;
        this.mProgressUtil = new ProgressUtil((BaseActivity)mContext);
        this.anim = AnimationUtils.loadAnimation(mContext,R.anim.anim_switch_loading );
    }

    /**
     * Replaces the backing list reference and redraws all rows; null is allowed and yields an
     * empty list through getCount.
     */
    public void setData(List<ControlScene> list){
        this.mListData = list;
        this.notifyDataSetChanged();
    }

    /**
     * Enters edit mode for row pos, or leaves it when pos is -1. For example setEditPostion(2)
     * makes row 2 show its delete icon and underline, hides every row's switch and calls
     * editState(true); setEditPostion(-1) restores the switches and calls editState(false). The
     * redraw is requested before the listener is told.
     */
    public void setEditPostion(int pos){
        if (pos != -1){
            isEditing = true;
        }else{
            isEditing = false;
        }
        curPos = pos;
        this.notifyDataSetChanged();
        if (mlistener != null){
            mlistener.editState(isEditing);
        }
    }
    public boolean isEditing(){
        return isEditing;
    }
    @Override
    public int getCount() {
        return mListData != null ? mListData.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Guards against a null list and out-of-range positions by returning null instead of
        // throwing.
        return getCount() > 0 && position >= 0 && position < mListData.size() ?
                mListData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when a scene before them is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Reads the list directly, relying on the framework to pass only positions below getCount.
        final ControlScene s = mListData.get(position);
        if (s != null){
            ViewHolder holder = null;
            // New rows inflate the item layout and cache every child view in a ViewHolder kept as
            // the view's tag; recycled rows reuse that holder instead of searching the view tree
            // again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_smartctl_listitem, null);
                holder.mOp1 = (LinearLayout)convertView.findViewById(R.id.ll_smatrt_op1);
                holder.mOp2 = (LinearLayout)convertView.findViewById(R.id.ll_smatrt_op2);
                holder.mOp3 = (LinearLayout)convertView.findViewById(R.id.ll_smatrt_op3);
                holder.mLayout = (LinearLayout) convertView.findViewById(R.id.ll_smartctrl_item_layout);
                holder.mSwitch = (LinearLayout)convertView.findViewById(R.id.ll_smartctrl_switch);
                holder.mIvDel = (ImageView) convertView.findViewById(R.id.iv_smartctrl_del);
                holder.mIvMore = (ImageView) convertView.findViewById(R.id.iv_smartctrl_more);
                holder.mBtnSwitch = (ImageView) convertView.findViewById(R.id.iv_smartctrl_switch);
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_smartctrl_name);
                holder.mTvCDev = (TextView) convertView.findViewById(R.id.tv_smartctrl_condname);
                holder.mTvCOp = (TextView) convertView.findViewById(R.id.tv_smartctrl_condition);
                holder.mTvDev1 = (TextView) convertView.findViewById(R.id.tv_smartctrl_devname1);
                holder.mTvOp1 = (TextView) convertView.findViewById(R.id.tv_smartctrl_oper1);
                holder.mTvDev2 = (TextView) convertView.findViewById(R.id.tv_smartctrl_devname2);
                holder.mTvOp2 = (TextView) convertView.findViewById(R.id.tv_smartctrl_oper2);
                holder.mTvDev3= (TextView) convertView.findViewById(R.id.tv_smartctrl_devname3);
                holder.mTvOp3 = (TextView) convertView.findViewById(R.id.tv_smartctrl_oper3);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            IntelligentBean itel = s.getTrigger();
            // A scene without a trigger collapses its whole content layout; nothing else on the
            // row is bound and no listeners are attached.
            if (itel == null){
                holder.mLayout.setVisibility(View.GONE);
            }else {
                holder.mLayout.setVisibility(View.VISIBLE);
                TextPaint p = holder.mTvName.getPaint();
                // The name's pixel width sizes the bottom drawable below, so the underline spans
                // exactly the text.
                int wi = (int)p.measureText(s.name);
                Drawable rightDrawable = null;
                // Only the row under edit gets the visible underline and the delete icon; every
                // other row uses the no-underline drawable and hides the delete icon, so recycled
                // rows are reset on each bind.
                if (position == curPos){
                    holder.mIvDel.setVisibility(View.VISIBLE);
                    rightDrawable = mContext.getResources().getDrawable(R.drawable.iv_lien_bottom);
                }else {
                    holder.mIvDel.setVisibility(View.GONE);
                    rightDrawable = mContext.getResources().getDrawable(R.drawable.iv_lien_bottom_none);
                }
                // setCompoundDrawables draws nothing without explicit bounds; the width is the
                // text width and the height is the drawable's own minimum height.
                rightDrawable.setBounds(0, 0, wi, rightDrawable.getMinimumHeight());
                holder.mTvName.setText(s.name);
                holder.mTvName.setCompoundDrawables(null,null,null,rightDrawable);
               // The condition device is looked up by the trigger's dev_id; when it has no name
               // the product name for its productId is shown, and when it is not found both
               // condition texts are cleared.
               Device dev = DeviceCenter.getInstance().getDeviceById(itel.dev_id);
                if (dev != null){
                    holder.mTvCDev.setText(StringUtils.stringEmpty(dev.name)? Packet.getInstance().gainProductName(dev.productId):dev.name);
                    holder.mTvCOp.setText(StringUtils.stringEmpty(itel.getOperationStatus())? "":itel.getOperationStatus());
                }else {
                    holder.mTvCDev.setText("");
                    holder.mTvCOp.setText("");
                }

                ArrayList<ControlScene.InstructionWrapper> cmds = s.getCmds();
                if (cmds != null && cmds.size() > 0){
                    // At most three operation slots exist. One or two commands hide the unused
                    // slots with INVISIBLE, which keeps the row height; exactly three shows the
                    // third device and operation; four or more (say five) keep the third slot
                    // visible but replace its texts with the "more" icon.
                    switch (cmds.size()){
                        case 1:
                            holder.mOp1.setVisibility(View.VISIBLE);
                            holder.mOp2.setVisibility(View.INVISIBLE);
                            holder.mOp3.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            holder.mOp1.setVisibility(View.VISIBLE);
                            holder.mOp2.setVisibility(View.VISIBLE);
                            holder.mOp3.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            holder.mOp1.setVisibility(View.VISIBLE);
                            holder.mOp2.setVisibility(View.VISIBLE);
                            holder.mOp3.setVisibility(View.VISIBLE);
                            holder.mIvMore.setVisibility(View.GONE);
                            holder.mTvDev3.setVisibility(View.VISIBLE);
                            holder.mTvOp3.setVisibility(View.VISIBLE);
                            break;
                        default:
                            holder.mOp1.setVisibility(View.VISIBLE);
                            holder.mOp2.setVisibility(View.VISIBLE);
                            holder.mOp3.setVisibility(View.VISIBLE);
                            holder.mIvMore.setVisibility(View.VISIBLE);
                            holder.mTvDev3.setVisibility(View.GONE);
                            holder.mTvOp3.setVisibility(View.GONE);
                            break;

                    }
                    // The switch appears only outside edit mode and only when there is at least
                    // one command. While a toggle is pending the background is not reset, so the
                    // loading icon set on tap survives redraws.
                    if (!isEditing){
                        holder.mSwitch.setVisibility(View.VISIBLE);
                        if (!isNetWorking){
                            if (s.enable == 1){
                                holder.mBtnSwitch.setBackgroundResource(R.drawable.btn_switch_on);
                            }else {
                                holder.mBtnSwitch.setBackgroundResource(R.drawable.btn_switch_off);
                            }

                        }

                        LogUtils.d(TAG,"positino:"+position+" enable:"+(s.enable == 1));
                    }else {
                        holder.mSwitch.setVisibility(View.INVISIBLE);
                    }
                }else {
                    holder.mOp1.setVisibility(View.INVISIBLE);
                    holder.mOp2.setVisibility(View.INVISIBLE);
                    holder.mOp3.setVisibility(View.INVISIBLE);
                    holder.mSwitch.setVisibility(View.INVISIBLE);
                }

                // Listeners are reattached on every bind so they capture this row's scene and
                // position rather than whatever the recycled view showed before.
                holder.mBtnSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Toggling is allowed only when FamilyUtils.isCurrenUsrHeader() returns
                        // true; otherwise a toast is shown and nothing is sent.
                        if (FamilyUtils.isCurrenUsrHeader()){
                            if(!isNetWorking) {
                                isNetWorking = true;
                                if (mlistener != null){
                                    mlistener.isNetWorking(isNetWorking);
                                }
                                final boolean wasEnabled = s.enable == 1 ? true : false;
                                ControlScene sc = null;
                                try {
                                    // The request carries a clone with the flipped value, so the
                                    // bound scene keeps its old state until the server answers.
                                    sc = s.clone();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                                if (sc != null) {
                                    sc.enable = wasEnabled ? 0 : 1;
                                    // The switch shows a spinning loading icon until the result
                                    // Runnable clears the animation and the list redraw restores
                                    // the on/off background.
                                    v.setBackgroundResource(R.drawable.icon_loading);
                                    v.startAnimation(anim);
                                    SceneManger.getInstance().requestUpdateScene(sc, new OnCallback<Boolean>() {

                                        @Override
                                        public void onResultCallback(final int status, final Boolean data) {
                                            // The result is applied one second later on the
                                            // adapter's handler, which also keeps the loading icon
                                            // visible for at least that long.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Status 200 stores the flipped value; every other
                                                    // status writes back the original. Traced for a
                                                    // scene with enable 1: wasEnabled is true, success
                                                    // sets 0, and failure evaluates !true ? 0 : 1 and
                                                    // sets 1 again. Codes 9999 and 604 differ from the
                                                    // rest only in the toast shown.
                                                    if (200 == status) {
                                                        s.enable = wasEnabled ? 0 : 1;
                                                    } else if (status == 9999) {
                                                        s.enable = !wasEnabled ? 0 : 1;
                                                        mProgressUtil.showToast("未找到中控设备,无法进行修改!");
                                                    } else if (status == 604) {
                                                        s.enable = !wasEnabled ? 0 : 1;
                                                        mProgressUtil.showToast("中控不在线,无法进行修改!");
                                                    } else {
                                                        s.enable = !wasEnabled ? 0 : 1;
                                                        mProgressUtil.showToast("操作失败，请稍后重试");
                                                    }
                                                    v.clearAnimation();
                                                    // Clearing the flag and telling the listener before
                                                    // the redraw lets the next bind draw the switch from
                                                    // s.enable again.
                                                    isNetWorking = false;
                                                    if (mlistener != null) {
                                                        mlistener.isNetWorking(isNetWorking);
                                                    }
                                                    notifyDataSetChanged();
                                                }
                                            }, 1000);
                                        }
                                    });
                                }
                            }
                        }else {
                            mProgressUtil.showToast("只有家长才能进行操作");
                        }
                    }

                });

                holder.mIvDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d(TAG,"del:");
                        // The progress dialog is not cancelable and stays up until the remove
                        // callback returns, whatever the status.
                        mProgressUtil.showProgressDialog("正在删除场景",false);

                            SceneManger.getInstance().requestRemoveScene(s.sceneId, new OnCallback<Boolean>(){

                                @Override
                                public void onResultCallback(int status, Boolean data) {
                                    mProgressUtil.cancelProgressDialog();

                                    // On success the scene is removed from the backing list and
                                    // edit mode is left through setEditPostion(-1), which redraws
                                    // and calls editState(false); failures only show a toast and
                                    // keep the row in edit mode.
                                    if (200 == status){
                                        mListData.remove(s);
                                        setEditPostion(-1);
                                    }else if(status == 9999){
                                        mProgressUtil.showToast("未找到中控设备，无法进行删除!");
                                    }else if(status == 604 ){
                                        mProgressUtil.showToast("中控不在线，无法进行删除!");
                                    }else {
                                        mProgressUtil.showToast("删除失败");
                                    }
                                }
                            });
                    }
                });

                holder.mTvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Name taps are ignored while a toggle is pending. Outside edit mode, or
                        // on a row other than curPos, the tap goes to onItemClick; on the row
                        // under edit it opens the rename dialog.
                        if (!isNetWorking){
                            if (!isEditing || curPos != position){
                                if (mlistener != null){
                                    mlistener.onItemClick(position);
                                }
                            }else {
                                createNamedDialog(s);
                            }
                        }

                    }
                });
                // Fills the device name and operation text for the first three commands; commands
                // past index 2 are not shown, and a null command or unknown device is only logged,
                // leaving that slot's texts as they were.
                if (cmds != null && cmds.size() > 0){
                    for (int i = 0 ; i < cmds.size(); i++){
                        if (cmds.get(i) != null && DeviceCenter.getInstance().getDeviceById(cmds.get(i).devId)!= null) {
                            switch (i){
                                case 0:
                                    Device dev0 = DeviceCenter.getInstance().getDeviceById(cmds.get(0).devId);
                                    // Same fallback as for the trigger device: an empty device
                                    // name uses the product name, and a null status becomes an
                                    // empty string.
                                    holder.mTvDev1.setText(StringUtils.stringEmpty(dev0.name)? Packet.getInstance().gainProductName(dev0.productId):dev0.name);
                                    holder.mTvOp1.setText(cmds.get(0).getInstructionsStatus() == null ? "":cmds.get(0).getInstructionsStatus());
                                    break;
                                case 1:
                                    Device dev1 = DeviceCenter.getInstance().getDeviceById(cmds.get(1).devId);
                                    holder.mTvDev2.setText(StringUtils.stringEmpty(dev1.name)? Packet.getInstance().gainProductName(dev1.productId):dev1.name);
                                    holder.mTvOp2.setText(cmds.get(1).getInstructionsStatus() == null ? "":cmds.get(1).getInstructionsStatus());
                                    break;
                                case 2:
                                    Device dev2 = DeviceCenter.getInstance().getDeviceById(cmds.get(2).devId);
                                    holder.mTvDev3.setText(StringUtils.stringEmpty(dev2.name)? Packet.getInstance().gainProductName(dev2.productId):dev2.name);
                                    holder.mTvOp3.setText(cmds.get(2).getInstructionsStatus() == null ? "":cmds.get(2).getInstructionsStatus());
                                    break;
                                default:
                                    break;
                            }
                        }else {
                            LogUtils.d(TAG,"cmd"+i+"is null or dev is null");
                        }
                    }
                }
            }
        }
        return convertView;
    }



    /**
     * Caches one row's child views so that getView looks each of them up only once per inflated
     * row.
     */
    private static class ViewHolder{
       public  LinearLayout mOp1,mOp2,mOp3;
       public LinearLayout mLayout,mSwitch;
       public  ImageView mIvDel,mIvMore,mBtnSwitch;
       public  TextView mTvName,mTvCOp,mTvCDev,mTvDev1,mTvOp1,mTvDev2,mTvOp2,mTvDev3,mTvOp3;
    }
    // Scene currently being renamed; the dialog and its callback are created only once
    private ControlScene mNamingScene;
    /**
     * Name the scene had when the dialog opened; it is restored on a failed update because the new
     * name is written into the scene before the request is sent.
     */
    private String oName = "";
    /**
     * Opens the rename dialog for s. mNamingScene and oName are set on every call, so the single
     * callback built on first use always acts on the latest scene. A reused dialog has its text
     * cleared and its hint set to the current name.
     */
    private void createNamedDialog(final ControlScene s){
        if (s != null){
            mNamingScene = s;
            oName = s.name;
            if (mCustomDialog == null){
                mCustomDialog = new CustomDialog(mContext);
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_onekeyctrl_named_layout, null);
                mNameHint = (EditText) view.findViewById(R.id.et_name_hint);
                mCustomDialog.setContentView(view);
                // Not cancelable, so it closes only through the cancel button or a successful
                // rename.
                mCustomDialog.setCancelable(false);
                mCustomDialog.setButtonText("取消", "确认");
                mNameHint.setHint(s.name);
                mCustomDialog.setButtonProperty(new CustomDialog.IDialogsCallBack() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType buttonType, final CustomDialog thisDialogs) {
                        switch (buttonType) {
                            case leftButton:
                                mCustomDialog.cancel();
                                break;
                            case rightButton:
                                final ControlScene scene = mNamingScene;
                                final String oldName = oName;
                                // An empty entry shows a toast and leaves the dialog open without
                                // sending a request.
                                if (StringUtils.stringEmpty(mNameHint.getText().toString())) {
                                    mProgressUtil.showToast("命名不能为空");
                                } else {
                                    // The scene is renamed locally first; on status 200 the dialog
                                    // closes, while on any other status the name is reverted and
                                    // the dialog stays open for another try. The list is redrawn
                                    // in every case.
                                    scene.name = mNameHint.getText().toString();
                                    SceneManger.getInstance().requestUpdateScene(scene, new OnCallback<Boolean>() {

                                        @Override
                                        public void onResultCallback(int status, Boolean data) {
                                            if (200 == status) {
                                                mCustomDialog.cancel();
                                            } else if (status == 9999) {
                                                scene.name = oldName;
                                                mProgressUtil.showToast("未找到中控设备,无法进行修改名称!");
                                            } else if (status == 604) {
                                                scene.name = oldName;
                                                mProgressUtil.showToast("中控不在线,无法进行修改名称!");
                                            } else {
                                                scene.name = oldName;
                                                mProgressUtil.showToast("改名失败");
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                                break;
                        }
                    }
                });

            }else {
                if (mNameHint != null){
                    mNameHint.setText("");
                    mNameHint.setHint(s.name);
                }
            }
            mCustomDialog.show();
        }

    }

    /**
     * Only one listener is held; a new call replaces the previous one, and null turns
     * notifications off.
     */
    public void setEditStatusListener(EditStateListener l){
        mlistener = l;
    }

    /**
     * list中每个item的编辑状态变化的内容
     */
    public interface EditStateListener{
        /**
         * Called by setEditPostion after each redraw request, with true while a row is under edit.
         */
        void editState(boolean isEditing);
        /**
         * Receives the tapped row's position when a name is tapped outside edit mode or on a row
         * other than the edited one.
         */
        void onItemClick(int pos);
        /**
         * Called with true when a switch request starts and with false once its delayed result has
         * been applied.
         */
        void isNetWorking(boolean isNetWorking);
    }
}
