/*
 * Draws one device row with a check mark for choosing devices to bind to a zone, and toggles that
 * choice on tap. bind stores the bean and fills in the title, the name of the device's zone, the
 * icon and the check state; onClick flips isSelect on the stored bean and updates the check mark,
 * so the change is visible to whoever holds the same bean.
 */
package com.cydalin.ui.zone.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;

import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.device.bean.DeviceIcon;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.SettingItemView;

public class ZoneDevBindHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SettingItemView settingItemView;
    private ZoneDevBindBean zoneDevSceneBindBean;

    public ZoneDevBindHolder(@NonNull View itemView) {
        super(itemView);
        settingItemView = (SettingItemView) itemView;
        settingItemView.setOnClickListener(this);
        // Title and subtitle are limited to 10 ems on one line and cut with an ellipsis at the
        // end.
        settingItemView.getTitleTextView().setMaxEms(10);
        settingItemView.getTitleTextView().setSingleLine();
        settingItemView.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        settingItemView.getSubTitleTextView().setMaxEms(10);
        settingItemView.getSubTitleTextView().setSingleLine();
        settingItemView.getSubTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
    }

    public void bind(ZoneDevBindBean zoneDevSceneBindBean, boolean showTopLine) {
        // Rows with no bean or no device keep whatever they showed before.
        if (zoneDevSceneBindBean == null || zoneDevSceneBindBean.device == null)
            return;
        this.zoneDevSceneBindBean = zoneDevSceneBindBean;
        settingItemView.setItemLine(!showTopLine);
        settingItemView.getTitleTextView().setText(DeviceDialogs.getDeviceName(zoneDevSceneBindBean.device));
        // The device id is passed to getZoneByName to find the zone the device sits in, which is
        // shown as the subtitle.
        ZoneGroup groupRoom = AppServices.getFamilyDeviceService().getZoneByName(zoneDevSceneBindBean.device.id);
        settingItemView.getSubTitleTextView().setVisibility(View.VISIBLE);
        settingItemView.getSubTitleTextView().setText(RoomUtils.getGroupDisplayName(groupRoom));
        settingItemView.setAvatar(DeviceIcon.getDeviceIcon(zoneDevSceneBindBean.device.category).normalId);
        settingItemView.setCheck(zoneDevSceneBindBean.isSelect);

    }

    @Override
    public void onClick(View v) {
        zoneDevSceneBindBean.isSelect = !zoneDevSceneBindBean.isSelect;
        settingItemView.setCheck(zoneDevSceneBindBean.isSelect);
    }
}
