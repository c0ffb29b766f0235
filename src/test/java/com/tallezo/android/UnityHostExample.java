/*
 * Drives the plug-in end to end under Robolectric and prints each result instead of asserting it,
 * taking the roles of the game and of the job system. runEveryJob sets UnityPlayer.currentActivity
 * and registers a launcher activity for the package. It then schedules two jobs and runs each
 * pending one through the service class its JobInfo names, reading back the notification posted
 * under that job id. Last, it cancels the jobs and calls both StartupActivity entry points.
 */
package com.tallezo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tallezo.startup.StartupActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: plays Unity (the game calling the plug-in) and the part of Android's job system that
 * Robolectric does not do (running a due job), and prints what came back at each step.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void runEveryJob() throws Exception {
        // As Unity: the game's activity, and its launcher activity for the app's package.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before every plug-in call below, because the plug-in reads this static field;
        // with it null nothing is scheduled, as the manager test shows.
        UnityPlayer.currentActivity = activity;
        String pkg = activity.getPackageName();
        ComponentName launcher = new ComponentName(pkg, pkg + ".GameActivity");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // The package needs a launcher with a MAIN/LAUNCHER filter; the service test shows that a
        // package without one gets no notification.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);

        // Job 1 has a one-minute delay, type id 1, sound, vibration and lights all 1 (on), a
        // ticker and a large icon; the type id becomes the tap intent's NOTIFICATION_ID, so this
        // job prints 1.
        UnityNotificationManager.SetJobNotification(1, 1, 60000, "Energy full", "Come back and play", "Energy!",
                1, 1, 1, "notify_icon_small", "notify_icon_small", 0xff3366cc, pkg, launcher.getClassName());
        // Job 2 has a one-hour delay, type id -1, an empty ticker and large-icon name, and all
        // flags 0, which the tests show leave those features and the tap extra out; its
        // NOTIFICATION_ID therefore prints the -1 default.
        UnityNotificationManager.SetJobNotification(2, -1, 3600000, "Daily reward", "A gift is waiting", "",
                0, 0, 0, "", "notify_icon_small", 0xff000000, pkg, launcher.getClassName());
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            System.out.println("pending job " + job.getId() + ": service " + job.getService().getClassName()
                    + ", minimum latency " + job.getMinLatencyMillis() + " ms");
        }

        // As Android's job system: run each pending job through the service its JobInfo names.
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            JobService service = Robolectric.buildService(
                    Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
            // Only the job id and the job's extras are filled in, and the extras carry every
            // argument given to SetJobNotification.
            boolean more = service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
            // The service posts under the job id, so the same id finds this job's notification.
            Notification n = shadowOf(notifications).getNotification(job.getId());
            System.out.println("job " + job.getId() + " ran (onStartJob returned " + more + "), notification "
                    + job.getId() + ": title '" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "', text '" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "', ticker '" + n.tickerText
                    + "', large icon " + (n.getLargeIcon() == null ? "none" : "set") + ", sound " + notifications.getNotificationChannel(n.getChannelId()).getSound()
                    + ", vibration " + notifications.getNotificationChannel(n.getChannelId()).shouldVibrate()
                    + ", lights " + notifications.getNotificationChannel(n.getChannelId()).shouldShowLights()
                    + ", NOTIFICATION_ID "
                    + shadowOf(n.contentIntent).getSavedIntent().getIntExtra("NOTIFICATION_ID", -1));
        }

        // Cancels by the id given to SetJobNotification; the manager test shows the other job
        // stays pending.
        UnityNotificationManager.CancelPendingJob(1);
        System.out.println("after CancelPendingJob(1): " + scheduler.getAllPendingJobs().size() + " job(s) pending");
        UnityNotificationManager.CancelAllJobs();
        System.out.println("after CancelAllJobs(): " + scheduler.getAllPendingJobs().size() + " job(s) pending");

        StartupActivity.DoSmth(activity);
        System.out.println("DoSmth showed " + shadowOf(activity.getApplication()).getShownToasts().size() + " toasts");
        StartupActivity.ll();
        // ll() only queues its work on the main Looper; idling runs that queued task, which loads
        // the library.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ll(): library il2cpp loaded on the main Looper's next pass");
    }
}
