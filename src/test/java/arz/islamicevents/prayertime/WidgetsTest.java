/*
 * Exercises the PrayerStatus, VerPrayertime and VerPrayertimebig home-screen widgets with
 * Robolectric's widget manager. setUp moves the default time zone so the local hour is 14, and
 * stores fixed times under "prayer_time"; widgets render from that string. Tests create a widget,
 * deliver action strings or clicks, and then check preferences, texts, icons and notifications.
 * Each prayer's "St<n>" value holds its mark: 2 for done, 3 for missed, 0 for reset.
 */
package arz.islamicevents.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    // setUp puts local time at 14:mm: Dhuhr's window (to 01:00 pm) is over, Asr's (to 03:30 pm) open and
    // over a third gone; Isha after midnight shows the 12 am case.
    static final String TIMES = "05:00 am,06:30 am,12:15 pm,01:00 pm,03:30 pm,03:30 pm,12:10 am";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default time zone is process-wide, so it is saved here and restored in tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private SharedPreferences prefs;
    /**
     * This is set by each test to the widget under test, and read by click() and send().
     */
    private int id;

    @Before
    public void setUp() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, UTC hour 20 gives "GMT-06:00" and UTC hour 3 gives "GMT+11:00"; either way
        // the local hour is 14 and the minutes are unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
        prefs = app.getSharedPreferences("iHealth", 0);
        prefs.edit().putString("prayer_time", TIMES).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private View click(int viewId) {
        // The click fires the view's pending intent, and idling delivers the resulting broadcast
        // before the view is read again.
        widgets.getViewFor(id).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(id);
    }

    // Robolectric keeps a PendingIntent's Intent by reference and the widgets reuse one Intent for their broadcasts,
    // so FLAG_CANCEL_CURRENT cancels all but the last one wired (a device copies each); those are sent directly.
    private View send(AppWidgetProvider provider, String action) {
        provider.onReceive(app, new Intent(app, provider.getClass()).setAction(action));
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(id);
    }

    private static String text(View w, int viewId) {
        return ((TextView) w.findViewById(viewId)).getText().toString();
    }

    private static int icon(View w, int viewId) {
        // This gives the drawable resource the image was created from.
        return shadowOf(((ImageView) w.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + " " + PrayerConstants.monthNames[c.get(Calendar.MONTH)] + " " + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void prayerStatusShowsTheDayAndTogglesSound() {
        id = widgets.createWidget(PrayerStatus.class, R.layout.prayer_status);
        View w = widgets.getViewFor(id);
        assertEquals(today(), text(w, R.id.date));
        assertEquals("Fajr\n05:00 am", text(w, R.id.Fajr));
        assertEquals("Sunrise\n06:30 am", text(w, R.id.Sunrise));
        assertEquals("Dhuhr\n12:15 pm", text(w, R.id.Dhuhr));
        // Labels use fields 0, 1, 2, 3, 4 and 6 of the times string, so "Asr" shows field 3.
        assertEquals("Asr\n01:00 pm", text(w, R.id.Asr));
        assertEquals("Magrib\n03:30 pm", text(w, R.id.Magrib));
        assertEquals("Isha\n12:10 am", text(w, R.id.Isha));
        // At 14:mm Asr is current, so its cell is not painted 0x55000000, while the passed Dhuhr
        // cell is.
        assertEquals("Asr time", text(w, R.id.sts));
        assertNotEquals(0x55000000, ((ColorDrawable) w.findViewById(R.id.Asr).getBackground()).getColor());
        assertEquals(0x55000000, ((ColorDrawable) w.findViewById(R.id.Dhuhr).getBackground()).getColor());
        // The sound icon follows the boolean pref named after the prayer.
        assertEquals(R.drawable.nosound, icon(w, R.id.Dhuhr2));

        w = send(new PrayerStatus(), "updatewidgeset1");
        assertTrue(prefs.getBoolean("Dhuhr", false));
        assertEquals(R.drawable.sound, icon(w, R.id.Dhuhr2));
        prefs.edit().putBoolean("Dhuhr", false).commit();
        // The action toggles the flag, so resetting it to false and sending again turns it back
        // on.
        send(new PrayerStatus(), "updatewidgeset1");
        assertTrue(prefs.getBoolean("Dhuhr", false));

        click(R.id.date);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // NEW_TASK is required because the activity is started from a widget, not from an
        // activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void verticalWidgetsWatchTheTahajudWindow() {
        // Fajr at 03:00 pm with a -90 offset makes Tahajud start at 13:30, so the local time 14:mm
        // falls inside its window.
        prefs.edit().putString("prayer_time", "03:00 pm,04:00 pm,05:00 pm,06:00 pm,07:00 pm,07:00 pm,08:00 pm")
                .putInt("Tahajud+", -90).commit();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        AppWidgetProvider[] providers = {new VerPrayertime(), new VerPrayertimebig()};
        int[] layouts = {R.layout.ver_prayertime, R.layout.ver_prayertimebig};
        for (int p = 0; p < providers.length; p++) {
            // Preferences persist across loop passes, so St7 is reset before each widget is
            // created.
            prefs.edit().putInt("St7", 0).commit();
            id = widgets.createWidget(providers[p].getClass(), layouts[p]);
            assertEquals("Tahajud time", shadowOf(nm).getNotification(1).extras.getString("android.title"));
            View w = send(providers[p], "updatewidgeup7");
            assertEquals(2, prefs.getInt("St7", 0));
            assertEquals(R.drawable.greenc, icon(w, R.id.Tahjud1));
        }
    }

    @Test
    public void tappedPrayerIsDoneInItsWindowMissedAfterAndResetAtFajr() {
        id = widgets.createWidget(PrayerStatus.class, R.layout.prayer_status);
        // Asr is tapped inside its window, so it is marked done (2) and the status text clears.
        View w = send(new PrayerStatus(), "updatewidgeup3");
        assertEquals(2, prefs.getInt("St3", 0));
        assertEquals(R.drawable.greenc, icon(w, R.id.Asr1));
        assertEquals("", text(w, R.id.sts));

        // Dhuhr is tapped after its window (which ended at 01:00 pm), so it is marked missed (3).
        w = send(new PrayerStatus(), "updatewidgeup2");
        assertEquals(3, prefs.getInt("St2", 0));
        assertEquals(R.drawable.redc, icon(w, R.id.Dhuhr1));

        // Fajr is moved to 01:00 pm, before the current local time, so the next refresh resets
        // every mark to 0.
        prefs.edit().putString("prayer_time", "01:00 pm,03:30 pm,04:00 pm,05:00 pm,06:00 pm,06:00 pm,07:00 pm").commit();
        w = send(new PrayerStatus(), "updatewidget");
        assertEquals(0, prefs.getInt("St2", -1));
        assertEquals(0, prefs.getInt("St3", -1));
        assertEquals(R.drawable.blackcn, icon(w, R.id.Asr1));
    }

    @Test
    public void verPrayertimeShowsTahajudAndRemindsUntilStopped() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        id = widgets.createWidget(VerPrayertime.class, R.layout.ver_prayertime);
        View w = widgets.getViewFor(id);
        assertEquals(today(), text(w, R.id.date));
        // With no "Tahajud+" stored, the label shows a 30-minute offset.
        assertEquals("Tahajud\nFajr-30", text(w, R.id.Tahjud));
        // Creating the widget inside Asr's window posts a reminder under id 1.
        assertEquals("Asr time", shadowOf(nm).getNotification(1).extras.getString("android.title"));

        send(new VerPrayertime(), "stopnotify");
        assertNull(shadowOf(nm).getNotification(1));
        send(new VerPrayertime(), "updatewidgeup3");
        // After "stopnotify", marking Asr done must not bring the reminder back.
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void verPrayertimeToggles() {
        id = widgets.createWidget(VerPrayertime.class, R.layout.ver_prayertime);
        View w = send(new VerPrayertime(), "updatewidgebackg");
        assertEquals(1, prefs.getInt("backg", 0));
        assertEquals(R.drawable.clasi10, shadowOf(w.findViewById(R.id.date).getBackground()).getCreatedFromResId());
        prefs.edit().putInt("backg", 7).putInt("backmg", 9).commit();
        // These actions cycle: backg goes from 0 to 1, and from 7 back to 0; backmg goes from 9
        // back to 0.
        send(new VerPrayertime(), "updatewidgebackg");
        send(new VerPrayertime(), "updatewidgebackmg");
        assertEquals(0, prefs.getInt("backg", -1));
        assertEquals(0, prefs.getInt("backmg", -1));

        w = click(R.id.hrs);
        assertTrue(prefs.getBoolean("24hrs", false));
        assertEquals("24", text(w, R.id.hrs));
        // In 24-hour mode 03:30 pm becomes 15:30, 12:15 pm stays 12:15, and 12:10 am becomes
        // 00:10.
        assertEquals("Magrib\n15:30", text(w, R.id.Magrib));
        assertEquals("Dhuhr\n12:15", text(w, R.id.Dhuhr));
        assertEquals("Isha\n00:10", text(w, R.id.Isha));

        // The language action clears "prwarn" and sets the label to "X".
        w = send(new VerPrayertime(), "updatewidgelang");
        assertFalse(prefs.getBoolean("prwarn", true));
        assertEquals("X", text(w, R.id.lang));
    }

    @Test
    public void verPrayertimebigShowsAndToggles() {
        id = widgets.createWidget(VerPrayertimebig.class, R.layout.ver_prayertimebig);
        View w = widgets.getViewFor(id);
        assertEquals(today(), text(w, R.id.date));
        assertEquals("Tahajud\nFajr-30", text(w, R.id.Tahjud));
        w = send(new VerPrayertimebig(), "updatewidgelang");
        assertFalse(prefs.getBoolean("prwarn", true));
        assertEquals("X", text(w, R.id.lang));
        send(new VerPrayertimebig(), "updatewidgebackg");
        assertEquals(1, prefs.getInt("backg", 0));
    }
}
