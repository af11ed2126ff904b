/*
 * Launches ShareListActivity the way the family share page does, with an image path extra, then
 * reads its grid through the adapter and clicks the back area.
 */
package com.cydalin.ehouse.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cydalin.ehouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The share list offers its five channels in order, and a tap beside them closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareListActivityTest {

    @Test
    public void showsChannelsAndClosesOnOutsideTap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareListActivity.class);
        // The path need not exist, because the test looks only at the channel list and the close
        // tap and never shares the file.
        intent.putExtra(ShareListActivity.EXTRA_IMAGE_PATH, "/tmp/family_qr.png");
        ShareListActivity activity = Robolectric.buildActivity(ShareListActivity.class, intent).setup().get();

        GridView grid = activity.findViewById(R.id.share_list_gridview);
        assertEquals(5, grid.getAdapter().getCount());
        // getView with a null convertView inflates a new item view, so the label can be read
        // without laying out the grid.
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_name_text);
        assertEquals(activity.getString(R.string.share_to_qq), first.getText().toString());

        activity.findViewById(R.id.share_back_view).performClick();
        assertTrue(activity.isFinishing());
    }
}
