/*
 * Handles prayer alarms along with boot, phone-state and unlock broadcasts, and schedules the next
 * alarms. For a prayer alarm it starts AzanSvc if sound is enabled for that prayer, or else may
 * post a plain notification. It may then schedule a delayed "p" alarm for the same prayer and asks
 * three widget providers to update. scheduleAlarms calculates tomorrow's times, caches them in
 * "prayer_time", and parses five times. It derives a sixth time from the first and sets one alarm
 * per prayer. A "stop" name, which is also forced on phone-state changes, stops AzanSvc and
 * cancels notification 1.
 */
package arz.islamicevents.prayertime;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import arz.islamicevents.prayertime.islamicmessages.MyService;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Calendar;

public class MyBroadcast extends BroadcastReceiver{
	NotificationManager notificationManager=null;
	/**
	 * Slots 0–4 hold parsed times in 24-hour form, and slot 5 holds the derived time.
	 */
	int[]prayerHours={0,0,0,0,0,0};
	int[]prayerMinutes={0,0,0,0,0,0};

	/**
	 * Set to -1 on boot so the sixth alarm can still fall today; otherwise scheduleAlarms always
	 * moves that alarm to tomorrow.
	 */
	int bootState=0;
	int language=0;
	SharedPreferences prefs=null;
	@Override
	public void onReceive(Context context, Intent intent) {
		// prefs must be assigned before scheduleAlarms runs, because it reads the coordinates and
		// cached times from it.
		prefs=context.getSharedPreferences("iHealth", Context.MODE_PRIVATE);
		language=prefs.getInt("language", 0);
		if (intent.getAction()!=null){
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
	        	Intent svcv=new Intent(context, AzanSvc.class);
	        	svcv.setAction("bootcomp");
				bootState=-1;
				scheduleAlarms(context);
				// On Android O and later a foreground start is needed; AzanSvc then calls
				// startForeground for "bootcomp".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(svcv);
				else context.startService(svcv);
				return;
			}else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())){
				// A phone-state change is handled like the stop button, so a call silences the
				// adhan.
				intent.putExtra("name","stop");
			}else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())){
		        Calendar calendar = Calendar.getInstance();
				boolean popv=prefs.getBoolean("popv", false);
				String today=prefs.getString("today", "-");
				boolean popvm=prefs.getBoolean("popvm", false);
				
				// From Android M the messages service is started only if overlay permission is
				// granted; without it nothing happens.
				if (popv||popvm){
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			            if (Settings.canDrawOverlays(context)) {
			                Intent messagesIntent=new Intent(context, MyService.class);
							context.startService(messagesIntent);
			            }else return;
			        }else{
			        	Intent messagesIntent=new Intent(context, MyService.class);
						context.startService(messagesIntent);	
			        }
				}
				return;
			}
		}
		// Alarm and stop intents have no action and carry the prayer or command in the "name"
		// extra.
		if (intent.getStringExtra("name").equals("stop")){
			Intent svcv=new Intent(context, AzanSvc.class);
	        svcv.setAction(intent.getStringExtra("name"));
			context.stopService(svcv);
			
			notificationManager =
		              (NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
			    if (notificationManager != null) {
			        notificationManager.cancel(1);
			    }
			return;
		}else{
		
		// A delayed name such as "<prayer>p" also contains its base name. So it restarts AzanSvc
		// with the "p" action, but it gets lap 0 below and schedules nothing further.
		for (int x=0;x<6;x++){
		if (intent.getStringExtra("name").contains(PrayerConstants.prayerNames[x])){
			if (prefs.getBoolean(PrayerConstants.prayerNames[x], false)){
				Intent svcv=new Intent(context, AzanSvc.class);
				svcv.setAction(intent.getStringExtra("name"));			
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(svcv);
				else context.startService(svcv);
			}else if(prefs.getBoolean("prnot", true)) showNotification(context, x+(language*6));		
	        
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent2 = new Intent(context, MyBroadcast.class);
		PendingIntent alarmIntent=null;
		int lap;
	    // For a base alarm, the delay in minutes comes from "<prayer>+p", which defaults to 10, or
	    // 0 for prayer 3. Request code x+10 keeps this PendingIntent apart from the main alarms'
	    // codes 1–6. For example, a lap of 10 fires at now+600000 ms.
	    if (intent.getStringExtra("name").contains(PrayerConstants.prayerNames[x]) && 
	    		(!intent.getStringExtra("name").contains(PrayerConstants.prayerNames[x]+"p"))){	    
	    	lap=prefs.getInt(PrayerConstants.prayerNames[x]+"+p", (x==3)?0:10);
	    	intent2.putExtra("name", PrayerConstants.prayerNames[x]+"p");	        
			alarmIntent = PendingIntent.getBroadcast(context, x+10, intent2, 0);	        	    		
		}else lap=0;
		Log.e("oooooooooooooooo",""+lap);
		// The delayed alarm is scheduled only when "ptnotify" is on and lap is positive; otherwise
		// alarmIntent stays unused.
		if ((lap>0)&&(prefs.getBoolean("ptnotify", false))){				
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
    			// From Android M, setAlarmClock fires at the exact time even in Doze, and tapping
    			// the alarm info opens the settings screen. On KitKat and later, plain set is
    			// inexact, so a 10-second window is used instead.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
		 			Intent intent1 = new Intent(context, PrayerTimeSetting.class);
		  		 	intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  		 	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1,PendingIntent.FLAG_UPDATE_CURRENT);
		    		alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(Calendar.getInstance().getTimeInMillis()+lap*60*1000, pendingIntent),alarmIntent);
    			}else
    				alarmManager.setWindow(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()+(lap*60*1000), 10000, alarmIntent);
    		}else
    			alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()+(lap*60*1000), alarmIntent);
	    	
		}
		
    	// Only the sixth alarm triggers rescheduling of all six. The other alarms store the next
    	// index modulo 5; for example x=2 stores 3, and x=4 stores 0.
    	if (x==5)scheduleAlarms(context);
    	if (x!=5) {
    		prefs.edit().putInt("nextpray", (x+1)%5).commit();
    	}
		}
		
		Intent statugIntent;
		PendingIntent pendingIntent;
		
		statugIntent=new Intent(context,PrayerStatus.class);
		statugIntent.setAction("update_widget");
		// Each widget provider is asked to refresh through its own "update_widget" broadcast; a
		// cancelled send is only logged.
		pendingIntent=PendingIntent.getBroadcast(context, 0, statugIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		
		statugIntent=new Intent(context,VerPrayertime.class);
		statugIntent.setAction("update_widget");
		pendingIntent=PendingIntent.getBroadcast(context, 0, statugIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
		
		statugIntent=new Intent(context,VerPrayertimebig.class);
		statugIntent.setAction("update_widget");
		pendingIntent=PendingIntent.getBroadcast(context, 0, statugIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e){
			e.printStackTrace();
		}}
		}
	}
	/**
	 * Tomorrow's date is passed to the calculator. A result without ':' and ',' after the first
	 * character is replaced by the cached "prayer_time" string, and the coordinates default when
	 * unset.
	 */
	public void scheduleAlarms(Context context){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
		String PrayerTimes=PrayerCalculator.getPrayerTimes(context,calendar,Double.valueOf(
		        prefs.getString("Latitude", ""+24.4683)),Double.valueOf(
		        prefs.getString("Longitude", ""+39.6108)));
		if (PrayerTimes.equals("")|| PrayerTimes.indexOf(":")<1
				 || PrayerTimes.indexOf(",")<1){
			PrayerTimes=prefs.getString("prayer_time", "");
		}
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("prayer_time", PrayerTimes);		
		editor.commit();
		// If even the cached string is unusable, the problem is reported and no alarms are set.
		if (PrayerTimes.equals("")|| PrayerTimes.indexOf(":")<1
				 || PrayerTimes.indexOf(",")<1){
			FirebaseCrash.report(new Exception(PrayerTimes));
		}else {
		// Each entry reads "h:mm am" or "h:mm pm", with entries separated by commas. A pm hour
		// gets 12 added. An hour divisible by 12 then becomes (h+12)%24, so "12:30 am" gives 0:30,
		// "12:05 pm" gives 12:05, and "1:05 pm" gives 13:05. After entries 0 and 3, one more comma
		// field is skipped and not stored.
		for (int x=0;x<5;x++){
			prayerHours[x]=Integer.valueOf(PrayerTimes.substring(0, PrayerTimes.indexOf(":")));
			PrayerTimes=PrayerTimes.substring(PrayerTimes.indexOf(":")+1);
			prayerMinutes[x]=Integer.valueOf(PrayerTimes.substring(0, PrayerTimes.indexOf(" ")));
			PrayerTimes=PrayerTimes.substring(PrayerTimes.indexOf(" ")+1);
			String after="";
			if (x!=4) after=PrayerTimes.substring(0,PrayerTimes.indexOf(","));
			else after=PrayerTimes;
			if (after.equals("pm"))
				prayerHours[x]+=12;
			prayerHours[x]=((prayerHours[x]%12)==0)?(prayerHours[x]+12)%24:prayerHours[x];

			if (x<4) PrayerTimes=PrayerTimes.substring(PrayerTimes.indexOf(",")+1);
			if ((x==0)||(x==3)) PrayerTimes=PrayerTimes.substring(PrayerTimes.indexOf(",")+1);
			}
		//**-------------------tahajud time-----------------------------------
		prayerMinutes[5]=prefs.getInt("Tahajud+", -30);        
		// The sixth time is the first time plus the "Tahajud+" minutes, which default to -30. An
		// hour of 0 counts as 24 so that borrowing stays non-negative. For example, 5:12 with -30
		// gives a sum of -18, so the hour becomes 4 and the minutes 60-18=42, giving 4:42.
		prayerHours[5]=((prayerHours[0]!=0)?prayerHours[0]:24);
		prayerHours[5]-=(prayerMinutes[0]+prayerMinutes[5]>=0)?0:1;    
		prayerMinutes[5]=prayerMinutes[0]+prayerMinutes[5];
		prayerMinutes[5]=(prayerMinutes[5]>=0)?prayerMinutes[5]:(60+prayerMinutes[5]);	
		//----------------------------------------------------------------------
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyBroadcast.class);
		PendingIntent alarmIntent;
		// Request codes 1–6 each always carry the same name. So with flags 0, reusing an already
		// existing PendingIntent still delivers the right extra.
		for (int x=0;x<6;x++){
		final Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(System.currentTimeMillis());
	    	 intent.putExtra("name", PrayerConstants.prayerNames[x]);
	    	 alarmIntent = PendingIntent.getBroadcast(context, x+1, intent, 0);
	         // A time that has already passed today moves to tomorrow. The sixth alarm always
	         // moves to tomorrow except on boot.
	         if (((bootState!=-1)&&(x==5))||calendar1.get(Calendar.HOUR_OF_DAY)>prayerHours[x]||
					(calendar1.get(Calendar.HOUR_OF_DAY)==prayerHours[x]&&calendar1.get(Calendar.MINUTE)>=prayerMinutes[x]))
	        	   calendar1.add(Calendar.DATE, 1);
	         calendar1.set(Calendar.HOUR_OF_DAY, prayerHours[x]);
	         calendar1.set(Calendar.MINUTE, prayerMinutes[x]);
	         calendar1.set(Calendar.SECOND, 0);
	        	// Schedule the alarm!
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	  		 		Intent azrn = new Intent(context, PrayerTimeSetting.class);
	  		 		azrn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			  		 		
	  		 		PendingIntent azpn = PendingIntent.getActivity(context, 0, azrn,PendingIntent.FLAG_UPDATE_CURRENT);
	  		 		alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar1.getTimeInMillis(),azpn), alarmIntent);
	        	}else
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(),10000, alarmIntent);
	        }else
	        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), alarmIntent);
		}
		}
	}
	
	 /**
	  * Posts the same prayer notification as AzanSvc, without starting a service, when sound is
	  * off for that prayer. Its stop button sends "stop" back to this receiver.
	  */
	 public void showNotification(Context context,int i) {
		    		// When notification is tapped, call MyBroadcast receiver.
			        Intent intent = new Intent(context, MyBroadcast.class);
			    	intent.putExtra("name", "stop"); // A string containing action to perform.
			    	PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			    	Intent pntt = new Intent(context, PrayerTimeSetting.class);
			        pntt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	PendingIntent pntIntent = PendingIntent.getActivity(context, i+1, pntt, PendingIntent.FLAG_UPDATE_CURRENT);  		
			    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
			                (language%9==1)?R.layout.notifya:R.layout.notify);
			        
			        remoteViews.setTextViewText(R.id.nottitle,PrayerConstants.prayerNames[i]+" "+PrayerConstants.suffixWords[language]);
			        if (language%9==1) remoteViews.setTextViewText(R.id.nottitle,PrayerConstants.suffixWords[language]+" "+PrayerConstants.prayerNames[i]);
			        remoteViews.setTextViewText(R.id.nottext,PrayerConstants.notificationTexts[language]);
			        remoteViews.setOnClickPendingIntent(R.id.stop, pIntent);

		        //------------------------------create notification-------------------------------------
		    	
		    	int notificationId=1;
		    	NotificationCompat.Builder mNotificationBuilder=  new NotificationCompat.Builder(context,"arz.islamicevents.prayertime");
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				    int importance = NotificationManager.IMPORTANCE_HIGH;
				    NotificationChannel mChannel =new NotificationChannel("arz.islamicevents.prayertime", "Channel One", importance);
			        // Configure the notification channel.
			        mChannel.enableLights(true);
			        mChannel.setLightColor(Color.RED);
			        mChannel.setShowBadge(true);
			        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			        notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.createNotificationChannel(mChannel);
				}	
		        mNotificationBuilder.setSmallIcon(R.drawable.ic_st);
        	mNotificationBuilder.setColor(Color.WHITE);
	        	
	        mNotificationBuilder.setContentTitle(PrayerConstants.prayerNames[i]+" "+PrayerConstants.suffixWords[language]);
	        if (language%9==1) mNotificationBuilder.setContentTitle(PrayerConstants.suffixWords[language]+" "+PrayerConstants.prayerNames[i]);
	        mNotificationBuilder.setContentText(PrayerConstants.notificationTexts[language]);
	        mNotificationBuilder.setContentIntent(pIntent);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	           mNotificationBuilder.setContent(remoteViews);
	           mNotificationBuilder.setContentIntent(pntIntent);
	    	    }

	        notificationManager =
	              (NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
	    	// Id 1 is the id cancelled on "stop" and used by AzanSvc's foreground notification, so
	    	// a new post replaces the previous one.
	    	notificationManager.notify(notificationId, mNotificationBuilder.build());
	}
}
