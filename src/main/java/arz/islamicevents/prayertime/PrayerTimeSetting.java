package arz.islamicevents.prayertime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Launcher and settings screen. Shows the prayer times of the chosen date and place, opens the
 * popup menus that PopupSetup fills, stores the row chosen in them and re-arms the daily alarms.
 */
public class PrayerTimeSetting extends Activity {
	/**
	 * Static so PopupSetup can read it through the class. It is set from "language" in onCreate
	 * and has to stay 0 or 1 to fit the two-language tables.
	 */
	static int languageIndex = 0;
	SharedPreferences prefs;
	DisplayMetrics displayMetrics;
	PopupWindow popup;
	ListView listView;
	ArrayAdapter<String> adapter;
	// The adjustment lists run from -120 up to refreshCode - 1.
	int refreshCode = 121;
	// The Tahajud offsets from Fajr, in minutes; row 5 is the default -30.
	int[] adjustmentMinutes = { -5, -10, -15, -20, -25, -30, -35, -40, -45, -50 };
	/**
	 * Its length sets the row count of the azan menus and the stride into azanNameList, and length
	 * - 2 marks the custom file.
	 */
	int[] azanSounds = new AzanSvc().azanSounds;
	// Menu views by prayer: the time adjustment, the iqamat delay and the azan choice.
	static int[] adjustViews = { R.id.faj2, R.id.duh2, R.id.asr2, R.id.mag2, R.id.ish2 };
	static int[] iqamatViews = { R.id.faj2p, R.id.duh2p, R.id.asr2p, R.id.mag2p, R.id.ish2p };
	/**
	 * Six entries because Tahajud has an azan menu but no adjustment or iqamat menu. That is why
	 * updateSetting checks k < 5 for the other two arrays.
	 */
	static int[] azanViews = { R.id.faj3, R.id.duh3, R.id.asr3, R.id.mag3, R.id.ish3, R.id.tah3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prayer_time_setting);
		prefs = getSharedPreferences("iHealth", MODE_PRIVATE);
		languageIndex = prefs.getInt("language", 0);
		displayMetrics = getResources().getDisplayMetrics();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		Calendar today = Calendar.getInstance();
		((TextView) findViewById(R.id.day)).setText("" + today.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH counts from 0, while setMonth takes 1 to 12.
		setMonth(today.get(Calendar.MONTH) + 1);
		((TextView) findViewById(R.id.year)).setText("" + today.get(Calendar.YEAR));
		// showTimes reads the day, month and year fields, so they must be filled first.
		showTimes();
		scheduleAlarms();
	}

	/** The android:onClick of every menu view: fills and shows the popup for that view. */
	public void addtpop(View v) {
		if (v.getId() == R.id.place)
			storePlace();
		// Made once and reused; PopupSetup sets it back to null after a failed run.
		if (popup == null)
			popup = new PopupWindow(getLayoutInflater().inflate(R.layout.popup_list, null),
					displayMetrics.widthPixels * 9 / 10, displayMetrics.heightPixels * 7 / 10, true);
		findViewById(R.id.main).post(new PopupSetup(this, v.getId()));
	}

	/** Stores the row chosen in the popup of menuId, then shows the times and re-arms the alarms. */
	void updateSetting(int position, int menuId) {
		SharedPreferences.Editor editor = prefs.edit();
		switch (menuId) {
			case R.id.method:
			case R.id.method1:
			case R.id.methdrop:
			case R.id.methdrop1:
				// The position is stored as it is; PrayerCalculator splits it with / 2 and % 2.
				editor.putInt("method", position);
				break;
			case R.id.tah2:
				editor.putInt(PrayerConstants.prayerNames[5] + "+", adjustmentMinutes[position]);
				break;
			case R.id.day:
				((TextView) findViewById(R.id.day)).setText("" + (position + 1));
				break;
			case R.id.monthtext:
				setMonth(position + 1);
				break;
			case R.id.year:
				((TextView) findViewById(R.id.year)).setText("" + (position + 1));
				break;
			default:
				// Row p of the adjustment lists holds p - 120 minutes.
				for (int k = 0; k < 6; k++) {
					if (k < 5 && menuId == adjustViews[k])
						editor.putInt(PrayerConstants.prayerNames[k] + "+", position - 120);
					if (k < 5 && menuId == iqamatViews[k])
						editor.putInt(PrayerConstants.prayerNames[k] + "+p", position - 120);
					if (menuId == azanViews[k]) {
						editor.putInt(PrayerConstants.prayerNames[k] + "Azan", position);
						// AzanSvc plays custom_<k+1>.mp3 for the custom entry, so the user picks it.
						if (position == azanSounds.length - 2) {
							Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
							pick.setType("audio/*");
							// The request code k + 1, from 1 to 6, becomes the number in the
							// custom file's name.
							startActivityForResult(pick, k + 1);
						}
					}
				}
		}
		// Written synchronously, so the new values are in place before showTimes and
		// scheduleAlarms read them.
		editor.commit();
		popup.dismiss();
		showTimes();
		scheduleAlarms();
	}

	/** Copies the picked audio file to custom_<requestCode>.mp3, where AzanSvc reads it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// Each pick replaces the earlier file for that prayer.
			OutputStream out = new FileOutputStream(new File(getDir("azan", MODE_PRIVATE), "custom_" + requestCode + ".mp3"));
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			storePlace();
	}

	/** Stores the device's last known position as "Latitude" and "Longitude". */
	void storePlace() {
		// Runtime permission exists only from API 23; earlier versions grant it at install.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// When the user grants it, onRequestPermissionsResult calls storePlace again.
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// When no provider has a cached fix, nothing is stored and the old place stays.
		if (location == null)
			return;
		// Stored as strings; showTimes parses them back with Double.valueOf.
		prefs.edit().putString("Latitude", "" + location.getLatitude()).putString("Longitude", "" + location.getLongitude()).commit();
		showTimes();
		scheduleAlarms();
	}

	/**
	 * Takes a month from 1 to 12. It writes the number that showTimes and the day popup parse, and
	 * the name that is shown.
	 */
	void setMonth(int month) {
		((TextView) findViewById(R.id.month)).setText("" + month);
		((TextView) findViewById(R.id.monthtext)).setText(PrayerConstants.monthNames[languageIndex * 12 + month - 1]);
	}

	/** Shows each prayer's name and time for the date in the fields and the stored position. */
	void showTimes() {
		Calendar date = Calendar.getInstance();
		// Only the date changes; the current time of day stays, and PrayerCalculator uses just the
		// date and zone.
		date.set(Integer.valueOf(((TextView) findViewById(R.id.year)).getText().toString()),
				Integer.valueOf(((TextView) findViewById(R.id.month)).getText().toString()) - 1,
				Integer.valueOf(((TextView) findViewById(R.id.day)).getText().toString()));
		// These default coordinates are used until a place is stored.
		String[] times = PrayerCalculator.getPrayerTimes(this, date, Double.valueOf(prefs.getString("Latitude", "24.4683")),
				Double.valueOf(prefs.getString("Longitude", "39.6108"))).split(",");
		// An empty result splits into one element, so the fields keep their old text.
		if (times.length < 7)
			return;
		// Fajr, Dhuhr, Asr, Magrib and Isha among the seven times; Sunrise is not shown.
		int[] shown = { 0, 2, 3, 4, 6 };
		for (int k = 0; k < 5; k++)
			((TextView) findViewById(adjustViews[k])).setText(PrayerConstants.prayerNames[languageIndex * 6 + k] + "\n" + times[shown[k]]);
		((TextView) findViewById(R.id.tah2)).setText(PrayerConstants.prayerNames[languageIndex * 6 + 5] + "\n"
				+ PrayerConstants.prayerNames[languageIndex * 6] + prefs.getInt(PrayerConstants.prayerNames[5] + "+", -30));
	}

	/** Arms the six daily alarms, as MyBroadcast does after a reboot. */
	void scheduleAlarms() {
		MyBroadcast alarms = new MyBroadcast();
		alarms.prefs = prefs;
		alarms.scheduleAlarms(this);
	}
}
