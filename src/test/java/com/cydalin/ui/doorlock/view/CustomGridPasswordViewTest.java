/*
 * Robolectric test of CustomGridPasswordView's digit handling: it appends digits one at a time and
 * records each password passed to the completion listener.
 */
package com.cydalin.ui.doorlock.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cydalin.common.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomGridPasswordViewTest {

    @Test
    public void sixDigitsCompleteThePasswordOnceAndFurtherDigitsAreDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtils.init(activity);
        CustomGridPasswordView view = new CustomGridPasswordView(activity);
        final List<String> completed = new ArrayList<>();
        view.setOnPasswordChangeListListener(new CustomGridPasswordView.PasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String psw) {
                completed.add(psw);
            }
        });

        // Since Java 8, split("") gives one string per character with no leading empty string. So
        // seven digits are appended, and the seventh comes after the six-digit password is full.
        for (String digit : "1234567".split("")) {
            view.setPasswordAppend(digit);
        }
        assertEquals("123456", view.getPassword());
        // The listener fires once for 123456 and not again for the dropped seventh digit.
        assertEquals(1, completed.size());

        view.deleteLastDigit();
        view.setPasswordAppend("9");
        assertEquals("123459", view.getPassword());
        // Deleting one digit and adding 9 completes the password again, so a second call records
        // 123459.
        assertEquals("123459", completed.get(1));
    }
}
