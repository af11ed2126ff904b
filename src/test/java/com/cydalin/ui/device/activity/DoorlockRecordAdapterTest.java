/*
 * Tests for the door lock record adapter, an expandable list adapter over groups of records. Each
 * test builds one group holding one record and passes it in through the constructor or through
 * setData with an optional search keyword. It then inflates group and child views into a
 * FrameLayout parent and inspects their text. One test checks instead that the group arrow reports
 * the opposite of the group's expanded state to the RecordView callback.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydalin.business.device.bean.DoorlockRecord;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.bean.DoorlockRecordList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorlockRecordAdapterTest {

    /**
     * Builds one group with one record, and the group's time is the record's ctime "2026-12-14
     * 08:30:00". The assertions expect the group view to show the part before the space and the
     * child view the part after it.
     */
    private static List<DoorlockRecordList> oneDay(String user) {
        DoorlockRecord record = new DoorlockRecord();
        record.username = user;
        record.msg = "unlocked by password";
        record.ctime = "2026-12-14 08:30:00";
        DoorlockRecordList group = new DoorlockRecordList();
        group.time = record.ctime;
        group.data = new ArrayList<DoorlockRecord>(Collections.singletonList(record));
        return new ArrayList<DoorlockRecordList>(Collections.singletonList(group));
    }

    /** A name search shows the day, the time and the name with the keyword marked. */
    @Test
    public void searchResultShowsRecordWithKeywordMarked() {
        // The adapter starts with null data, and setData supplies both the list and the keyword
        // afterwards.
        DoorlockRecordAdapter adapter = new DoorlockRecordAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setData(oneDay("grandma rose"), "rose");
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View group = adapter.getGroupView(0, false, null, parent);
        assertEquals("2026-12-14", ((TextView) group.findViewById(R.id.record_group_date)).getText().toString());

        View child = adapter.getChildView(0, 0, true, null, parent);
        assertEquals("08:30:00", ((TextView) child.findViewById(R.id.record_child_time)).getText().toString());
        CharSequence name = ((TextView) child.findViewById(R.id.record_child_name)).getText();
        ForegroundColorSpan[] spans = ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // In "grandma rose" the keyword "rose" starts at index 8 (seven letters of "grandma" plus
        // the space), so exactly one colour span must start there.
        assertEquals(8, ((Spanned) name).getSpanStart(spans[0]));
    }

    /** The group arrow asks the screen to open a closed group and to close an open one. */
    @Test
    public void arrowTogglesGroupThroughRecordView() {
        // Here the list goes to the constructor and no keyword is given, since only the arrow is
        // under test.
        DoorlockRecordAdapter adapter = new DoorlockRecordAdapter(RuntimeEnvironment.getApplication(), oneDay("tom"));
        final List<Boolean> asked = new ArrayList<Boolean>();
        // The callback records only the expand flag, in click order, so index 0 is the first
        // click.
        adapter.setRecordView(new RecordView() {
            @Override
            public void onArrowClick(int position, boolean expand) {
                asked.add(expand);
            }
        });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The first view is built collapsed (isExpanded false), so its arrow must ask to expand
        // (true). The next view is built expanded, so its arrow must ask to collapse (false).
        adapter.getGroupView(0, false, null, parent).findViewById(R.id.record_group_arrow).performClick();
        adapter.getGroupView(0, true, null, parent).findViewById(R.id.record_group_arrow).performClick();
        assertTrue(asked.get(0));
        assertFalse(asked.get(1));
    }

    /** An id search (no keyword) leaves the name plain. */
    @Test
    public void idSearchLeavesNamePlain() {
        DoorlockRecordAdapter adapter = new DoorlockRecordAdapter(RuntimeEnvironment.getApplication(), null);
        // A null keyword stands for a search by id.
        adapter.setData(oneDay("tom"), null);
        View child = adapter.getChildView(0, 0, true, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // With no keyword the name must come back as plain text, not a Spanned, so no highlighting
        // is applied at all.
        assertFalse(((TextView) child.findViewById(R.id.record_child_name)).getText() instanceof Spanned);
    }
}
