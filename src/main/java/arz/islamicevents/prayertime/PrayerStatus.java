/*
 * Draws a home screen widget that lists the day's prayer times, highlights the window the clock is
 * currently in, and keeps per-prayer marks and sound flags in shared preferences. Each broadcast
 * with an action reaches onReceive, which applies an icon or sound tap to the stored values and
 * then calls onUpdate, which runs updateWidget for each widget instance. updateWidget reloads the
 * static arrays from preferences, parses the comma-separated time string, walks the six windows to
 * settle each prayer's state and colors, saves the states back, rebinds the click intents, and may
 * ask two other widget providers to refresh. The static fields are shared by every instance and
 * call, and formatTime relies on preferences having been set first.
 */
package arz.islamicevents.prayertime;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.Calendar;

/// Home screen widget showing the state of each prayer of the day
public class PrayerStatus extends AppWidgetProvider {

	/**
	 * Assigned in updateWidget and onReceive; formatTime reads it directly, so formatTime must not
	 * run before one of those has set it.
	 */
	static SharedPreferences preferences;
	
	/**
	 * One flag per prayer except Sunrise, indexed 0 to 4 in the same order as soundButtonViewIds.
	 */
	static boolean[] soundEnabled = { false, false, false, false, false };
	/**
	 * Slots 0 to 5 hold the day's times as text whose first five characters are hh.mm and whose
	 * characters 6 and 7 are am or pm; slot 6 repeats Fajr so Isha's window has an end.
	 */
	static String[] prayerTimes = { "", "", "", "", "", "", "" };
	// per prayer: 0 none, 1 marked by the user, 2 done, 3 missed
	static int[] prayerStates = { 0, 0, 0, 0, 0, 0 };

	/**
	 * Indexes 0 to 5 run Fajr, Sunrise, Dhuhr, Asr, Magrib, Isha and line up with prayerStates and
	 * prayerTimes.
	 */
	static int[] prayerNameViewIds = { R.id.Fajr, R.id.Sunrise, R.id.Dhuhr, R.id.Asr, R.id.Magrib, R.id.Isha };
	static int[] prayerIconViewIds = { R.id.Fajr1, R.id.sunrise2, R.id.Dhuhr1, R.id.Asr1, R.id.Magrib1, R.id.Isha1 };
	/**
	 * No Sunrise entry, so index k here matches soundEnabled[k], not the six-slot arrays.
	 */
	static int[] soundButtonViewIds = { R.id.Fajr2, R.id.Dhuhr2, R.id.Asr2, R.id.Magrib2, R.id.Isha2 };
	/**
	 * False only while handling an "updatewidget" broadcast, so that refresh is not passed on to
	 * the other two providers again.
	 */
	static boolean sendToOthers = true;
	
	
	/**
	 * Expects text shaped hh:mm followed by am or pm; the 24-hour branch reads hours and minutes
	 * from fixed positions.
	 */
	public static String formatTime(String originalTime)
	{
		if (preferences.getBoolean("24hrs", false))
		{
			int h = Integer.valueOf(originalTime.substring(0, 2));
			int m = Integer.valueOf(originalTime.substring(3, 5));
			// Adding 12 first, e.g. "07:30 pm" becomes 19, leaves the 12 o'clock hours on 12 or
			// 24, which the check below folds back.
			h += originalTime.contains("pm") ? 12 : 0;
			// 12 am becomes 0, 12 pm stays 12
			if (h % 12 == 0) {
				h += 12;
				h %= 24;
			}
			originalTime = (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m; 
		}
		// After the 24-hour rewrite no am/pm text remains, so this suffix swap only changes
		// 12-hour output.
		if (preferences.getInt("language", 0) % 9 == 1)
			originalTime = originalTime.replace("am", "ص").replace("pm", "م");
		return originalTime;
	}
	
	
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.prayer_status);
		// Reloaded on every draw, which also sets the static field that formatTime needs.
		preferences = context.getSharedPreferences("iHealth", Context.MODE_PRIVATE);
		int lang = preferences.getInt("language", 0);
		for (int k = 0; k < 5; ++k){
			soundEnabled[k] = preferences.getBoolean(PrayerConstants.prayerNames[k], false);
			remoteView.setInt(soundButtonViewIds[k], "setImageResource", soundEnabled[k] ? R.drawable.sound : R.drawable.nosound);
		}
		for (int j = 0; j < 6; ++j)
			prayerStates[j] = preferences.getInt("St" + j, 0);
		Calendar cal = Calendar.getInstance();
		// Month names are stored twelve per language, so the language value selects a block of
		// twelve.
		remoteView.setTextViewText(R.id.date, cal.get(Calendar.YEAR) + " " + 
		PrayerConstants.monthNames[cal.get(Calendar.MONTH) + preferences.getInt("language", 0) * 12] + " " + 
		cal.get(Calendar.DAY_OF_MONTH));
		String prtext = preferences.getString("prayer_time", "");
		// A usable cached string needs a colon and a comma past its first character; otherwise
		// times are computed from the stored coordinates, with fixed defaults when none are saved.
		if (prtext.equals("") || prtext.indexOf(":") < 1|| prtext.indexOf(",") < 1)
		{
			Double lat = Double.valueOf(preferences.getString("Latitude", "24.4683"));
			Double lg = Double.valueOf(preferences.getString("Longitude", "39.6108"));
			prtext = PrayerCalculator.getPrayerTimes(context, Calendar.getInstance(), lat, lg);
		}
		
		// If the computed string is unusable too, the settings screen is launched and nothing is
		// parsed, but states are still saved and click intents still bound below.
		if (prtext.equals("") || prtext.indexOf(":") < 1|| prtext.indexOf(",") < 1)
		{
			remoteView.setTextViewText(R.id.sts, "no data, open application first");
			Intent Appupdate = new Intent(context, PrayerTimeSetting.class);
			Appupdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Appupdate);		
		}
		else
		{
			// Fields are consumed left to right by cutting at each comma; the stored copy gets a
			// dot for the colon while the label shows formatTime of the original.
			prayerTimes[0] = prtext.substring(0, prtext.indexOf(","));
			prayerTimes[0] = prayerTimes[0].replace(":", ".");
			remoteView.setTextViewText(R.id.Fajr, PrayerConstants.prayerNames[lang * 6] + "\n" + formatTime(prtext.substring(0, prtext.indexOf(","))));
			prtext = prtext.substring(prtext.indexOf(",") + 1);
			prayerTimes[1] = prtext.substring(0, prtext.indexOf(","));
			prayerTimes[1] = prayerTimes[1].replace(":", ".");
			remoteView.setTextViewText(R.id.Sunrise, PrayerConstants.statusNames[lang * 9 + 1] + "\n" + formatTime(prtext.substring(0, prtext.indexOf(","))));
			prtext = prtext.substring(prtext.indexOf(",") + 1);
			prayerTimes[2] = prtext.substring(0, prtext.indexOf(","));
			prayerTimes[2] = prayerTimes[2].replace(":", ".");
			remoteView.setTextViewText(R.id.Dhuhr, PrayerConstants.prayerNames[lang * 6 + 1] + "\n" + formatTime(prtext.substring(0, prtext.indexOf(","))));
			prtext = prtext.substring(prtext.indexOf(",") + 1);
			prayerTimes[3] = prtext.substring(0, prtext.indexOf(","));
			prayerTimes[3] = prayerTimes[3].replace(":", ".");
			remoteView.setTextViewText(R.id.Asr, PrayerConstants.prayerNames[lang * 6 + 2] + "\n" + formatTime(prtext.substring(0, prtext.indexOf(","))));
			prtext = prtext.substring(prtext.indexOf(",") + 1);
			prayerTimes[4] = prtext.substring(0, prtext.indexOf(","));
			prayerTimes[4] = prayerTimes[4].replace(":", ".");
			remoteView.setTextViewText(R.id.Magrib, PrayerConstants.prayerNames[lang * 6 + 3] + "\n" + formatTime(prtext.substring(0, prtext.indexOf(","))));
			prtext = prtext.substring(prtext.indexOf(",") + 1);
			// The field after Magrib is skipped and everything after the next comma becomes Isha,
			// so the string needs at least seven fields.
			String temp = prtext.substring(prtext.indexOf(",") + 1);
			prayerTimes[5] = temp;
			prayerTimes[5] = prayerTimes[5].replace(":", ".");
			remoteView.setTextViewText(R.id.Isha, PrayerConstants.prayerNames[lang * 6 + 4] + "\n" + formatTime(temp));
			prayerTimes[6] = prayerTimes[0];
			for (int i = 0; i < 6; ++i) {
				if (i == 6) continue;
				// Current time as hours plus minutes over a hundred, e.g. 14:05 gives 14.05; order
				// matches clock order because minutes stay below .60.
				Double curr = Double.valueOf("" + cal.get(Calendar.HOUR_OF_DAY) + "." + (cal.get(Calendar.MINUTE) < 10 ?"0":"") + cal.get(Calendar.MINUTE));
				// A pm time gains 12; the two adjustments below then map 12.xx am to 0.xx and
				// 12.xx pm (24.xx) back to 12.xx.
				Double start = Double.valueOf(prayerTimes[i].substring(0, 5)) + (prayerTimes[i].substring(6, 8).equals("pm") ? 12 : 0);
				Double end = Double.valueOf(prayerTimes[i + 1].substring(0, 5)) + (prayerTimes[i + 1].substring(6, 8).equals("pm")  ? 12 : 0);
				
				start -= start >= 12 && start < 13 ? 12 : 0;
				end -= end >= 12 && end < 13 ? 12 : 0;
				
				start -= start >= 24 ? 12 : 0;
				end -= end >= 24 ? 12 : 0;
				
				// times before Fajr belong to the next day
				curr += curr < Double.valueOf(prayerTimes[0].substring(0, 5)) + (prayerTimes[0].substring(6, 8).equals("pm") ? 12 : 0) ? 24 : 0;
				// The threshold is Fajr's raw value plus its pm offset; with Fajr at 5.12, a clock
				// of 2.30 becomes 26.30 and falls inside Isha's window.
				start += start < Double.valueOf(prayerTimes[0].substring(0, 5)) + (prayerTimes[0].substring(6, 8).equals("pm") ? 12 : 0) ? 24 : 0;
				end += end < Double.valueOf(prayerTimes[0].substring(0, 5)) + (prayerTimes[0].substring(6, 8).equals("pm") ? 12 : 0) ? 24 : 0;
				// Isha's end is Fajr itself, which is not below the threshold, so it is pushed to
				// the next day here: with Fajr 5.12 it becomes 29.12.
				if(i==5) end += 24;
				
				// Default look for a window that has not begun: plain icon on a translucent black
				// background.
				remoteView.setInt(prayerIconViewIds[i], "setImageResource", R.drawable.blackcn); 
				remoteView.setInt(prayerNameViewIds[i], "setBackgroundColor", 0x55000000);
				// A user mark (state 1) is settled once the window has begun: done if the window
				// is still open, missed if it has already closed.
				if (start <= curr) {
					if(prayerStates[i] == 1) {
						if (end > curr) prayerStates[i] = 2;
						else prayerStates[i] = 3;
					}
					if (end > curr) {
						// Entering a new day's Fajr window clears Fajr if Magrib carried a state,
						// unless Fajr was just tapped, and every later prayer is reset, so
						// yesterday's marks do not carry over.
						if (prayerStates[4] != 0 && i == 0 && preferences.getInt("St0", 0) != 1) prayerStates[i] = 0;
						for (int c = i + 1; c < 6; ++c) prayerStates[c] = 0;
						
						// Progress through the window scaled to 60..219: halfway gives 139, so red
						// is 139 and green 229-139=90, moving from green toward red as the window
						// runs out.
						int grb = (int) (((curr-start)/(end-start)) * 159) + 60;
						if (prayerStates[i] != 2) {
							remoteView.setTextViewText(R.id.sts, PrayerConstants.statusNames[lang * 9 + i] + " " + PrayerConstants.suffixWords[lang]);
							
							// For a language value whose remainder mod 9 is 1, the suffix word is
							// placed before the status name.
							if (lang % 9 == 1) 
								remoteView.setTextViewText(R.id.sts, PrayerConstants.suffixWords[lang] + " " + PrayerConstants.statusNames[lang * 9 + i]);
						}
						int grid = 0xff << 24 | grb << 16 | (229 - grb) << 8;
						remoteView.setInt(prayerNameViewIds[i], "setBackgroundColor", grid);
						remoteView.setInt(prayerIconViewIds[i], "setImageResource", R.drawable.blackc); 
					}
					else if (prayerStates[i] != 2){
						remoteView.setInt(prayerIconViewIds[i], "setImageResource", R.drawable.redc); 
						prayerStates[i] = 3;
						remoteView.setTextViewText(R.id.sts, "");
						remoteView.setInt(prayerNameViewIds[i], "setBackgroundColor", 0x55000000);
					}
				}
				// Done states show green and clear the status line whichever branch ran above.
				if (prayerStates[i] == 2)  {
					remoteView.setTextViewText(R.id.sts, "");
					remoteView.setInt(prayerIconViewIds[i], "setImageResource", R.drawable.greenc); 
				}
			}
		}
		// States are written back on every draw, including settled and reset values, so the next
		// tap or refresh starts from them.
		SharedPreferences.Editor edit = preferences.edit();
		for (int k = 0; k < 6; ++k)
			edit.putInt("St" + k, prayerStates[k]);
		edit.commit();
		
		Intent appUpdateactivity = new Intent(context, PrayerStatus.class);
		Intent Appupdate = new Intent(context, PrayerTimeSetting.class);
		Appupdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Name taps open the settings activity; one PendingIntent serves all six names.
		PendingIntent appUpdate = PendingIntent.getActivity(context, 0, Appupdate, PendingIntent.FLAG_UPDATE_CURRENT);
		
		for (int j = 0; j < 6; ++j){
			remoteView.setOnClickPendingIntent(prayerNameViewIds[j], appUpdate);
			
			// Each icon gets its own action suffix, so the PendingIntents differ despite the
			// shared request code; onReceive reads the last digit back as the index.
			appUpdateactivity.setAction("updatewidgeup" + j);
			PendingIntent pendingIntentState = PendingIntent.getBroadcast(context, appWidgetId, appUpdateactivity, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteView.setOnClickPendingIntent(prayerIconViewIds[j], pendingIntentState);
		}
		
		for (int k = 0; k < 5; ++k){
			appUpdateactivity.setAction("updatewidgeset" + k);
			PendingIntent pendingIntentSound = PendingIntent.getBroadcast(context, appWidgetId, appUpdateactivity, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteView.setOnClickPendingIntent(soundButtonViewIds[k], pendingIntentSound);
		}
		
		// The date label opens a fixed web address in a viewer app.
		Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=my.islamiceventmanager");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntentOpenActivity = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.date, pendingIntentOpenActivity);
	
		// Sends the two other providers the "updatewidget" action, the same action this class's
		// onReceive uses to stop forwarding.
		if (sendToOthers) {
			Intent in = new Intent(context, VerPrayertime.class);
			in.setAction("updatewidget");
			PendingIntent p =  PendingIntent.getBroadcast(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
			try {
				p.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
			in = new Intent(context, VerPrayertimebig.class);
			in.setAction("updatewidget");
			p =  PendingIntent.getBroadcast(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
			try {
				p.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
		}
	}

	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onEnabled(Context context) {
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any non-null action, including the framework's widget update broadcasts, ends in a
		// redraw of all instances below; the superclass dispatch is not called.
		preferences = context.getSharedPreferences("iHealth", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		if (intent.getAction() == null) return;
		if ("updatewidget".equals(intent.getAction())) {
			sendToOthers = false;
		}
		else sendToOthers = true;
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		String action = intent.getAction();
		if(action.contains("updatewidgeup")) {
			// The last character is the index, e.g. "updatewidgeup3" gives 3.
			int prayer = Integer.valueOf(action.substring(action.length()-1, action.length()));
			prayerStates[prayer] = preferences.getInt("St" + prayer, 0);
			// A tap marks the prayer (1) unless it is already done; updateWidget then turns 1 into
			// done or missed, or clears it while a later window is the current one.
			prayerStates[prayer] = prayerStates[prayer] == 2 ? 2 : 1; 
			edit.putInt("St" + prayer, prayerStates[prayer]);
			edit.commit();
		}
		if(action.contains("updatewidgeset")) {
			int prayer = Integer.valueOf(action.substring(action.length()-1, action.length()));
			// Flips the stored sound flag, then redraws.
			edit.putBoolean(PrayerConstants.prayerNames[prayer], !preferences.getBoolean(PrayerConstants.prayerNames[prayer], false));
			edit.commit();
		}
		this.onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, PrayerStatus.class)));
	};

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Instances are redrawn one after another through the same static arrays, which
		// updateWidget reloads at the start of each pass.
		for (int appWidgetId : appWidgetIds)
			updateWidget(context, appWidgetManager, appWidgetId);
	}
}
