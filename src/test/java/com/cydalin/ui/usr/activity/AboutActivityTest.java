/*
 * Drives the about screen against the CloudStubRule cloud. The first test checks for updates
 * twice. With nothing published, the check must show the "newest" toast and start no screen. After
 * a higher version is seeded with its package, size and MD5 checksum, the same tap must open
 * UpgradeActivity showing that version. Its Upgrade button must then hand the installer a readable
 * content URI that yields exactly the seeded bytes. The second test taps each legal-document row
 * and checks that a CustomWebActivity opens with a URL naming that document.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import cloudstub.CloudStubRule;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.ui.Rows;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.settings.activity.CustomWebActivity;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** "Check for updates" on the about screen against the versions the back office published. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class AboutActivityTest {

    /**
     * Each test gets its own cloud; seed() sets what it serves, here a published version list and
     * the package file it points to.
     */
    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Runs after both tests, including the document-rows test, which never calls
        // LockFixture.signedIn.
        LockFixture.tearDown();
    }

    @Test
    public void checkingForUpdatesSaysTheAppIsTheNewestOrOffersTheNewerVersion() throws Exception {
        // The update check runs for a user signed in locally and registered with the cloud.
        LockFixture.signedIn();
        CloudSession.signUp(cloud, "13800000145", "pw");
        // Granted at the splash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Read before the tap, so the wait below can compare the latest toast with it.
        String newest = ResourceUtils.getString(R.string.upgrade_result_is_new);

        String check = about.get().getString(R.string.about_check_updates);
        // Rows.tap gets the window's root view and the row's visible label.
        Rows.tap(about.get().getWindow().getDecorView(), check);
        // idleUntil returns false if the toast text never matches, which fails the assertion.
        assertTrue(CloudSession.idleUntil(() -> newest.equals(ShadowToast.getTextOfLatestToast())));
        // getNextStartedActivity also consumes the start, so the check after seeding sees only
        // what the second tap starts.
        assertNull(shadowOf(about.get()).getNextStartedActivity());

        // The package content can be any bytes; only its length and checksum must agree with the
        // seeded entry.
        byte[] apk = "the new version's package".getBytes(StandardCharsets.UTF_8);
        // The label is the build's own upgrade type. The MD5 digest is 16 bytes: BigInteger(1, …)
        // reads it as non-negative, and %032x pads it to 32 hex digits, keeping any leading zeros.
        cloud.seed("{\"files\":[{\"path\":\"/upload/app/99.1.0.apk\",\"data\":\""
                + Base64.getEncoder().encodeToString(apk) + "\"}],\"versions\":[{\"label\":\""
                + App.getInstance().getConfig().getUpgradeType() + "\",\"version\":\"99.1.0\",\"path\":"
                + "\"/upload/app/99.1.0.apk\",\"file_size\":" + apk.length + ",\"check_sum\":\""
                + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))) + "\"}]}");
        Rows.tap(about.get().getWindow().getDecorView(), check);
        // peek rather than get, so the start stays queued for the next line to read.
        assertTrue(CloudSession.idleUntil(() -> shadowOf(about.get()).peekNextStartedActivity() != null));
        Intent offer = shadowOf(about.get()).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), offer.getComponent().getClassName());
        // Launching from the captured intent gives the upgrade screen the extras the about screen
        // put in it, so it can show 99.1.0.
        ActivityController<UpgradeActivity> upgrade = Robolectric.buildActivity(UpgradeActivity.class, offer).setup();
        assertEquals("99.1.0", ((TextView) upgrade.get().findViewById(R.id.show_upgrade_version)).getText().toString());

        // Upgrade: the package downloaded is handed to the installer as a content address it may read.
        upgrade.get().findViewById(R.id.upgrade_button).performClick();
        assertTrue(CloudSession.idleUntil(() -> shadowOf(upgrade.get()).peekNextStartedActivity() != null));
        Intent install = shadowOf(upgrade.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        // Without the read grant, the installer could not open the URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the app's own ContentResolver shows that the URI resolves and that the
        // downloaded bytes equal the seeded package.
        try (InputStream in = upgrade.get().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }

        // Destroys the upgrade screen before the about screen that started it.
        upgrade.pause().stop().destroy();
        about.pause().stop().destroy();
    }

    @Test
    public void theDocumentRowsOpenTheDocumentsTheySay() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Each pair holds a row's label resource and a fragment that the opened page's URL must
        // contain.
        Object[][] rows = {{R.string.about_row_terms, "user_agreement"}, {R.string.about_notice, "legal_notice"},
                {R.string.about_privacy, "hidden_policy"}};
        for (Object[] row : rows) {
            Rows.tap(about.getWindow().getDecorView(), about.getString((Integer) row[0]));
            // Each tap's start is consumed, so each pass checks only the screen its own row
            // opened.
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(CustomWebActivity.class.getName(), page.getComponent().getClassName());
            // The URL doubles as the failure message, so a mismatch shows what was loaded.
            assertTrue(page.getStringExtra("key_web_url"), page.getStringExtra("key_web_url").contains((String) row[1]));
        }
        about.finish();
    }
}
