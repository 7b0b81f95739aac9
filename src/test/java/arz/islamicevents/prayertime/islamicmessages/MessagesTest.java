/*
 * Covers the phrase screen MainActivity and the overlay service MyService. The screen shows a grid
 * of 29 phrase keywords. It switches the floating panel on and off through the "popv" preference
 * by starting and stopping MyService, and it toggles the "ori", "tray" and "wapp" preferences. The
 * service reads these when created and adds one overlay view. The view is a top column or a bottom
 * row, and a tap either copies the phrase or sends it to another app.
 */
package arz.islamicevents.prayertime.islamicmessages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import arz.islamicevents.prayertime.PrayerTimeSetting;
import arz.islamicevents.prayertime.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow queues the services and activities that were started or stopped; each getNext*
     * call consumes one entry.
     */
    ShadowApplication sapp = shadowOf(app);
    SharedPreferences prefs = app.getSharedPreferences("iHealth", 0);

    private String label(Activity a, int pos) {
        GridView grid = a.findViewById(R.id.lists);
        // The cell view is built through the adapter so its label can be read without any layout
        // pass.
        return ((TextView) grid.getAdapter().getView(pos, null, grid)).getText().toString();
    }

    @Test
    public void screenListsPhrasesAndTogglesFloatingMessages() {
        // With overlay permission already granted, launching does not ask for it (contrast the
        // permission test below).
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(29, ((GridView) a.findViewById(R.id.lists)).getAdapter().getCount());
        assertEquals(MainActivity.keywords[0], label(a, 0));
        // Services started during launch are cleared so the next check sees only the one started
        // by the click.
        sapp.clearStartedServices();

        a.findViewById(R.id.pop).performClick();
        assertTrue(prefs.getBoolean("popv", false));
        assertEquals(MyService.class.getName(), sapp.getNextStartedService().getComponent().getClassName());
        while (sapp.getNextStoppedService() != null) ;
        a.findViewById(R.id.swt).performClick();
        assertFalse(prefs.getBoolean("popv", true));
        assertNotNull(sapp.getNextStoppedService());
        assertNull(sapp.getNextStartedService());

        ((SeekBar) a.findViewById(R.id.big)).setProgress(3);
        // Seek progress 3 stores a size of 10; the grid keeps all 29 phrases in the same order.
        assertEquals(10, prefs.getInt("size", 0));
        assertEquals(29, ((GridView) a.findViewById(R.id.lists)).getAdapter().getCount());
        assertEquals(MainActivity.keywords[5], label(a, 5));
    }

    @Test
    public void settingsLinksAndBack() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.switc2).performClick();
        a.findViewById(R.id.gp1).performClick();
        a.findViewById(R.id.wapp).performClick();
        // After one click on each of these views, the three layout flags read as shown.
        assertFalse(prefs.getBoolean("tray", true));
        assertTrue(prefs.getBoolean("ori", false));
        assertTrue(prefs.getBoolean("wapp", false));

        a.findViewById(R.id.star).performClick();
        assertEquals(Intent.ACTION_VIEW, sapp.getNextStartedActivity().getAction());
        a.findViewById(R.id.share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, sapp.getNextStartedActivity().getAction());
        a.findViewById(R.id.gett).performClick();
        // This button starts no activity.
        assertNull(sapp.getNextStartedActivity());

        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        // Back is consumed: the screen finishes and opens PrayerTimeSetting.
        assertEquals(PrayerTimeSetting.class.getName(), sapp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overlayPermissionAskedThenFloatingMessagesStart() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // Without overlay permission, launching opens the system overlay settings with request
        // code 1001.
        assertEquals(1001, ask.requestCode);
        sapp.clearStartedServices();
        ShadowSettings.setCanDrawOverlays(true);
        // The result arrives after the permission has been granted, and the floating service then
        // starts.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(MyService.class.getName(), sapp.getNextStartedService().getComponent().getClassName());
    }

    private ServiceController<MyService> overlay(boolean row, boolean bottom, boolean wapp) {
        // The preferences are committed before create(), because the service reads its layout from
        // them when it is created.
        prefs.edit().putBoolean("ori", row).putBoolean("tray", bottom).putBoolean("wapp", wapp).commit();
        return Robolectric.buildService(MyService.class).create();
    }

    private static GridView measured(View v) {
        GridView g = (GridView) v;
        // Measuring at exactly 1000x1000 makes the grid compute its column count.
        g.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        return g;
    }

    @Test
    public void floatingColumnCopiesPhraseAndGoesAway() {
        ServiceController<MyService> c = overlay(false, false, false);
        // This shadow of the service's window manager records the views the service adds.
        ShadowWindowManagerImpl wm = Shadow.extract(c.get().windowManager);
        assertEquals(1, wm.getViews().size());
        View panel = wm.getViews().get(0);
        GridView grid = measured(panel);
        assertEquals(1, grid.getNumColumns());
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) panel.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // In column mode with "wapp" off, a tap copies phrases[3] to the clipboard and starts
        // nothing.
        grid.performItemClick(null, 3, 3);
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MainActivity.phrases[3], cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(sapp.getNextStartedActivity());
        // Destroying the service removes its overlay view.
        c.destroy();
        assertTrue(wm.getViews().isEmpty());
    }

    @Test
    public void floatingRowAtBottomSendsToWhatsApp() {
        ServiceController<MyService> c = overlay(true, true, true);
        View panel = ((ShadowWindowManagerImpl) Shadow.extract(c.get().windowManager)).getViews().get(0);
        // In row mode the panel is a horizontal scroll view whose child grid has one column per
        // phrase.
        GridView grid = measured(((HorizontalScrollView) panel).getChildAt(0));
        assertEquals(29, grid.getNumColumns());
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) panel.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        grid.performItemClick(null, 3, 3);
        Intent send = sapp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // With "wapp" on, a tap sends the phrase as ACTION_SEND text to the named package.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(MainActivity.phrases[3], send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
