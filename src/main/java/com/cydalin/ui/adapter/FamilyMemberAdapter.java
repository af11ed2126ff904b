/*
 * Lists family members in a ListView through the standard BaseAdapter contract and reuses row
 * views with a view holder kept in each view's tag. Each row loads the avatar with rounded image
 * options and builds a label from name, phone and email. A divider is drawn on all rows but the
 * last, and an extra icon marks members whose role is "bind". updateData swaps in a new list
 * reference and asks the list to redraw.
 */
package com.cydalin.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FamilyMemberInfo> members;
    /**
     * The same drawable serves as placeholder, fallback and error image, so a missing or failed
     * avatar looks identical to one still loading.
     */
    protected ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.chcd_headimage_logged)
            .fallback(R.drawable.chcd_headimage_logged)
            .error(R.drawable.chcd_headimage_logged)
            .radius(ResourceUtils.getDimensionPixelSize(R.dimen.public_radius_full))
            .build();

    public FamilyMemberAdapter(ArrayList<FamilyMemberInfo> members, Context context) {
        super();
        this.members = members;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is stored by reference, not copied, and notifyDataSetChanged makes the ListView
     * call getView again for the new rows.
     */
    public void updateData(ArrayList<FamilyMemberInfo> members) {
        this.members = members;
        SpLogger.logDebug("updateDate==" + this.members.toString());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for rows and its members.get call
        // is reached only with a list present.
        return members == null? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members == null? null : members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class FamilyMemberViewHolder {
        ImageView icon;
        TextView  idText;
        ImageView line;
        ImageView limit;
    }

    @Override
    public View getView(int position, View converview, ViewGroup parent) {
        FamilyMemberViewHolder viewHolder;
        View memberView;
        // Only a fresh inflation looks up the child views; a recycled view gets its holder back
        // from the tag set at creation.
        if (converview == null) {
            viewHolder = new FamilyMemberViewHolder();
            memberView = inflater.inflate(R.layout.adapter_item_doorlock_userbind, parent, false);
            viewHolder.icon = (ImageView) memberView.findViewById(R.id.item_userbind_icon);
            viewHolder.line = (ImageView) memberView.findViewById(R.id.view_line);
            viewHolder.limit = (ImageView) memberView.findViewById(R.id.item_userbind_limit);
            viewHolder.idText = (TextView) memberView.findViewById(R.id.item_userbind_id);
            memberView.setTag(viewHolder);
        } else {
            memberView = converview;
            viewHolder = (FamilyMemberViewHolder) memberView.getTag();
        }
        FamilyMemberInfo item = members.get(position);
        ImageLoader.loadImage(context, item.avatar, viewHolder.icon, imageOptions);
        StringBuffer idBuffer = new StringBuffer();
        // Name plus phone wins over name plus email; the contact goes inside grey HTML font tags
        // in parentheses, e.g. "Ann" and "123" render as Ann(123) with the bracket part grey.
        // Without a name, phone then email is shown as plain text; with nothing, the text is
        // cleared so recycled rows do not keep an old label.
        if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.phone)) {
            idBuffer.append(item.name).append("<font color='#bfbfbf'>").append("(").append(item.phone).append(")").append("</font>");
            viewHolder.idText.setText(Html.fromHtml(idBuffer.toString()));
        } else if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.email)) {
            idBuffer.append(item.name).append("<font color='#bfbfbf'>").append("(").append(item.email).append(")").append("</font>");
            viewHolder.idText.setText(Html.fromHtml(idBuffer.toString()));
        } else if (!TextUtils.isEmpty(item.name)) {
            viewHolder.idText.setText(item.name);
        } else if (!TextUtils.isEmpty(item.phone)) {
            viewHolder.idText.setText(item.phone);
        } else if (!TextUtils.isEmpty(item.email)) {
            viewHolder.idText.setText(item.email);
        } else {
            viewHolder.idText.setText("");
        }
        // The last row hides its divider, so the list does not end with a separator line.
        if (position == members.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        // The comparison is exact and case-sensitive; any other role, including null, hides the
        // icon.
        if ("bind".equals(item.role)) {
            viewHolder.limit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.limit.setVisibility(View.GONE);
        }
        return memberView;
    }
}
