/*
 * Runs ServiceUtil.startForegroundCompat under Robolectric against a minimal service. One test
 * checks that a valid call records the given id and notification as the service's foreground ones.
 * The other checks that a null notification ends in an error log entry instead of an exception.
 */
package com.fenvalix.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceUtilTest {

    /**
     * Public and static so Robolectric can create it by reflection; onBind returns null, so the
     * service refuses binding.
     */
    public static class AppService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void startForegroundCompatPutsTheServiceInTheForeground() {
        Service service = Robolectric.setupService(AppService.class);
        Notification notification = new Notification.Builder(service, "sleep").build();

        ServiceUtil.startForegroundCompat(service, 7, notification);

        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void failingStartForegroundIsLoggedNotThrown() {
        Service service = Robolectric.setupService(AppService.class);

        // A null notification should make the foreground call fail inside the helper; the test
        // passes only if nothing propagates.
        ServiceUtil.startForegroundCompat(service, 7, null);

        // Only the latest log entry is checked, so any logging the helper does after the error
        // message breaks this assertion.
        ShadowLog.LogItem item = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Log.ERROR, item.type);
        assertEquals("Unable to invoke startForeground", item.msg);
    }
}
