/*
 * Dialog in which the user picks visitor filters for one device and that hands the result to a
 * FilterListener. A VisitorFilterProvider supplies the choice items, which FilterGridAdapter shows
 * in a three-column grid under a header row with start and end time fields that open a range
 * calendar. Confirming turns the selected items and the time range into VisitorCloudFilterParams,
 * and resetting re-checks each group's boundary item and clears the times. onCreate must run
 * before the views are bound, because it creates the provider the adapter uses.
 */
package com.cydalin.ui.ipc.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.visitor.bean.VisitorCloudFilterParams;
import com.cydalin.spotmau.R;
import com.cydalin.ui.filter.BaseFilterProvider;
import com.cydalin.ui.filter.FilterGridAdapter;
import com.cydalin.ui.filter.FilterItem;
import com.cydalin.ui.log.MessageFilterList;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VisitorCloudFilterFragment extends DialogFragment implements View.OnClickListener {
    private FilterListener filterListener;
    private View outsideView;
    private View okView;
    private View resetView;
    private BaseFilterProvider filterDataManager;
    private RecyclerView recyclerView;
    private FilterGridAdapter filterAdapter;

    private SettingItemView startTimeItem;
    private SettingItemView endTimeItem;

    /**
     * -1 means no bound was chosen; the label stays empty and applyFilter passes -1 on.
     */
    private long startTime = -1;
    private long endTime = -1;

    private String deviceId;

    private CustomCalendarFragment calendarFragment;

    /**
     * The device id travels in the arguments bundle under "devId", so onCreate can read it back,
     * also after the fragment is recreated.
     */
    public static VisitorCloudFilterFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("devId", deviceId);

        VisitorCloudFilterFragment fragment = new VisitorCloudFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created, which is why it happens in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        if (getArguments() != null) {
            deviceId = getArguments().getString("devId");
        }
        // The provider needs deviceId, so it is built only after the arguments are read, and only
        // once.
        if (filterDataManager == null) {
            filterDataManager = new VisitorFilterProvider("VisitorFilter", getActivity(), deviceId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_cloud_filter, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this callback the dialog and its window exist; the window dims what lies behind it to
        // 0.6 and gets the enter and exit animation style.
        configureWindow();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void configureWindow() {
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams attr = win.getAttributes();
        attr.dimAmount = 0.6F;
        attr.windowAnimations = R.style.anim_style_right_in_out;
        win.setAttributes(attr);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void bindViews(View view) {
        view.setOnClickListener(this);
        outsideView = view.findViewById(R.id.layout_outside);
        outsideView.setOnClickListener(this);
        okView = view.findViewById(R.id.text_ok);
        okView.setOnClickListener(this);
        resetView = view.findViewById(R.id.text_reset);
        resetView.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The span size lookup asks the adapter, so some rows can take more than one of the three
        // columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        filterAdapter = new FilterGridAdapter(getActivity(), filterDataManager);
        recyclerView.setAdapter(filterAdapter);

        // The time fields are inflated against the RecyclerView without attaching and then added
        // as the adapter's header view.
        View filterTimeView = LayoutInflater.from(getActivity()).inflate(R.layout.view_filter_time, recyclerView, false);
        startTimeItem = filterTimeView.findViewById(R.id.filter_siv_setting_start_time);
        startTimeItem.setOnClickListener(this);
        endTimeItem = filterTimeView.findViewById(R.id.filter_siv_setting_end_time);
        endTimeItem.setOnClickListener(this);
        filterAdapter.addHeaderView(filterTimeView);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return filterAdapter.getSpanSize(position);
            }
        });

        updateTimeLabels();
    }

    /**
     * Any value not above 0, including the -1 reset value, shows an empty label.
     */
    private void updateTimeLabels() {
        if (startTime > 0) {
            String startTimeText = formatTime(startTime);
            startTimeItem.getContentTextView().setText(startTimeText);
        } else {
            startTimeItem.getContentTextView().setText("");
        }
        if (endTime > 0) {
            String endTimeText = formatTime(endTime);
            endTimeItem.getContentTextView().setText(endTimeText);
        } else {
            endTimeItem.getContentTextView().setText("");
        }
    }

    /**
     * With neither bound set, the calendar opens on the ten days ending now; otherwise it gets the
     * stored bounds, even when only one is set. Reversed ranges are refused, and the picked range
     * replaces both bounds at once.
     */
    private void showTimePicker(boolean isStartTime) {
        long stime = startTime;
        long etime = endTime;
        if (startTime <= 0 && endTime <= 0) {
            Calendar calendar = Calendar.getInstance();
            etime = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, -10);
            stime = calendar.getTimeInMillis();
        }
        calendarFragment = CustomCalendarFragment.newInstance(
                stime,
                etime,
                isStartTime, CustomCalendarFragment.Type.NORMAL);
        calendarFragment.setAllowReversedRange(false);
        calendarFragment.setCallback(new CustomCalendarFragment.OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(long stime, long etime) {
                startTime = stime;
                endTime = etime;
                updateTimeLabels();
            }
        });
        calendarFragment.show(getChildFragmentManager(), "TimePicker");
    }

    @Override
    public void onClick(View view) {
        // OK applies before dismissing, reset clears the choices but keeps the dialog open, and a
        // tap outside dismisses without applying.
        switch (view.getId()) {
            case R.id.layout_outside:
                dismiss();
                break;
            case R.id.text_ok:
                applyFilter();
                dismiss();
                break;
            case R.id.text_reset:
                resetFilter();
                break;
            case R.id.filter_siv_setting_start_time:
                showTimePicker(true);
                break;
            case R.id.filter_siv_setting_end_time:
                showTimePicker(false);
                break;
        }
    }

    private String formatTime(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    private void resetFilter() {
        if (filterAdapter != null) {
            List<FilterItem> items = filterAdapter.getItems();
            // Checking each group's "all" item clears that group's choices.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isBoundary) {
                    filterDataManager.onItemChecked(items, i, true);
                }
            }
            // MessageFilterList providers are told to rebuild their items after the reset.
            if (filterDataManager instanceof MessageFilterList) {
                ((MessageFilterList) filterDataManager).refreshItems();
            }
            filterAdapter.notifyDataSetChanged();
        }
        // The times are cleared even when the adapter does not exist yet.
        startTime = -1;
        endTime = -1;
        updateTimeLabels();
    }

    /**
     * Clears the filter and at once reports the emptied parameters; applyFilter reads the
     * adapter's items, so the views must already be bound.
     */
    public void resetAndApply() {
        resetFilter();
        applyFilter();
    }

    /**
     * Saves the adapter's current item states back into the provider, then collects only the items
     * that are neither headers nor boundaries and are both enabled and selected. visitor_type
     * values go to types; face_id values with the fc_ prefix go, without it, to
     * strangerCategoryIds, and all others to faceUserIds. For example, "fc_12" adds 12 to
     * strangerCategoryIds and "34" adds 34 to faceUserIds. Each list stays null when nothing of
     * its kind is selected, and a non-numeric value throws NumberFormatException.
     */
    private void applyFilter() {
        filterDataManager.setItems(filterAdapter.getItems());
        VisitorCloudFilterParams filterParams = new VisitorCloudFilterParams();
        List<FilterItem> filterItems = filterAdapter.getItems();
        if (filterItems != null && filterItems.size() > 0) {
            for (FilterItem item : filterItems) {
                if (!item.isBoundary && !item.isHeader && item.enabled && item.selected) {
                    if (item.key.equals("visitor_type")) {
                        if (filterParams.types == null) {
                            filterParams.types = new ArrayList<>();
                        }
                        filterParams.types.add(Integer.valueOf(item.value));
                    } else if (item.key.equals("face_id")) {
                        if (item.value.startsWith("fc_")) {
                            String catId = item.value.replace("fc_", "");
                            if (filterParams.strangerCategoryIds == null) {
                                filterParams.strangerCategoryIds = new ArrayList<>();
                            }
                            filterParams.strangerCategoryIds.add(Integer.valueOf(catId));
                        } else {
                            if (filterParams.faceUserIds == null) {
                                filterParams.faceUserIds = new ArrayList<>();
                            }
                            filterParams.faceUserIds.add(Integer.valueOf(item.value));
                        }
                    }
                }
            }
        }
        // An unset bound is passed on as -1.
        filterParams.startTime = startTime;
        filterParams.endTime = endTime;
        if (filterListener != null) {
            filterListener.onFilterApplied(filterParams);
        }
    }

    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    public interface FilterListener {
        void onFilterApplied(VisitorCloudFilterParams filterParams);
    }
}
