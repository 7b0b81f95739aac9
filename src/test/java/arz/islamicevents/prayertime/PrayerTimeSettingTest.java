/*
 * Drives the PrayerTimeSetting screen through Robolectric. Before each test the screen is launched
 * as the launcher would launch it. Tests then click views, pick rows from the list in the
 * activity's popup, and check what was stored in the "iHealth" preferences and what is shown.
 * Expected times are recomputed with PrayerCalculator.getPrayerTimes rather than written out, so
 * they follow the current date and the stored settings.
 */
package arz.islamicevents.prayertime;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeSettingTest {
    /**
     * These five text views appear in the same order as PrayerConstants.prayerNames[0..4].
     */
    private static final int[] TIMES = { R.id.faj2, R.id.duh2, R.id.asr2, R.id.mag2, R.id.ish2 };
    private PrayerTimeSetting a;
    private SharedPreferences prefs;

    @Before
    public void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("arz.islamicevents.prayertime", PrayerTimeSetting.class.getName());
        // setup() runs the activity through create, start and resume, so the times are already
        // shown.
        a = Robolectric.buildActivity(PrayerTimeSetting.class, main).setup().get();
        prefs = a.getSharedPreferences("iHealth", 0);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ListView open(int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the popup's list is read.
        shadowOf(getMainLooper()).idle();
        return a.popup.getContentView().findViewById(R.id.listitem);
    }

    private void choose(int id, int row) {
        open(id).performItemClick(null, row, row);
    }

    private void assertShowsTimesOf(Calendar date, double lat, double lon) {
        String[] t = PrayerCalculator.getPrayerTimes(a, date, lat, lon).split(",");
        // These are the positions of the five shown prayers within the seven-field string; fields
        // 1 and 5 are not displayed.
        int[] field = { 0, 2, 3, 4, 6 };
        for (int k = 0; k < 5; k++) {
            assertTrue(t[field[k]].matches("\\d\\d:\\d\\d [ap]m"));
            assertEquals(PrayerConstants.prayerNames[k] + "\n" + t[field[k]], text(TIMES[k]));
        }
    }

    @Test
    public void openingShowsTodaysTimesAndArmsSixAlarms() {
        // With no location stored, the screen is expected to use these coordinates.
        assertShowsTimesOf(Calendar.getInstance(), 24.4683, 39.6108);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Opening the screen also stores tomorrow's times under "prayer_time".
        assertEquals(PrayerCalculator.getPrayerTimes(a, tomorrow, 24.4683, 39.6108), prefs.getString("prayer_time", null));
        Set<Integer> codes = new HashSet<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) a.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms()) {
            assertEquals(MyBroadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        // Every alarm targets MyBroadcast, and the set of request codes must be exactly 1 to 6.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6)), codes);
    }

    @Test
    public void choosingMethodStoresItAndChangesTimes() {
        String asr = text(R.id.asr2);
        ListView list = open(R.id.method);
        assertEquals(16, list.getCount());
        list.performItemClick(null, 7, 7);
        assertEquals(7, prefs.getInt("method", -1));
        assertNotEquals(asr, text(R.id.asr2));
    }

    @Test
    public void adjustmentMovesItsPrayerAndIqamatDelayIsStored() {
        String dhuhr = text(R.id.duh2), asr = text(R.id.asr2);
        ListView list = open(R.id.duh2);
        // There are 241 rows, and row r stores r-120: row 130 stores +10, and row 125 later stores
        // +5 for the "Asr+p" delay.
        assertEquals(241, list.getCount());
        list.performItemClick(null, 130, 130);
        assertEquals(10, prefs.getInt("Dhuhr+", 0));
        assertEquals(minutes(dhuhr) + 10, minutes(text(R.id.duh2)));
        // Adjusting Dhuhr must leave Asr unchanged.
        assertEquals(asr, text(R.id.asr2));
        choose(R.id.asr2p, 125);
        assertEquals(5, prefs.getInt("Asr+p", 0));
    }

    private static int minutes(String t) {
        // The last eight characters are "hh:mm am" or "hh:mm pm", which come after the name and
        // the newline.
        String hm = t.substring(t.length() - 8);
        return Integer.parseInt(hm.substring(0, 2)) % 12 * 60 + Integer.parseInt(hm.substring(3, 5)) + (hm.endsWith("pm") ? 720 : 0);
    }

    @Test
    public void tahajudOffsetIsStored() {
        ListView list = open(R.id.tah2);
        assertEquals(10, list.getCount());
        list.performItemClick(null, 2, 2);
        // Row 2 of the ten Tahajud rows stores -15, which is shown relative to Fajr.
        assertEquals(-15, prefs.getInt("Tahajud+", 0));
        assertEquals("Tahajud\nFajr-15", text(R.id.tah2));
    }

    @Test
    public void azanChoiceIsStoredAndCustomFileIsCopied() throws Exception {
        ListView list = open(R.id.mag3);
        assertEquals(14, list.getCount());
        list.performItemClick(null, 4, 4);
        assertEquals(4, prefs.getInt("MagribAzan", 0));
        // Row 12 also starts a content picker for audio, and the picked file is copied into the
        // app's "azan" directory.
        choose(R.id.faj3, 12);
        assertEquals(12, prefs.getInt("FajrAzan", 0));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/*", pick.intent.getType());
        Uri uri = Uri.parse("content://media/external/audio/media/7");
        byte[] sound = { 1, 2, 3, 4, 5 };
        // The shadow content resolver returns these bytes when the activity opens the picked URI.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(sound));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(sound, Files.readAllBytes(new File(a.getDir("azan", 0), "custom_1.mp3").toPath()));
    }

    @Test
    public void dayListFollowsMonthAndLeapYearAndShowsThatDate() {
        // Month row 1 is February, and year row r shows year r+1, so row 2027 selects the leap
        // year 2028.
        choose(R.id.monthtext, 1);
        choose(R.id.year, 2027);
        assertEquals("2028", text(R.id.year));
        ListView days = open(R.id.day);
        assertEquals(29, days.getCount());
        days.performItemClick(null, 19, 19);
        assertEquals("20", text(R.id.day));
        Calendar date = Calendar.getInstance();
        date.set(2028, Calendar.FEBRUARY, 20);
        assertShowsTimesOf(date, 24.4683, 39.6108);
        choose(R.id.year, 2026);
        // After switching to 2027, February has 28 days.
        assertEquals(28, open(R.id.day).getCount());
    }

    @Test
    public void placeAsksPermissionThenStoresLastKnownPosition() {
        a.findViewById(R.id.place).performClick();
        // The first click only requests permission and stores nothing.
        assertNull(prefs.getString("Latitude", null));
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(perms).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(a.getApplication()).grantPermissions(perms);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(21.4225);
        gps.setLongitude(39.8262);
        shadowOf((LocationManager) a.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // A grant array of zeros means PERMISSION_GRANTED for both requested permissions; the
        // handler then reads the last GPS fix.
        a.onRequestPermissionsResult(1, perms, new int[2]);
        assertEquals(21.4225, Double.parseDouble(prefs.getString("Latitude", "0")), 1e-9);
        assertEquals(39.8262, Double.parseDouble(prefs.getString("Longitude", "0")), 1e-9);
        assertShowsTimesOf(Calendar.getInstance(), 21.4225, 39.8262);
    }
}
