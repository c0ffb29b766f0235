/*
 * Checks how UnityNotificationManager turns its static calls into JobScheduler jobs: what one
 * SetJobNotification call stores, that a repeated id replaces its job, and how the two cancel
 * calls behave. setUp gives each test a fresh activity in UnityPlayer.currentActivity, which these
 * calls read, and the scheduler the asserts inspect.
 */
package com.tallezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationManagerTest {
    private Activity activity;
    private JobScheduler scheduler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Fixes every argument except id, delay and title; the flags 1, 0 and 2 all differ, so the
     * asserts below can tell the sound, vibrate and lights keys apart.
     */
    private static void schedule(int id, long delay, String title) {
        UnityNotificationManager.SetJobNotification(id, 3, delay, title, "text", "tick", 1, 0, 2,
                "large", "small", 0xff112233, "com.tallezo.android", "Main");
    }

    @Test
    public void schedulesReplacesAndCancelsJobs() {
        schedule(7, 60000, "first");
        schedule(8, 5000, "second");
        assertEquals(2, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getPendingJob(7);
        assertEquals(new ComponentName(activity, UnityNotificationService.class), job.getService());
        assertEquals(60000, job.getMinLatencyMillis());
        // Maps SetJobNotification's positional arguments to extras keys, in order: ticker, title,
        // message, id, type_id, color, sound, vibrate, lights, l_icon, s_icon, bundle and
        // activity.
        PersistableBundle extras = job.getExtras();
        assertEquals("tick", extras.getString("ticker"));
        assertEquals("first", extras.getString("title"));
        assertEquals("text", extras.getString("message"));
        assertEquals(7, extras.getInt("id"));
        assertEquals(3, extras.getInt("type_id"));
        assertEquals(0xff112233, extras.getInt("color"));
        assertEquals(1, extras.getInt("sound"));
        assertEquals(0, extras.getInt("vibrate"));
        assertEquals(2, extras.getInt("lights"));
        assertEquals("large", extras.getString("l_icon"));
        assertEquals("small", extras.getString("s_icon"));
        assertEquals("com.tallezo.android", extras.getString("bundle"));
        assertEquals("Main", extras.getString("activity"));

        // Scheduling id 7 again replaces its job instead of adding one: the count stays 2, and
        // both the title and the delay take the new values.
        schedule(7, 1000, "again");
        assertEquals(2, scheduler.getAllPendingJobs().size());
        assertEquals("again", scheduler.getPendingJob(7).getExtras().getString("title"));
        assertEquals(1000, scheduler.getPendingJob(7).getMinLatencyMillis());

        UnityNotificationManager.CancelPendingJob(7);
        assertNull(scheduler.getPendingJob(7));
        assertNotNull(scheduler.getPendingJob(8));

        UnityNotificationManager.CancelAllJobs();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void withoutActivityNothingThrowsNorIsScheduled() {
        // With no activity set, all three calls must neither throw nor schedule anything.
        UnityPlayer.currentActivity = null;
        schedule(1, 1000, "none");
        UnityNotificationManager.CancelPendingJob(1);
        UnityNotificationManager.CancelAllJobs();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
