/*
 * Extends RecordGroupAdapter in two ways. setData(groups, keyword) stores the keyword before
 * calling the inherited setData, so rows drawn from then on use the new keyword. Each group view's
 * arrow sends the opposite of the group's current expanded state to the RecordView given by
 * setRecordView. Until a RecordView is set, the arrow does nothing.
 */
package com.cydalin.ui.device.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.business.device.bean.DoorlockRecord;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.adapter.RecordGroupAdapter;
import com.cydalin.ui.device.bean.DoorlockRecordList;

import java.util.List;

/**
 * Search results of door lock records. A name search marks the keyword in each user name, and
 * the group arrow asks the RecordView to expand or collapse the group.
 */
class DoorlockRecordAdapter extends RecordGroupAdapter {

    private RecordView recordView;
    private String keyword;

    DoorlockRecordAdapter(Context context, List<DoorlockRecordList> groups) {
        super(context, groups);
    }

    void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    void setData(List<DoorlockRecordList> groups, String keyword) {
        this.keyword = keyword;
        setData(groups);
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        // The listener is replaced on every bind, because convertView may be a recycled row that
        // showed another group.
        view.findViewById(R.id.record_group_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordView != null) {
                    recordView.onArrowClick(groupPosition, !isExpanded);
                }
            }
        });
        return view;
    }

    @Override
    protected CharSequence getUserName(DoorlockRecord record) {
        CharSequence name = super.getUserName(record);
        if (keyword == null || keyword.isEmpty()) {
            return name;
        }
        // Only the first occurrence is marked, and the match is case-sensitive. For example, the
        // name "Anna Ann" with keyword "Ann" colours characters 0 to 3, the "Ann" of "Anna".
        int start = name.toString().indexOf(keyword);
        if (start < 0) {
            return name;
        }
        SpannableString marked = new SpannableString(name);
        marked.setSpan(new ForegroundColorSpan(Color.RED), start, start + keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return marked;
    }
}
