package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void opensWithTheUploadLogPhraseAsLink() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        TextView uploadLog = activity.findViewById(R.id.tv_upload_log);
        Spanned text = (Spanned) uploadLog.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(activity.getString(R.string.msg_box_upload_log_click),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }
}
