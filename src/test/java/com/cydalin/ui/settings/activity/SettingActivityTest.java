/*
 * Robolectric tests of the settings screen: the clickable upload-log phrase, a log upload that
 * ends in its success toast, and an avatar change that picks an album picture, crops it and
 * uploads it. Each test drives the screen through its views and through shadowed activity starts
 * and results. Asynchronous work is awaited with CloudSession.idleUntil conditions, and the
 * cloud's copy of the user is read back through UserRepository. tearDown drains the main looper
 * and then clears the user database, so no signed-in user is left for the next test.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.UserRepository;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.message.feedback.FeedbackActivityTest;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.activity.ViewAvatarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SettingActivityTest {

    /**
     * Supplies the cloud each test signs up, signs in and reads back against; the avatar test also
     * fetches the user from it by id.
     */
    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Pending main-looper tasks run first, so callbacks a test left queued finish before the
        // user rows they may touch are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        UserDbManager.clearAll();
    }

    @Test
    public void opensWithTheUploadLogPhraseAsLink() {
        // setup() takes the activity through create, start, resume and visible, so the label's
        // text is already set when it is read.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        TextView uploadLog = activity.findViewById(R.id.tv_upload_log);
        Spanned text = (Spanned) uploadLog.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only one link may be in the label, and its span must cover exactly the
        // msg_box_upload_log_click string rather than the whole label text.
        assertEquals(1, links.length);
        assertEquals(activity.getString(R.string.msg_box_upload_log_click),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }

    @Test
    public void theLogUploadLinkEndsWithItsToast() throws Exception {
        // The app's registration at its start (an app id for the uploads), as its start does.
        ReflectionHelpers.callInstanceMethod(ApplicationHelper.getInstance(), "syncDeviceInfo");
        // Signs in with this number and opens the main screen; the controller is kept so it can be
        // closed at sign-out.
        ActivityController<MainActivity> main = CloudSession.atHomeWith(cloud, "13800000255");
        // Waits until the log work has run once, so the click below is a second run and needs the
        // 3 s gap to have passed.
        assertTrue(CloudSession.idleUntil(FeedbackActivityTest::logWorkRan));
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // The user reads the screen a while (the log work lets a run follow another after 3 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        TextView uploadLog = settings.get().findViewById(R.id.tv_upload_log);
        Spanned text = (Spanned) uploadLog.getText();
        // The link is clicked by calling its span's onClick directly, with the label as the view,
        // because no touch event is dispatched.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(uploadLog);
        String sent = settings.get().getString(R.string.settings_log_upload_success);
        // Success is seen only through the latest toast's text, so the loop keeps running queued
        // work until it equals settings_log_upload_success.
        assertTrue(CloudSession.idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
        // Both controllers are handed to signOut, the settings page before the main screen.
        CloudSession.signOut(Arrays.asList(settings, main));
    }

    @Test
    public void aPictureChosenFromTheAlbumAndCroppedBecomesTheAvatarInTheCloud() throws Exception {
        // The signed-up user is saved as the local current user, so the settings page has a user
        // whose avatar it can change.
        User user = CloudSession.signUp(cloud, "13800000253", "secret12");
        UserDbManager.saveUser(user);
        // Granted at the splash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();

        chooseAvatarFromTheAlbum(activity);

        // Collects the asynchronous answer of the lookup below; await() returns it once it has
        // arrived.
        Reply<UserBaseInfo> cloudUser = new Reply<>();
        // The local user's avatar is set first; only then is the cloud's user read, whose avatar
        // must also be set.
        assertTrue(CloudSession.idleUntil(() -> UserDbManager.getCurrentUser().avatar != null));
        new UserRepository().getUserById(user.user_id, cloudUser);
        assertNotNull(cloudUser.await().data.avatar);
        // Closes the activity through pause, stop and destroy, in that order.
        controller.pause().stop().destroy();
    }

    /** The avatar's picker, its album entry, the album's picture and the cropper's square. */
    private static void chooseAvatarFromTheAlbum(SettingActivity activity) throws Exception {
        // The avatar row opens the picker as a DialogFragment tagged "icon"; the tag is how it is
        // found here.
        activity.findViewById(R.id.siv_userinfo_icon).performClick();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("icon");
        picker.getDialog().findViewById(R.id.photo_select).performClick();
        // The album answers with a picture, then the cropper writes its square where it was asked.
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A 64x64 JPEG in the cache dir is returned as the album's answer, through its file Uri.
        File picked = jpeg(new File(activity.getCacheDir(), "picked.jpg"));
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop request names its output file in MediaStore.EXTRA_OUTPUT; the test writes the
        // square to that path itself and answers with an empty intent, so the page must read the
        // cropped picture from the path it asked for.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void afterAnAvatarChangeTheUserSignsInAgainAndViewPhotoShowsThePicture() throws Exception {
        // Granted at the splash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = CloudSession.atHomeWith(cloud, "13800000254");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        chooseAvatarFromTheAlbum(settings.get());
        String uploaded = settings.get().getString(R.string.modify_avatar_uploadsu);
        assertTrue(CloudSession.idleUntil(() -> uploaded.equals(ShadowToast.getTextOfLatestToast())));

        // Signs out from the settings' button, then in again on the sign-in screen it opens.
        settings.get().findViewById(R.id.btn_logout).performClick();
        // The latest dialog is the sign-out confirmation, and its right button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        // The sign-in screen is built from the intent the settings page started on sign-out.
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup();
        ((EditText) login.get().findViewById(R.id.et_userlogin_mobile)).setText("13800000254");
        ((EditText) login.get().findViewById(R.id.et_userlogin_pwd)).setText("secret123");
        login.get().findViewById(R.id.btn_userlogin_bind).performClick();
        // Signed in once it opens the main screen (the album's and the cropper's intents are
        // started activities too, still listed).
        ComponentName mainScreen = new ComponentName(login.get(), MainActivity.class);
        // peek leaves the started-activity queue unchanged, so the check can be repeated; it
        // passes only once that queue's head is MainActivity.
        assertTrue(CloudSession.idleUntil(() -> shadowOf(login.get()).peekNextStartedActivity() != null
                && mainScreen.equals(shadowOf(login.get()).peekNextStartedActivity().getComponent())));

        // A fresh settings page reads the user from the new sign-in.
        ActivityController<SettingActivity> again = Robolectric.buildActivity(SettingActivity.class).setup();
        again.get().findViewById(R.id.siv_userinfo_icon).performClick();
        DialogFragment picker = (DialogFragment) again.get().getSupportFragmentManager().findFragmentByTag("icon");
        picker.getDialog().findViewById(R.id.look_photo).performClick();
        // The photo page is built from the intent the look_photo entry started.
        ActivityController<ViewAvatarActivity> photo = Robolectric.buildActivity(ViewAvatarActivity.class,
                shadowOf(again.get()).getNextStartedActivity()).setup();
        ImageView shown = photo.get().findViewById(R.id.avatar_view);
        // The picture the cloud serves at the avatar's address (not the placeholder, which is the
        // error image too).
        assertTrue(CloudSession.idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.chcd_headimage_logged));
        // All five controllers go to signOut, newest first.
        CloudSession.signOut(Arrays.asList(photo, again, login, settings, main));
    }

    /**
     * Creates any missing parent directories, paints a 64x64 bitmap blue and writes it as a JPEG
     * at quality 90. It returns the same file so a call can feed Uri.fromFile, and
     * try-with-resources closes the stream even if compress throws.
     */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
