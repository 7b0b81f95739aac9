package arz.islamicevents.prayertime;

import android.content.Context;
import android.content.SharedPreferences;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Computes one day's prayer times with the adhan library, using the calculation method and the
 * per-prayer minute adjustments stored in the "iHealth" preferences.
 */
public class PrayerCalculator {

	/**
	 * Returns seven comma-separated "hh:mm am" times for the calendar's date in its time zone:
	 * Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha. Sunset repeats Maghrib. Returns "" when the
	 * times cannot be computed for the position.
	 */
	static String getPrayerTimes(Context context, Calendar calendar, double latitude, double longitude) {
		// The same "iHealth" file that PrayerTimeSetting writes.
		SharedPreferences prefs = context.getSharedPreferences("iHealth", Context.MODE_PRIVATE);
		// The method list holds each method twice: the even entry with the Shafi Asr, the odd one
		// with the Hanafi Asr.
		int method = prefs.getInt("method", 0);
		// The stored position is halved to get the method: 5 gives values()[2] with the Hanafi
		// Asr. Positions up to 15 need at least 8 methods.
		CalculationParameters params = CalculationMethod.values()[method / 2].getParameters();
		params.madhab = (method % 2 == 0) ? Madhab.SHAFI : Madhab.HANAFI;
		// Keys are built from the English names, such as "Fajr+"; the values are minutes.
		params.adjustments.fajr = prefs.getInt(PrayerConstants.prayerNames[0] + "+", 0);
		params.adjustments.dhuhr = prefs.getInt(PrayerConstants.prayerNames[1] + "+", 0);
		params.adjustments.asr = prefs.getInt(PrayerConstants.prayerNames[2] + "+", 0);
		params.adjustments.maghrib = prefs.getInt(PrayerConstants.prayerNames[3] + "+", 0);
		params.adjustments.isha = prefs.getInt(PrayerConstants.prayerNames[4] + "+", 0);
		PrayerTimes times = new PrayerTimes(new Coordinates(latitude, longitude), new DateComponents(
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)), params);
		if (times.fajr == null)
			return "";
		SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
		// Times are printed in the calendar's zone, not the device's.
		format.setTimeZone(calendar.getTimeZone());
		String result = "";
		// showTimes splits this on commas and needs all seven parts.
		for (Date time : new Date[] { times.fajr, times.sunrise, times.dhuhr, times.asr, times.maghrib, times.maghrib, times.isha })
			result += (result.equals("") ? "" : ",") + format.format(time).toLowerCase(Locale.US);
		return result;
	}
}
