/*
 * Plays the adhan for a prayer alarm as a foreground service, with a notification and a short
 * vibration. onStartCommand works out the prayer from the intent action and picks a sound from
 * that prayer's stored choice. It then plays the sound on the alarm stream. When playback ends, a
 * supplication may follow before the service stops itself. The shared "iqamat" preference is set
 * when a delayed "p" action plays the last sound, and cleared on completion or in onDestroy, so
 * the completion path knows to skip the supplication. A "bootcomp" action only posts and then
 * removes the foreground notification.
 */
package arz.islamicevents.prayertime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;

public class AzanSvc extends Service{
	MediaPlayer player = null;
	/**
	 * Indexed by the stored sound choice. Index 3 holds 0 and selects the device's default alarm
	 * tone. The second-to-last entry (index 12) also holds 0 and selects a custom mp3. The last
	 * entry is played for every "p" action, whatever the choice.
	 */
	int[] azanSounds = {R.raw.qitaami,R.raw.azan21,R.raw.jazairi,0
		,R.raw.pak,R.raw.mustapha,R.raw.madinah,R.raw.makkah,R.raw.hosari
		,R.raw.malay,R.raw.fajr
		,R.raw.aqsa,0,R.raw.iqamat};
		
	int language=0;
	SharedPreferences prefs;
	/**
	 * Set to -1 for the boot action. The completion listener also reads it and skips the
	 * supplication when it is 3.
	 */
	int azanIndex=0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		// Reloaded here so the flag can still be cleared even if onStartCommand never assigned
		// prefs.
		prefs=getSharedPreferences("iHealth", MODE_PRIVATE);
		prefs.edit().putBoolean("iqamat", false).commit();
		// A player still held here is released, whether it is playing or failed to load; the
		// completion listeners release and clear the others.
		if (player!=null) player.release();
		// On the boot path and the early-exit paths the receiver was never registered, so
		// unregistering throws; that exception is swallowed here.
		try{
			unregisterReceiver(stopReceiver);
		}catch(Exception x){}
			
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		prefs=getSharedPreferences("iHealth", MODE_PRIVATE);
		boolean always=prefs.getBoolean("always", false);
		language=prefs.getInt("language", 0);
		// Without an action there is no prayer to identify, so the service ends at once.
		if (intent==null){
			stopSelf(); return START_NOT_STICKY;
		}
		if (intent.getAction()==null) {
				stopSelf(); return START_NOT_STICKY;
		}
		String actn=intent.getAction();
		int i=0;
		// A service started with startForegroundService must call startForeground soon after
		// starting, so the notification is posted and then removed immediately.
		if (actn.equals("bootcomp")){
			azanIndex=-1;
			
	    	showNotification(this,0);
	    	stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;
		}
		// Every prayer name found in the action overwrites i and azanIndex, so the last match
		// wins. Prayer 0 defaults to sound 10 and the others to 0. If no name matches, i stays 0
		// and azanIndex keeps its previous value.
		for (int x=0;x<6;x++){
			if (actn.contains(PrayerConstants.prayerNames[x])){
	    		azanIndex=prefs.getInt(PrayerConstants.prayerNames[x]+"Azan", (x==0)?10:0);
	    		i=x;
	    	}
		}
		
		registerReceiver(stopReceiver, new IntentFilter("AlarmStop"));

		AudioManager audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The notification index combines prayer and language, six entries per language; for
		// example, prayer 3 in language 2 gives 3+12=15.
		showNotification(this,i+(language*6));
		
		// Sound plays only with a normal ringer unless "always" is set; the vibration further down
		// is decided separately.
		if (always||audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
			try {
					// A sound still playing from an earlier alarm is released before it is replaced.
					if (player!=null) player.release();
					player=new MediaPlayer();
					player.setAudioStreamType(AudioManager.STREAM_ALARM);
					// A name followed by "p" is the delayed alarm that MyBroadcast schedules. It
					// always plays the last sound and sets "iqamat" so that no supplication
					// follows.
					if (actn.contains(PrayerConstants.prayerNames[i]+"p")){
						prefs.edit().putBoolean("iqamat", true).commit();
						player.setDataSource(this, Uri.parse("android.resource://arz.islamicevents.prayertime/" + azanSounds[azanSounds.length-1])); 					
					}else
					if (azanIndex==azanSounds.length-2){
						File file=new File(getDir("azan", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "custom_"+(i+1)+".mp3");
						if (file.exists())
							player.setDataSource(this, Uri.fromFile(file)); else
							player.setDataSource(this, Uri.parse("android.resource://arz.islamicevents.prayertime/" + azanSounds[0]));
					}else{
						if (azanIndex!=3)
							player.setDataSource(this, Uri.parse("android.resource://arz.islamicevents.prayertime/" + azanSounds[azanIndex]));
						else
							player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
					}
					// prepare() loads the source synchronously. A bad source throws here, and the
					// catch below stops the service.
					player.prepare();
		            player.start();
					// The finished player is released. The supplication then plays unless the
					// default tone was used, "nodua" is set, or "iqamat" is set; otherwise the
					// flag is cleared and the service stops.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
						@Override
						public void onCompletion(MediaPlayer mp) {
							try{
								mp.release();
								player=null;
								if ((azanIndex!=3)&& (!prefs.getBoolean("nodua", false))&&(!prefs.getBoolean("iqamat", false))){
									player=new MediaPlayer();
									player.setAudioStreamType(AudioManager.STREAM_ALARM);
									player.setDataSource(getApplicationContext(), Uri.parse("android.resource://arz.islamicevents.prayertime/" + R.raw.dua));
					    			player.prepare();
					                player.start();
					                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
										@Override
										public void onCompletion(MediaPlayer mp) {
											mp.release();
											player=null;
											stopSelf();
										}
									});}else{
									prefs.edit().putBoolean("iqamat", false).commit();
									stopSelf();
									}}catch(IOException t){ stopSelf(); }
							}
					});}catch(Exception e){ e.printStackTrace(); stopSelf(); }
		        }
		        // Vibrate unless the ringer is silent
				if (audioManager.getRingerMode()!=AudioManager.RINGER_MODE_SILENT){
		        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		        vibrator.vibrate(1000);
		    }
		    return START_NOT_STICKY;
		}
		
		/**
		 * Registered for "AlarmStop" in onStartCommand. Stopping the service leads to onDestroy,
		 * which releases any remaining player.
		 */
		public BroadcastReceiver stopReceiver = new BroadcastReceiver(){
	        
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	stopSelf();
	        }
		};
		
		 /**
		  * Index i selects prayerNames[i], which combines prayer and language. Languages with
		  * language%9==1 use the other layout and put the suffix word first. The stop button sends
		  * "stop" to MyBroadcast. Request code i+1 keeps a separate activity PendingIntent for
		  * each index. Notification id 1 is the same id that MyBroadcast cancels.
		  */
		 public void showNotification(Context context,int i) {
		    	// When notification is tapped, call MyBroadcast receiver.
		        Intent intent = new Intent(context, MyBroadcast.class);
		    	intent.putExtra("name", "stop");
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

		    	int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationManager mNotificationManager=null;
				// Channels exist only from Android O. Creating a channel that already exists again
				// does not reset the user's settings for it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel mChannel =new NotificationChannel("arz.islamicevents.prayertime", "Channel One", importance);
			        // Configure the notification channel.
			        mChannel.enableLights(true);
			        mChannel.setLightColor(Color.RED);
			        mChannel.setShowBadge(true);
			        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			        mNotificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.createNotificationChannel(mChannel);
				}
		    	NotificationCompat.Builder mNotificationBuilder=  new NotificationCompat.Builder(context,"arz.islamicevents.prayertime");
		    	mNotificationBuilder.setSmallIcon(R.drawable.ic_st);
		    	mNotificationBuilder.setColor(Color.WHITE);
		        	
		        mNotificationBuilder.setContentTitle(PrayerConstants.prayerNames[i]+" "+PrayerConstants.suffixWords[language]);
		        if (language%9==1) mNotificationBuilder.setContentTitle(PrayerConstants.suffixWords[language]+" "+PrayerConstants.prayerNames[i]);
		        mNotificationBuilder.setContentText(PrayerConstants.notificationTexts[language]);
		        mNotificationBuilder.setContentIntent(pIntent);
		    	// With the custom layout, tapping the body opens the settings screen instead of
		    	// stopping; stopping is then left to the layout's stop button.
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		           mNotificationBuilder.setContent(remoteViews);
		           mNotificationBuilder.setContentIntent(pntIntent);
		    	    }
		        
		        startForeground(1, mNotificationBuilder.build());
		  }
}
