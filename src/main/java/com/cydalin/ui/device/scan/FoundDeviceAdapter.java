/*
 * Lists scanned devices in a RecyclerView and can append one footer row with a "next" or
 * "complete" button. Both are reported to an OnItemActionListener. Device rows are view type 1 and
 * the footer is type 2. getItemCount adds the footer after the devices when showFooter is set, and
 * setFooterMode or setDevices trigger a full refresh. The footer's height is recomputed on each
 * bind from the RecyclerView height minus the device rows, which is why updateItem sometimes
 * refreshes everything. Rows for devices bound to another family open a dialog showing that
 * family's phone number; other rows link to room settings and a channel or rename dialog.
 */
package com.cydalin.ui.device.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.bean.ScanDeviceItem;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.BaseDialog;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

public class FoundDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemActionListener listener;
    private Context context;
    private List<ScanDeviceItem> devices;
    /**
     * When true, getItemCount adds one footer position after the last device.
     */
    private boolean showFooter = false;
    /**
     * Footer button choice: 2 shows only the complete button, and any other value shows only the
     * next button.
     */
    private int mode = 1;
    private CustomDialog mCustomDialog;
    private RecyclerView recyclerView;
    private View footerView;

    public interface OnItemActionListener {
        void onNextClick(FoundDeviceAdapter adapter, View view);

        void onCompleteClick(FoundDeviceAdapter adapter, View view);
    }

    public FoundDeviceAdapter(Context context, List<ScanDeviceItem> devices, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.devices = devices;
    }

    public void updateItem(int index) {
        // With the footer shown and fewer than 4 devices, notifyDataSetChanged() is called instead of
        // notifyItemChanged(index);
        // computeFooterHeight reads devices.size(), so the footer's height changes with the count
        // in this range.
        if (showFooter && devices.size() < 4) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position inside the device list is a device row; only the extra last position, which
        // exists when the footer is on, is the footer.
        if (devices != null && devices.size() > position) {
            return 1;
        } else {
            if (showFooter && position == getItemCount() - 1) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Makes the footer fill the space left below the device rows, but never shorter than one long
     * button plus its top and bottom margins. Example: with a 1000 px list, 150 px rows and 3
     * devices, height is 550; with 6 devices it is 100, so emptyHeight is used instead. Before
     * layout, getHeight() is 0, so the minimum applies.
     */
    private int computeFooterHeight() {
        int rvHeight = recyclerView.getHeight();
        int secondHeight = ResourceUtils.getDimensionPixelSize(R.dimen.public_list_secondary_height);
        int emptyHeight = (int) (ResourceUtils.getDimension(R.dimen.style_btn_long_size_height) + 2 * ResourceUtils.getDimension(R.dimen.device_add_batch_found_btn_margin));
        int height = rvHeight - secondHeight * (devices != null ? devices.size() : 0);
        if (height > emptyHeight) {
            return height;
        }
        return emptyHeight;
    }

    /**
     * A full refresh is needed because the item count and the footer's buttons may both change.
     */
    public void setFooterMode(boolean showFooter, int mode) {
        this.showFooter = showFooter;
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (devices != null ? devices.size() : 0) + (showFooter ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any type other than 1 is inflated as the footer.
        if (viewType == 1) {
            View root = LayoutInflater.from(context).inflate(R.layout.adapter_item_device_find, parent, false);
            holder = new DeviceViewHolder(root);
        } else {
            footerView = LayoutInflater.from(context).inflate(R.layout.adapter_item_device_find_footer, parent, false);
            holder = new FooterViewHolder(footerView);
        }
        return holder;
    }

    public void setDevices(List<ScanDeviceItem> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }


    /**
     * Both buttons only cancel the dialog; the message inserts the given phone number into the
     * string resource.
     */
    private void showOtherFamilyDialog(String usrPhone) {
        mCustomDialog = new CustomDialog(context);
        mCustomDialog.setMessage(String.format(context.getString(R.string.device_in_other_family_tips), usrPhone));
        mCustomDialog.setButtonTexts(context.getString(R.string.btn_cancle), context.getString(R.string.btn_ok));
        mCustomDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.cancel();
            }
        });
        BaseDialog dialog = mCustomDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch sets the visibility of every view it touches, because recycled holders keep
        // the state of the row they last showed.
        if (holder.getItemViewType() == 1) {
            DeviceViewHolder sholder = (DeviceViewHolder) holder;
            final ScanDeviceItem item = devices.get(position);
            sholder.nameText.setText(item.getDevice().name);

            final DeviceBase device = item.getDevice();
            sholder.statusView.setSignal(item.getSignal());
            sholder.statusView.setPower(item.getPower());
            sholder.iconView.setIconByDevice(device);
            // Bound to another family: no room button, a fixed info text and a hidden upgrade
            // label.
            if (item.isInOtherFamily()) {//绑定其他家庭的电器
                sholder.actionButton.setVisibility(View.INVISIBLE);
                sholder.infoText.setVisibility(View.VISIBLE);
                sholder.infoText.setText(context.getString(R.string.device_is_in_other_family));
                sholder.infoLayout.setClickable(false);
                sholder.statusText.setVisibility(View.GONE);
            } else {
                // A central box is shown as already added, with no room button and no clickable
                // info area.
                if (device.category == CategoryType.CentralBox) {//绑定自家电器
                    sholder.infoText.setVisibility(View.VISIBLE);
                    sholder.actionButton.setVisibility(View.INVISIBLE);
                    sholder.infoText.setText(R.string.device_is_add);
                    sholder.infoLayout.setClickable(false);
                } else {
                    sholder.infoText.setVisibility(View.INVISIBLE);
                    sholder.actionButton.setVisibility(View.VISIBLE);
                    sholder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppNavigator.openRoomSettings(context, device.id);
                        }
                    });
                    // The button shows the display name of the zone looked up by the device id.
                    ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
                    sholder.actionButton.setText(RoomUtils.getGroupDisplayName(zoneGroup));

                    //通道添加
                    sholder.infoLayout.setClickable(true);
                    sholder.infoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The channel or rename dialog needs a BaseActivity, so a tap does
                            // nothing for any other context.
                            if (context instanceof BaseActivity) {
                                AppNavigator.openChannelOrRenameDialog((BaseActivity) context, device);
                            }
                        }
                    });
                }
                // 有升级字段
                sholder.statusText.setVisibility(device.upgradeStatus==1?View.VISIBLE:View.GONE);
            }
            sholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, because the row may have moved or the list
                    // may have shrunk since binding; stale or detached positions are ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION || devices == null || pos >= devices.size()) {
                        return;
                    }
                    ScanDeviceItem item = devices.get(pos);
                    if (null != item && item.isInOtherFamily()) {
                        showOtherFamilyDialog(item.getUserPhone());
                    }
                }
            });

        } else if (holder.getItemViewType() == 2) {
            FooterViewHolder whodler = (FooterViewHolder) holder;
            // The height is set on every bind so that the footer follows the current device count.
            whodler.itemView.getLayoutParams().height = computeFooterHeight();
            if (mode == 2) {
                whodler.nextButton.setVisibility(View.GONE);
                whodler.completeButton.setVisibility(View.VISIBLE);
            } else {
                whodler.nextButton.setVisibility(View.VISIBLE);
                whodler.completeButton.setVisibility(View.GONE);
            }
            whodler.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNextClick(FoundDeviceAdapter.this, v);
                    }
                }
            });
            whodler.completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCompleteClick(FoundDeviceAdapter.this, v);
                    }
                }
            });
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        DeviceIconView iconView;
        TextView nameText;
        DeviceStatusView statusView;
        TextView infoText;
        ViewGroup infoLayout;
        Button actionButton;
        TextView statusText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            iconView = (DeviceIconView) itemView.findViewById(R.id.ivDev);
            nameText = (TextView) itemView.findViewById(R.id.tvDevName);
            actionButton = (Button) itemView.findViewById(R.id.btLocationSet);
            statusView = (DeviceStatusView) itemView.findViewById(R.id.dsv);
            statusView.setMode(2);
            infoText = (TextView) itemView.findViewById(R.id.tv_info);
            infoLayout = (ViewGroup) itemView.findViewById(R.id.layout_device_info);
            statusText = (TextView) itemView.findViewById(R.id.tv_device_status);
        }

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        Button nextButton;
        Button completeButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            nextButton = (Button) itemView.findViewById(R.id.btn_next);
            completeButton = (Button) itemView.findViewById(R.id.btn_complete);
        }
    }


}
