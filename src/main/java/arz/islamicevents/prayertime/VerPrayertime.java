/*
 * Runs a home-screen prayer-time widget. refreshWidget reads settings from the "iHealth" shared
 * preferences and parses the stored or freshly calculated list of daily times. It then colours
 * each prayer row by how far the current time lies between that prayer and the next. A per-slot
 * state (St0 to St7) is read, advanced and written back on every refresh. Taps arrive in onReceive
 * as broadcast actions that edit preferences and then redraw every instance through onUpdate. The
 * static fields are shared by all instances and calls, and formatTime depends on prefs having been
 * loaded by an earlier refresh or receive.
 */
package arz.islamicevents.prayertime;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class VerPrayertime  extends AppWidgetProvider {
	
	/**
	 * Reloaded at the start of onReceive and of refreshWidget; formatTime and showNotification
	 * read it without loading it.
	 */
	static SharedPreferences prefs;
	static boolean [] enabledar = {false,false,false,false,false,false};
	/**
	 * Nine "hh.mm am"-style slots. Slot 0 and slots 2 to 5 get rows, and slot 1 holds the second
	 * field without a row. Slots 6, 7 and 8 repeat Fajr so that the next-slot lookup k+1 for slots
	 * 5 and 7 reaches the following day's Fajr.
	 */
	static String[] prayerTiMes = {"", "", "", "", "", "","","",""};
	/**
	 * Per-slot state saved under St0..St7: 1 after a status-icon tap, 2 shown with the green icon,
	 * 3 shown with the red icon, and 0 when cleared by an earlier prayer's window.
	 */
	static int[] prayerstate = {0,0,0,0,0,0,0,0};
	static int[] clockImages = { R.drawable.clasi4,R.drawable.clasi10,R.drawable.clasi2,R.drawable.clasi3,R.drawable.clasi11,R.drawable.clasi5,R.drawable.clasi9,R.drawable.clasi12};
	static int[] prayerRowIds = { R.id.Fajr,0,R.id.Dhuhr,R.id.Asr,R.id.Magrib,R.id.Isha,0,R.id.Tahjud};
	static int[] backimg = {R.drawable.kaaba,R.drawable.kubba,R.drawable.orangels,R.drawable.yelowls,R.drawable.makkahls,R.drawable.purplels,R.drawable.bluels,R.drawable.clearday,R.drawable.dayls,R.drawable.redls};
	static int[] statIcon = { R.id.Fajr1, 0,R.id.Dhuhr1, R.id.Asr1, R.id.Magrib1, R.id.Isha1,0,R.id.Tahjud1};
	/**
	 * Indexed by prayer 0..5 directly, unlike the eight-slot arrays, matching enabledar and the
	 * six-per-language blocks of prayerNames.
	 */
	static int[] prSound = {R.id.Fajr2,R.id.Dhuhr2,R.id.Asr2,R.id.Magrib2,R.id.Isha2,R.id.Tahjud2};
	/**
	 * Language index; text arrays are read in per-language blocks of six names, nine status words
	 * and twelve months.
	 */
	static int L=0;
	static NotificationManager notifyManager=null;	
	/**
	 * Cleared by onReceive when the action is exactly "updatewidget", so a refresh started by that
	 * broadcast does not send it on to the other widget classes.
	 */
	static boolean sendupdate=true;
	

    /**
     * Expects "hh:mm am" or "hh:mm pm". In 24-hour mode pm adds 12, and the h%12 step fixes both
     * twelves: "12:30 am" gives 12, then 24 mod 24, so "00:30"; "12:15 pm" gives 24, then 36 mod
     * 24, so "12:15"; "03:05 pm" gives "15:05". The suffix swap for language 1 only has an effect
     * in 12-hour mode, since the 24-hour result has no suffix.
     */
    public static String formatTime(String ts){
        if(prefs.getBoolean("24hrs", false)){

            int	h=Integer.valueOf(ts.substring(0,2));
            int	m=Integer.valueOf(ts.substring(3,5));

            h+=(ts.contains("pm")?12:0);
            if(h%12==0){
                h+=12;
                h%=24;
            }
            ts=(h<10?"0":"")+h+":"+(m<10?"0":"")+m;
        }
        if(prefs.getInt("language",0)%9==1)
            ts=ts.replace("am", "ص").replace("pm", "م");
        return ts;
    }
	
	/**
	 * Takes an index into prayerNames that already includes the L*6 language offset. Posts under
	 * fixed id 1, so each new warning replaces the previous one, and the "stopnotify" broadcast
	 * cancels that same id.
	 */
	public static void showNotification(Context con, int prayer) {
		
		Intent inten= new Intent(con, VerPrayertime.class);
		inten.setAction("stopnotify");
		PendingIntent wtnotinfIntent = PendingIntent.getBroadcast(con, 0, inten, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent wtnotifintn = new Intent(con, PrayerTimeSetting.class);
		wtnotifintn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code prayer+1 gives each prayer's settings intent its own pending intent.
		PendingIntent newIntent = PendingIntent.getActivity(con, prayer+1, wtnotifintn, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);			
		RemoteViews notifiView = new RemoteViews(con.getPackageName(),(L%9==1)?R.layout.notifya:R.layout.notify);
		notifiView.setInt(R.id.notify, "setBackgroundColor", 0xffff5555);
		notifiView.setTextViewText(R.id.nottitle,PrayerConstants.prayerNames[prayer]+" "+PrayerConstants.suffixWords[L]);
		// Language 1 puts the suffix word before the prayer name; the builder's title follows the
		// same rule.
		if(L==1)
			notifiView.setTextViewText(R.id.nottitle,PrayerConstants.suffixWords[L]+" "+PrayerConstants.prayerNames[prayer]);
		 notifiView.setTextViewText(R.id.nottext, PrayerConstants.notificationTexts[L]);
		 notifiView.setOnClickPendingIntent(R.id.stop, wtnotinfIntent);
		 
		 // From Android 8 a channel must exist before posting; the builder below uses the same
		 // channel id.
		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				String id = "arz.islamicevents.prayertime";
				CharSequence name = "Channel One";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(id, name,importance);
				mChannel.enableLights(true);
				mChannel.setLightColor(0xffff0000);//Color.RED
				mChannel.setShowBadge(true);
				mChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
				NotificationManager notificationManager =(NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(mChannel);
		 }
			 
		
		@SuppressLint("NewApi")
		NotificationCompat.Builder builder = new NotificationCompat.Builder(con,"arz.islamicevents.prayertime");
		builder.setSmallIcon(R.drawable.ic_st);      
		builder.setColor(0xffffffff);
		builder.setSound(alarmSound);
		builder.setContentTitle(PrayerConstants.prayerNames[prayer]+" "+PrayerConstants.suffixWords[L]);
		if(L==1)
			builder.setContentTitle(PrayerConstants.suffixWords[L]+" "+PrayerConstants.prayerNames[prayer]);
		    builder.setContentText(PrayerConstants.notificationTexts[L]);
	        // This stop broadcast stays the tap action only below Honeycomb. On later versions the
	        // block below replaces it with the intent that opens PrayerTimeSetting and uses the
	        // custom layout for both collapsed and expanded views.
	        builder.setContentIntent(wtnotinfIntent);
	        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
	        builder.setContent(notifiView);
	        builder.setCustomBigContentView(notifiView);
	        builder.setContentIntent(newIntent);
	        }
	        notifyManager = (NotificationManager)con.getSystemService(Context.NOTIFICATION_SERVICE);
	        notifyManager.notify(1, builder.build()); 
	        
	}
	
	/**
	 * Rebuilds the whole view for one instance and pushes it with updateAppWidget at the end.
	 * Along the way it refills the shared static arrays and reads and saves the slot states, so
	 * each instance refresh starts from the states the previous one committed.
	 */
	static void refreshWidget(Context context, AppWidgetManager appWidgetManager,int appWidgetId) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ver_prayertime);
		prefs = context.getSharedPreferences("iHealth", Context.MODE_PRIVATE);		
		L = prefs.getInt("language", 0);
		
		// "backg" cycles modulo 8 in onReceive, which matches the 8 entries of clockImages.
		views.setInt(R.id.date, "setBackgroundResource", clockImages[prefs.getInt("backg", 0)]);
		views.setInt(R.id.sts, "setBackgroundResource", clockImages[prefs.getInt("backg", 0)]);
		// backmg cycles modulo 10 in onReceive, matching the ten entries of backimg.
		views.setInt(R.id.backt, "setBackgroundResource", backimg[prefs.getInt("backmg", 0)]);
		String hrs=(prefs.getBoolean("24hrs",false))?"24":"12";
		views.setTextViewText(R.id.hrs, hrs);
		// Shows X when prayer warnings (prwarn) are off, which is what a tap on this view toggles.
		String lanG = (prefs.getBoolean("prwarn", true))?"  ":"X";
		views.setTextViewText(R.id.lang, lanG);

		for(int j=0;j<6;j++){
			// Sound flags are keyed by the first-language prayer names, the same keys
			// updatewidgeset toggles, so they do not depend on L.
			enabledar [j]=prefs.getBoolean(PrayerConstants.prayerNames[j], false);
			views.setInt(prSound[j], "setImageResource", (enabledar [j])?R.drawable.sound:R.drawable.nosound);}

		for(int y=0;y<8;y++){
			prayerstate[y] = prefs.getInt("St"+y, 0);}
		

		// Set the Date view's content.
		Calendar cal = Calendar.getInstance();
		// monthNames holds twelve months per language; for example, March in language 1 reads
		// index 2+12=14.
		views.setTextViewText(R.id.date, ""+cal.get(Calendar.YEAR)+" "+PrayerConstants.monthNames[cal.get(Calendar.MONTH)+12*(prefs.getInt("language", 0))]+" "+cal.get(Calendar.DATE));
		// Set the prayer View's content.
		String praytimes = prefs.getString("prayer_time", "");

		// The stored list must contain a colon and a comma after position 0. Otherwise times are
		// calculated for today from the saved coordinates, or from fixed defaults when none are
		// saved. The calculated string is not stored here.
		if(praytimes.equals("")||praytimes.indexOf(":")<1||praytimes.indexOf(",")<1){
			 Double latit = Double.valueOf(prefs.getString("Latitude", "24.4683"));
		     Double longi = Double.valueOf(prefs.getString("Longitude", "39.6108"));					
			 praytimes = PrayerCalculator.getPrayerTimes(context, Calendar.getInstance(), latit, longi);}

		if(!praytimes.equals("")&&praytimes.indexOf(":")>0&&praytimes.indexOf(",")>0){
			   
                // Fields are comma-separated: field 0 is Fajr, field 1 goes to slot 1, and fields
                // 2 to 4 are Dhuhr, Asr and Magrib. Field 5 is skipped, and everything after the
                // sixth comma becomes Isha. Colons become dots so each "hh.mm" can be parsed as a
                // decimal below.
                prayerTiMes[0] = praytimes.substring(0, praytimes.indexOf(","));
		        prayerTiMes[0]=prayerTiMes[0].replace(":", ".");
			    views.setTextViewText(R.id.Fajr, PrayerConstants.prayerNames[(L)*6]+"\n"+formatTime(praytimes.substring(0, praytimes.indexOf(","))));
			    praytimes = praytimes.substring(praytimes.indexOf(",")+1);
			    prayerTiMes[1] = praytimes.substring(0, praytimes.indexOf(","));
			    prayerTiMes[1]=prayerTiMes[1].replace(":", ".");
			    praytimes = praytimes.substring(praytimes.indexOf(",")+1);
			    prayerTiMes[2] = praytimes.substring(0, praytimes.indexOf(","));
			    prayerTiMes[2]=prayerTiMes[2].replace(":", ".");
			    views.setTextViewText(R.id.Dhuhr, PrayerConstants.prayerNames[(L)*6+1]+"\n"+ formatTime(praytimes.substring(0, praytimes.indexOf(","))));
			    praytimes = praytimes.substring(praytimes.indexOf(",")+1);
			    prayerTiMes[3] = praytimes.substring(0, praytimes.indexOf(","));
			    prayerTiMes[3]=prayerTiMes[3].replace(":", ".");
			    views.setTextViewText(R.id.Asr, PrayerConstants.prayerNames[(L)*6+2]+"\n"+ formatTime(praytimes.substring(0, praytimes.indexOf(","))));
			    praytimes = praytimes.substring(praytimes.indexOf(",")+1);
			    prayerTiMes[4] = praytimes.substring(0, praytimes.indexOf(","));
			    prayerTiMes[4]=prayerTiMes[4].replace(":", ".");
			    views.setTextViewText(R.id.Magrib, PrayerConstants.prayerNames[(L)*6+3]+"\n"+ formatTime(praytimes.substring(0, praytimes.indexOf(","))));
			    praytimes = praytimes.substring(praytimes.indexOf(",")+1);
			    praytimes = praytimes.substring(praytimes.indexOf(",")+1);
			    prayerTiMes[5] = praytimes;
			    prayerTiMes[5]=prayerTiMes[5].replace(":", ".");
			    views.setTextViewText(R.id.Isha, PrayerConstants.prayerNames[(L)*6+4]+"\n"+ formatTime(praytimes));
			    prayerTiMes[7]= prayerTiMes[0];
			    prayerTiMes[6]= prayerTiMes[0];
			    prayerTiMes[8]= prayerTiMes[0];
			    // Tahajud has no time of its own: its row shows the Fajr name followed by the
			    // signed minute offset, e.g. -30 by default.
			    views.setTextViewText(R.id.Tahjud, PrayerConstants.prayerNames[L*6+5]+"\n"+PrayerConstants.prayerNames[(L)*6]+prefs.getInt("Tahajud+", -30));
			    views.setInt(statIcon[6], "setImageResource", R.drawable.blackc);

				// Each shown slot k is judged against the window from its time N to the next
				// slot's time P, both as hour.minute decimals. On that scale, anything earlier
				// than Fajr counts as the next day (+24).
				for (int k =0; k < 8; k++){
					// Slots 1 and 6 have no text or status view (0 in prayerRowIds and statIcon), so
					// they are skipped.
					if (k == 1||k == 6) continue;
				    // 14:05 becomes 14.05; the two-digit minutes keep these decimals in clock
				    // order.
				    Double tim = Double.valueOf(cal.get(Calendar.HOUR_OF_DAY)+"." + ((cal.get(Calendar.MINUTE) < 10)?"0":"") + cal.get(Calendar.MINUTE));
				    // Adds 12 for pm. The next steps map 12 am (12.xx) to 0.xx and 12 pm (24.xx)
				    // back to 12.xx.
				    Double N = Double.valueOf(prayerTiMes[k].substring(0,5))+((prayerTiMes[k].substring(6,8).equals("pm"))?12:0);
				    Double P = Double.valueOf(prayerTiMes[k+1].substring(0,5))+((prayerTiMes[(k+1)].substring(6,8).equals("pm"))?12:0);
                    P-=(P >= 12 && P < 13)?12:0;
                    N-=(N >= 12 && N < 13)?12:0;

				    N -= (N >= 24)?12:0;
                    P -= (P >= 24)?12:0;
					// With Fajr at 4.30, a current time of 1.15 becomes 25.15, so it falls after
					// Isha rather than before Fajr.
					tim += (tim < (Double.valueOf(prayerTiMes[0].substring(0,5))+((prayerTiMes[0].substring(6,8).equals("pm"))?12:0)))?24:0;
					N += (N < (Double.valueOf(prayerTiMes[0].substring(0,5))+((prayerTiMes[0].substring(6,8).equals("pm"))?12:0)))?24:0;
                    P += (P < (Double.valueOf(prayerTiMes[0].substring(0,5))+((prayerTiMes[0].substring(6,8).equals("pm"))?12:0)))?24:0;

					if (k == 7 ){
					    // Tahajud is Fajr shifted by the offset in minutes. 04.30 am is 270
					    // minutes, minus 30 gives 240, which becomes 4 + 0/100 + 24 = 28.00, just
					    // before the next Fajr at 28.30.
					    N = (Double.valueOf(prayerTiMes[k].substring(0,3))+((prayerTiMes[k].substring(6,8).equals("pm"))?12:0))*60+Double.valueOf(prayerTiMes[k].substring(3,5));
					    N += prefs.getInt("Tahajud+", -30);
					    N = (N.intValue() / 60)+ ((N.intValue() % 60) / 100.0) + 24;}
					// For Isha and Tahajud, P is a Fajr copy, which is never below Fajr, so it
					// always lands on the next-day scale here.
					P += (k == 7 || k == 5)?24:0;
					// These defaults hold for a prayer not yet reached; the branches below
					// override them.
					views.setInt(statIcon[k], "setImageResource", R.drawable.blackcn);
					views.setInt(prayerRowIds[k], "setBackgroundColor", 0x55000000);

					// The prayer has begun. A tapped state 1 becomes 2 inside the window, or 3
					// once it has passed.
					if (N <= tim){
						if(prayerstate[k]==1)
							   prayerstate[k]=((P>tim)?2:3);
						if (P > tim){// next prayer not reached yet
							// At Fajr, a state left over from the previous day (Asr > 0) is
							// cleared, unless Fajr was just tapped.
							if(k==0&&prayerstate[3]>0&&prefs.getInt("St0", 0)!=1)
							prayerstate[k]=0;
							// Runs only for k below 6. Fajr clears every later slot, including
							// Tahajud, while Isha clears only slot 6 and keeps Tahajud's state.
							for( int j = k+1; (k<6)&&(j<8);j++){
								if((k==5&&j==7))
								continue;
								prayerstate[j] = 0;}// reset the following prayers
							// Gives the elapsed fraction of the window scaled to 60..219. For
							// example, N=12.00, P=15.00 and tim=13.50 give (int)(0.5*159)+60 =
							// 139.
							int br=(int) ((tim-N) / (P - N)*(255-96))+60;
							if(prayerstate[k]!=2){
								   views.setTextViewText(R.id.sts, PrayerConstants.statusNames[(L)*9+k]+" "+PrayerConstants.suffixWords[(L)]);
								   if(L%9==1)
								   views.setTextViewText(R.id.sts, PrayerConstants.suffixWords[(L)]+" "+PrayerConstants.statusNames[(L)*9+k]);
								   // Warns once br exceeds 110, i.e. roughly a third of the window
								   // has passed, while prwarn is on and the slot is not in state
								   // 2. The index maps slots 0, 2, 3, 4, 5 and 7 to names 0 to 5.
								   if(br>110)
								   if(prefs.getBoolean("prwarn", true))
									   showNotification(context, L*6+((k<2)?k:(k==7)?5:k-1));
								   }				
								   // redder as the next prayer approaches
								   int zv =0xff000000;
								   // Green is 229-br and red is br, so the row shifts from 169
								   // green/60 red towards 10 green/219 red.
								   zv |= (229-br)<<8;
								   zv |= br<<16;
								   views.setInt(prayerRowIds[k], "setBackgroundColor", zv);
								   views.setInt(statIcon[k], "setImageResource", R.drawable.blackc);
					}else{
						// The window has passed without the slot being in state 2, so it is marked
						// 3 with the red icon.
						if(prayerstate[k]!=2){
                        views.setInt(statIcon[k], "setImageResource",R.drawable.redc);
						prayerstate[k]=3;
						views.setTextViewText(R.id.sts, "");
						views.setInt(prayerRowIds[k],"setBackgroundColor",0x55000000);}
						}
				}
				// State 2 overrides the icon and status text set above, whether or not the slot's
				// time has been reached.
				if(prayerstate[k]==2)
				   views.setInt(statIcon[k], "setImageResource",R.drawable.greenc);
				if(prayerstate[k]==2)
				   views.setTextViewText(R.id.sts, "");
				}
		} else {
			// Opening the settings activity from a non-activity context requires
			// FLAG_ACTIVITY_NEW_TASK.
			views.setTextViewText(R.id.sts, "no data, open application first");
			Intent settingIntent = new Intent(context, PrayerTimeSetting.class);
			settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(settingIntent);}
			
			
			// States are saved even when no list was parsed; commit writes synchronously, so the
			// next onReceive reads current values.
			Editor editor = prefs.edit();
			for(int b=0;b<8;b++){
			editor.putInt("St"+b, prayerstate[b]);}
			editor.commit();
			
			//EVENTS
			Intent intent = new Intent(context, VerPrayertime.class);
			Intent intentmw = new Intent(context, PrayerTimeSetting.class);//go to setting
			intentmw.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntentmw = PendingIntent.getActivity(context, 0,intentmw, PendingIntent.FLAG_UPDATE_CURRENT);
            // Each status icon sends "updatewidgeup" plus its slot digit, which onReceive reads
            // from the last character. The distinct actions keep these pending intents apart
            // although they share request code appWidgetId.
            for(int c=0;c<8;c++){
			views.setOnClickPendingIntent(prayerRowIds[c], pendingIntentmw);		
			intent.setAction("updatewidgeup"+c);
			PendingIntent dipendingIntent = PendingIntent.getBroadcast(context,appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(statIcon[c], dipendingIntent);}

			for(int d=0;d<6;d++){	
			intent.setAction("updatewidgeset"+d);
			PendingIntent dipendingIntent = PendingIntent.getBroadcast(context,appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(prSound[d], dipendingIntent);}
			
			intent.setAction("updatewidgelang");
			PendingIntent piL = PendingIntent.getBroadcast(context,appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.lang, piL);
			intent.setAction("updatewidgebackg");
			PendingIntent backpiL = PendingIntent.getBroadcast(context,appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.backg, backpiL);
			intent.setAction("updatewidgebackmg");
			PendingIntent backmIntent = PendingIntent.getBroadcast(context,appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.backmg, backmIntent);
			intent.setAction("updatewidge24");
			PendingIntent mIntent = PendingIntent.getBroadcast(context,appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.hrs, mIntent);
					
			// Asks PrayerStatus and VerPrayertimebig to redraw through the "updatewidget" action.
			if(sendupdate){//internal updates
			Intent Aintent = new Intent(context, PrayerStatus.class);
			Aintent.setAction("updatewidget");
			PendingIntent Apiintent = PendingIntent.getBroadcast(context, 0, Aintent,PendingIntent.FLAG_CANCEL_CURRENT);	
			
			try {Apiintent.send();} catch (CanceledException e) {
			e.printStackTrace();}
			
			Intent Aintnt = new Intent(context, VerPrayertimebig.class);
			Aintnt.setAction("updatewidget");
			PendingIntent Apiintnt = PendingIntent.getBroadcast(context, 0, Aintnt,PendingIntent.FLAG_CANCEL_CURRENT);	
			
			try {Apiintnt.send();} catch (CanceledException e) {
			e.printStackTrace();}
		}

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Perform any operation when one or more AppWidget instances are deleted
		int n = appWidgetIds.length;
		for (int i = 0; i < n; i++) {
			int appWidgetId = appWidgetIds[i];
		}
	}

	@Override
	public void onDisabled(Context context) {	}

	@Override
	public void onEnabled(Context context) {	}

	/**
	 * Every non-null action except "stopnotify" ends by refreshing all instances of this widget
	 * through onUpdate, after any preference change below.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		prefs = context.getSharedPreferences("iHealth", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
	
		if(intent.getAction()==null)
			return;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		String action=intent.getAction();
	
		  if(action.contains("stopnotify")){
			  notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			  notifyManager.cancel(1);
			  return;
		  }
		  else if  (("updatewidget").equals(intent.getAction()))//this from update(ignore)
			 sendupdate=false;
			 else sendupdate=true;
		
		  if(action.contains("updatewidgeup")){
         // The slot is the action's last character, so only digits 0 to 9 can be encoded.
         int i =Integer.valueOf(action.substring(action.length()-1, action.length()));
         prayerstate[i] = prefs.getInt("St"+i, 0);
         // A tap requests marking: any state except 2 becomes 1, and refreshWidget then turns it
         // into 2 or 3 depending on the time.
         prayerstate[i] = (prayerstate[i] == 2)?2:1;
         editor.putInt("St"+i, prayerstate[i]);
         editor.commit();}
		
		if(action.contains("updatewidgeset")){
		int z =Integer.valueOf(action.substring(action.length()-1, action.length()));  
        // Toggles the stored value.
        editor.putBoolean(PrayerConstants.prayerNames[z],(!prefs.getBoolean(PrayerConstants.prayerNames[z], false)));
        editor.commit();}
		
		if(action.contains("updatewidgelang")){
	    editor.putBoolean("prwarn",(!prefs.getBoolean("prwarn",true)));
	    editor.commit();}
		
		if(action.contains("updatewidgebackg")){
		    // Wraps at 8, the length of clockImages.
		    editor.putInt("backg",(prefs.getInt("backg", 0)+1)%8);
		    editor.commit();}
		
		if(action.contains("updatewidgebackmg")){
		    editor.putInt("backmg",(prefs.getInt("backmg", 0)+1)%10);
		    editor.commit();}
		
		if(action.contains("updatewidge24")){
		    editor.putBoolean("24hrs",(!prefs.getBoolean("24hrs",false)));
		    editor.commit();}
		    
		ComponentName thisWidget = new ComponentName(context,VerPrayertime.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
		onUpdate(context, appWidgetManager, allWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

		for (int appWidgetId : appWidgetIds){
			refreshWidget(context, appWidgetManager, appWidgetId);
		}
	}
}
