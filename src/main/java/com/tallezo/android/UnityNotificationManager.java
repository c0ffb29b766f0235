/*
 * Schedules and cancels delayed notification jobs through the system JobScheduler, using the Unity
 * player's current activity as the context. SetJobNotification packs every notification setting
 * into a PersistableBundle under string keys that UnityNotificationService reads back when the job
 * runs, so the key names must match on both sides. The notification id is also the job id, so
 * scheduling again with the same id replaces the pending job, and CancelPendingJob(id) removes it.
 * Each method catches any exception and only logs its message.
 */
package com.tallezo.android;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UnityNotificationManager {

	public static void SetJobNotification(int id, int typeId, long delay, 
											String title, String message, String ticker,
											int playSound, int playVibrate, int playLights,
											String largeIcon, String smallIcon, int iconColor, 
											String pckName, String activityName)
	{
		try
		{
			// UnityPlayer.currentActivity must be set; if it is null the exception is caught below
			// and no job is scheduled.
			JobScheduler scheduler = (JobScheduler) UnityPlayer.currentActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			ComponentName serviceName = new ComponentName(UnityPlayer.currentActivity.getApplicationContext(),  UnityNotificationService.class);
            PersistableBundle pBundle = new PersistableBundle();
            pBundle.putString("ticker", ticker);
            pBundle.putString("title", title);
            pBundle.putString("message", message);
            // The same id becomes the JobInfo id below, and the service reads it back to use as
            // the notification id.
            pBundle.putInt("id", id);
            pBundle.putInt("type_id", typeId);
            pBundle.putInt("color", iconColor);
            // These flags travel as ints; the service treats only the value 1 as on and any other
            // value as off.
            pBundle.putInt("sound", playSound);
            pBundle.putInt("vibrate", playVibrate);
            pBundle.putInt("lights", playLights);
            pBundle.putString("l_icon", largeIcon);
            pBundle.putString("s_icon", smallIcon);
            pBundle.putString("bundle", pckName);
            pBundle.putString("activity", activityName);

            // Used only for the log line, which shows the due time. For example, a delay of 60000
            // at 10:00:00.000 logs 10:01:00.000. Because hh is the 12-hour field and there is no
            // AM/PM marker, 14:00 appears as 02:00.
            String pattern = "dd/MM/yyyy hh:mm:ss.SSS";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + delay);
            Log.println(Log.INFO,"UnityPlayer","Scheduled job notification for: " + simpleDateFormat.format(calendar.getTime()));
            // The delay is in milliseconds and is only a lower bound: the job runs no earlier than
            // this, but no deadline is set, so it may run later.
            JobInfo info = new JobInfo.Builder(id, serviceName).setMinimumLatency(delay).setExtras(pBundle).build();
			scheduler.schedule(info);
		}
		catch(Exception exc)
		{
			Log.println(Log.INFO, "UnityPlayer", exc.getMessage());
		}
	}

	public static void CancelAllJobs()
	{
		try
		{
			Log.println(Log.INFO, "UnityPlayer", "CancelAllJobs");
			JobScheduler scheduler = (JobScheduler) UnityPlayer.currentActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			// Removes every job this app has scheduled with JobScheduler, not only the ones
			// created by SetJobNotification.
			scheduler.cancelAll();
		}
		catch(Exception exc)
		{
			Log.println(Log.INFO, "UnityPlayer", exc.getMessage());
		}
	}

	public static void CancelPendingJob(int id)
	{
		try
		{
			Log.println(Log.INFO, "UnityPlayer", "CancelPendingJob: " + id);
			JobScheduler scheduler = (JobScheduler) UnityPlayer.currentActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			scheduler.cancel(id);
		}
		catch(Exception exc)
		{
			Log.println(Log.INFO, "UnityPlayer", exc.getMessage());
		}
	}
   
}
