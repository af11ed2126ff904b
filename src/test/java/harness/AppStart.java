/*
 * Runs the app's start-up under Robolectric as a JUnit test. start reads
 * src/main/AndroidManifest.xml with regexes to find the Application and the launcher activity. It
 * reports whether the running Application is an instance of the manifest's class, then builds the
 * launcher, or the class in start.activity, with extras from start.extras. After each activity is
 * set up, settle runs the main looper and answers permission requests until the app starts another
 * of its own screens, which is followed up to start.hops times. The last activity shown is drawn
 * at 1080×1920 into target/start-screen.png, and its visible texts and hints are printed. The
 * static field answered is shared across calls, so a permission request is answered once.
 */
package harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.cydalin.ui.Rows;

/**
 * The program's start under Robolectric (the project's own harness, not a test; README, "Start").
 * Runs the Application that robolectric.properties and the manifest give, then the launcher activity of the
 * manifest, or -Dstart.activity=class with -Dstart.extras=key=value,key=value; follows the activities it
 * starts (up to -Dstart.hops, default 3), lets the main looper run, saves target/start-screen.png and prints
 * the visible texts of the screen reached. Meanwhile it does what the user and Android would do: it taps
 * "Allow" on the app's permission dialog, and grants the permissions that the app then requests and the
 * manifest declares (Android denies the others at once).
 * robolectric.properties runs the manifest's Application as its test subclass (TestPhoneApplication).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        Application app = RuntimeEnvironment.getApplication();
        // Takes the first android:name inside an <application> tag, or null when there is none.
        String appName = first(manifest, "<application[^>]*android:name=\"([^\"]+)\"");
        // The manifest's class counts as running when it loads and the created Application is an
        // instance of it, so a subclass counts too; the message then names both.
        boolean runsManifestApp = appName != null && loadable(appName) && Class.forName(appName).isInstance(app);
        System.out.println("[start] application: " + app.getClass().getName()
                + (runsManifestApp && !appName.equals(app.getClass().getName())
                ? " (the manifest's " + appName + " with the resets a test JVM needs)" : ""));
        if (appName != null && !runsManifestApp) {
            System.out.println("[start] the manifest's application " + appName
                    + (loadable(appName) ? " is in the build but not used (robolectric.properties)"
                    : " could not be loaded: not in the build yet"));
        }
        String activity = System.getProperty("start.activity", "");
        if (activity.isEmpty()) {
            // DOTALL lets the match span lines. The tempered group cannot cross a </activity>, so
            // the LAUNCHER category belongs to the activity whose name was captured.
            activity = first(manifest, "<activity[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*"
                    + "android.intent.category.LAUNCHER");
        }
        Intent intent = new Intent();
        // Each comma-separated key=value becomes a String extra, and the value keeps any later
        // '=', so a=b=c gives a -> "b=c". Pieces with no '=' or an empty key are skipped,
        // including the single empty piece an unset property splits into.
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        int hops = Integer.parseInt(System.getProperty("start.hops", "3"));
        Activity shown = null;
        // hop runs from 0 to hops inclusive, so the default 3 builds at most four activities. The
        // loop also ends when a class does not load or nothing new is started.
        for (int hop = 0; hop <= hops && activity != null; hop++) {
            Class<? extends Activity> cls = activityClass(activity);
            if (cls == null) {
                System.out.println("[start] activity " + activity + " could not be loaded: not in the build yet");
                break;
            }
            System.out.println("[start] activity: " + activity);
            intent.setClassName(app, activity);
            // setup takes the activity through create, start, postCreate and resume and makes it
            // visible.
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            Intent next = settle(shown);
            if (next == null) {
                break;
            }
            System.out.println("[start] it started " + next.getComponent().getClassName());
            activity = next.getComponent().getClassName();
            // The started intent is reused for the next hop, so its extras reach the next
            // activity.
            intent = next;
        }
        if (shown != null) {
            View root = shown.getWindow().getDecorView();
            // The decor view has no size until it is measured and laid out. NATIVE graphics mode
            // makes the draw produce real pixels in the bitmap of the same size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory; the target directory must
            // already exist for the stream to open.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screen of " + shown.getClass().getName() + " saved to " + png.getPath());
            printTexts(root);
        }
    }

    /**
     * Lets the screen run for 8 s of its clock (in steps, giving background work real time too),
     * answering permission requests on the way; answers the activity it starts, if any.
     */
    public static Intent settle(Activity activity) throws InterruptedException {
        // 80 steps of 100 ms of looper time make the 8 s. Each step also sleeps 50 ms of real
        // time, about 4 s in all.
        for (int step = 0; step < 80; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            answerPermissions(activity);
            Intent next;
            // Drains the queue of started activities. The first intent with a component is an app
            // screen and is returned at once, while ones without a component are only logged.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    return next;
                }
                // Android's own screens (the permission request) and other apps' are not followed.
                System.out.println("[start] it asked Android for " + next.getAction());
            }
        }
        // Reached after all 80 steps with no app screen started, which ends the hop loop in start.
        return null;
    }

    /**
     * The request last answered. Robolectric keeps returning the latest request, so without this
     * every step would answer it again.
     */
    private static ShadowActivity.PermissionsRequest answered;

    /**
     * The user taps the app's "Allow" on its permission dialog; Android answers the activity's
     * request: the permissions the manifest declares are granted, others are denied.
     */
    public static void answerPermissions(Activity activity) {
        // Only the latest dialog, and only while it shows, is searched for a view with the
        // global_permission_approval text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String allow = activity.getString(com.cydalin.spotmau.R.string.global_permission_approval);
        View button = dialog != null && dialog.isShowing() ? Rows.find(dialog.getWindow().getDecorView(), allow) : null;
        if (button != null) {
            System.out.println("[start] permission dialog: tapped " + allow);
            button.performClick();
            // Idles so the dialog's click handler, which may request permissions, has run before
            // the request is read below.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No request yet, or the same object as last time, means there is nothing new to answer.
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        List<String> declared = declaredPermissions(activity);
        int[] results = new int[request.requestedPermissions.length];
        List<String> granted = new ArrayList<>();
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            // A permission is granted only if the manifest's list holds the exact name. Two
            // requested permissions with only the first declared give [GRANTED, DENIED].
            results[i] = declared.contains(permission) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            }
        }
        // The grants are recorded on the Application's shadow before the callback, so permission
        // checks inside onRequestPermissionsResult already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted.toArray(new String[0]));
        System.out.println("[start] Android granted " + granted + " of " + Arrays.toString(request.requestedPermissions));
        // Delivers the answer straight to the activity, with the request's own code and permission
        // order.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static List<String> declaredPermissions(Activity activity) {
        try {
            String[] declared = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the package declares none, so an empty list stands
            // in for it and every request is denied.
            return declared == null ? new ArrayList<>() : Arrays.asList(declared);
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped as unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so the texts inside
        // INVISIBLE or GONE parents are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text wins over hint: a hint is printed only for a TextView with empty text and a
        // non-null hint. EditText and Button are TextViews, so they are covered too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start] text: " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("[start] hint: " + ((TextView) view).getHint());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        // Class.forName also initializes the class. LinkageError covers a class that exists but
        // fails to link or initialize, which is reported like a missing one.
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private static boolean loadable(String name) {
        // Same loading as activityClass, with the same errors counted as not loadable, but with no
        // cast.
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private static String first(String text, String regex) {
        // DOTALL lets '.' cross the manifest's newlines. Group 1 of the first match is returned,
        // or null when nothing matches.
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
