package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import oms.mmc.util.DoubleClickGuard;
import oms.mmc.web.WebIntentParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the shell-area tests share: following started screens and reading the web pages they open. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper and real time, for work that the screens hand to threads. */
    public static void settle(long millis) throws InterruptedException {
        // The loop always idles and sleeps at least once, even for 0 ms. The 50 ms sleeps give
        // worker threads time to post back between idles.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // A last idle runs whatever the threads posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen that the activity started, which must be of the given class. */
    public static Intent next(Activity from, Class<?> target) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + target.getSimpleName(), i);
        // The match is on class name, so the started intent must carry an explicit component.
        assertEquals(target.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The address of the JS-bridge web page that the activity opened next. */
    public static String nextWebUrl(Activity from) {
        Intent i = next(from, oms.mmc.app.WebBrowserActivity.class);
        WebIntentParams p = i.getParcelableExtra(oms.mmc.app.WebBrowserActivity.EXTRA_PARAMS);
        return p.getUrl();
    }

    /** Clicks the row that shows the given text, as a finger on it would. */
    public static void clickText(Activity a, int textRes) {
        View v = findText(a.getWindow().getDecorView(), a.getString(textRes));
        assertNotNull("no text " + a.getString(textRes), v);
        // Climbs from the TextView to the nearest clickable ancestor, as a touch on a row would
        // land on the row.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View findText(View v, String text) {
        // contentEquals compares characters, so styled text such as a Spanned still matches a
        // plain String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Depth first in child order: the first view showing the text wins when the text
            // appears twice.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** DoubleClickGuard keeps the last click (wall-clock) in a static: forget it between clicks. */
    public static void forgetLastClick() throws Exception {
        Field f = DoubleClickGuard.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        // The field is static, so the object argument is null. Zero makes the next click look far
        // from any earlier one.
        f.setLong(null, 0L);
    }
}
