/*
 * Handles incoming push messages in two ways: some rewrite values in the "iHealth" shared
 * preferences, and the rest are shown as a notification. onMessageReceived picks the path from the
 * "title" data field. Messages whose text holds "-pic" first go through downloadPicture, which
 * fetches an image from Firebase Storage into the downloadedBitmap field and then calls
 * showNotification. showNotification reads that field to put the image in the custom layout.
 */
package arz.islamicevents.prayertime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Written only by the download success callback and read by showNotification. It keeps its
	 * value across messages, so a failed decode leaves the previous bitmap, or null, in place.
	 */
	Bitmap downloadedBitmap = null;

	/**
	 * Preference commands are written with a single commit at the end. Notification messages
	 * return before that point. A missing "title" or "text" key, or a malformed value, throws and
	 * is caught by the outer catch, so nothing is written.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
		if (remoteMessage.getData().size() > 0) {
			Log.d("MyFirebaseMsgService", "Message data payload: "
					+ remoteMessage.getData());
		}
		if (remoteMessage.getNotification() != null) {
			Log.d("MyFirebaseMsgService",
					"Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
		try {

			SharedPreferences sh = getApplicationContext()
					.getSharedPreferences("iHealth", MODE_PRIVATE);
			SharedPreferences.Editor editor = sh.edit();
			// Every command stores the "text" value under a key named by the command's title or by
			// the text itself. The recognised titles are AdID_Adv, SetFlag, ClearFlag, SetInt,
			// SetLong and SetText.
			if (remoteMessage.getData().get("title")
					.equals("AdID_Adv")) {
				editor.putString("AdID_Adv", remoteMessage.getData().get(
						"text"));
			} else if (remoteMessage.getData().get("title")
					.equals("SetFlag")) {

				// Once "popvm" has been stored as false, a later SetFlag for it returns without
				// writing, so it cannot be switched back on this way. A missing key counts as
				// true.
				if (remoteMessage.getData().get("text")
						.equals("popvm"))
					if (!sh.getBoolean("popvm", true))
						return;

				editor.putBoolean(remoteMessage.getData()
						.get("text"), true);
			} else if (remoteMessage.getData().get("title")
					.equals("ClearFlag")) {
				editor.putBoolean(remoteMessage.getData()
						.get("text"), false);
			} else if (remoteMessage.getData().get("title")
					.equals("SetInt")) {
				// "text" holds "<key>@#<value>"
				editor.putInt(
						remoteMessage.getData().get("text")
								.substring(
										0,
										remoteMessage.getData()
												.get("text")
												.indexOf(
														"@#")),
						Integer.valueOf(remoteMessage.getData()
								.get("text").substring(
										remoteMessage.getData()
												.get("text")
												.indexOf(
														"@#") + 2)));
			} else if (remoteMessage.getData().get("title")
					.equals("SetLong")) {
				// Uses the same "<key>@#<value>" split as SetInt. For example, "last@#1700" stores
				// 1700 under "last". With no "@#", indexOf gives -1 and substring throws.
				editor.putLong(
						remoteMessage.getData().get("text")
								.substring(
										0,
										remoteMessage.getData()
												.get("text")
												.indexOf(
														"@#")),
						Long.valueOf(remoteMessage.getData()
								.get("text").substring(
										remoteMessage.getData()
												.get("text")
												.indexOf(
														"@#") + 2)));
			} else if (remoteMessage.getData().get("title")
					.equals("SetText")) {
				// Splits "<key>@#<value>" as above but stores the value as a string. For example,
				// "name@#abc" stores "abc" under "name".
				editor.putString(
						remoteMessage.getData().get("text")
								.substring(
										0,
										remoteMessage.getData()
												.get("text")
												.indexOf(
														"@#")),
						remoteMessage.getData().get("text")
								.substring(
										remoteMessage.getData()
												.get("text")
												.indexOf(
														"@#") + 2));
			} else {
				// Any other title is treated as a notification. Text with "-pic" waits for the
				// image download; other text is shown at once.
				if (remoteMessage.getData().get("text")
						.contains("-pic")) {
					downloadPicture(remoteMessage.getData()
							.get("title"), remoteMessage
							.getData().get("text"));
					return;
				}
				showNotification(remoteMessage.getData()
						.get("title"), remoteMessage.getData()
						.get("text"));
				return;
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds and posts a notification whose tap action and texts depend on special titles. It
	 * always uses id 3, so each new notification replaces the one before it.
	 */
	private void showNotification(final String title, String message) {
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("iHealth", MODE_PRIVATE);
		{
			String TITLE = title;
			String MSG = message;
			String LINK = "";
			// An empty title produces no notification at all.
			if (!TITLE.equals("")) {
				Context context = getApplicationContext();
				Intent appIntent = new Intent(context, PrayerTimeSetting.class);
				appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				int LANG = sharedPref.getInt("language", 0);
				// Selects the alternate layout for languages whose value mod 9 equals 1. For
				// example, language 10 gives 1, so notifya is used.
				int LANG_MOD = LANG % 9;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), LANG_MOD == 1 ? R.layout.notifya : R.layout.notify);
				Intent intent;

				String CHANNEL_ID = "arz.islamicevents.prayertime.2";
				CharSequence name = "Channel two";
				Uri sUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				// Notification channels exist only from API 26 on. Creating an existing channel
				// again is harmless, so this runs on every call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
					channel.enableLights(true);
					channel.setLightColor(Color.RED);
					channel.setShowBadge(true);
					channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					mNotificationManager.createNotificationChannel(channel);
				}

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

				mBuilder
						.setSmallIcon(R.drawable.ic_stm)
						.setColor(0xFF222222)
						.setSound(sUri)
						.setAutoCancel(true);

				// For example, the message "ver1.5" gives subSequence(3,6) = "1.5". Because 1.5 >
				// 1.4, it is stored as "update-v" and the store page is offered. A version of 1.4
				// or lower posts nothing. Non-numeric characters make parseFloat throw out of this
				// method.
				if (TITLE.equals("ServerPTApp")) {
					// Characters 3..5 of the message carry the offered app version
					float ver = Float.parseFloat(MSG.subSequence(3, 6).toString());

					if (!(ver > 1.4F))
						return;
					sharedPref.edit().putFloat("update-v", Float.parseFloat(MSG.subSequence(3, 6).toString())).commit();

					TITLE = PrayerConstants.UPDATE_TITLES[LANG];
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=arz.islamicevents.prayertime"));
					PendingIntent pp = PendingIntent.getActivity(this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					mBuilder.setContentIntent(pp);
				} else if (TITLE.equals("ServerPTShare")) {
					Intent share = new Intent(Intent.ACTION_SEND);
					// Takes slot 3 of a six-entry row per language. For example, language 2 gives
					// index 15.
					MSG = PrayerConstants.LOCALIZED_TEXTS[6 * LANG + 3];

					share.setType("text/*");
					share.putExtra(Intent.EXTRA_TEXT, "Hi, Try this App:" +
							"\nhttp://play.google.com/store/apps/details?id=arz.islamicevents.prayertime");

					PendingIntent sharePendingIntent = PendingIntent.getActivity(this, 4,
							Intent.createChooser(share, LANG_MOD == 1 ? "\u0628\u0627\u0633\u062a\u062e\u062f\u0627\u0645" : LANG == 0 ? "Share Using" : "Menggunakan"),
							PendingIntent.FLAG_UPDATE_CURRENT);

					mBuilder.setContentIntent(sharePendingIntent);
					// Overwrites the title after the chooser has been built, so the title text
					// does not affect the share intent.
					TITLE = "جزاك الله خير";
				} else if (TITLE.contains("ServerPTLink")) {
					// Message format: <title>Msg@<text>Link@<url>
					TITLE = message.substring(0, message.indexOf("Msg@"));
					// For example, "NewsMsg@Read thisLink@<url>" gives title "News", text "Read
					// this" and link "<url>". The substrings assume "Msg@" comes before "Link@".
					LINK = message.substring(message.indexOf("Link@") + 5);
					MSG = message.substring(message.indexOf("Msg@") + 4, message.indexOf("Link@"));

					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
					// If the package lookup throws, the link's first ten characters are dropped
					// and the remainder is appended to the web address instead.
					if (LINK.contains("fb://")) {
						try {
							getPackageManager()
									.getPackageInfo("com.facebook.katana", 0);
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));

						} catch (Exception e) {
							// Facebook app missing: open the page in the browser instead
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + LINK.substring(10)));
						}
					}
					// Request code 5 keeps this pending intent apart from the app-update and share
					// intents that use code 4. FLAG_UPDATE_CURRENT refreshes the link on reuse.
					PendingIntent pp = PendingIntent.getActivity(this, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(pp);



				} else

					mBuilder.setContentIntent(appPendingIntent);

				if (TITLE.equals("ServerPTMsg")) {
					// Per-language texts are separated by "@#<language>"
					if (MSG.contains("@#")) {
						// For example, with language 0, "@#0Salam@#1Hello" becomes "Salam@#1Hello"
						// and is then cut at the next "@#" to "Salam". For languages 2 and up, the
						// text runs to the end of the message.
						MSG = MSG.substring(MSG.indexOf("@#" + LANG) + ("@#" + LANG).length());
						if (LANG < 2)
							MSG = MSG.substring(0, MSG.indexOf("@#"));
					}
					TITLE = "\u0628\u0650\u0633\u0652\u0645\u0650 \u0627\u0644\u0644\u0647\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0652\u0645\u0670\u0646\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0650\u064a\u0652\u0645\u0650";
				}
				// The default image is set first so that a downloaded picture can replace it.
				contentView.setInt(R.id.enla, "setImageResource", R.drawable.clasi7);

				// The "-pic" marker and everything after it are removed from the shown text once
				// the bitmap is attached.
				if (MSG.contains("-pic"))
				{

					contentView.setBitmap(R.id.enla, "setImageBitmap", downloadedBitmap);
					MSG = MSG.substring(0, MSG.indexOf("-pic"));
				}
				contentView.setTextViewText(R.id.nottitle, TITLE);
				contentView.setTextViewText(R.id.nottext, MSG);

				mBuilder.setContentTitle(TITLE);
				mBuilder.setContentText(MSG);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					contentView.setViewVisibility(R.id.stop, View.GONE);
					if (MSG.contains("\n"))
						mBuilder
								.setCustomBigContentView(contentView);
					if (LINK.contains("fb://")) {
						contentView.setViewVisibility(R.id.stop, View.GONE);
						mBuilder
								.setCustomBigContentView(contentView);
						// Titles that mention Makkah switch to a different image with a
						// translucent white background.
						if (TITLE.contains("Makkah") || TITLE.contains("مكة")) {
							contentView.setInt(R.id.enla, "setImageResource", R.drawable.makkahls);
							contentView.setInt(R.id.cnt, "setBackgroundColor", 0x99FFFFFF);
						}

						contentView.setInt(R.id.noticon, "setImageResource", R.drawable.fb);
					}

					mBuilder
							.setContent(contentView);
				}

				// If building or posting with the custom views throws a NullPointerException, the
				// notification is rebuilt with only the plain title, text and app intent.
				try {
					mNotificationManager.notify(3,
							mBuilder.build());
				} catch (NullPointerException e) {
					// Fall back to a plain notification without the custom views
					mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
					mBuilder
							.setSmallIcon(R.drawable.ic_stm)
							.setColor(0xFF222222)
							.setSound(sUri)
							.setAutoCancel(true)
							.setContentTitle(TITLE)
							.setContentText(MSG)
							.setContentIntent(appPendingIntent);
					mNotificationManager.notify(3,
							mBuilder.build());
				}
			}
		}


	}

	/**
	 * Takes the three characters after "-pic@" as the picture name. For example, "Eid-pic@a01"
	 * fetches "a01.jpg" from the storage root into files/pics.jpg, overwriting any earlier
	 * download.
	 */
	public void downloadPicture(String title, String message) {


		// The three characters after "-pic@" name the picture in storage
		String pictureName = message.substring(message.indexOf("-pic@") + 5, message.indexOf("-pic@") + 8) + ".jpg";
		StorageReference storageRef = FirebaseStorage.getInstance().getReference().child(pictureName);
		try {

			File localFile = new File(getFilesDir() + "/pics.jpg");
			FileDownloadTask downloadTask = storageRef.getFile(localFile);
			downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
				@Override
				public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
					Log.e("Download done:", "pics.zip");
					try {
						// On a decode failure the exception is logged and the notification is
						// still shown, using whatever bitmap the field already held.
						downloadedBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.fromFile(localFile));
						Log.e("Download done:", downloadedBitmap.getWidth() + ":" + downloadedBitmap.getHeight());

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Titles containing "ServerHCLinkM" only download the picture and never post a
					// notification.
					if (!title.contains("ServerHCLinkM"))
						showNotification(title, message);


				}
			});
			downloadTask.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception exception) {
					Log.e("Download fail:", "");
					// Removes "-pic" so showNotification skips the bitmap branch. For example,
					// "Eid-pic@a01" becomes "Eid@a01", and that text is shown in full.
					if (!title.contains("ServerHCLinkM"))
						showNotification(title, message.replace("-pic", ""));
				}
			});
		} catch (Exception e) {
			Log.e("Download exception:", "----------------");
			e.printStackTrace();
		}
	}

}
