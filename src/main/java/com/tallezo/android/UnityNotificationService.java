/*
 * Posts the notification described by a job's extras when a job scheduled by
 * UnityNotificationManager fires. onStartJob reads back the keys written by SetJobNotification and
 * builds a launch intent for the named package, so tapping the notification opens that app. It
 * then creates a channel that matches the sound, vibration and light flags. It posts with the job
 * id as the notification id, so a later notification with the same id replaces this one. All work
 * finishes inside onStartJob, so it returns false and onStopJob has nothing to stop.
 */
package com.tallezo.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class UnityNotificationService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            Log.println(Log.INFO,"UnityPlayer", "Notification received from a job");
            String ticker = params.getExtras().getString("ticker");
            String title = params.getExtras().getString("title");
            String message = params.getExtras().getString("message");
            String activityName = params.getExtras().getString("activity");
            String smallIcon = params.getExtras().getString("s_icon");
            String largeIcon = params.getExtras().getString("l_icon");
            int color = params.getExtras().getInt("color", 0);
            String pckName = params.getExtras().getString("bundle");
            boolean playSound = (params.getExtras().getInt("sound", 0 ) == 1);
            boolean playVibrate = (params.getExtras().getInt("vibrate", 0 ) == 1);
            boolean playLights = (params.getExtras().getInt("lights", 0 ) == 1);
            // When the key is missing the value defaults to -1, which means the intent gets no
            // NOTIFICATION_ID extra below.
            int typeId = params.getExtras().getInt("type_id", -1);
            int jobId = params.getExtras().getInt("id", 0);

            Context context = getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The resources are used to look up the icons by name further down.
            Resources res = context.getResources();
            // Get the launch intent of the given package
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pckName);

            // If the notification needs to initialize something
            Log.println(Log.INFO,"UnityPlayer", "Check if a notification mark is needed for the intent");
            // A type id of 0 or more marks the intent so the opened app can tell which kind of
            // notification was tapped.
            if (typeId >= 0)
            {
                // Send a message to Unity if the user clicks on it
                Log.println(Log.INFO,"UnityPlayer", "Send a message to Unity if the user clicks on it");
                // If the package has no launch intent, intent is null and this call throws. The
                // exception is caught at the end and no notification is posted.
                intent.putExtra("NOTIFICATION_ID", typeId);
            }

            // Create a TaskStackBuilder holding the intent; it is not used further
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);

            // Wrap the launch intent in a PendingIntent
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,jobId, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // From Android 8 a notification is shown only on a channel that exists, and the channel
            // holds the sound, vibration and lights, so each mix of the three has its own channel.
            String channelId = "notifications" + (playSound ? 1 : 0) + (playVibrate ? 1 : 0) + (playLights ? 1 : 0);
            // The channel id encodes the three flags, so sound on, vibrate off and lights on gives
            // "notifications101". Once a channel exists, later createNotificationChannel calls
            // with the same id do not change its sound or vibration, which is why each mix of
            // flags needs its own id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                if ( !playSound )
                {
                    // A new channel plays the default sound unless it is cleared, so silence has
                    // to be set explicitly.
                    channel.setSound(null, null);
                }
                if ( playVibrate )
                {
                    // The pattern alternates off and on durations: wait 1000 ms, then vibrate for
                    // 1000 ms.
                    channel.setVibrationPattern(new long[] {1000, 1000});
                }
                channel.enableLights(playLights);
                // The light colour only matters when enableLights was given true.
                channel.setLightColor(Color.GREEN);
                notificationManager.createNotificationChannel(channel);
            }
            // Before Android 8 the channel id is ignored, and the sound, vibration and light
            // settings on this builder apply instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message);
            // A missing color key gives 0 here.
            builder.setColor(color);

            // A null or empty ticker leaves the builder's ticker unset.
            if ( (ticker != null) && (ticker.length() > 0))
            {
                builder.setTicker(ticker);
            }

            // Let's add the icons: the small one is always needed now:
            Log.println(Log.INFO,"UnityPlayer", "Check if the notification has a small icon (mandatory from VERSION_CODES.LOLLIPOP): " + smallIcon);
            Log.println(Log.INFO,"UnityPlayer", "setting the icon");
            String packageName = context.getPackageName();
            // The small icon is always the drawable named notify_icon_small from this app's
            // package; the s_icon extra is only logged. If that drawable does not exist the id is
            // 0, and posting throws for lack of a valid small icon; the exception is caught below.
            builder.setSmallIcon(res.getIdentifier("notify_icon_small", "drawable", packageName));

            // Let's add the icons: the large one, if any
            if ( (largeIcon != null) && (largeIcon.length() > 0))
            {
                // The large icon name is resolved among the drawables of this app's package, not
                // of pckName.
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, res.getIdentifier(largeIcon, "drawable", context.getPackageName()));
                builder.setLargeIcon( largeIconBitmap );
            }

            // From Android 8 the channel's settings win, and the sound, vibration and lights set
            // on the builder from here on take effect only on older versions.
            if ( playSound )
            {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound( soundUri );
            }

            if ( playVibrate )
            {
                long[] pattern = {1000, 1000};
                builder.setVibrate( pattern );
            }

            if ( playLights )
            {
                // On older devices the light is green, on for 3000 ms and off for 3000 ms.
                builder.setLights( Color.GREEN, 3000, 3000 );
            }

            // Finally the notification is sent
            notificationManager.notify(jobId, builder.build());
        }

        catch(Exception exc) {
            // Any failure along the way is logged and no notification is posted, but the job still
            // reports as finished.
            Log.println(Log.INFO, "UnityPlayer", "onStartJob raised an exception: " + exc.getMessage());
            exc.printStackTrace();
        }
        // All work is done synchronously, nothing keeps running
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the system not to reschedule the job if it is stopped early.
        return false;
    }
}
