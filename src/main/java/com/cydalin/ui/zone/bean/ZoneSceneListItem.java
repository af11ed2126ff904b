/*
 * Row view holder for one scene in a zone's scene list. Whether an ItemTouchHelper is supplied
 * selects one of two modes: with a helper the row shows a drag handle and a delete button, and
 * without one it shows a run button. bind fills the row from a ControlScene, swapping in the scene
 * manager's stored copy when one exists, and that scene is what running, deleting and moving out
 * of the zone act on. A long press by the family head on a non-fixed zone in run mode opens a
 * bottom menu. The menu's only action moves the scene to the first zone in the zone manager's
 * list, and results come back through ResultCallback handlers.
 */
package com.cydalin.ui.zone.bean;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.scene.SceneDialogs;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.zonebatch.adapter.ItemRemoveListener;
import app.component.AppServices;

public class ZoneSceneListItem extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    private static final String TAG = "ZoneSceneListItem";
    private TextView mNameView;
    private TextView mHandleView;
    private ImageView mIconView;
    private ImageView mMidLine;

    /**
     * Null selects run mode, and non-null enables the drag handle and the delete button. Each bind
     * replaces it.
     */
    private ItemTouchHelper mHelper;
    /**
     * Set by bind. The run, delete and remove paths all act on this scene.
     */
    private ControlScene mSceneInfo;
    private Context mContext;

    /**
     * When true, the delete button deletes the scene on the server after a permission check and a
     * confirmation. When false, it only asks mItemDelListener to drop the row.
     */
    private boolean mNeedDel = false;
    /**
     * Created on the first long press that qualifies and reused after that.
     */
    private ZoneSceneEditPopwindow mZoneSceneEditPopwindow;
    private ZoneGroup mGroup;
    private TextView mLookView;
    ItemRemoveListener mItemDelListener;
    private ImageView mIvDel;

    public ZoneSceneListItem(Context context, View itemView, ZoneGroup mGroup, ItemTouchHelper touchHelper) {
        super(itemView);

        this.mHelper = touchHelper;
        this.mContext = context;
        this.mGroup = mGroup;

        mIconView = (ImageView) itemView.findViewById(R.id.view_scene_icon);
        mNameView = (TextView) itemView.findViewById(R.id.scene_name_view);
        mHandleView = (TextView) itemView.findViewById(R.id.scene_handle_view);
        mLookView = (TextView) itemView.findViewById(R.id.scene_look_view);
        mMidLine = (ImageView) itemView.findViewById(R.id.zonescene_midline);
        mIvDel = (ImageView) itemView.findViewById(R.id.view_scene_del);

        // Initial mode visibility. bind repeats this with the helper it receives, so these values
        // hold only until the first bind.
        if (mHelper == null) {
            mHandleView.setVisibility(View.GONE);
            mLookView.setVisibility(View.VISIBLE);
            mIvDel.setVisibility(View.INVISIBLE);
        } else {
            mHandleView.setVisibility(View.VISIBLE);
            mLookView.setVisibility(View.GONE);
            mIvDel.setVisibility(View.VISIBLE);
        }

        mIvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNeedDel){
                    // Users who are not the family head need access as judged by the zone manager.
                    // Otherwise a no-permission toast is shown and nothing is deleted.
                    if (!FamilyStorage.isFamilyHead() && !AppServices.zoneManager().hasAccess(AppServices.zoneManager().findZoneById(mSceneInfo.sceneId), AppServices.userManager().getCurrentUser()))  {
                        ToastUtil.showToast(mContext, R.string.scene_not_permission);
                        return;
                    }
                    showDelDialog();
                }else
                    if (mItemDelListener != null) mItemDelListener.onItemRemoved(mSceneInfo);
            }
        });

        mHandleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the down event starts the drag, so dragging begins as soon as the handle is
                // touched. Returning false does not consume the event.
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    mHelper.startDrag(ZoneSceneListItem.this);
                }
                return false;
            }
        });
        mLookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        itemView.setOnLongClickListener(this);
    }

    /**
     * Runs the bound scene through the scene manager. An unbound scene returns silently, while an
     * abnormal scene or one with enable 0 shows a toast and stops. In the callback, 200 shows the
     * success text, each of several listed codes has its own message, and any other status falls
     * back to the generic run error.
     */
    private void execute() {
        if(mSceneInfo == null) {
            return;
        }
        if (mSceneInfo.isAbnormity) {
            ToastUtil.showToast(mContext, R.string.zone_manage_scene_exception);
            return;
        }
        if (mSceneInfo.enable == 0) {
            ToastUtil.showToast(mContext, R.string.zone_manage_scene_disable);
            return;
        }

        AppServices.sceneManager().syncSceneById(mSceneInfo.sceneId, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int status, Boolean data) {
                if(200 == status){
                    ToastUtil.showToast(mContext,R.string.run_succ);
                }else if(status == 1308){
                    ToastUtil.showToast(mContext, R.string.device_xboxlose_error);
                } else if (status == 604) {
                    ToastUtil.showToast(mContext, R.string.device_xbox_offline);
                }else {
                    if(status == 5900){
                        Toast.makeText(mContext, R.string.run_err_unable_unlocking,Toast.LENGTH_SHORT).show();
                    }else if(status == 5902) {
                        Toast.makeText(mContext, R.string.run_err_unable_saving,Toast.LENGTH_SHORT).show();
                    }else if(status == 5800) {
                        Toast.makeText(mContext, R.string.run_err_unable,Toast.LENGTH_SHORT).show();
                    }else if(status == 5901) {
                        Toast.makeText(mContext, R.string.run_err_unable_open_saving,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(mContext, R.string.run_err,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * With an empty icon name the icon background is cleared. The name is disabled whenever the
     * scene is abnormal.
     */
    private void setSceneIcon(ControlScene scene) {
        if(!StringUtils.isEmpty(scene.icon)) {
            mIconView.setVisibility(View.VISIBLE);
            // Abnormal scenes show the off variant of the named icon and get a disabled name view.
            // Normal scenes get the on variant and an enabled name.
            if(scene.isAbnormity) {
                mIconView.setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOff());
                mNameView.setEnabled(false);
            }else {
                mIconView.setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOn());
                mNameView.setEnabled(true);
            }
        } else {
            // Resource 0 clears any background left on this reused holder from an earlier bind.
            mIconView.setBackgroundResource(0);
            mNameView.setEnabled(!scene.isAbnormity);
        }
    }

    /**
     * Asks for confirmation, then deletes the scene on the server behind a loading indicator.
     * mContext must be a BaseActivity for the casts below.
     */
    private void showDelDialog(){
        CustomDialog dialog = SceneDialogs.createDeleteDialog(mContext);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // The dialog closes on either button. The left button cancels and stops here.
                dialog.cancel();
                if(buttonType.equals(CustomDialog.ButtonType.leftButton)){
                    return;
                }
                ((BaseActivity)mContext).showLoading(ResourceUtils.getString(R.string.scene_del_ing_hint));
                AppServices.sceneManager().deleteSceneById(mSceneInfo.sceneId, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int status, Boolean data) {
                        ((BaseActivity)mContext).dismissLoading();
                        if (status == 200) {
                            ((BaseActivity)mContext).showMessage(R.string.scene_del_suc);
                            // The row is removed from the list only after the server answers 200.
                            // Any other status just shows the failure message.
                            if (mItemDelListener != null) mItemDelListener.onItemRemoved(mSceneInfo);
                        } else {
                            ((BaseActivity)mContext).showMessage(R.string.scene_del_fail);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * A null scene is stored, and the method returns with the views still showing earlier content.
     * helper picks the mode as in the constructor, but in run mode the delete button is GONE here.
     */
    public void bind(ControlScene sceneInfo, boolean needBottomLine, ItemTouchHelper helper) {
        this.mSceneInfo = sceneInfo;

        if(this.mSceneInfo == null) {
            return;
        }

        this.mHelper = helper;
        if (mHelper == null) {
            mHandleView.setVisibility(View.GONE);
            mLookView.setVisibility(View.VISIBLE);
            mIvDel.setVisibility(View.GONE);
            // Example: a scene that is not abnormal with enable 0 gets the exception text and a
            // disabled button. With enable 1 it gets the execute text, enabled. An abnormal scene
            // keeps the execute text but is disabled.
            if(mSceneInfo.isAbnormity) {
                mLookView.setText(R.string.zone_scene_execute);
                mLookView.setEnabled(false);
            }else if(mSceneInfo.enable == 1) {
                mLookView.setText(R.string.zone_scene_execute);
                mLookView.setEnabled(true);
            }else {
                mLookView.setText(R.string.zone_scene_exception);
                mLookView.setEnabled(false);
            }
        } else {
            mHandleView.setVisibility(View.VISIBLE);
            mLookView.setVisibility(View.GONE);
            mIvDel.setVisibility(View.VISIBLE);
        }

        // Prefer the locally stored copy of the scene when one exists
        ControlScene localScene = AppServices.sceneManager().getSceneById(mSceneInfo.sceneId);
        // The run button state above was already set from the passed scene. Only the icon and name
        // below use the stored copy.
        if(localScene != null) {
            mSceneInfo = localScene;
        }

        setSceneIcon(mSceneInfo);

        mNameView.setText(mSceneInfo.name);

        // needBottomLine toggles the divider view under the row.
        if (needBottomLine) {
            mMidLine.setVisibility(View.VISIBLE);
        } else {
            mMidLine.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The edit menu opens only for the family head, only in run mode (no helper), and only for
        // a zone the zone manager does not treat as fixed. Returning true consumes every long
        // press.
        if (FamilyStorage.isFamilyHead()
                && !AppServices.zoneManager().isFixedZone(mGroup)
                && mHelper == null) {

            if(FamilyStorage.isFamilyHead())
                showEditPopwin(v);
        }
        return true;
    }



    private void showEditPopwin(View view) {
        if (mZoneSceneEditPopwindow == null) {
            // mContext must be an Activity for this cast.
            mZoneSceneEditPopwindow = new ZoneSceneEditPopwindow((Activity) mContext);
        }
        mZoneSceneEditPopwindow.showAtBottom(view);
    }

    public void setItemDelListener(ItemRemoveListener itemDelListener) {
        this.mItemDelListener = itemDelListener;
    }

    /**
     * Bottom menu whose entries come from a string array. Only position 0, the remove entry, has
     * an action. It reads the outer holder's scene at the time of the tap.
     */
    public class ZoneSceneEditPopwindow extends BottomListPopupWindow {
        private LoadingDialog mProgressUtil;
        private CustomDialog mDialogRemove;

        public ZoneSceneEditPopwindow(Activity activity) {
            super(activity);
            mProgressUtil = new LoadingDialog(mActivity);
            initData();
        }

        private ZoneGroup getFixedGroup() {
            // The first zone in the manager's list is the destination for a scene leaving its
            // zone, so the list must not be empty.
            return AppServices.zoneManager().getAllZones().get(0);
        }

        private void initData() {
            setData(mActivity.getResources().getStringArray(R.array.region_detail_remove_item_menu));

            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            showConfirmDialog();
                            break;
                        default:
                            break;
                    }
                    // Runs after any selection, so the menu closes whether or not the position had
                    // an action.
                    dismiss();
                }
            });
        }

        private void showConfirmDialog() {
            // A new dialog is built on each call. Only the right button goes on to the removal.
            mDialogRemove = new CustomDialog(mActivity);
            mDialogRemove.setMessageRes(R.string.region_detail_remove_scene_confirm);
            mDialogRemove.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
            mDialogRemove.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case leftButton:
                            dialog.dismiss();
                            break;

                        case rightButton:
                            dialog.dismiss();
                            toRemoveSceneFromZone();
                            break;

                        default:
                            break;
                    }
                }
            });
            mDialogRemove.show();
        }

        /**
         * Sends a clone of the bound scene with zone_id set to the fixed zone, so the bound object
         * itself is not changed here. A CloneNotSupportedException is only printed.
         */
        private void toRemoveSceneFromZone(){
            mProgressUtil.show(ResourceUtils.getString(R.string.region_detail_remove_item_ing));

            try {
                ControlScene copyScene = mSceneInfo.clone();
                copyScene.zone_id = getFixedGroup().groupId;
                AppServices.sceneManager().updateScene(copyScene,mCallback);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Handles the update result. It closes the progress dialog, logs the status, and shows a
         * failure toast for any status other than 200. Success shows nothing here.
         */
        private ResultCallback<Boolean> mCallback = new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                mProgressUtil.dismiss();
                SpLogger.logDebug(TAG, "toRemoveSceneFromZone:status=" + status);
                if (status != 200) {
                    ToastUtil.showToast(mContext, R.string.region_detail_remove_item_fail);
                }
            }
        };
    }

    /**
     * Chooses which behaviour the delete button uses, as described at mNeedDel.
     */
    public void setNeedDel(boolean needDel) {
        this.mNeedDel = needDel;
    }
}
