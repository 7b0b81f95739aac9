/*
 * Checks PrayerCalculator.getPrayerTimes for one fixed day and place. The result is a
 * comma-separated list of seven "hh:mm am/pm" times. The "method" value and the per-prayer
 * "<name>+" adjustments are read from the "iHealth" preferences, so each test writes them before
 * computing.
 */
package arz.islamicevents.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrayerCalculatorTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("iHealth", 0);

    private String times() {
        // Fixed zone, date and coordinates make the expected strings repeatable.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
        day.set(2026, Calendar.DECEMBER, 12);
        return PrayerCalculator.getPrayerTimes(ctx, day, 24.4683, 39.6108);
    }

    private int[] minutes() {
        String[] s = times().split(",");
        int[] m = new int[s.length];
        for (int i = 0; i < s.length; i++)
            m[i] = Integer.parseInt(s[i].substring(0, 2)) % 12 * 60 + Integer.parseInt(s[i].substring(3, 5))
                    + (s[i].endsWith("pm") ? 720 : 0);
        return m;
    }

    @Test
    public void ummAlQuraTimesForMadinah() {
        prefs.edit().putInt("method", 6).commit();
        assertEquals("05:32 am,06:56 am,12:15 pm,03:15 pm,05:35 pm,05:35 pm,07:05 pm", times());
    }

    @Test
    public void adjustmentMovesOnlyItsPrayerAndOddMethodIsHanafi() {
        prefs.edit().putInt("method", 6).commit();
        int[] base = minutes();
        // moved[k] lists the indexes that shift when prayer k gets +7; prayer 3 moves both index 4
        // and index 5.
        String[] moved = { "0", "2", "3", "45", "6" };
        for (int k = 0; k < 5; k++) {
            // clear() drops the previous prayer's adjustment so that only prayer k is shifted.
            prefs.edit().clear().putInt("method", 6).putInt(PrayerConstants.prayerNames[k] + "+", 7).commit();
            int[] m = minutes();
            for (int i = 0; i < 7; i++)
                assertEquals(k + "/" + i, base[i] + (moved[k].contains("" + i) ? 7 : 0), m[i]);
        }
        prefs.edit().clear().putInt("method", 7).commit();
        // Method 7 must put index 3 more than 30 minutes after method 6's value.
        assertTrue(minutes()[3] > base[3] + 30);
    }
}
