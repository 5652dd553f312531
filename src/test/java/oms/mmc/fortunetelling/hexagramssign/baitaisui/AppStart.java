/*
 * Launches the app under Robolectric with native graphics and walks through the screens it opens.
 * It first starts the six server classes, then picks a start activity: the launcher activity, or
 * the class named by start.activity. For each step, open builds the activity and runs the main
 * looper, print dumps the visible texts and a PNG of the decor view, and the next recorded start
 * intent becomes the next screen. The chain ends when no further start is recorded, or after eight
 * screens. collect walks the view tree depth-first, so the texts come out in layout order.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.velviria.mmconline.server.OnlineServer;
import com.velviria.push.server.PushServer;

import oms.mmc.fortunetelling.cn.treasury.server.AppListServer;
import oms.mmc.fortunetelling.qifu.server.LampServer;
import oms.mmc.fu.core.server.FuServer;
import oms.mmc.pay.server.OrderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: boots the application from the manifest, starts the launcher
 * activity (or the activity named by -Dstart.activity), runs the main looper past the splash
 * delay, follows each activity that is started, and prints every activity it opened with the
 * texts on its screen, writing a PNG of each screen to target/start-NAME.png.
 * The stand-in servers of stubs/ are started first; every other host goes to 127.0.0.1:9.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The servers are started before the first activity is built, so anything a screen
        // requests during setup can already reach them.
        OrderServer.start();
        LampServer.start();
        PushServer.start();
        AppListServer.start();
        OnlineServer.start();
        FuServer.start();
        // An empty default selects launcher resolution. A value given here must be a fully
        // qualified class name, because open loads it with Class.forName.
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            List<ResolveInfo> found = pm.queryIntentActivities(intent, 0);
            // found.get(0) throws if the manifest declares no launcher activity for this package.
            // If there are several, the first one returned is used.
            name = found.get(0).activityInfo.name;
        } else {
            // For a named start, the intent carries no action or category; only the component set
            // below identifies the activity.
            intent = new Intent();
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        // The step < 8 bound stops an app that keeps starting screens from looping without end.
        for (int step = 0; intent != null && step < 8; step++) {
            Activity activity = open(intent);
            print(activity);
            // Starts made through the application context are recorded on the application's
            // shadow, so that queue is read first and the activity's own queue is the fallback.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // idleFor advances the paused main looper's clock by 4 seconds, so delayed posts such as
        // the splash timer run before the screen is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    private static void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // createBitmap rejects a zero width or height. Clamping to 1 turns a decor view that was
        // never laid out into a 1x1 image instead of an exception.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist. Two activities with the same simple name write to the same file, so the second
        // overwrites the first.
        File file = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   [screen: " + file.getPath() + "]");
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone is returned from before its children are visited, so
        // its whole subtree is left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are only whitespace are skipped. Newlines become spaces so that each text
            // prints on one line.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
