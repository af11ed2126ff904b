/*
 * Shows one zone as a row in a RecyclerView list, with its name and a line counting the devices
 * and scenes in it. bind stores the zone and its item total on the holder, and the click handlers
 * and the inner popup read these fields later, so bind must run before any tap. A tap opens the
 * zone detail screen with the zone id. A long press on a non-default zone, for a user with edit
 * permission, opens a bottom menu to rename or delete that zone.
 */
package com.cydalin.ui.zone.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cydalin.business.device.cbox.CboxDevice;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.utils.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.model.Zone;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.utils.BottomListPopup;
import com.cydalin.ui.zone.activiy.ModifyZoneNameDialog;
import com.cydalin.ui.zone.activiy.ZoneDetailActivity;

import java.util.List;

public class ZoneManageListItem extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final static String TAG = "ZoneManageListItem";
    /**
     * Set only by bind; it is null until then, so both click handlers depend on bind having run.
     */
    Zone mLocationInfo;
    private TextView mZoneDetailView;
    private TextView mZoneNameView;
    private ZoneEditPopwindow mZoneEditPopwindow;
    /**
     * Devices plus scenes from the last bind; the delete entry refuses to run while this is above
     * zero.
     */
    int mTotalCount;
    Context mContext;
    ModifyZoneNameDialog mModifyZoneNameDialog;

    public ZoneManageListItem(Context context,View itemView) {
        super(itemView);
        mContext = context;
        mZoneNameView = (TextView) itemView.findViewById(R.id.tv_zone_name);
        mZoneDetailView = (TextView) itemView.findViewById(R.id.tv_zone_detail);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * Returns {devices, scenes}. Children come from ZoneManager for the default zone and from the
     * zone itself otherwise. CboxDevice objects are skipped and other child types are ignored, so
     * children [Device, CboxDevice, ControlScene] give {1, 1}.
     */
    private int[] getDeviceSceneCount() {
        List<?> childs = (ZoneManager.getInstance().isDefaultZone(mLocationInfo) ?
                ZoneManager.getInstance().getDefaultZoneChildren() : Zone.getChildren(mLocationInfo));
        int sceneCount = 0, devCount = 0;
        for (Object obj : childs) {
            if ((obj instanceof Device) && !(obj instanceof CboxDevice)) {
                devCount++;
            } else if (obj instanceof ControlScene) {
                sceneCount++;
            }
        }
        return new int[]{devCount, sceneCount};
    }

    public void bind(Zone info) {
        mLocationInfo = info;

        mZoneNameView.setText(mLocationInfo.name);
        int[] devSceneNumbers = getDeviceSceneCount();
        int totalDevNum = devSceneNumbers[0];
        int totalSceneNum = devSceneNumbers[1];
        // Recomputed on every rebind because a recycled holder keeps the previous zone's total.
        mTotalCount = totalDevNum + totalSceneNum;
        String zoneDetail = ResourceUtils.formatString(R.string.controlled_devices, totalDevNum,
                totalSceneNum);
        mZoneDetailView.setText(zoneDetail);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, ZoneDetailActivity.class);
        intent.putExtra("zone_id", mLocationInfo.id);
        mContext.startActivity(intent);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only this outer condition gates the menu; the default zone gets no menu.
        if (FamilyManager.hasEditPermission() && !ZoneManager.getInstance().isDefaultZone(mLocationInfo)) {
            if (FamilyManager.hasEditPermission()) {
                if(mZoneEditPopwindow==null){
                    // Created lazily and cast to Activity, so the holder's context must be an
                    // Activity. The popup is reused across rebinds and reads the outer fields when
                    // an entry is clicked, so it always acts on the zone currently bound.
                    mZoneEditPopwindow = new ZoneEditPopwindow((Activity) mContext);
                }
                mZoneEditPopwindow.showAtBottom(v);
            }
        }

        // Returning true consumes the long press even when no menu opens, so a plain click is not
        // fired afterwards.
        return true;
    }

    public class ZoneEditPopwindow extends BottomListPopup {

        public ZoneEditPopwindow(Activity activity) {
            super(activity);
            initMenu();
        }

        private void initMenu() {
            // Positions follow the order of this string array: entry 0 renames and entry 1
            // deletes.
            String[] itemArr = mActivity.getResources().getStringArray(R.array.zone_operate_arr);
            setData(itemArr);

            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position){
                        case 0:   //编辑
                            toEditName();
                            break;
                        case 1://删除
                            if(ZoneManageListItem.this.mTotalCount>0){
                                ToastUtil.show(ZoneManageListItem.this.mContext, R.string.zone_remove_remind);
                                // This break leaves the switch, so dismiss still runs after the
                                // warning toast.
                                break;
                            }else{
                                toDelete();
                            }
                            break;
                    }
                    dismiss();
                }
            });
        }


        final void toDelete(){
            // Only the response code is checked, with 200 meaning success; the Boolean result is
            // not read.
            ZoneManager.getInstance().deleteZone(ZoneManageListItem.this.mLocationInfo, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean result) {
                    if(code==200){
                        ToastUtil.show(ZoneManageListItem.this.mContext, R.string.delete_zone_success);
                    }else{
                        ToastUtil.show(ZoneManageListItem.this.mContext, R.string.delete_zone_failed);
                    }
                }
            });
        }

        final void toEditName(){
            if(ZoneManageListItem.this.mModifyZoneNameDialog ==null){
                // The cast requires the holder's context to be a BaseSpotmauActivity. The dialog
                // is kept on the outer holder and reused for later renames.
                ZoneManageListItem.this.mModifyZoneNameDialog = new ModifyZoneNameDialog((BaseSpotmauActivity)ZoneManageListItem.this.mContext);

            }
            // reset runs before setZone on every open because the same dialog instance may have
            // last shown another zone.
            ZoneManageListItem.this.mModifyZoneNameDialog.reset();
            ZoneManageListItem.this.mModifyZoneNameDialog.setZone(ZoneManageListItem.this.mLocationInfo);
            ZoneManageListItem.this.mModifyZoneNameDialog.show();
        }
    }
}
