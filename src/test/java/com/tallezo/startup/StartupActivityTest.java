/*
 * Checks StartupActivity's two static entry points. DoSmth must show five long toasts that share
 * one nonempty text, and must accept a null context. ll must defer its work to the main Looper's
 * next pass.
 */
package com.tallezo.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void doSmthShowsFiveLongToastsWithOneText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartupActivity.DoSmth(activity);
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        assertEquals(5, toasts.size());
        // The class hides its text: compare the toasts with one another, never with a spelling.
        String first = ReflectionHelpers.getField(Shadow.extract(toasts.get(0)), "text");
        assertFalse(first.isEmpty());
        for (Toast toast : toasts) {
            assertEquals(first, ReflectionHelpers.getField(Shadow.extract(toast), "text"));
            assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        }
    }

    @Test
    public void doSmthWithoutContextThrowsNothingAndShowsNone() {
        StartupActivity.DoSmth(null);
        // Counts the toasts shown anywhere, so a null context must show none at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void llLoadsTheRuntimeOnTheNextLooperPass() {
        StartupActivity.ll();
        // Not being idle right after ll() shows the work was queued instead of run inline.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        // The queued task calls System.loadLibrary("il2cpp"); a failure would throw here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
