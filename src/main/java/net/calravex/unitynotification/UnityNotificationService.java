/*
 * Posts a local notification when a scheduled job runs. onStartJob reads the text, icon names,
 * color, flags and ids from the job's extras. It builds a launch intent for the named package and
 * picks or creates a channel that matches the sound, vibration and lights flags. It then hands the
 * built notification to the NotificationManager. All work happens synchronously inside onStartJob,
 * and no state is kept between jobs.
 */
package net.calravex.unitynotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class UnityNotificationService extends JobService {
	/**
	 * Does all its work on the calling thread and returns false, so the system treats the job as
	 * finished; any exception is logged and swallowed, so a failing job also ends as finished.
	 */
	@Override
	public boolean onStartJob(JobParameters params) {
		try {
		    Log.println(Log.INFO, "UnityPlayer","Notification received from a job");

			String ticker = params.getExtras().getString("ticker");
			String title = params.getExtras().getString("title");
			String message = params.getExtras().getString("message");
			String activity = params.getExtras().getString("activity");
			String smallIcon = params.getExtras().getString("s_icon");
			String largeIcon = params.getExtras().getString("l_icon");
			int color = params.getExtras().getInt("color", 0);
			String packageName = params.getExtras().getString("bundle");
			// The three flags arrive as ints and only the value 1 counts as on; a missing key
			// reads as 0, so off.
			boolean sound = params.getExtras().getInt("sound",0)==1;
			boolean vibrate = params.getExtras().getInt("vibrate",0)==1;
			boolean lights = params.getExtras().getInt("lights",0)==1;
			// type_id defaults to -1, which adds no id to the launch intent; id defaults to 0 and
			// serves as both the request code and the notification id.
			int notificationType= params.getExtras().getInt("type_id",-1);
			int notificationId = params.getExtras().getInt("id", 0);

            Context context = getApplicationContext();

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		    Resources res = context.getResources();

			// Intent to launch an activity when the extended text is clicked
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

		    Log.println(Log.INFO, "UnityPlayer","Check if a notification mark is needed for the intent");
			// Any non-negative type is put on the intent as NOTIFICATION_ID, so a type of 0 is
			// passed on while the default -1 is not.
			if(notificationType >= 0)
			{
			    Log.println(Log.INFO, "UnityPlayer","Send a message to Unity if the user clicks on it");
				intent.putExtra("NOTIFICATION_ID", notificationType);
			}

			TaskStackBuilder stackBuilder =
					TaskStackBuilder.create(context);
			stackBuilder.addNextIntent(intent);

			// The notification id as request code gives each notification its own PendingIntent,
			// so a later one does not replace the extras of one already shown.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context,
					notificationId,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
			);



			// From Android 8 a notification is shown only on a channel that exists, and the channel
			// holds the sound, vibration and lights, so each mix of the three has its own channel.
			String channelId = "notifications" + (sound ? 1 : 0) + (vibrate ? 1 : 0) + (lights ? 1 : 0);
			// For example, sound on, vibrate off and lights on gives channel notifications101;
			// creating a channel whose id already exists leaves its earlier sound and vibration
			// settings unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
				if(!sound)
					channel.setSound(null, null);
				// The pattern starts with a 1000 ms wait, then vibrates for 1000 ms.
				if(vibrate)
					channel.setVibrationPattern(new long[] { 1000, 1000});
				channel.enableLights(lights);
				channel.setLightColor(Color.GREEN);
				mNotificationManager.createNotificationChannel(channel);
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
			mBuilder.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(message);

				mBuilder.setColor(color);

			if(ticker != null && ticker.length() > 0)
				mBuilder.setTicker(ticker);

			Log.println(Log.INFO, "UnityPlayer", "Check if the notification has a small icon (mandatory from VERSION_CODES.LOLLIPOP): " + smallIcon);

		    Log.println(Log.INFO, "UnityPlayer", "setting the icon");
			// The small icon comes from the fixed drawable name notify_icon_small in this app's
			// package; the s_icon extra is only written to the log above.
			mBuilder.setSmallIcon(res.getIdentifier("notify_icon_small", "drawable", context.getPackageName()));

			// The large icon name is looked up among this package's drawables and is skipped when
			// null or empty.
			if(largeIcon != null && largeIcon.length() > 0)
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier(largeIcon, "drawable", context.getPackageName())));

		    // These builder settings take effect below Android 8; from Android 8 the channel
		    // created above decides sound, vibration and lights.
		    if(sound)
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

			if(vibrate)
                mBuilder.setVibrate(new long[] { 1000, 1000});

			// The green light blinks 3000 ms on, then 3000 ms off.
			if(lights)
				mBuilder.setLights(Color.GREEN, 3000, 3000);

		    // Posting with an id already in use replaces that notification instead of adding a
		    // second one.
		    mNotificationManager.notify(notificationId, mBuilder.build());
		}
		catch(Exception ex)
		{
		    Log.println(Log.INFO, "UnityPlayer", "onStartJob raised an exception: " + ex.getMessage());
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Returning false tells the system not to reschedule the job if it is stopped early.
	 */
	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}


}
