/*
 * Robolectric tests that start AzanSvc with a prayer-name action and check which sound its player
 * loads, its foreground notification, its vibration, and when it stops itself. setUp gives every
 * media source a known duration and a normal ringer. The sound is chosen through the
 * "<prayer>Azan" index into azanNameList's order.
 */
package arz.islamicevents.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AzanSvcTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("iHealth", 0);

    @Before
    public void setUp() {
        // Each data source reports 1000 ms of audio with no preparation delay, so the shadow
        // player accepts any sound set on it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Fixes the ringer mode so the sound and vibration outcome does not depend on the
        // emulator's default.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    private AzanSvc start(String action) {
        Intent intent = new Intent(app, AzanSvc.class).setAction(action);
        // Builds the service, runs onCreate, then onStartCommand with flags 0 and start id 1, and
        // returns the live instance.
        return Robolectric.buildService(AzanSvc.class, intent).create().startCommand(0, 1).get();
    }

    private void assertPlays(Uri sound, AzanSvc svc) {
        // Builds the expected DataSource the same way as the player's, so a resource URI and a
        // file URI each compare exactly.
        assertEquals(DataSource.toDataSource(app, sound), shadowOf(svc.player).getDataSource());
    }

    private static Uri raw(int id) {
        return Uri.parse("android.resource://arz.islamicevents.prayertime/" + id);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void azanPlaysTheChosenSoundThenTheDuaAndStopsOnAlarmStop() {
        // Index 7 is the "Makkah" entry of azanNameList, so R.raw.makkah is expected.
        prefs.edit().putInt("FajrAzan", 7).commit();
        AzanSvc svc = start("Fajr");
        assertEquals("Fajr time", title(shadowOf(svc).getLastForegroundNotification()));
        assertPlays(raw(R.raw.makkah), svc);
        assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        // Finishing the azan switches the player to the dua; the service keeps running until
        // AlarmStop arrives.
        shadowOf(svc.player).invokeCompletionListener();
        assertPlays(raw(R.raw.dua), svc);
        assertFalse(shadowOf(svc).isStoppedBySelf());
        app.sendBroadcast(new Intent("AlarmStop"));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void iqamatAlarmToneAndNoduaEndWithoutTheDua() {
        // Three cases that end without the dua: the iqamat action "Fajrp" plays iqamat even with
        // index 7 stored, index 3 plays the system alarm tone, and "nodua" skips the dua after
        // makkah.
        Object[][] cases = {
            {"Fajrp", 7, false, raw(R.raw.iqamat)},
            {"Fajr", 3, false, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)},
            {"Fajr", 7, true, raw(R.raw.makkah)}};
        for (Object[] c : cases) {
            prefs.edit().putInt("FajrAzan", (Integer) c[1]).putBoolean("nodua", (Boolean) c[2]).commit();
            AzanSvc svc = start((String) c[0]);
            assertPlays((Uri) c[3], svc);
            shadowOf(svc.player).invokeCompletionListener();
            assertNull(c[0] + " " + c[1], svc.player);
            assertTrue(shadowOf(svc).isStoppedBySelf());
        }
    }

    @Test
    public void customSoundPlaysItsFileOrFallsBackToTheFirstSound() throws Exception {
        // Index 12 is the custom file entry. Fajr reads custom_1.mp3 (index 0 plus 1), and falls
        // back to qitaami, entry 0, while that file is missing.
        prefs.edit().putInt("FajrAzan", 12).commit();
        File custom = new File(app.getDir("azan", 0), "custom_1.mp3");
        assertPlays(raw(R.raw.qitaami), start("Fajr"));
        assertTrue(custom.createNewFile());
        assertPlays(Uri.fromFile(custom), start("Fajr"));
    }

    @Test
    public void arabicNotificationPutsTheWordFirstInTheMirroredLayout() {
        // Arabic builds the title as suffixWords[1], a space, then prayerNames[6], and uses the
        // notifya layout.
        prefs.edit().putInt("language", 1).commit();
        Notification n = shadowOf(start("Fajr")).getLastForegroundNotification();
        String expected = PrayerConstants.suffixWords[1] + " " + PrayerConstants.prayerNames[6];
        assertEquals(expected, title(n));
        assertEquals(R.layout.notifya, n.contentView.getLayoutId());
        TextView shown = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.nottitle);
        assertEquals(expected, shown.getText().toString());
    }
}
