/*
 * Checks the message type filter with no cloud, under TestPhoneApplication. Tapping the type row
 * must show a dialog whose content is a list. Picking row 1 must set typeId to 1, show
 * Type.DEVICE's name in the type text and close the dialog.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.message.data.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class MessageListActivityTest {

    @Test
    public void pickingATypeInTheDialogFiltersAndShowsIt() {
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();

        activity.findViewById(R.id.type_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Row 1 is the fixed "device messages" type, id 1.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Passes position 1 and id 1 with a null view, so the item listener must rely only on
        // position or id.
        list.performItemClick(null, 1, 1);

        // typeId is a field that the test reads directly, since it shares the activity's package.
        assertEquals(1, activity.typeId);
        assertEquals(Type.DEVICE.name, ((TextView) activity.findViewById(R.id.type_text)).getText().toString());
        assertFalse(dialog.isShowing());
    }
}
