/*
 * Shows a bottom-anchored dialog with one wheel listing the counts from startCount to endCount,
 * optionally followed by an extra text option. The selection is kept in selectedCount, and picking
 * the non-numeric extra option sets it to -1. The counts and the initial selection come from the
 * arguments read in loadArguments. initViews then builds the options and places the wheel through
 * resetFragmentFlags, which may rewrite selectedCount. Finish hands selectedCount and extraParam
 * to the listener without checking them.
 */
package com.cydalin.ui.dlock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import java.util.ArrayList;

public class DlockValidCountDialog extends BaseAlertDialogFragment implements View.OnClickListener {

    private TextView cancelView;
    private TextView finishView;

    private CustomNumberPickerView countPicker;

    /**
     * Either a value between startCount and endCount or -1, which stands for the extra option.
     */
    private int selectedCount;
    private int startCount;
    private int endCount;
    private OnCountSetListener countSetListener;

    private ArrayList<String> options;
    /**
     * Never read by the dialog itself; it is passed unchanged to the listener. It becomes 0 when
     * the three-argument newInstance is used.
     */
    private int extraParam = -1;
    private boolean showExtra = true;
    private String extraLabel = null;

    /**
     * Public so the framework can re-create the dialog; create instances through newInstance so
     * the arguments are present.
     */
    public DlockValidCountDialog() {
    }

    private void refreshPicker() {
        // resetFragmentFlags both returns the wheel position and may replace selectedCount, so
        // this call also sets the value that finish will report.
        countPicker.setData(options, resetFragmentFlags());
    }

    private void bindViews(View view) {
        cancelView = (TextView) view.findViewById(R.id.tv_set_valid_count_cancel);
        finishView = (TextView) view.findViewById(R.id.tv_set_valid_count_finish);
        countPicker = (CustomNumberPickerView) view.findViewById(R.id.cnv_set_valid_count);

        cancelView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        countPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                try {
                    // The extra option's label is not a number, so picking it falls into the catch
                    // and yields -1.
                    selectedCount = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    selectedCount = -1;
                }
            }
        });
    }

    // Index of the selected count in the options; falls back to the last option
    private int resetFragmentFlags() {
        // Position is the count minus startCount: with start 1 and count 5, position 4. A negative
        // count or one below start selects the last option and becomes -1, or endCount when the
        // extra option is not shown.
        if (selectedCount >= 0 && selectedCount - startCount >= 0) {
            return selectedCount - startCount;
        } else {
            int last = options.size() - 1;
            selectedCount = (showExtra && extraLabel != null) ? -1 : endCount;
            return last;
        }
    }

    private void populateOptions() {
        // The capacity holds every count plus one extra slot, for example start 1 and end 10 give
        // 11.
        options = new ArrayList<>(endCount - startCount + 2);
        for (int count = startCount; count <= endCount; ++count) {
            options.add("" + count);
        }
        if (showExtra && extraLabel != null) {
            // The extra option is added last, so its index is options.size() - 1, the same
            // position resetFragmentFlags falls back to.
            options.add(extraLabel);
        }
        refreshPicker();
    }

    @Override
    protected void initViews(View mView) {
        bindViews(mView);
        // Needs the views from bindViews and the counts from loadArguments before it builds and
        // places the wheel.
        populateOptions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_valid_count_cancel:
                dismiss();
                break;
            case R.id.tv_set_valid_count_finish:
                if (countSetListener != null) {
                    // No range check is made here; -1 reaches the listener whenever the extra
                    // option is selected.
                    countSetListener.onCountSet(selectedCount, extraParam);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void loadArguments() {
        setCancelable(true);
        if (getArguments() != null) {
            // Any key missing from the arguments reads as 0.
            selectedCount = getArguments().getInt("select_count");
            startCount = getArguments().getInt("start_count");
            endCount = getArguments().getInt("end_count");
            extraParam = getArguments().getInt("extra_param");
        }
        // Sets the default extraLabel when none was given, so only showExtra decides whether the
        // extra option appears.
        if (extraLabel == null) {
            extraLabel = ResourceUtils.getString(R.string.dlock_auth_manager_cont_max);
        }
    }

    public static DlockValidCountDialog newInstance(int select, int start, int end) {
        return newInstance(select, start, end, 0);
    }

    public static DlockValidCountDialog newInstance(int select, int start, int end, int extraParam) {
        //创建fragment的时候，可以为其传递参数
        DlockValidCountDialog fragment = new DlockValidCountDialog();
        Bundle args = new Bundle();
        args.putInt("select_count", select);
        args.putInt("start_count", start);
        args.putInt("end_count", end);
        args.putInt("extra_param", extraParam);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets whether an extra option with the given label is appended after the counts.
     */
    public void setExtraOption(boolean show, String label) {
        this.showExtra = show;
        this.extraLabel = label;
    }

    public void setOnCountSetListener(OnCountSetListener countSetListener) {
        this.countSetListener = countSetListener;
    }

    public interface OnCountSetListener {
        void onCountSet(int selectedCount, int extraParam);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dlock_set_valid_count;
    }

    @Override
    protected double getWidthRatio() {
        return 1;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected double getHeightRatio() {
        return 0.453;
    }
}
