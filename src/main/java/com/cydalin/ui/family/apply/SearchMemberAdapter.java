/*
 * RecyclerView adapter that lists users found by a network search, showing avatar, name, phone and
 * email, with placeholder text for missing fields. Users arrive through addUsers, which appends
 * and refreshes, or through setUsers, which swaps the list reference. Tapping a row opens the
 * member detail screen for a result on the owning Activity.
 */
package com.cydalin.ui.family.apply;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.ui.settings.activity.SearchMemInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络搜索成员Adapter.
 */
public class SearchMemberAdapter extends RecyclerView.Adapter<SearchMemberAdapter.SearchMemberHolder> {
    private Activity activity;
    private List<UserBaseInfo> users;
    /**
     * One drawable serves as the placeholder, fallback and error image, clipped with the
     * full-radius dimension and shared by all rows.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.chcd_headimage_logged)
            .fallback(R.drawable.chcd_headimage_logged)
            .error(R.drawable.chcd_headimage_logged)
            .radius(ResourceUtils
                    .getDimen(R.dimen.public_radius_full))
            .build();

    public SearchMemberAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the list on first use, appends the items and refreshes the whole list. After
     * setUsers, the items are appended to the list that was passed in.
     */
    public void addUsers(List<UserBaseInfo> items) {
        if (users == null) {
            users = new ArrayList<>();
        }
        users.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list without copying it or notifying, so the caller must trigger a refresh.
     */
    public void setUsers(List<UserBaseInfo> items) {
        users = items;
    }

    @Override
    public SearchMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_search_member_listitem,
                parent, false);
        // All child views are looked up once here; selectView is found but never bound in
        // onBindViewHolder.
        SearchMemberHolder holder = new SearchMemberHolder(itemView);
        holder.avatarView = itemView.findViewById(R.id.iv_searchmem_avatar);
        holder.selectView = itemView.findViewById(R.id.iv_searchmem_select);
        holder.nameView = itemView.findViewById(R.id.tv_searchmem_name);
        holder.phoneView = itemView.findViewById(R.id.tv_searchmem_phone);
        holder.emailView = itemView.findViewById(R.id.tv_searchmem_email);
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchMemberHolder holder, int position) {
        // The user is final, so the click listener captures the one bound at this position; the
        // listener is replaced on each bind.
        final UserBaseInfo user = users.get(position);
        ImageLoader.loadImage(activity, user.avatar, holder.avatarView, imageOptions);

        // Empty fields get a labelled placeholder, while filled fields show the bare value without
        // a label.
        if (StringUtils.isEmpty(user.name)) {
            holder.nameView.setText("昵称：" + "未设置");
        } else {
            holder.nameView.setText(user.name);
        }

        if (StringUtils.isEmpty(user.phone)) {
            holder.phoneView.setText("手机：" + "未绑定");
        } else {
            holder.phoneView.setText(user.phone);
        }
        if (StringUtils.isEmpty(user.email)) {
            holder.emailView.setText("邮箱：" + "未绑定");
        } else {
            holder.emailView.setText(user.email);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberInfo(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so no binding is attempted before users
        // arrive.
        if (null == users || users.isEmpty()) {
            return 0;
        }
        return users.size();
    }

    /**
     * 打开成员资料.
     *
     * @param user 成员信息.
     */
    private void openMemberInfo(UserBaseInfo user) {
        // Launched from the Activity with request code 1001, so the result arrives in that
        // Activity's onActivityResult.
        Intent intent = new Intent(activity, SearchMemInfoActivity.class);
        intent.putExtra("user", user);
        activity.startActivityForResult(intent, 1001);
    }

    public static class SearchMemberHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public ImageView selectView;
        public TextView nameView;
        public TextView phoneView;
        public TextView emailView;

        public SearchMemberHolder(View itemView) {
            super(itemView);
        }
    }
}
