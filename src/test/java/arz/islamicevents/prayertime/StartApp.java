package arz.islamicevents.prayertime;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: launches PrayerTimeSetting as the launcher does and prints what its
 * screen shows. Run by the README's start command; not part of the test run, and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Launched as the launcher does, so startup follows the normal path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("arz.islamicevents.prayertime", PrayerTimeSetting.class.getName());
        // setup() runs create, start and resume, so the screen shows its first computed times.
        PrayerTimeSetting screen = Robolectric.buildActivity(PrayerTimeSetting.class, launch).setup().get();
        System.out.println("Date: " + text(screen, R.id.year) + " " + text(screen, R.id.monthtext) + " " + text(screen, R.id.day));
        for (int id : new int[] { R.id.faj2, R.id.duh2, R.id.asr2, R.id.mag2, R.id.ish2, R.id.tah2 })
            System.out.println(text(screen, id).replace("\n", "  "));
    }

    static String text(PrayerTimeSetting screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
