/*
 * Binds each MessageContact row of the message list: name, content, an unread badge, a relative
 * time and an icon chosen by contact type. Rows live in a LinkedList handed to
 * BaseRecyclerAdapter, and convert runs once for each row bound. Device icons come from the live
 * DeviceCenter entry and member avatars from FamilyMemberCache. Each of these falls back to the
 * type's own icon when the lookup finds nothing.
 */
package com.cydalin.ui.message.list;

import android.widget.ImageView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.device.bean.DeviceIcon;
import com.cydalin.ui.message.data.FamilyMemberCache;
import com.cydalin.ui.message.data.MessageContact;
import com.cydalin.ui.message.data.MessageDateUtils;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.view.recycler.BaseRecyclerAdapter;
import com.cydalin.ui.view.recycler.BaseSelectViewHolder;

import java.util.LinkedList;

public class MessageListAdapter extends BaseRecyclerAdapter<MessageContact, BaseSelectViewHolder> {

    private ImageOptions imageOptions;

    public MessageListAdapter(int layoutResId) {
        super(layoutResId, new LinkedList<MessageContact>());

        // Shared by every avatar load: the user icon stands in while loading, for a missing url
        // and on failure, and the full radius rounds the image.
        imageOptions = new ImageOptions.Builder()
                .placeholder(R.drawable.home_icon_user)
                .fallback(R.drawable.home_icon_user)
                .error(R.drawable.home_icon_user)
                .radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
                .build();
    }

    @Override
    protected void convert(BaseSelectViewHolder helper, MessageContact item) {
        if (item == null) {
            return;
        }

        helper.setText(R.id.text_title, item.name);
        helper.setText(R.id.text_content, item.content);
        // Badge text caps at 99: 7 shows as "7" on message_number_singular, 150 as "99+" on
        // shape_solid_error, and 0 hides the badge.
        helper.setVisible(R.id.text_unread, item.unreadCount != 0);
        helper.setText(R.id.text_unread, item.unreadCount > 99 ? "99+" : String.valueOf(item.unreadCount));
        helper.setBackgroundRes(R.id.text_unread, item.unreadCount < 10 ? R.drawable.message_number_singular : R.drawable.shape_solid_error);
        // A time of 0 or less hides the time view and skips formatting.
        helper.setVisible(R.id.text_time, item.time > 0);
        if (item.time > 0) {
            helper.setText(R.id.text_time, MessageDateUtils.formatRelativeDate(item.time));
        }

        // The divider is hidden only on the last row.
        helper.setVisible(R.id.line_margin, getItemPosition(item) != getItemCount() - 1);

        Type type = item.type;
        // Device rows use the category icon when DeviceCenter still knows the device, else
        // type.iconId; member rows load the cached avatar, else type.iconId; every other type uses
        // iconId2.
        if (type == Type.DEVICE) { // 判断设备类型
            DeviceBase device = DeviceCenter.getInstance().getDevice(item.deviceId);
            if (device != null) {
                helper.setImageResource(R.id.image_icon, DeviceIcon.getDeviceIcon(device.category).normalId);
            } else {
                helper.setImageResource(R.id.image_icon, item.type.iconId);
            }
        }else if (type == Type.MEMBER) {
            FamilyMemberInfo memberInfo = FamilyMemberCache.getInstance().getMember(item.userId);
            if(memberInfo != null) {
                // 正常显示头像
                ImageLoader.loadImage(context, memberInfo.avatar, (ImageView)helper.getView(R.id.image_icon), imageOptions);
            } else {
                helper.setImageResource(R.id.image_icon, item.type.iconId);
            }
        }else {
            helper.setImageResource(R.id.image_icon, type.iconId2);
        }
    }
}
