/*
 * Backs a list view of family members: each row shows the member's avatar, a label built from
 * name, phone and email, a divider line and a marker icon for members whose isMsgSelect is set.
 * setItems replaces the contents and notifies the view, getView reuses recycled rows through
 * ViewHolder, and getSelectedPosition reports the first marked member.
 */
package com.cydalin.ui.doorlock.user;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

import java.util.ArrayList;

public class FamilyMemberAdapter
        extends BaseAdapter {
    private ArrayList<FamilyMemberInfo> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The given list is kept by reference, so a later setItems clears and refills that same list.
     */
    public FamilyMemberAdapter(ArrayList<FamilyMemberInfo> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<FamilyMemberInfo> items) {
        // A null list is ignored and the current rows stay shown.
        if (items == null)
            return;

        if (this.items == null)
            this.items = new ArrayList<>();

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions and change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and kept in the holder stored as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_item_doorlock_userbind, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_userbind_icon);
            holder.lineView = (ImageView) convertView.findViewById(R.id.view_line);
            holder.limitIcon = (ImageView) convertView.findViewById(R.id.item_userbind_limit);
            holder.idText = (TextView) convertView.findViewById(R.id.item_userbind_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FamilyMemberInfo item = items.get(position);
        // The same drawable serves as placeholder, fallback and error image, the avatar is drawn
        // fully rounded, and the member's md5_file is passed as the signature option.
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.chcd_headimage_logged).fallback(R.drawable.chcd_headimage_logged)
                .error(R.drawable.chcd_headimage_logged).radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
                .signature(item.md5_file).build();
        ImageLoader.displayImage(context, item.avatar, holder.icon, options);

        // The label prefers the name followed by the phone in grey brackets, then the name with
        // the email, then the name, phone or email alone, and otherwise empty text. Name and phone
        // are HTML-escaped first so their characters show as text rather than markup. Example:
        // name Ann with phone 123 shows Ann followed by a grey (123).
        if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.phone)) {
            StringBuffer str = new StringBuffer()
                    .append(TextUtils.htmlEncode(item.name))
                    .append("<font color='#bfbfbf'>")
                    .append("(").append(TextUtils.htmlEncode(item.phone)).append(")")
                    .append("</font>");
            holder.idText.setText(Html.fromHtml(str.toString()));
        } else if (!TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.email)) {
            StringBuffer str = new StringBuffer()
                    .append(TextUtils.htmlEncode(item.name))
                    .append("<font color='#bfbfbf'>")
                    .append("(").append(TextUtils.htmlEncode(item.email)).append(")")
                    .append("</font>");
            holder.idText.setText(Html.fromHtml(str.toString()));
        } else if (!TextUtils.isEmpty(item.name)) {
            holder.idText.setText(item.name);
        } else if (!TextUtils.isEmpty(item.phone)) {
            holder.idText.setText(item.phone);
        } else if (!TextUtils.isEmpty(item.email)) {
            holder.idText.setText(item.email);
        } else {
            holder.idText.setText("");
        }

        // The last row hides its divider line; every other row shows it.
        if (position == items.size() - 1)
            holder.lineView.setVisibility(View.GONE);
        else
            holder.lineView.setVisibility(View.VISIBLE);

        if (item.isMsgSelect)
            holder.limitIcon.setVisibility(View.VISIBLE);
        else
            holder.limitIcon.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Returns the index of the first member with isMsgSelect set, or null when there is no list or
     * no member is marked.
     */
    public Integer getSelectedPosition() {
        if (items == null)
            return null;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isMsgSelect) {
                return i;
            }
        }
        return null;
    }

    class ViewHolder {
        ImageView icon;
        TextView idText;
        ImageView lineView;
        ImageView limitIcon;
    }
}
