package arz.islamicevents.prayertime.islamicmessages;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;

import arz.islamicevents.prayertime.R;
import arz.islamicevents.prayertime.islamicmessages.adapter.MessageAdapter;
import arz.islamicevents.prayertime.islamicmessages.adapter.MessageItem;

import java.util.ArrayList;

/**
 * Floats MainActivity's phrases over other apps: one row when "ori" is set, one column otherwise,
 * at the bottom of the screen when "tray" is set. Tapping a phrase copies it, and also sends it to
 * WhatsApp when "wapp" is set. MainActivity restarts the service after each of these settings
 * changes, so they are read once, when the service starts.
 */
public class MyService extends Service {
    WindowManager windowManager;
    View panel;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Same preference file MainActivity and the broadcast receiver use, so their settings
        // apply here.
        final SharedPreferences prefs = getSharedPreferences("iHealth", MODE_PRIVATE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sized as MainActivity sizes its grid.
        int itemSize = metrics.heightPixels / prefs.getInt("size", 15);
        ArrayList<MessageItem> items = new ArrayList<MessageItem>();
        // keywords and phrases are parallel arrays: phrases needs at least as many entries as
        // keywords.
        for (int i = 0; i < MainActivity.keywords.length; i++) {
            // Text size in sp is half the item height. For example, 1920 px high, scaledDensity 3
            // and size 15 give 1920 / 3 / 30 ≈ 21.3 sp, with 1920 / 15 = 128 px items. A stored
            // size of 0 makes the int division above throw.
            items.add(new MessageItem(MainActivity.keywords[i], MainActivity.phrases[i], metrics.heightPixels / metrics.scaledDensity / (prefs.getInt("size", 15) * 2), itemSize));
        }
        boolean row = prefs.getBoolean("ori", false);
        GridView grid = new GridView(this);
        grid.setAdapter(new MessageAdapter(this, R.layout.fimg_layout, items));
        // One column per item puts every phrase on a single line.
        grid.setNumColumns(row ? items.size() : 1);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid shows the keyword, but the full phrase is what gets copied and sent.
                String phrase = ((MessageItem) parent.getItemAtPosition(position)).phrase;
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("phrase", phrase));
                if (prefs.getBoolean("wapp", false)) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.setPackage("com.whatsapp");
                    send.putExtra(Intent.EXTRA_TEXT, phrase);
                    // Required because the activity is started from a Service context, which has
                    // no task of its own.
                    send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(send);
                }
            }
        });
        panel = grid;
        if (row) {
            // The row is wider than the screen, so it scrolls sideways.
            panel = new HorizontalScrollView(this);
            ((HorizontalScrollView) panel).addView(grid, new ViewGroup.LayoutParams(itemSize * items.size(), itemSize));
        }
        // Row: full width, one item high. Column: one item wide, as tall as its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                row ? WindowManager.LayoutParams.MATCH_PARENT : itemSize,
                row ? itemSize : WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Here "tray" defaults to true, so the panel sits at the bottom unless the flag was
        // cleared.
        params.gravity = (prefs.getBoolean("tray", true) ? Gravity.BOTTOM : Gravity.TOP) | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(panel, params);
    }

    @Override
    public void onDestroy() {
        // panel is the scroll view in row mode, which is the view added in onCreate.
        windowManager.removeView(panel);
        super.onDestroy();
    }
}
