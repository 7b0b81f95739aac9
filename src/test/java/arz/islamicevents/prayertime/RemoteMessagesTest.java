/*
 * Sends messages to MyFirebaseMessagingService by starting it with a MESSAGING_EVENT intent that
 * carries "title" and "text" extras. The title selects the behaviour. Set* and ClearFlag titles
 * write preferences, ServerPT* and ServerHC* titles are notices, and other titles post a
 * notification. Checks read the "iHealth" preferences and the notification posted under id 3.
 */
package arz.islamicevents.prayertime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteMessagesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context ctx = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = ctx.getSharedPreferences("iHealth", 0);

    /**
     * Each call builds, creates and starts a new service (flags 0, start id 1) and returns it so
     * its fields can be inspected.
     */
    private MyFirebaseMessagingService send(String title, String text) {
        return Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", title).putExtra("text", text))
                .create().startCommand(0, 1).get();
    }

    private Notification shown() {
        // This returns null when no notification with id 3 has been posted.
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
    }

    private String extra(String key) {
        return shown().extras.getCharSequence(key).toString();
    }

    @After
    public void clearStorage() {
        // The picture test redirects storage to a temporary folder, so the property is cleared to
        // keep it from reaching other tests.
        System.clearProperty("firebase.storage.dir");
    }

    @Test
    public void remoteSettingsAreStored() {
        // The text has the form "key@#value". The SetLong value 9000000000 is above the int range
        // and must survive as a long.
        send("SetInt", "language@#1");
        send("SetLong", "stamp@#9000000000");
        send("SetText", "greeting@#Salam");
        send("AdID_Adv", "ca-app-pub-1");
        // Flag titles take only the key as their text.
        send("SetFlag", "tray");
        send("ClearFlag", "wapp");
        assertEquals(1, prefs.getInt("language", 0));
        assertEquals(9000000000L, prefs.getLong("stamp", 0));
        assertEquals("Salam", prefs.getString("greeting", null));
        assertEquals("ca-app-pub-1", prefs.getString("AdID_Adv", null));
        assertTrue(prefs.getBoolean("tray", false));
        assertFalse(prefs.getBoolean("wapp", true));
    }

    @Test
    public void setFlagPopvmRefusedOnceCleared() {
        send("SetFlag", "popvm");
        assertTrue(prefs.getBoolean("popvm", false));
        send("ClearFlag", "popvm");
        // Once "popvm" has been cleared, a later SetFlag leaves it false.
        send("SetFlag", "popvm");
        assertFalse(prefs.getBoolean("popvm", true));
    }

    @Test
    public void plainMessageShowsNotification() {
        send("Hello", "World");
        assertEquals("Hello", extra(Notification.EXTRA_TITLE));
        assertEquals("World", extra(Notification.EXTRA_TEXT));
    }

    @Test
    public void noticeBranches() {
        // "ver1.3" posts nothing. "ver1.5" posts the first update title and stores 1.5 under
        // "update-v".
        send("ServerPTApp", "ver1.3 is out");
        assertNull(shown());
        send("ServerPTApp", "ver1.5 is out");
        assertEquals(PrayerConstants.UPDATE_TITLES[0], extra(Notification.EXTRA_TITLE));
        assertEquals(1.5f, prefs.getFloat("update-v", 0), 0);

        send("ServerPTLink", "Title Msg@body Link@fb://page/12345");
        assertEquals("body ", extra(Notification.EXTRA_TEXT));
        assertEquals("https://www.facebook.com/12345",
                shadowOf(shown().contentIntent).getSavedIntent().getDataString());

        send("ServerPTMsg", "@#0Hello@#1Marhaba");
        // With no language stored, the "@#0" segment is the one shown.
        assertEquals("Hello", extra(Notification.EXTRA_TEXT));
    }

    @Test
    public void pictureNoticeFetchesAndShowsPicture() throws Exception {
        File dir = tmp.newFolder();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "123.jpg"))) {
            // An 8x8 JPEG named after the id in the message text; the storage property makes the
            // download read from this folder.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.setProperty("firebase.storage.dir", dir.getPath());
        // This notice saves the picture as files/pics.jpg and posts no notification.
        send("ServerHCLinkM", "Look-pic@123");
        assertTrue(new File(ctx.getFilesDir(), "pics.jpg").exists());
        assertNull(shown());

        // A plain title with "-pic@<id>" downloads the bitmap, shows the text before "-pic", and
        // uses a custom content view.
        MyFirebaseMessagingService svc = send("News", "Look-pic@123");
        assertNotNull(svc.downloadedBitmap);
        assertEquals("News", extra(Notification.EXTRA_TITLE));
        assertEquals("Look", extra(Notification.EXTRA_TEXT));
        assertNotNull(shown().contentView);

        // Id 124 has no file, yet a notification is still posted with the text.
        send("News", "Look-pic@124");
        assertTrue(extra(Notification.EXTRA_TEXT).startsWith("Look"));
    }
}
