package oms.mmc.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import oms.mmc.numerology.CalendarUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The luck score: within 0..100, the same for the same person, different between birth dates. */
@RunWith(RobolectricTestRunner.class)
public class FortuneCalculatorTest {

    private static int score(Context c, int dayOffset) {
        Calendar birth = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds, so every call builds the same
        // instant for the same offset.
        birth.clear();
        birth.set(1990, Calendar.MARCH, 1, 8, 0);
        // Each offset moves the birth one day on, crossing into later months as needed.
        birth.add(Calendar.DAY_OF_MONTH, dayOffset);
        return FortuneCalculator.calculateLuckScore(c, CalendarUtil.solarToLunar(birth));
    }

    @Test
    public void luckScoreStaysInRangeAndFollowsTheBirthDate() {
        Context c = RuntimeEnvironment.getApplication();
        // twenty births in a row cover every day stem twice
        int[] first = new int[20];
        Set<Integer> seen = new HashSet<Integer>();
        for (int d = 0; d < first.length; d++) {
            first[d] = score(c, d);
            assertTrue(first[d] + " on day " + d, first[d] >= 0 && first[d] <= 100);
            seen.add(first[d]);
        }
        // More than one distinct score over twenty days shows that the date changes the result.
        assertTrue(seen.toString(), seen.size() > 1);
        // asked again, in another order, each birth date keeps its score
        for (int d = first.length - 1; d >= 0; d--) {
            assertEquals("day " + d, first[d], score(c, d));
        }
    }
}
