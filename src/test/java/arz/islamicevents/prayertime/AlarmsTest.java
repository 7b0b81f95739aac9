/*
 * Robolectric tests that call MyBroadcast.onReceive directly with named or system intents, then
 * check the app's notifications, scheduled alarms, started and stopped services, and widget
 * broadcasts through the shadows. Each test sets the "iHealth" preferences it needs first. The
 * alarms() and started() helpers turn the shadow state into values that can be compared: alarms by
 * request code, and services as a "class/action" string.
 */
package arz.islamicevents.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import arz.islamicevents.prayertime.islamicmessages.MyService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * The request codes expected after a full re-arm: one for each of the six entries in
     * prayerNames' English block.
     */
    private static final Set<Integer> SIX = Set.of(1, 2, 3, 4, 5, 6);
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("iHealth", 0);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * Captured when each test instance is built, before any test moves the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * The twelve-o'clock test changes the default zone, so this restores it; without it, later
     * tests would run in Etc/GMT+9.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Runs the receiver synchronously on a fresh instance, so its effects can be checked on the
     * next line with no broadcast dispatch.
     */
    private void receive(Intent intent) {
        new MyBroadcast().onReceive(app, intent);
    }

    private Intent named(String name) {
        return new Intent(app, MyBroadcast.class).putExtra("name", name);
    }

    // By request code (prayer index + 1, iqamat index + 10): Robolectric keeps the one Intent
    // object scheduleAlarms reuses, so the six saved "name" extras all read the last name.
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms() {
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byCode = new HashMap<>();
        // If two alarms share a request code, the later one replaces the earlier in the map.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            byCode.put(shadowOf(a.operation).getRequestCode(), a);
        return byCode;
    }

    /**
     * Takes the next started service off the shadow's queue, so each call sees a new start; an
     * intent with no action gives "…/null".
     */
    private String started() {
        Intent svc = shadowOf(app).getNextStartedService();
        return svc == null ? null : svc.getComponent().getClassName() + "/" + svc.getAction();
    }

    @Test
    public void prayerAlarmPlaysOrNotifiesAndRefreshesWidgets() {
        // With "prnot" off, Isha posts no notification, and nextpray still wraps from Isha (index
        // 4) round to Fajr (index 0).
        prefs.edit().putBoolean("prnot", false).commit();
        receive(named("Isha"));
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(0, prefs.getInt("nextpray", -1));
        prefs.edit().putBoolean("prnot", true).commit();
        receive(named("Dhuhr"));
        // The title is the prayer name, a space, then suffixWords[0].
        assertEquals("Dhuhr time", shadowOf(nm).getNotification(1).extras.getCharSequence("android.title").toString());
        TextView title = shadowOf(nm).getNotification(1).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.nottitle);
        assertEquals("Dhuhr time", title.getText().toString());
        // Dhuhr is index 1, so the next prayer is index 2.
        assertEquals(2, prefs.getInt("nextpray", -1));
        // No azan starts until the prayer's own boolean key ("Dhuhr") is set; after that, the
        // action is the prayer name.
        assertNull(started());
        prefs.edit().putBoolean("Dhuhr", true).commit();
        receive(named("Dhuhr"));
        assertEquals(AzanSvc.class.getName() + "/Dhuhr", started());
        // Collects the provider classes that received "update_widget"; all three widget providers
        // must be among them.
        Set<String> refreshed = new HashSet<>();
        for (Intent b : shadowOf(app).getBroadcastIntents())
            if ("update_widget".equals(b.getAction())) refreshed.add(b.getComponent().getClassName());
        assertEquals(Set.of(PrayerStatus.class.getName(), VerPrayertime.class.getName(),
                VerPrayertimebig.class.getName()), refreshed);
    }

    @Test
    public void iqamatAlarmOnlyAfterAPrayerWithADelayWhenPtnotify() {
        // Without "ptnotify", a prayer alarm arms nothing.
        receive(named("Dhuhr"));
        assertTrue(alarms().isEmpty());
        prefs.edit().putBoolean("ptnotify", true).commit();
        // An iqamat name ("Dhuhrp") and Magrib are both expected to arm nothing, even with
        // "ptnotify" on.
        receive(named("Dhuhrp"));
        receive(named("Magrib"));
        assertTrue(alarms().isEmpty());
        // Read before the receive call, so the trigger time is compared within 5 seconds.
        long now = System.currentTimeMillis();
        receive(named("Dhuhr"));
        // Code 11 is Dhuhr's iqamat: index 1 plus 10. It is expected 10 minutes after now.
        ShadowAlarmManager.ScheduledAlarm iqamat = alarms().get(11);
        assertEquals(Set.of(11), alarms().keySet());
        assertEquals("Dhuhrp", shadowOf(iqamat.operation).getSavedIntent().getStringExtra("name"));
        assertEquals(now + 10 * 60000, iqamat.triggerAtTime, 5000);
    }

    @Test
    public void tahajudAlarmReArmsAllSix() {
        // Tahajud re-arms all six alarms but must leave nextpray at the value it had.
        prefs.edit().putInt("nextpray", 3).commit();
        receive(named("Tahajud"));
        assertEquals(SIX, alarms().keySet());
        assertEquals(3, prefs.getInt("nextpray", -1));
    }

    @Test
    public void bootArmsAllSixAndRunsTheServiceBootPath() {
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SIX, alarms().keySet());
        assertEquals(AzanSvc.class.getName() + "/bootcomp", started());
    }

    @Test
    public void twelveOClockTimesBecomeHours12And0() {
        // Each zone is paired with the HOUR_OF_DAY expected for the Dhuhr alarm, so a "12:xx pm"
        // time must read as hour 12 and a "12:xx am" time as hour 0.
        String[][] zones = {{"Asia/Riyadh", "12"}, {"Etc/GMT+9", "0"}};
        for (String[] z : zones) {
            TimeZone.setDefault(TimeZone.getTimeZone(z[0]));
            receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
            Calendar dhuhr = Calendar.getInstance();
            // Request code 2 is Dhuhr: index 1 plus 1.
            dhuhr.setTimeInMillis(alarms().get(2).triggerAtTime);
            assertEquals(z[0], Integer.parseInt(z[1]), dhuhr.get(Calendar.HOUR_OF_DAY));
        }
    }

    @Test
    public void stopAndPhoneStateSilenceTheAzan() {
        // Both the "stop" name and a phone-state change are tried; each round posts a fresh Fajr
        // notification first.
        for (Intent stop : new Intent[] {named("stop"), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)}) {
            receive(named("Fajr"));
            assertNotNull(shadowOf(nm).getNotification(1));
            receive(stop);
            assertEquals(AzanSvc.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertNull(shadowOf(nm).getNotification(1));
        }
    }

    @Test
    public void unlockStartsTheMessagesWhenWantedAndAllowed() {
        // The messages service starts on unlock only when "popv" or "popvm" is set and drawing
        // over other apps is allowed; each of these is checked in turn.
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        String messages = MyService.class.getName() + "/null";
        ShadowSettings.setCanDrawOverlays(true);
        receive(unlock);
        assertNull(started());
        prefs.edit().putBoolean("popv", true).commit();
        ShadowSettings.setCanDrawOverlays(false);
        receive(unlock);
        assertNull(started());
        ShadowSettings.setCanDrawOverlays(true);
        receive(unlock);
        assertEquals(messages, started());
        prefs.edit().putBoolean("popv", false).putBoolean("popvm", true).commit();
        receive(unlock);
        assertEquals(messages, started());
    }
}
