/*
 * Shows the lock history filter as a dialog, with a grid of member items from
 * FamilyMemberFilterProvider and a start/end time header above them. Both times start at -1,
 * meaning no bound, and are set through CustomCalendarFragment. The ok button collects the
 * selected member ids and passes them with the two times to the OnFilterListener, then dismisses.
 * Reset puts both times back to -1, reselects the provider's default items, and redraws the grid
 * and the time labels.
 */
package com.cydalin.ui.doorlock.history.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.filter.FilterGridAdapter;
import com.cydalin.ui.filter.FilterItem;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LockHistoryFilterFragment extends DialogFragment implements View.OnClickListener {
        private TextView okButton;
        private TextView resetButton;
        private RecyclerView recyclerView;
        private SettingItemView startTimeView;
        private SettingItemView endTimeView;
        private FilterGridAdapter adapter;
        private FamilyMemberFilterProvider filterProvider;
        /**
         * -1 means no time chosen: formatTime shows nothing for it, and showTimePicker replaces it
         * with a default range.
         */
        private long startTime = -1;
        private long endTime = -1;
        private OnFilterListener filterListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_lock_history_filter, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The dialog's window exists at this point, so the animation style is written into its
            // layout params and applied again with setAttributes.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.anim_style_right_in_out;
            window.setAttributes(lp);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            bindViews(view);
        }
        private void bindViews(View view) {
            view.findViewById(R.id.fl_lock_history_outside).setOnClickListener(this);
            okButton = (TextView) view.findViewById(R.id.tv_lock_history_ok);
            resetButton = (TextView) view.findViewById(R.id.tv_lock_history_reset);
            okButton.setOnClickListener(this);
            resetButton.setOnClickListener(this);
            // The provider is created only once per fragment instance, so a recreated view keeps
            // the same one.
            if (filterProvider == null) {
                filterProvider = new FamilyMemberFilterProvider("DoorLockHistoryFilterFragment");
            }
            adapter = new FilterGridAdapter(getActivity(), filterProvider);
            recyclerView = (RecyclerView) view.findViewById(R.id.rv_lock_history_list);
            GridLayoutManager lm = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);
            // The time header is inflated against the RecyclerView without being attached to it.
            // It is then added through the adapter, so it scrolls with the grid.
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_filter_time, recyclerView, false);
            startTimeView = (SettingItemView) header.findViewById(R.id.filter_siv_setting_start_time);
            startTimeView.setOnClickListener(this);
            endTimeView = (SettingItemView) header.findViewById(R.id.filter_siv_setting_end_time);
            endTimeView.setOnClickListener(this);
            adapter.addHeaderView(header);
            // The adapter decides, for each position, how many of the 3 columns an entry fills.
            lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return adapter.getSpanSize(i);
                }
            });
            // This must run after both time views are bound. With the initial -1 values it leaves
            // both labels empty.
            refreshTimeLabels();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_lock_history_ok:
                    // submitFilter reports before dismiss() runs. setFilterListener must have been
                    // called first, since the listener is used without a check.
                    submitFilter();
                    dismiss();
                    break;
                case R.id.tv_lock_history_reset:
                    resetFilter();
                    break;
                // Tapping the outside area closes the dialog without reporting any filter.
                case R.id.fl_lock_history_outside:
                    dismiss();
                    break;
                case R.id.filter_siv_setting_start_time:
                    showTimePicker(true);
                    break;
                case R.id.filter_siv_setting_end_time:
                    showTimePicker(false);
                    break;
            }
        }

        private void submitFilter() {
            ArrayList<Integer> userIds = null;
            if (!ListUtils.isEmpty(adapter.getItems())) {
                for (FilterItem item : adapter.getItems()) {
                    // Only enabled, selected member items with key "user_id" count. Headers and
                    // boundary ("all") items are skipped.
                    if (!item.isBoundary && !item.isHeader && item.enabled && item.key.equals("user_id") && item.selected) {
                        // The list is created on the first match, so when no member is selected
                        // the listener gets null rather than an empty list.
                        if (userIds == null) {
                            userIds = new ArrayList<Integer>();
                        }
                        // item.value holds the member's user_id as text, as written by
                        // FamilyMemberFilterProvider.buildItems.
                        userIds.add(Integer.parseInt(item.value));
                    }
                }
            }
            filterListener.onFilter(userIds, startTime, endTime);
        }

        private void resetFilter() {
            startTime = -1;
            endTime = -1;
            // Resets the same item objects the adapter holds; refresh then redraws them.
            filterProvider.resetState(adapter.getItems());
            adapter.refresh();
            refreshTimeLabels();
        }

        private void showTimePicker(boolean isStart) {
            // Nothing changes when getActivity() is null.
            if (getActivity() == null) {
                return;
            }

            // 未选择时间时默认最近10天
            if (startTime < 0 || endTime < 0) {
                // 864000000 ms is 10 × 24 × 3600 × 1000. These values are stored in the fields
                // right away, before the picker returns anything.
                startTime = System.currentTimeMillis() - 864000000L;
                endTime = System.currentTimeMillis();
            }
            CustomCalendarFragment fragment = CustomCalendarFragment.newInstance(
                    startTime, endTime, isStart);
            // The picked range replaces both fields together, and then the labels are redrawn.
            fragment.setCallback(new CustomCalendarFragment.OnRangeSelectedListener() {
                @Override
                public void onRangeSelected(long start, long end) {
                    startTime = start;
                    endTime = end;
                    refreshTimeLabels();
                }
            });
            fragment.show(getChildFragmentManager(), "DoorLockHistoryFilterFragment");
        }

        private void refreshTimeLabels() {
            startTimeView.getContentTextView().setText(formatTime(startTime));
            endTimeView.getContentTextView().setText(formatTime(endTime));
        }

        private String formatTime(long time) {
            // A negative time gives null, which the TextView shows as empty text.
            if (time < 0) {
                return null;
            }

            // A new formatter is made on each call. The pattern gives year/month/day, then 24-hour
            // time, in the default locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            return format.format(new Date(time));
        }

        public static LockHistoryFilterFragment newInstance() {
            Bundle bundle = new Bundle();
            LockHistoryFilterFragment fragment = new LockHistoryFilterFragment();
            // The arguments bundle is set but left empty. The listener and all other state are set
            // through fields after creation.
            fragment.setArguments(bundle);
            return fragment;
        }

        public void setFilterListener(OnFilterListener filterListener) {
            this.filterListener = filterListener;
        }

        /**
         * member is null when no member item was selected; start and end are -1 when no time was
         * chosen.
         */
        public interface OnFilterListener {
            /**
             * 过滤
             * @param member 成员
             * @param start  开始时间ms
             * @param end    结束时间ms
             */
            void onFilter(ArrayList<Integer> member, long start, long end);
        }

}
