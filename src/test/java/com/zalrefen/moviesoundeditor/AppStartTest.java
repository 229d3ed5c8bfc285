/*
 * Checks that the app's own Application, which this class does not replace through @Config, has
 * already created the notification channel: named Default, high importance, with no sound and no
 * vibration.
 */
package com.zalrefen.moviesoundeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartCreatesTheSilentHighImportanceChannel() {
        // getNotificationChannel returns null for an unknown id, so a missing channel fails at the
        // next line.
        NotificationChannel channel = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel("com.zalrefen.moviesoundeditor.NotificationId");
        assertEquals("Default", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
    }
}
