/*
 * Lists family members as CustomUserSelectView rows with a single selection keyed by user_id.
 * Binding fills in the display name, a "(家长)" marker for the family head, the selection state, the
 * avatar and the divider. The selected name is captured only when the selected member's row is
 * bound, so getSelectedName is null until then. A tap stores the new user_id and rebinds every
 * row.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomUserSelectView;

import java.util.List;

public class TriggerMemberAdapter extends RecyclerView.Adapter<TriggerMemberAdapter.MemberViewHolder> {

	private BaseActivity context;
	private List<FamilyMemberInfo> members;
	private int selectedUserId;
	private String selectedName;
	private ImageOptions imageOptions = new ImageOptions.Builder()
			.placeholder(R.drawable.chcd_headimage_logged)
			.fallback(R.drawable.chcd_headimage_logged)
			.error(R.drawable.chcd_headimage_logged)
			.radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
			.build();

	public TriggerMemberAdapter(BaseActivity activity, int userId) {
		this.context = activity;
		this.selectedUserId = userId;
	}

	/**
	 * Returns the constructor's id until a row is tapped.
	 */
	public int getSelectedUserId() {
		return selectedUserId;
	}
	public String getSelectedName() {
		return selectedName;
	}

	@Override
	public void onBindViewHolder(final MemberViewHolder holder, int position) {
		final FamilyMemberInfo member = members.get(position);
		holder.view.getTvContent().setText(getDisplayName(member));
		if(member.isFamilyHeader()) {
			holder.view.getTvSubContent().setText("(家长)");
		}else {
			holder.view.getTvSubContent().setText("");
		}
		// The name is refreshed on each bind of the selected row, so it follows the latest tap
		// once rebinding runs.
		holder.view.setIsSelect(member.user_id == selectedUserId);
		if (member.user_id == selectedUserId) {
			selectedName=getDisplayName(member);
		}
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(member.user_id!=selectedUserId){
                    selectedUserId=member.user_id;
                    notifyDataSetChanged();
                }
            }
        });
		ImageLoader.loadImage(context, member.avatar, holder.view.getIvIcon(), imageOptions);
		// The divider is hidden only under the last row.
		if(position==members.size()-1){
			holder.view.getPartLine().setVisibility(View.GONE);
		}else{
			holder.view.getPartLine().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MemberViewHolder(new CustomUserSelectView(context));
	}

	@Override
	public int getItemCount() {
		if (members == null) {
			return 0;
		}
		return members.size();
	}

	/**
	 * Falls back from name to phone to email, treating empty strings as missing; a member with an
	 * empty name and phone "123" shows "123". It returns null when all three are empty.
	 */
	private String getDisplayName(FamilyMemberInfo member) {
		if (!TextUtils.isEmpty(member.name)) {
			return member.name;
		} else if (!TextUtils.isEmpty(member.phone)) {
			return member.phone;
		} else if (!TextUtils.isEmpty(member.email)) {
			return member.email;
		} else{
		  return null;
		}
	}

	/**
	 * Null or empty input is ignored, keeping the previous rows; otherwise the list is kept by
	 * reference.
	 */
	public void setMembers(List<FamilyMemberInfo> data) {
		if (data == null || data.isEmpty()) {
			return;
		} 
		this.members = data;
		notifyDataSetChanged();
	}

	class MemberViewHolder extends RecyclerView.ViewHolder {
		CustomUserSelectView view;

		/**
		 * The explain text is hidden once when the row view is created, and binding never shows it
		 * again.
		 */
		MemberViewHolder(CustomUserSelectView view) {
			super(view);
			this.view = view;
			this.view.getTvExplain().setVisibility(View.GONE);
		}
	}
}
