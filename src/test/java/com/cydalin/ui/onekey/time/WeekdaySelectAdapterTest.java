/*
 * Clicks WeekdaySelectAdapter's row containers and checks the repeat string the adapter builds and
 * the selection array it reports to its listener.
 */
package com.cydalin.ui.onekey.time;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.cydalin.spotmau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeekdaySelectAdapterTest {

    @Test
    public void tappingDaysBuildsTheRepeatString() {
        WeekdaySelectAdapter adapter = new WeekdaySelectAdapter(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A one-element array holds the last reported selection, because the anonymous listener
        // can only write through a final reference.
        final boolean[][] reported = new boolean[1][];
        adapter.setOnWeekdaysChangedListener(new WeekdaySelectAdapter.OnWeekdaysChangedListener() {
            @Override
            public void onWeekdaysChanged(boolean[] selected) {
                reported[0] = selected;
            }
        });
        // With nothing selected, the repeat string is "0".
        assertEquals("0", adapter.getRepeatString());

        // Sunday (row 0) and Wednesday (row 3): Sunday is written last as 7.
        adapter.getView(3, null, parent).findViewById(R.id.llWeekdayContainer).performClick();
        View sunday = adapter.getView(0, null, parent);
        sunday.findViewById(R.id.llWeekdayContainer).performClick();
        // Rows run from Sunday at 0, and Sunday is written last as 7, so rows 3 and 0 give "3,7".
        // The reported array is indexed by row.
        assertEquals("3,7", adapter.getRepeatString());
        assertEquals(true, reported[0][0]);

        // A second tap on the same row clears that day again.
        adapter.getView(0, sunday, parent).findViewById(R.id.llWeekdayContainer).performClick();
        // Re-tapping row 0 through its reused view clears Sunday, and getItem(0) then reports
        // false.
        assertEquals("3", adapter.getRepeatString());
        assertEquals(Boolean.FALSE, adapter.getItem(0));
    }
}
