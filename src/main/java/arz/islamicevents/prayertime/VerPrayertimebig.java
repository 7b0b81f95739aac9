/*
 * Drives a home-screen widget that lists the day's prayer times, tints the row of the prayer whose
 * window is open by how far it has run, and keeps a per-prayer done or missed mark. Taps on the
 * widget arrive as broadcasts in onReceive, which change a stored preference and then call
 * onUpdate, which runs updateWidget once for each widget id. All state sits in static fields
 * shared by every call and by formatTime and showNotification. These fields are reloaded from the
 * "iHealth" preferences on each refresh, and the statuses are written back at its end. A refresh
 * can also raise a notification and, unless it was itself triggered by another widget, it
 * broadcasts "updatewidget" to two sibling providers.
 */
package arz.islamicevents.prayertime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class VerPrayertimebig extends AppWidgetProvider {
    /**
     * Assigned in updateWidget and onReceive; formatTime reads it directly, so it must be set
     * before formatTime is called.
     */
    static SharedPreferences prefs;
    static boolean[] soundEnabled = {false, false, false, false, false, false};//store the sound states for each prayer
    /**
     * Slots 0 to 5 hold Fajr, sunrise, Dhuhr, Asr, Maghrib and Isha as "hh.mm am". Slots 6, 7 and
     * 8 are copies of Fajr, used as the qiyam slot, the Tahajud base and the next-Fajr bound.
     */
    static String[] prayerTimes = {"", "", "", "", "", "", "", "", ""};
    /**
     * Per-prayer marks persisted as "St0".."St7": 0 none, 1 tapped by the user, 2 done (green), 3
     * missed (red).
     */
    static int[] prayerStatus = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Eight entries, matching the "backg" cycle modulo 8 in onReceive.
     */
    static int[] clockImages = {R.drawable.clasi4, R.drawable.clasi10, R.drawable.clasi2, R.drawable.clasi3, R.drawable.clasi11,
            R.drawable.clasi5, R.drawable.clasi9, R.drawable.clasi12};

    /**
     * Indexed by the same slot number as prayerStatus; the zero entries at sunrise and qiyam are
     * skipped by the status loop.
     */
    static int[] prayerRowIds = {R.id.Fajr, 0, R.id.Dhuhr, R.id.Asr, R.id.Magrib, R.id.Isha, 0, R.id.Tahjud};
    /**
     * Ten entries, matching the "backmg" cycle modulo 10 in onReceive.
     */
    static int[] widgetBackgrounds = {R.drawable.kaaba, R.drawable.kubba, R.drawable.orangels, R.drawable.yelowls, R.drawable.makkahls,
            R.drawable.purplels, R.drawable.bluels, R.drawable.clearday, R.drawable.dayls, R.drawable.redls};
    static int[] prayerIconIds = {R.id.Fajr1, 0, R.id.Dhuhr1, R.id.Asr1, R.id.Magrib1, R.id.Isha1, 0, R.id.Tahjud1};
    /**
     * Six entries in the same order as the six sound preference keys.
     */
    static int[] soundIconIds = {R.id.Fajr2, R.id.Dhuhr2, R.id.Asr2, R.id.Magrib2, R.id.Isha2, R.id.Tahjud2};
    /**
     * Used as a block offset into the constant tables: 6 prayer names, 9 status names and 12 month
     * names per language.
     */
    static int language = 0;
    static NotificationManager notifyManager = null;//reference to notification
    static boolean notify = true; //false when the update came from another widget, so no update is broadcast back

    /**
     * Expects "hh:mm" with two-digit hours at offsets 0 to 4, followed by an am or pm marker.
     */
    public static String formatTime(String time) {         //used to switch between 24 and 12 hours formats

        if (prefs.getBoolean("24hrs", false)) {
            int hours = Integer.valueOf(time.substring(0, 2));
            int minutes = Integer.valueOf(time.substring(3, 5));
            hours += time.contains("pm") ? 12 : 0;
            // Maps the 12-hour edge cases: "12:30 am" gives 12, then (24)%24 = 0, so "00:30".
            // "12:15 pm" gives 24, then 36%24 = 12, so "12:15". "05:20 pm" simply becomes 17.
            hours = (hours % 12 == 0) ? (hours + 12) % 24 : hours;
            String h = hours < 10 ? "0" + hours : "" + hours;
            String m = minutes < 10 ? "0" + minutes : "" + minutes;
            time = h + ":" + m;

        }
        // For language 1 the am and pm markers are swapped for single-letter equivalents.
        if (prefs.getInt("language", 0) % 9 == 1)
            time = time.replace("am", "\u0635").replace("pm", "\u0645");
        return time;

    }

    /**
     * The prayer argument is already offset by language*6 into prayerNames, and it also sets the
     * request code of the activity intent.
     */
    public static void showNotification(Context context, int prayer) {
        Intent notificationIntent = new Intent(context, VerPrayertimebig.class);
        notificationIntent.setAction("stopnotify");
        // The stop button broadcasts "stopnotify" to this provider, and onReceive cancels
        // notification 1 when it gets it.
        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationIntent2 = new Intent(context, PrayerTimeSetting.class);
        notificationIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code prayer+1 keeps this activity PendingIntent apart from the stop
        // broadcast, which uses code 0.
        PendingIntent snoozePendingIntent2 = PendingIntent.getActivity(context, prayer + 1, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        RemoteViews view = new RemoteViews(context.getPackageName(), (language % 9 == 1) ? R.layout.notifya : R.layout.notify);
        view.setInt(R.id.notify, "setBackgroundColor", 0xffff5555);
        view.setTextViewText(R.id.nottitle, PrayerConstants.prayerNames[prayer] + " " + PrayerConstants.suffixWords[language]);
        // Language 1 puts the suffix word before the prayer name; the same swap is repeated for
        // the builder title below.
        if (language == 1)
            view.setTextViewText(R.id.nottitle, PrayerConstants.suffixWords[language] + " " + PrayerConstants.prayerNames[prayer]);
        view.setTextViewText(R.id.nottext, PrayerConstants.notificationTexts[language]);
        view.setOnClickPendingIntent(R.id.stop, snoozePendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The builder below is created with this same channel id, so its notifications use
            // this channel on Android O and later.
            NotificationChannel mChannel = new NotificationChannel("arz.islamicevents.prayertime", "Channel One", importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notifyManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyManager1.createNotificationChannel(mChannel);

        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "arz.islamicevents.prayertime");
        mBuilder.setSmallIcon(R.drawable.ic_st);
        mBuilder.setColor(0xffffffff);
        mBuilder.setSound(alarmSound);
        mBuilder.setContentTitle(PrayerConstants.prayerNames[prayer] + " " + PrayerConstants.suffixWords[language]);
        if (language == 1)                                                  //arabic notification title
            mBuilder.setContentTitle(PrayerConstants.suffixWords[language] + " " + PrayerConstants.prayerNames[prayer]);
        mBuilder.setContentText(PrayerConstants.notificationTexts[language]);
        mBuilder.setContentIntent(snoozePendingIntent);


        // On these versions the custom view is shown, and tapping the notification opens the
        // settings activity instead of sending the stop broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBuilder.setContent(view);
            mBuilder.setCustomBigContentView(view);
            mBuilder.setContentIntent(snoozePendingIntent2);
        }

        notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 1 means each new prayer notification replaces the previous one, and a
        // single cancel(1) clears it.
        notifyManager.notify(1, mBuilder.build());
    }

    /**
     * Reloads all settings, parses the stored times, works out which prayer window is open now and
     * updates the statuses. It then saves the statuses, wires every click target and pushes the
     * views for one widget id.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ver_prayertimebig);
        prefs = context.getSharedPreferences("iHealth", 0);
        language = prefs.getInt("language", 0);
        //set backgroung of lines and background of widget
        views.setInt(R.id.date, "setBackgroundResource", clockImages[prefs.getInt("backg", 0)]);
        views.setInt(R.id.sts, "setBackgroundResource", clockImages[prefs.getInt("backg", 0)]);
        views.setInt(R.id.backt, "setBackgroundResource", widgetBackgrounds[prefs.getInt("backmg", 0)]);
        views.setTextViewText(R.id.hrs, prefs.getBoolean("24hrs", false) ? "24" : "12");
        views.setTextViewText(R.id.lang, prefs.getBoolean("prwarn", true) ? "  " : "X");
        //read sound states to update icons
        for (int i = 0; i < 6; i++) {
            // The sound keys are the first six prayerNames entries, the same keys onReceive
            // toggles for "updatewidgeset".
            soundEnabled[i] = prefs.getBoolean(PrayerConstants.prayerNames[i], false);
            views.setInt(soundIconIds[i], "setImageResource", soundEnabled[i] ? R.drawable.sound : R.drawable.nosound);
        }
        //load prayer status
        for (int i = 0; i < 8; i++)
            prayerStatus[i] = prefs.getInt("St" + i, 0);
        Calendar calendar = Calendar.getInstance();
        // The month name is chosen from a 12-entry block per language, so July in language 1 is
        // monthNames[6 + 12].
        views.setTextViewText(R.id.date, calendar.get(Calendar.YEAR) + " " + PrayerConstants.monthNames[calendar.get(Calendar.MONTH) + 12 * prefs.getInt("language", 0)] + " " + calendar.get(Calendar.DATE));
        String ptimes = prefs.getString("prayer_time", "");
        // A missing or malformed cached string is rebuilt from the stored coordinates, or from
        // built-in default coordinates when none are saved.
        if ((ptimes.equals("") || ptimes.indexOf(":") < 1 || ptimes.indexOf(",") < 1)) {
            Double prayerLatitude = Double.valueOf(prefs.getString("Latitude", "24.4683"));
            Double prayerLongitude = Double.valueOf(prefs.getString("Longitude", "39.6108"));
            ptimes = PrayerCalculator.getPrayerTimes(context, Calendar.getInstance(), prayerLatitude, prayerLongitude);
        }
        // The string is expected to hold seven comma-separated "hh:mm am" times; a second check is
        // needed because the recalculation may also fail.
        if (!ptimes.equals("") && ptimes.indexOf(":") > 0 && ptimes.indexOf(",") > 0) {
            int non;
            prayerTimes[0] = ptimes.substring(0, ptimes.indexOf(","));
            prayerTimes[0] = prayerTimes[0].replace(":", ".");
            views.setTextViewText(R.id.Fajr, PrayerConstants.prayerNames[language * 6] + "\n" + formatTime(ptimes.substring(0, ptimes.indexOf(","))));
            ptimes = ptimes.substring(ptimes.indexOf(",") + 1);
            prayerTimes[1] = ptimes.substring(0, ptimes.indexOf(","));
            prayerTimes[1] = prayerTimes[1].replace(":", ".");
            ptimes = ptimes.substring(ptimes.indexOf(",") + 1);
            prayerTimes[2] = ptimes.substring(0, ptimes.indexOf(","));
            prayerTimes[2] = prayerTimes[2].replace(":", ".");
            views.setTextViewText(R.id.Dhuhr, PrayerConstants.prayerNames[language * 6 + 1] + "\n" + formatTime(ptimes.substring(0, ptimes.indexOf(","))));
            ptimes = ptimes.substring(ptimes.indexOf(",") + 1);
            prayerTimes[3] = ptimes.substring(0, ptimes.indexOf(","));
            prayerTimes[3] = prayerTimes[3].replace(":", ".");
            views.setTextViewText(R.id.Asr, PrayerConstants.prayerNames[language * 6 + 2] + "\n" + formatTime(ptimes.substring(0, ptimes.indexOf(","))));
            ptimes = ptimes.substring(ptimes.indexOf(",") + 1);
            prayerTimes[4] = ptimes.substring(0, ptimes.indexOf(","));
            prayerTimes[4] = prayerTimes[4].replace(":", ".");
            views.setTextViewText(R.id.Magrib, PrayerConstants.prayerNames[language * 6 + 3] + "\n" + formatTime(ptimes.substring(0, ptimes.indexOf(","))));
            // Skips the sixth field, so the seventh and last field becomes Isha.
            ptimes = ptimes.substring(ptimes.indexOf(",") + 1);
            ptimes = ptimes.substring(ptimes.indexOf(",") + 1);
            prayerTimes[5] = ptimes;
            prayerTimes[5] = prayerTimes[5].replace(":", ".");
            views.setTextViewText(R.id.Isha, PrayerConstants.prayerNames[language * 6 + 4] + "\n" + formatTime(ptimes));
            // Tahajud is stored as a minute offset from Fajr, default -30; the label shows the
            // Fajr name followed by this number, such as "-30".
            non = prefs.getInt("Tahajud+", -30);
            // Fajr is copied into slot 6, into the Tahajud base at 7, and into slot 8, which gives
            // Isha and Tahajud a next-Fajr bound.
            prayerTimes[7] = prayerTimes[6] = prayerTimes[8] = prayerTimes[0];
            views.setTextViewText(R.id.Tahjud, PrayerConstants.prayerNames[language * 6 + 5] + "\n" + PrayerConstants.prayerNames[language * 6] + "" + non);
            views.setInt(prayerIconIds[6], "setImageResource", R.drawable.blackc);


            for (int i = 0; i < 8; i++) {
                //ignoring sunrise and qyam al layl
                if (i == 1 || i == 6) {
                    continue;
                }
                // Times are compared as H.MM decimals, so 14:05 becomes 14.05; minutes below 10
                // are zero-padded to keep that ordering correct.
                Double now = Double.valueOf("" + calendar.get(Calendar.HOUR_OF_DAY) + "." + (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + calendar.get(Calendar.MINUTE));
                Double prayer_time = Double.valueOf(prayerTimes[i].substring(0, 5));
                prayer_time += prayerTimes[i].substring(6, 8).equals("pm") ? 12 : 0;
                Double next_prayer_time = Double.valueOf(prayerTimes[i + 1].substring(0, 5));
                next_prayer_time += prayerTimes[i + 1].substring(6, 8).equals("pm") ? 12 : 0;
                // Converts to a 24-hour value: "12:30 am" gives 12.30, then 0.30. "12:30 pm" gives
                // 24.30, then 12.30 on the next step; reversing the two steps would turn 24.30
                // into 0.30.
                prayer_time -= prayer_time >= 12 && prayer_time < 13 ? 12 : 0;
                next_prayer_time -= next_prayer_time >= 12 && next_prayer_time < 13 ? 12 : 0;
                prayer_time -= prayer_time >= 24 ? 12 : 0;
                next_prayer_time -= next_prayer_time >= 24 ? 12 : 0;
                now += now < Double.valueOf(prayerTimes[0].substring(0, 5)) + (prayerTimes[0].substring(6, 8).equals("pm") ? 12 : 0) ? 24 : 0;
                prayer_time += prayer_time < Double.valueOf(prayerTimes[0].substring(0, 5)) + (prayerTimes[0].substring(6, 8).equals("pm") ? 12 : 0) ? 24 : 0;
                // Any value earlier than Fajr is moved up by 24, so the scale runs from Fajr to
                // the next Fajr. With Fajr at 5.10, a time of 1.15 at night becomes 25.15. Isha
                // and Tahajud then get a further 24 added to their next-Fajr bound, giving 29.10.
                next_prayer_time += next_prayer_time < Double.valueOf(prayerTimes[0].substring(0, 5)) + (prayerTimes[0].substring(6, 8).equals("pm") ? 12 : 0) ? 24 : 0;
                //previous line has pushed time that is behind 0.00 after 1.00 pm, so it's upside down and pushed 24 hours
                next_prayer_time += (i == 5 || i == 7) ? 24 : 0;
                // Tahajud starts its offset before Fajr, on the next day's side of the scale.
                if (i == 7) {
                    // Recomputes Tahajud in minutes. Fajr "05.10 am" gives 5*60+10 = 310; adding
                    // -30 gives 280; 280%60 = 40 and 280/60 = 4, so 0.40 + 4 + 24 = 28.40, with
                    // its window running up to 29.10.
                    prayer_time = Double.valueOf(prayerTimes[i].substring(0, 3)) + (prayerTimes[i].substring(6, 8).equals("pm") ? 12 : 0);
                    prayer_time = prayer_time * 60 + Double.valueOf(prayerTimes[i].substring(3, 5));
                    double dif = prefs.getInt("Tahajud+", -30);
                    prayer_time = prayer_time + dif;
                    prayer_time = Double.valueOf(prayer_time.intValue() % 60) / 100 + prayer_time.intValue() / 60 + 24;
                }

                //                    delete background image and set default background color
                views.setInt(prayerIconIds[i], "setImageResource", R.drawable.blackcn);
                views.setInt(prayerRowIds[i], "setBackgroundColor", 0x55000000);
                //                    if official prayer time just happened and prayer_done is true, set status to missed
                if (prayer_time <= now) {
                    if (prayerStatus[i] == 1) {
                        // A tap (1) becomes done (2) if the window is still open, and missed (3)
                        // if it has already closed.
                        if (next_prayer_time > now) prayerStatus[i] = 2;
                        else prayerStatus[i] = 3;
                    }
                    if (next_prayer_time > now) {
                        //                        reset the status of the following prayers
                        if (i == 0 && prayerStatus[3] > 0 && prefs.getInt("St0", 0) != 1) prayerStatus[i] = 0;
                        // Every later slot is cleared, except that an open Isha window leaves the
                        // Tahajud mark in place.
                        for (int j = i + 1; j < 8; j++) {
                            if (i != 5 || j != 7) prayerStatus[j] = 0;
                        }
                        // g runs from 60 at the window start to 219 at its end. With Dhuhr at
                        // 12.15, Asr at 15.40 and now at 14.00: 1.85/3.25*159 gives 90, so g =
                        // 150. A notification is raised once g passes 110 and the warning toggle
                        // is on, with loop slots mapped to prayerNames as 0→0, 2..5→1..4 and 7→5.
                        int g = (int) ((now - prayer_time) / (next_prayer_time - prayer_time) * 159) + 60;
                        //                        if status not marked as done, set the data, icons
                        if (prayerStatus[i] != 2) {
                            // Status names use a nine-entry block per language, indexed directly
                            // by loop slot.
                            views.setTextViewText(R.id.sts, PrayerConstants.statusNames[language * 9 + i] + " " + PrayerConstants.suffixWords[language]);
                            if (language % 9 == 1) views.setTextViewText(R.id.sts, PrayerConstants.suffixWords[language] + " " + PrayerConstants.statusNames[language * 9 + i]);
                            //                            set notification here, if it is not already marked as done
                            if (g > 110 && prefs.getBoolean("prwarn", true))
                                showNotification(context, (i < 2) ? language * 6 + i : (i == 7) ? language * 6 + 5 : language * 6 + i - 1);
                        }
                        //                        prayers colors depend on time
                        int color = 0xff000000 | ((g) << 16) | ((229 - g) << 8);
                        // The color's red part is g and its green part is 229-g, so the row shifts
                        // from green toward red as the window runs out.
                        views.setInt(prayerRowIds[i], "setBackgroundColor", color);
                        views.setInt(prayerIconIds[i], "setImageResource", R.drawable.blackc);
                    } else {
                        // A closed window that was never marked done is marked missed and its row
                        // returns to the neutral color.
                        if (prayerStatus[i] != 2) {
                            views.setInt(prayerIconIds[i], "setImageResource", R.drawable.redc);
                            prayerStatus[i] = 3;
                            views.setTextViewText(R.id.sts, "");
                            views.setInt(prayerRowIds[i], "setBackgroundColor", 0x55000000);
                        }
                    }
                }

                // A done prayer always shows the green icon and clears the status text, whichever
                // branch ran above.
                if (prayerStatus[i] == 2) {
                    views.setInt(prayerIconIds[i], "setImageResource", R.drawable.greenc);
                    views.setTextViewText(R.id.sts, "");
                }


            }
        } else {
            //no ptimes data found or wrong content format
            views.setTextViewText(R.id.sts, "no data, open application first");
            // With no usable times, the settings activity is launched from this non-activity
            // context, which is why it needs FLAG_ACTIVITY_NEW_TASK.
            Intent ourIntent = new Intent(context, PrayerTimeSetting.class);
            ourIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ourIntent);
        }
        //save prayer status
        SharedPreferences.Editor editor = prefs.edit();
        // Saves the statuses, including any changes made above, so the next refresh and onReceive
        // start from them.
        for (int i = 0; i < 8; i++) {
            editor.putInt("St" + i, prayerStatus[i]);
        }
        editor.commit();


        PendingIntent pendingIntent;
        Intent serviceIntent = new Intent(context, VerPrayertimebig.class);
        Intent serviceIntent2 = new Intent(context, PrayerTimeSetting.class);
        serviceIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Rows open the settings activity; the icons below send broadcasts back to this provider
        // instead.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0, serviceIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
        //clicking a prayer opens prayer activity
        for (int i = 0; i < 8; i++) {
            views.setOnClickPendingIntent(prayerRowIds[i], activityPendingIntent);
            serviceIntent.setAction("updatewidgeup" + i);
            // The request code and target are the same each time, but each action string differs,
            // so every icon gets its own PendingIntent rather than replacing the last one.
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(prayerIconIds[i], pendingIntent);
        }
        //clicking a sound icon to enable or disable sound for that prayer
        for (int i = 0; i < 6; i++) {
            serviceIntent.setAction("updatewidgeset" + i);
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(soundIconIds[i], pendingIntent);
        }
        //clicking on the warning toggle to enable or disable notification
        serviceIntent.setAction("updatewidgelang");
        pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.lang, pendingIntent);
        //clicking on clock color icon to change its background
        serviceIntent.setAction("updatewidgebackg");
        pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.backg, pendingIntent);
        //clicking on back color icon to change background color
        serviceIntent.setAction("updatewidgebackmg");
        pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.backmg, pendingIntent);
        //clicking on 12/24 to change hours format
        serviceIntent.setAction("updatewidge24");
        pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.hrs, pendingIntent);
        // Refreshes the two sibling widgets only when this update did not come from them, so the
        // "updatewidget" broadcasts do not bounce back and forth.
        if (notify) {
            Intent i = new Intent(context, PrayerStatus.class);
            i.setAction("updatewidget");
            final PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            try {
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            i = new Intent(context, VerPrayertime.class);
            i.setAction("updatewidget");
            final PendingIntent pi2 = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            try {
                pi2.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        // The view is pushed last, after every text, color and click target has been set on it.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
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
        // super.onReceive is not called, so every non-null action, the system widget broadcasts
        // included, reaches onUpdate only through the last line of this method.
        prefs = context.getSharedPreferences("iHealth", 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (intent.getAction() == null) return;
        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        String action = intent.getAction();
        // Only cancels the notification and returns without redrawing the widget.
        if (action.contains("stopnotify")) {
            notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyManager.cancel(1);
            return;
        }
        // Records whether this refresh came from a sibling widget, which updateWidget reads to
        // decide on broadcasting.
        if ("updatewidget".equals(intent.getAction()))
            notify = false;
        else
            notify = true;
        if (action.contains("updatewidgeup")) {
            // The slot number is the last character of the action, so only single-digit slots 0 to
            // 7 can be parsed.
            int prayer_number = Integer.valueOf(action.substring(action.length() - 1, action.length()));
            prayerStatus[prayer_number] = prefs.getInt("St" + prayer_number, 0);
            // A tap sets the mark to 1 unless the prayer is already done; the next refresh turns
            // that 1 into 2 or 3 depending on the window.
            prayerStatus[prayer_number] = prayerStatus[prayer_number] != 2 ? 1 : 2;
            editor.putInt("St" + prayer_number, prayerStatus[prayer_number]);
            editor.commit();
        }
        if (action.contains("updatewidgeset")) {
            int prayer_number = Integer.valueOf(action.substring(action.length() - 1, action.length()));
            // Flips the stored state.
            editor.putBoolean(PrayerConstants.prayerNames[prayer_number], !prefs.getBoolean(PrayerConstants.prayerNames[prayer_number], false));
            editor.commit();
        }
        if (action.contains("updatewidgelang")) {
            editor.putBoolean("prwarn", !prefs.getBoolean("prwarn", true));
            editor.commit();
        }
        if (action.contains("updatewidgebackg")) {
            // Cycles 0 to 7 to stay inside clockImages; for example, 7 wraps to 0.
            editor.putInt("backg", (prefs.getInt("backg", 0) + 1) % 8);
            editor.commit();
        }
        if (action.contains("updatewidgebackmg")) {
            // Cycles 0 to 9 to stay inside widgetBackgrounds.
            editor.putInt("backmg", (prefs.getInt("backmg", 0) + 1) % 10);
            editor.commit();
        }
        if (action.contains("updatewidge24")) {
            editor.putBoolean("24hrs", !prefs.getBoolean("24hrs", false));
            editor.commit();
        }
        // Each handled action ends with a refresh of every instance of this widget, so the changed
        // preference shows at once.
        onUpdate(context, mgr, mgr.getAppWidgetIds(new ComponentName(context, VerPrayertimebig.class)));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int count = appWidgetIds.length;
        // Each widget id is redrawn by updateWidget; since the shared static state is reloaded on
        // each call, the order of ids does not matter.
        for (int i = 0; i < count; i++) {
            int widgetId = appWidgetIds[i];
            updateWidget(context, appWidgetManager, widgetId);
        }
    }
}
