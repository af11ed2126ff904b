/*
 * Lists the users of a lock for a trigger as a RecyclerView with a single selection keyed by
 * lock_id. setLocks sorts the rows by lock_id and replaces the list. Binding shows the avatar, the
 * nickname with a smaller and dimmer trailing part, the role, and a tick on the selected row.
 * selectedIndex is recorded only while a row with the selected id is being bound, and
 * getSelectedLock relies on it. A tap changes the selected id and rebinds every row.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.trigger.lockuser.LockUserItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TriggerLockAdapter extends RecyclerView.Adapter<TriggerLockAdapter.LockViewHolder>{

	private BaseActivity context;
	private ArrayList<LockUserItem> lockList;
	private int selectedLockId;
	private int selectedIndex;
	/**
	 * Avatars are rounded to the full radius, kept in neither the disk cache nor the memory cache,
	 * and use one drawable for placeholder, fallback and error.
	 */
	private ImageOptions imageOptions = new ImageOptions.Builder()
			.placeholder(R.drawable.chcd_headimage_logged)
			.fallback(R.drawable.chcd_headimage_logged)
			.error(R.drawable.chcd_headimage_logged)
            .cacheOnDisk(false)//不需要缓存到磁盘
            .skipMemoryCache(true)
			.radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
			.build();

	/**
	 * A lockId below 1 means nothing is chosen yet, and the first head row bound adopts its own
	 * lock_id.
	 */
	public TriggerLockAdapter(BaseActivity activity, int lockId) {
		this.context = activity;
		this.selectedLockId = lockId;
	}

	/**
	 * Valid only after setLocks has supplied data and the selected row has been bound; otherwise
	 * it uses the default index 0, or fails on a null list.
	 */
	public LockUserItem getSelectedLock() {
		return lockList.get(selectedIndex);
	}

	@Override
	public void onBindViewHolder(final LockViewHolder holder, int position) {
		final LockUserItem item = lockList.get(position);
		ImageLoader.loadImage(context, item.icon, holder.iconView, imageOptions);
		// The colour and size spans cover only the part after the nickname: a 3-character nickname
		// followed by a 5-character suffix styles characters 3 to 8.
		final SpannableString span = new SpannableString(item.nickname
				+ item.other);
		span.setSpan(
				new ForegroundColorSpan(ResourceUtils
						.getColor(R.color.public_color_text_explain)),
				item.nickname.length(), item.nickname.length()
						+ item.other.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		span.setSpan(new RelativeSizeSpan(0.8f), item.nickname.length(),
				item.nickname.length() + item.other.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		holder.nameText.setText(span);

		if (item.isHead) {
			holder.roleText.setText(ResourceUtils
					.getString(R.string.onekey_select_lock_head));
			holder.roleText.setTextColor(ResourceUtils
					.getColor(R.color.public_color_main));
			holder.roleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.share_parent_n, 0, 0, 0);
			// The adoption happens before the tick check below, so the head row is ticked in the
			// same bind.
			if (selectedLockId < 1) {
				selectedLockId = item.lock_id;
			}
		} else {
			holder.roleText.setText(ResourceUtils
					.getString(R.string.onekey_select_lock_member));
			holder.roleText.setTextColor(ResourceUtils
					.getColor(R.color.public_color_text_explain));
			holder.roleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.share_member_n, 0, 0, 0);
		}

		if (selectedLockId == item.lock_id) {
			holder.tickView.setVisibility(View.VISIBLE);
			selectedIndex = position;
		} else {
			holder.tickView.setVisibility(View.INVISIBLE);
		}

		// The divider is hidden only under the last row.
		if(position == lockList.size() - 1) {
			holder.lineView.setVisibility(View.GONE);
		}else {
			holder.lineView.setVisibility(View.VISIBLE);
		}

        // Tapping the row that is already selected does nothing; a full rebind refreshes the ticks
        // and selectedIndex.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.lock_id != selectedLockId) {
                    selectedLockId=item.lock_id;
                    notifyDataSetChanged();
                }
            }
        });
	}

	@Override
	public LockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(context).inflate(
				R.layout.adapter_item_trigger_lock, null);
		return new LockViewHolder(view);
	}

	@Override
	public int getItemCount() {
		if (lockList == null) {
			return 0;
		}
		return lockList.size();
	}

	/**
	 * Null or empty input is ignored, keeping the old rows and selection. The caller's list is
	 * sorted in place by lock_id subtraction and then kept by reference.
	 */
	public void setLocks(ArrayList<LockUserItem> data, int lockId) {
		if (data == null || data.isEmpty()) {
			return;
		}
		this.selectedLockId = lockId;
		Collections.sort(data, new Comparator<LockUserItem>() {
            @Override
            public int compare(LockUserItem o1, LockUserItem o2) {
                return o1.lock_id-o2.lock_id;
            }
        });
		lockList = data;
		notifyDataSetChanged();
	}

	class LockViewHolder extends RecyclerView.ViewHolder {

		 TextView nameText;
		 TextView roleText;
		 ImageView iconView;
		 ImageView tickView;
		 View lineView;
		LockViewHolder(View view) {
			super(view);
			this.nameText = view.findViewById(R.id.tv_trigger_lock_name);
			this.roleText = view.findViewById(R.id.tv_trigger_lock_role);
			this.iconView = view.findViewById(R.id.iv_trigger_lock_icon);
			this.tickView = view.findViewById(R.id.iv_trigger_lock_tick);
			this.lineView = view.findViewById(R.id.view_line);
		}
	}
}
