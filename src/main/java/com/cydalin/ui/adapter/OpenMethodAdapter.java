/*
 * Shows password IDs followed by fingerprint IDs as rows of one RecyclerView. getItemCount stores
 * both list sizes in fields, and getItemViewType and onBindViewHolder use those stored counts to
 * tell type 0 (password) from type 1 (fingerprint). The counts are therefore only current after
 * getItemCount has run for the present lists. Rows can be used only when the adapter was built
 * with editable set.
 */
package com.cydalin.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

/**
 * Description:开门方式设置适配器
 */

public class OpenMethodAdapter extends RecyclerView.Adapter<OpenMethodAdapter.SettingHolder> {
    private ArrayList<Integer> passwordIds;
    private ArrayList<Integer> fingerprintIds;
    private boolean editable;
    private int passwordCount;
    private int fingerprintCount;

    public OpenMethodAdapter(boolean editable, ArrayList<Integer> passwordIds, ArrayList<Integer> fingerprintIds) {
        super();
        this.editable = editable;
        this.passwordIds = passwordIds;
        this.fingerprintIds = fingerprintIds;
    }

    @Override
    public int getItemCount() {
        // Both counts are recomputed on every call, and a null list counts as zero.
        passwordCount = 0;
        fingerprintCount = 0;
        if (passwordIds != null) {
            passwordCount = passwordIds.size();
        }
        if (fingerprintIds != null) {
            fingerprintCount = fingerprintIds.size();
        }
        return fingerprintCount + passwordCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (passwordCount == 0 && fingerprintCount == 0) {
            return 0;
        }
        if (passwordCount == 0) {
            return 1;
        }
        // Positions below passwordCount are passwords: with 3 passwords, positions 0 to 2 give
        // type 0 and position 3 gives type 1.
        if (passwordCount >= position + 1) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public void onBindViewHolder(SettingHolder holder, int position) {
        if (passwordCount == 0 && fingerprintCount == 0) {
            return;
        }
        String content;
        if (getItemViewType(position) == 0) {
            content = ResourceUtils.getFormattedString(R.string.sm_edit_open_pwd_content, formatNumber(passwordIds.get(position)));
        } else {
            // Fingerprint rows come after all passwords, so with 3 passwords, position 4 reads
            // fingerprintIds index 1.
            content = ResourceUtils.getFormattedString(R.string.sm_edit_open_fp_content, formatNumber(fingerprintIds.get(position - passwordCount)));
        }

        holder.settingItem.getTitleTextView().setText(content);
        // Only the first row has no divider line.
        holder.settingItem.setItemLine(position != 0);
        holder.settingItem.setItemEnabled(editable);
    }

    /**
     * Pads to at least three digits: 7 gives "007", 42 gives "042", and 123 stays "123".
     */
    private String formatNumber(int key) {
        if (key < 10) {
           return "00" + key;
        }
        if (key < 100) {
            return "0" + key;
        }
        return key + "";
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smlock_open_method, parent, false);
        SettingHolder holder = new SettingHolder(view);
        return holder;
    }

    public class SettingHolder extends RecyclerView.ViewHolder {
        SettingItemView settingItem;

        public SettingHolder(View itemView) {
            super(itemView);
            // The root of item_smlock_open_method must be a SettingItemView, or this cast throws
            // ClassCastException.
            settingItem = (SettingItemView) itemView;
        }
    }
}
