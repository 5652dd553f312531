package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import oms.mmc.bazi.AppPrefs;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.DoubleClickGuard;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the altar tests: a stored person, clicks past the double-click guard, time. */
final class AltarTests {

    /**
     * Holds static helpers only.
     */
    private AltarTests() {
    }

    /** The store keeps the Application of the test that opened it; the click guard keeps the last click. */
    static void reset() {
        // Closing the store makes the next test reopen it with its own Application. Zeroing the
        // click guard lets the first tap through.
        UserDataStore.close();
        ReflectionHelpers.setStaticField(DoubleClickGuard.class, "lastClickTime", 0L);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A person as AddPersonActivity makes one; the caller may put counters before store(). */
    static PersonMap newPerson() {
        Calendar birth = Calendar.getInstance();
        birth.set(1990, Calendar.MAY, 4, 8, 0, 0);
        // Calendar.set leaves the current milliseconds in place. Without this line, the birth time
        // would differ from run to run.
        birth.set(Calendar.MILLISECOND, 0);
        PersonMap person = PersonMap.newInstance("张三", 0, birth.getTimeInMillis(), 0, "QiFuMingDeng");
        person.putBoolean("Person_first_diandeng", true);
        return person;
    }

    /** Stores the person and makes it the default one, as AddPersonActivity does. */
    static PersonMap store(PersonMap person) {
        UserDataStore.addPerson(app(), person);
        // The altar pages read the default person.
        AppPrefs.setDefaultPersonId(app(), person.getID());
        return person;
    }

    static PersonProfile stored(PersonMap person) {
        return new PersonProfile(UserDataStore.getPerson(app(), person.getID()));
    }

    /** Day of year of today plus offset days (-1: yesterday), as the pages store it. */
    static int dayOfYear(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        // Wraps across the year: offset -1 on 1 January gives 365 or 366.
        return c.get(Calendar.DAY_OF_YEAR);
    }

    static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.getTimeInMillis();
    }

    /** Opens the altar with the extra the app sends. */
    static TaisuiGongfengActivity openAltar(PersonMap person) {
        Intent open = new Intent(app(), TaisuiGongfengActivity.class).putExtra("PersonMap", person);
        TaisuiGongfengActivity altar = Robolectric.buildActivity(TaisuiGongfengActivity.class, open).setup().get();
        idle(500);
        return altar;
    }

    /** A tap that the double-click guard lets through (a person taps slower than 800 ms). */
    static void click(View view) {
        // Test taps come faster than 800 ms apart, so the guard is reset before each one or the
        // tap would be dropped.
        ReflectionHelpers.setStaticField(DoubleClickGuard.class, "lastClickTime", 0L);
        view.performClick();
    }

    static void click(View root, int id) {
        click(root.findViewById(id));
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis, running delayed posts that fall due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The lamp dialog closes on a real 2 s Timer: wait for it, so it can't close in a later test. */
    static boolean closes(Dialog dialog) throws InterruptedException {
        // Allows twice the timer's 2 s of real time.
        long end = System.currentTimeMillis() + 4000;
        while (dialog.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return !dialog.isShowing();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int background(View root, int id) {
        // The resource id that the view's background was inflated from.
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The latest dialog if it holds the view id, else null. */
    static Dialog dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; an older dialog holding the id does not count.
        return dialog != null && dialog.findViewById(id) != null ? dialog : null;
    }
}
