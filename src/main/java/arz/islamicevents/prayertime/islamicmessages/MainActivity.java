/*
 * Shows a grid of message items and lets the user control an overlay service, MyService, with
 * every setting kept in the "iHealth" shared preferences. onCreate builds the grid from the
 * keywords and phrases arrays and sizes views from the screen height and the "size" setting. popv
 * is the central toggle: it stops the service, starts it again when allowed (asking for the
 * overlay permission on API 23 and later), then flips the "popv" flag. Handlers that change a
 * setting call popv twice, which restarts the service with the new setting and leaves the flag as
 * it was. An interstitial ad is loaded on demand and loaded again on resume after it is shown.
 */
package arz.islamicevents.prayertime.islamicmessages;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import arz.islamicevents.prayertime.PrayerTimeSetting;
import arz.islamicevents.prayertime.R;
import arz.islamicevents.prayertime.islamicmessages.adapter.MessageAdapter;
import arz.islamicevents.prayertime.islamicmessages.adapter.MessageItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends Activity {
    // Label of the enable switch, indexed by the "language" preference
    static String[] languageLabels = { "Enable", "\u062a\u0645\u0643\u064a\u0646", "Mengaktifkan", "Etkinle\u015ftirmek",
            "Mengaktifkan", "Wezesha", "\u0cb8\u0c95\u0ccd\u0cb0\u0cbf\u0caf\u0c97\u0cc6\u0cc2\u0cb3\u0cbf\u0cb8\u0cbf",
            "\u0d35\u0d47\u0d23\u0d02", "\u0b9a\u0bc6\u0baf\u0bb2\u0bcd\u0baa\u0b9f\u0bc1\u0ba4\u0bcd\u0ba4\u0bc1",
            "\u091a\u093e\u0932\u0942 \u0915\u0930\u0947\u0902", "\u0641\u0639\u0627\u0644" };

    /**
     * Backing list handed to MessageAdapter when it is created; the grid is filled through
     * adapter.add rather than by writing to this list directly.
     */
    ArrayList<MessageItem> items = new ArrayList<MessageItem>();
    MessageAdapter adapter;
    /**
     * Preference store opened in onCreate with mode 0, which is Context.MODE_PRIVATE; it holds the
     * keys popv, popvm, size, tray, ori, wapp and language.
     */
    SharedPreferences prefs;
    DisplayMetrics metrics;
    /**
     * Paired with phrases by index: entry i of each array goes into the same MessageItem, so the
     * two arrays must stay in the same order.
     */
    static String[] keywords = new String[] { "\u0627\u0644\u0633\u0644\u0627\u0645", "\u0648 \u0639\u0644\u064a\u0643\u0645", "\ufdfa", "\ufdfb",
            "\u0645\u062d\u0645\u062f", "\u0627\u0644\u0644\u0647", "\u0633 \u062a\u0639\u0627\u0644\u0649\u0670",
            "\u0627\u0645\u064a\u0646", "\u0628\u0633\u0645", "\u0623\u0633\u062a\u063a\u0641\u0631",
            "\u062c\u0632\u0627\u0643", "\u0645\u0627 \u0634\u0627\u0621", "\u0628\u0627\u0631\u0643",
            "\u062a\u0648\u0643\u0644\u062a", "\u0625\u0646 \u0634\u0627\u0621", "\u0627\u0644\u062d\u0645\u062f",
            "\u0633\u0628\u062d\u0627\u0646\u0647", "\u0623\u0643\u0628\u0631", "\u0646\u0639\u0648\u0630",
            "\u0625\u0646\u0627 \u0644\u0644\u0647", "\u0639\u0644\u064a\u0647 \u0633", "\u0631 \u0639\u0646\u0647",
            "\u0631 \u0639\u0646\u0647\u0645", "\u0631 \u0639\u0646\u0647\u0627", "\u0644\u0627 \u0625",
            "\u0627\u0644\u0644\u0647 \u0623\u0639", "\u0634\u0643\u0631\u0627", "\u062c\u0645\u0639\u0629",
            "\u0645\u0631\u062d\u0628\u0627" };
    static String[] phrases = new String[] { "\u0627\u0644\u0633\u0644\u0627\u0645 \u0639\u0644\u064a\u0643\u0645 \u0648 \u0631\u062d\u0645\u0629 \u0627\u0644\u0644\u0647 \u0648 \u0628\u0631\u0643\u0627\u062a\u0647",
            "\u0648 \u0639\u0644\u064a\u0643\u0645 \u0627\u0644\u0633\u0644\u0627\u0645  \u0648\u0631\u062d\u0645\u0629 \u0627\u0644\u0644\u0647 \u0648\u0628\u0631\u0643\u0627\u062a\u0647",
            "\ufdfa", "\ufdfb\u0670",
            "\u0645\u062d\u0645\u062f \u0631\u0633\u0648\u0644 \u0627\u0644\u0644\u0647 \ufdfa",
            "\u0627\u0644\u0644\u0647 \ufdfb",
            "\u0633\u0628\u062d\u0627\u0646\u0647 \u0648\u062a\u0639\u0627\u0644\u0649",
            "\u0622\u0645\u064a\u0646 \u064a\u0627 \u0631\u0628 \u0627\u0644\u0639\u0627\u0644\u0645\u064a\u0646",
            "\u0628\u0633\u0645 \u0627\u0644\u0644\u0647 \u0627\u0644\u0631\u062d\u0645\u0646  \u0627\u0644\u0631\u062d\u064a\u0645",
            "\u0623\u0633\u062a\u063a\u0641\u0631 \u0627\u0644\u0644\u0647",
            "\u062c\u0632\u0627\u0643 \u0627\u0644\u0644\u0647 \u062e\u064a\u0631\u0627",
            "\u0645\u0627 \u0634\u0627\u0621 \u0627\u0644\u0644\u0647",
            "\u0628\u0627\u0631\u0643 \u0627\u0644\u0644\u0647 \u0641\u064a\u0643\u0645",
            "\u062a\u0648\u0643\u0644\u062a \u0639\u0644\u0649 \u0627\u0644\u0644\u0647 ",
            "\u0625\u0646 \u0634\u0627\u0621 \u0627\u0644\u0644\u0647",
            "\u0627\u0644\u062d\u0645\u062f \u0644\u0644\u0647",
            "\u0633\u0628\u062d\u0627\u0646 \u0627\u0644\u0644\u0647",
            "\u0627\u0644\u0644\u0647 \u0623\u0643\u0628\u0631",
            "\u0646\u0639\u0648\u0630 \u0628\u0627\u0644\u0644\u0647",
            "\u0625\u0646\u0627 \u0644\u0644\u0647 \u0648 \u0625\u0646\u0627 \u0625\u0644\u064a\u0647 \u0631\u0627\u062c\u0639\u0648\u0646",
            "\u0639\u0644\u064a\u0647 \u0627\u0644\u0633\u0644\u0627\u0645",
            "\u0631\u0636\u064a \u0627\u0644\u0644\u0647 \ufe97\ufecc\ufe8e\ufedf\ufbfd\u0670 \u0639\u0646\u0647",
            "\u0631\u0636\u064a \u0627\u0644\u0644\u0647 \ufe97\ufecc\ufe8e\ufedf\ufbfd\u0670 \u0639\u0646\u0647\u0645",
            "\u0631\u0636\u064a \u0627\u0644\u0644\u0647 \ufe97\ufecc\ufe8e\ufedf\ufbfd\u0670\u0639\u0646\u0647\u0627",
            "\u0644\u0627 \u0625\u0644\u0647 \u0625\u0644\u0627 \u0627\u0644\u0644\u0647",
            "\u0627\u0644\u0644\u0647 \u0623\u0639\u0644\u0645",
            "\u0634\u0643\u0631\u0627 \u062c\u0632\u064a\u0644\u0627",
            "\u062c\u0645\u0639\u0629 \u0645\u0628\u0627\u0631\u0643\u0629", "\u0645\u0631\u062d\u0628\u0627" };


    /**
     * Created at the end of onCreate, so requestAd and letsh rely on onCreate having run first.
     */
    private InterstitialAd interstitialAd;

    // Invoke this to request a new ad.
    private void requestAd() {
        // Skips the request while an ad is already loaded, so repeated taps and resumes do not
        // start a second load.
        if (!interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("B105368153BE024E620323470ED84188").addTestDevice("ED8468A752238C9030BD5D86BB6BA8D8").build());
        }
    }

    /**
     * Static, so the flag is shared by all instances and survives a new activity; letsh sets it
     * and onResume clears it after asking for a fresh ad.
     */
    static boolean adPending = false;

    /**
     * Turns the overlay off: clears popv, shows the off icon and stops the service, then starts it
     * again only when popvm is set.
     */
    public void canc(View v) {
        prefs.edit().putBoolean("popv", false).commit();
        ((ImageView) findViewById(R.id.pop)).setImageResource(R.drawable.circleg);
        stopService(new Intent(this, MyService.class));
        if (prefs.getBoolean("popvm", false))
            startService(new Intent(this, MyService.class));
    }

    /**
     * The load started by requestAd completes later, so show() can only display an ad that
     * finished loading before this tap.
     */
    public void letsh(View v) {
        requestAd();
        interstitialAd.show();
        adPending = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        prefs = getSharedPreferences("iHealth", 0);
        metrics = getApplicationContext().getResources().getDisplayMetrics();

        setContentView(R.layout.activity_main);
        // Overlay permission exists only from API 23, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                Intent in = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // Request code 1001 is the same code checked in onActivityResult.
                startActivityForResult(in, 1001);
            }
        }
        adapter = new MessageAdapter(this, R.layout.fimg_layout, items);
        ((GridView) findViewById(R.id.lists)).setAdapter(adapter);
        ((GridView) findViewById(R.id.lists)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Taps on grid items are accepted but do nothing here.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        // phrases is indexed with the keywords index, so phrases needs at least as many entries as
        // keywords or this throws ArrayIndexOutOfBoundsException. With heightPixels 1920,
        // scaledDensity 3 and size 15, the third argument is 1920 / 3 / 30 ≈ 21.3 and the fourth
        // is 1920 / 15 = 128.
        for (int i = 0; i < keywords.length; i++) {
            adapter.add(new MessageItem(keywords[i], phrases[i], metrics.heightPixels / metrics.scaledDensity / (prefs.getInt("size", 15) * 2), metrics.heightPixels / prefs.getInt("size", 15)));
        }
        ((ImageView) findViewById(R.id.pop)).setImageResource(prefs.getBoolean("popv", false) ? R.drawable.cancel : R.drawable.circleg);
        // Flips popv so that the popv call below flips it back; the stored flag is unchanged
        // overall, and the service starts only if popv was true.
        prefs.edit().putBoolean("popv", !prefs.getBoolean("popv", false)).commit();
        popv(findViewById(R.id.pop));

        ((CheckBox) findViewById(R.id.switc1)).setChecked(prefs.getBoolean("tray", true));
        ((CheckBox) findViewById(R.id.switc2)).setChecked(!prefs.getBoolean("tray", true));
        ((CheckBox) findViewById(R.id.hor)).setChecked(prefs.getBoolean("ori", false));
        ((CheckBox) findViewById(R.id.ver)).setChecked(!prefs.getBoolean("ori", false));
        ((CheckBox) findViewById(R.id.wapp)).setChecked(prefs.getBoolean("wapp", false));
        // Seek bar height is a tenth of the screen height, for example 192 px on a 1920 px screen,
        // and its width is the screen width minus that amount.
        ViewGroup.LayoutParams lp = ((SeekBar) findViewById(R.id.big)).getLayoutParams();
        lp.height = metrics.heightPixels / 10;
        lp.width = metrics.widthPixels - metrics.heightPixels / 10;
        ((SeekBar) findViewById(R.id.big)).setLayoutParams(lp);
        // Each of the three action icons is a square one fifteenth of the screen height, for
        // example 128 px on a 1920 px screen.
        ViewGroup.LayoutParams lp1 = ((ImageView) findViewById(R.id.star)).getLayoutParams();
        lp1.width = lp1.height = metrics.heightPixels / 15;
        ((ImageView) findViewById(R.id.star)).setLayoutParams(lp1);
        ViewGroup.LayoutParams lp2 = ((ImageView) findViewById(R.id.share)).getLayoutParams();
        lp2.width = lp2.height = metrics.heightPixels / 15;
        ((ImageView) findViewById(R.id.share)).setLayoutParams(lp2);
        ViewGroup.LayoutParams lp3 = ((ImageView) findViewById(R.id.gett)).getLayoutParams();
        lp3.width = lp3.height = metrics.heightPixels / 15;
        ((ImageView) findViewById(R.id.gett)).setLayoutParams(lp3);
        ((SeekBar) findViewById(R.id.big)).setMax(3);
        ((SeekBar) findViewById(R.id.big)).setProgress((25 - prefs.getInt("size", 15)) / 5);
        ((SeekBar) findViewById(R.id.big)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps progress 0 to 3 onto size 25, 20, 15 or 10; the seek bar is set to (25 -
                // size) / 5, so the default size of 15 shows as progress 2.
                prefs.edit().putInt("size", 25 - progress * 5).commit();
                // Centers an icon of height heightPixels / size in a slot of height heightPixels /
                // 10. With a 1920 px screen and size 15 the padding is (192 - 128) / 2 = 32; with
                // size 10 it is 0.
                int m = (metrics.heightPixels / 10 - metrics.heightPixels / (prefs.getInt("size", 15))) / 2;
                ((ImageView) findViewById(R.id.swt)).setPadding(m, m, m, m);
                ((ImageView) findViewById(R.id.pop)).setPadding(m, m, m, m);
                // The two calls leave popv unchanged and restart the service only if it should be
                // running, so it picks up the new size.
                popv(findViewById(R.id.pop));
                popv(findViewById(R.id.pop));
                // Clears the grid and rebuilds every item with the new size, using the same
                // formulas as onCreate.
                adapter.clear();
                ((GridView) findViewById(R.id.lists)).setAdapter(adapter);
                for (int i = 0; i < keywords.length; i++) {
                    adapter.add(new MessageItem(keywords[i], phrases[i], metrics.heightPixels / metrics.scaledDensity / (prefs.getInt("size", 15) * 2), metrics.heightPixels / prefs.getInt("size", 15)));
                }
            }
        });
        // Applies the same padding at startup that onProgressChanged applies after each change.
        int m = (metrics.heightPixels / 10 - metrics.heightPixels / (prefs.getInt("size", 15))) / 2;
        ((ImageView) findViewById(R.id.swt)).setPadding(m, m, m, m);
        ((ImageView) findViewById(R.id.pop)).setPadding(m, m, m, m);

        ((TextView) findViewById(R.id.rad1)).setHeight(metrics.heightPixels / 20);
        ((TextView) findViewById(R.id.rad2)).setHeight(metrics.heightPixels / 20);
        ((CheckBox) findViewById(R.id.hor)).setWidth(metrics.heightPixels / 20);
        ((CheckBox) findViewById(R.id.ver)).setWidth(metrics.heightPixels / 20);
        ((TextView) findViewById(R.id.wappp)).setWidth(metrics.heightPixels / 20);

        ((TextView) findViewById(R.id.rad1)).setWidth(metrics.heightPixels / 20);
        ((TextView) findViewById(R.id.rad2)).setWidth(metrics.heightPixels / 20);
        // The horizontal sample image is twice as wide as the vertical one, at heightPixels / 10
        // against heightPixels / 20.
        ViewGroup.LayoutParams lp4 = ((ImageView) findViewById(R.id.hor1)).getLayoutParams();
        lp4.width = metrics.heightPixels * 2 / 20;
        ((ImageView) findViewById(R.id.hor1)).setLayoutParams(lp4);
        ViewGroup.LayoutParams lp5 = ((ImageView) findViewById(R.id.ver1)).getLayoutParams();
        lp5.width = metrics.heightPixels / 20;
        ((ImageView) findViewById(R.id.ver1)).setLayoutParams(lp5);
        ((TextView) findViewById(R.id.wapx)).setText(languageLabels[prefs.getInt("language", 0)]);


        // Create the interstitial.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Load failures are ignored; isLoaded stays false, so the next requestAd tries again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen and opens PrayerTimeSetting, returning true to consume the key;
        // other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            startActivity(new Intent(this, PrayerTimeSetting.class));
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs after the overlay permission screen; resultCode is not read because popv tests
        // canDrawOverlays again itself. Note that popv also flips the popv flag here.
        if (requestCode == 1001)
            popv(findViewById(R.id.pop));
    }

    /**
     * Starts the service when popvm is set or popv is currently false, checking for the overlay
     * permission first where required, then flips popv and shows the icon for the new state.
     */
    public void popv(View v) {
        stopService(new Intent(this, MyService.class));
        // Because popv is read before it is flipped, a false value means the service is being
        // switched on.
        if (prefs.getBoolean("popvm", false) || !prefs.getBoolean("popv", false)) {
            Intent in;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(MainActivity.this)) {
                    in = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    // Without the permission, the settings screen opens instead of the service;
                    // onActivityResult then calls popv again.
                    startActivityForResult(in, 1001);
                } else {
                    in = new Intent(this, MyService.class);
                    startService(in);
                }
            } else {
                in = new Intent(this, MyService.class);
                startService(in);
            }
        }
        // commit writes the change synchronously, so the read on the next line sees the new value.
        prefs.edit().putBoolean("popv", !prefs.getBoolean("popv", false)).commit();
        ((ImageView) findViewById(R.id.pop)).setImageResource(prefs.getBoolean("popv", false) ? R.drawable.cancel : R.drawable.circleg);

    }

    /**
     * Opens a fixed store page through ACTION_VIEW; startActivity throws ActivityNotFoundException
     * if nothing on the device can handle it.
     */
    public void ratethis(View v) {
        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=arz.calendar");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goToMarket);
    }

    public void selectori(View v) {
        // ori becomes true only when the tapped view is gp1; any other view stores false.
        prefs.edit().putBoolean("ori", v.getId() == R.id.gp1).commit();
        ((CheckBox) findViewById(R.id.hor)).setChecked(prefs.getBoolean("ori", true));
        ((CheckBox) findViewById(R.id.ver)).setChecked(!prefs.getBoolean("ori", true));
        // The paired popv calls restart the service under the new orientation and leave the on/off
        // flag unchanged.
        popv(v);
        popv(v);
    }

    public void sharethis(View v) {
        // Shares a fixed text through the system chooser; the empty chooser title leaves the
        // chooser without a custom heading.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/*");
        String shareBody = "\u0645\u0627 \u0634\u0627\u0621 \u0627\u0644\u0644\u0647\nApp:\nhttp://play.google.com/store/apps/details?id=arz.calendar";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

    public void tray(View v) {
        // tray becomes true only for switc1, and the two checkboxes are set to opposite values so
        // that exactly one of them stays checked.
        prefs.edit().putBoolean("tray", v.getId() == R.id.switc1).commit();
        ((CheckBox) findViewById(R.id.switc1)).setChecked(prefs.getBoolean("tray", true));
        ((CheckBox) findViewById(R.id.switc2)).setChecked(!prefs.getBoolean("tray", true));
        // Same paired popv calls as selectori, so the service restarts with the new tray setting.
        popv(v);
        popv(v);
    }

    /**
     * Only flips the stored flag and mirrors it on the checkbox; the service is not restarted, so
     * a running service sees the change only after its next restart.
     */
    public void wapp(View v) {
        prefs.edit().putBoolean("wapp", !prefs.getBoolean("wapp", false)).commit();
        ((CheckBox) findViewById(R.id.wapp)).setChecked(prefs.getBoolean("wapp", false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads a new ad only after letsh has shown one, then clears the flag so later resumes do
        // not load again.
        if (adPending)
            requestAd();
        adPending = false;
    }
}
