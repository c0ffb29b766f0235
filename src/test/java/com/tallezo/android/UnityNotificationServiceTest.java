/*
 * Checks the notification that each of two JobService classes posts when it runs a job scheduled
 * through UnityNotificationManager. setUp registers a launcher activity for the app's package. run
 * builds a service, starts it with the pending job's extras and returns whatever was posted under
 * the job id. Each test repeats its checks for both classes with separate job ids, so one class's
 * notification can never satisfy the other's check.
 */
package com.tallezo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

/** Plays Android's job system: runs each pending job through both service classes (J4, J5). */
@RunWith(RobolectricTestRunner.class)
public class UnityNotificationServiceTest {
    /**
     * Both classes must behave the same way; every test indexes this list and derives its job ids
     * from the index.
     */
    private static final List<Class<? extends JobService>> SERVICES = Arrays.asList(
            UnityNotificationService.class, net.calravex.unitynotification.UnityNotificationService.class);

    private Activity activity;
    private ComponentName launcher;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The game's launcher activity belongs to the host; register one for the app's package.
        launcher = new ComponentName(activity.getPackageName(), "com.tallezo.android.GameActivity");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Expects onStartJob to return false, which tells the job system the work is done when it
     * returns; the result is null when nothing was posted under the id.
     */
    private Notification run(Class<? extends JobService> service, int id) {
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The id must already be scheduled; apart from the id, the job's extras are all the
        // service receives here.
        JobInfo job = scheduler.getPendingJob(id);
        JobService started = Robolectric.buildService(service).create().get();
        assertFalse(started.onStartJob(new JobParameters(null, null, id, job.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void postsNotificationWithEveryFeature() {
        int smallIcon = activity.getResources().getIdentifier("notify_icon_small", "drawable", activity.getPackageName());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < SERVICES.size(); i++) {
            int id = 20 + i;
            // The drawable name goes in the l_icon slot and s_icon is 'ignored', yet the small
            // icon must resolve to notify_icon_small and a large icon must be set; type id 4 must
            // come back as the tap extra.
            UnityNotificationManager.SetJobNotification(id, 4, 1000, "Title", "Text", "Tick", 1, 1, 1,
                    "notify_icon_small", "ignored", 0xff123456, activity.getPackageName(), "Main");
            Notification n = run(SERVICES.get(i), id);
            assertNotNull(SERVICES.get(i).getName(), n);
            assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("Tick", n.tickerText.toString());
            assertEquals(0xff123456, n.color);
            assertEquals(smallIcon, n.getSmallIcon().getResId());
            assertNotNull(n.getLargeIcon());
            // From Android 8 the channel holds these, and it must exist for the notification to show.
            NotificationChannel channel = manager.getNotificationChannel(n.getChannelId());
            // Sound, vibration and lights set to 1 must give the default notification sound, the
            // vibration pattern {1000, 1000} and green lights on the channel.
            assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), channel.getSound());
            assertArrayEquals(new long[] {1000, 1000}, channel.getVibrationPattern());
            assertTrue(channel.shouldShowLights());
            assertEquals(0xff00ff00, channel.getLightColor());
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The tap opens the launcher registered in setUp, not the 'Main' passed as the
            // activity argument.
            assertEquals(launcher, tap.getComponent());
            assertEquals(4, tap.getIntExtra("NOTIFICATION_ID", -1));
            // Android 12 refuses a PendingIntent without a mutability flag.
            assertTrue(shadowOf(n.contentIntent).isImmutable());
        }
    }

    @Test
    public void leavesOffWhatIsNotAsked() {
        for (int i = 0; i < SERVICES.size(); i++) {
            for (int flag : new int[] {0, 2}) {
                // Packs class index and flag into distinct ids: class 0 uses 30 and 31, class 1
                // uses 32 and 33.
                int id = 30 + 2 * i + flag / 2;
                // Both 0 and 2 must count as off; the empty ticker, the empty large-icon name and
                // type id -1 must each leave their feature out.
                UnityNotificationManager.SetJobNotification(id, -1, 0, "Plain", "Text", "", flag, flag, flag,
                        "", "ignored", 0, activity.getPackageName(), "Main");
                Notification n = run(SERVICES.get(i), id);
                assertNotNull(SERVICES.get(i).getName(), n);
                assertNull(n.tickerText);
                assertNull(n.getLargeIcon());
                NotificationChannel channel = ((NotificationManager) activity.getSystemService(
                        Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId());
                assertNull(channel.getSound());
                assertFalse(channel.shouldVibrate());
                assertFalse(channel.shouldShowLights());
                Intent tap = shadowOf(n.contentIntent).getSavedIntent();
                assertEquals(launcher, tap.getComponent());
                assertFalse(tap.hasExtra("NOTIFICATION_ID"));
            }
        }
    }

    @Test
    public void eachNotificationKeepsItsOwnTapExtra() {
        for (int i = 0; i < SERVICES.size(); i++) {
            // Each class gets a pair of ids: 50 and 51, then 52 and 53.
            int id = 50 + 2 * i;
            UnityNotificationManager.SetJobNotification(id, 5, 0, "A", "M", "", 0, 0, 0,
                    "", "ignored", 0, activity.getPackageName(), "Main");
            UnityNotificationManager.SetJobNotification(id + 1, -1, 0, "B", "M", "", 0, 0, 0,
                    "", "ignored", 0, activity.getPackageName(), "Main");
            // Posting the second notification must not change the first one's tap intent: the
            // first keeps NOTIFICATION_ID 5 while the second has none.
            Notification first = run(SERVICES.get(i), id);
            Notification second = run(SERVICES.get(i), id + 1);
            assertEquals(5, shadowOf(first.contentIntent).getSavedIntent().getIntExtra("NOTIFICATION_ID", -1));
            assertFalse(shadowOf(second.contentIntent).getSavedIntent().hasExtra("NOTIFICATION_ID"));
        }
    }

    @Test
    public void postsNothingWithoutLaunchIntent() {
        for (int i = 0; i < SERVICES.size(); i++) {
            int id = 40 + i;
            // No launcher is registered for this package, so the service must still finish the job
            // (run asserts false) yet post nothing.
            UnityNotificationManager.SetJobNotification(id, 1, 0, "T", "M", "", 0, 0, 0,
                    "", "ignored", 0, "com.example.absent", "Main");
            assertNull(SERVICES.get(i).getName(), run(SERVICES.get(i), id));
        }
    }
}
