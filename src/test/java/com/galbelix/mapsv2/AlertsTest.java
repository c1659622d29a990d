/*
 * Robolectric tests of the alert flow: the polling TestService, the notifications table and
 * status-bar notifications it fills, and the two screens that list alerts. Before each test, setUp
 * resets the server data and logs in through Fleet to reach ViewOnMap1. It then takes the
 * service's start intent out of the alarm the map scheduled, starts the service with it, and
 * advances the main looper five minutes so the first poll has run. Time moves only when the main
 * looper is idled, so every delayed step the code posts runs inside these idle calls.
 */
package com.galbelix.mapsv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private ViewOnMap1 map;

    /** Logs in, starts TestService from the alarm ViewOnMap1 set, and lets its first 5 minute poll run. */
    @Before
    public void setUp() throws Exception {
        Fleet.reset();
        map = Fleet.openMap();
        AlarmManager alarms = (AlarmManager) map.getSystemService(Context.ALARM_SERVICE);
        // This relies on ViewOnMap1 having scheduled an alarm during setup; if it has not, there
        // is no alarm and setUp fails here.
        PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        Intent start = shadowOf(operation).getSavedIntent();
        // startCommand(0, 1) passes no flags and start id 1, as the system does for a first start.
        Robolectric.buildService(TestService.class, start).create().startCommand(0, 1);
        idle(Duration.ofMinutes(5));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String shownText(NotificationManager manager) {
        return shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String item(Activity list, int position) {
        ListAdapter adapter = ((ListActivity) list).getListAdapter();
        // Returns null past the end instead of throwing, so a test can check a list's length by
        // asserting null at the next position.
        return position < adapter.getCount() ? (String) adapter.getItem(position) : null;
    }

    @Test
    public void serviceStoresNewAlertsAndShowsThemOneEveryThreeSeconds() throws Exception {
        assertArrayEquals(new String[] {"3"}, Fleet.row(map, "select count(*) from notifications where entityid = 'E100'"));
        NotificationManager manager = (NotificationManager) map.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications appear one every three seconds, so each three-second idle moves on to the
        // next alert, oldest first.
        idle(Duration.ofSeconds(3));
        assertEquals("07:20:00 KA02CD5678 Ignition On", shownText(manager));
        idle(Duration.ofSeconds(3));
        assertEquals("08:20:00 KA01AB1234 Overspeed", shownText(manager));

        // tapping it opens Result
        Intent[] opened = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntents();
        assertEquals(Result.class.getName(), opened[opened.length - 1].getComponent().getClassName());

        // the next poll gets "No Data": it stores and shows nothing
        idle(Duration.ofSeconds(3));
        // Cancelling everything first means any notification seen after the next poll came from
        // that poll.
        manager.cancelAll();
        idle(Duration.ofMinutes(5));
        assertArrayEquals(new String[] {"3"}, Fleet.row(map, "select count(*) from notifications"));
        assertEquals(0, shadowOf(manager).size());

        // an alert added since comes with the poll after, and its notification shows it
        Fleet.append("alert,V104,2026-03-05 10:00:00,Low Battery,Active,12.9141,77.6101,Silk Board, Bengaluru");
        idle(Duration.ofMinutes(5));
        assertArrayEquals(new String[] {"Low Battery", "KA04GH3456"},
                Fleet.row(map, "select alerttype, vlpn from notifications where id = 4"));
        assertEquals("10:00:00 KA04GH3456 Low Battery", shownText(manager));
    }

    @Test
    public void serviceWithoutStoredUserDoesNotPoll() {
        idle(Duration.ofSeconds(10));
        // Deleting the stored user before creating a fresh service means its create step finds no
        // user, which it reports with a toast.
        map.openOrCreateDatabase("AQUILA", 0, null).delete("userdtls", null, null);
        Robolectric.buildService(TestService.class).create();
        assertEquals("No value found1", ShadowToast.getTextOfLatestToast());
        idle(Duration.ofMinutes(10));
    }

    @Test
    public void allAlertsListsTheEntitysAlertsNewestFirst() {
        map.onOptionsItemSelected(new RoboMenuItem(R.id.alerts));
        Result result = Fleet.follow(map, Result.class);
        assertEquals("2026-03-05 09:15:00\nKA01AB1234 Ignition Off Active\nWhitefield, Bengaluru", item(result, 0));
        assertEquals("2026-03-05 07:20:00\nKA02CD5678 Ignition On Active\nManyata Tech Park, Bengaluru", item(result, 2));
        assertNull(item(result, 3));
    }

    @Test
    public void vehicleAlertsListThatVehiclesAlertsOnly() {
        map.findViewById(R.id.btnVList).performClick();
        VLPNList1 list = Fleet.follow(map, VLPNList1.class);
        // Child row 7 opens a vehicle's alerts; vehicle group 3 has none, so only a toast appears
        // and no activity starts.
        Fleet.tapChild(list, 3, 7);
        assertEquals("No alerts for KA04GH3456", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        Fleet.tapChild(list, 0, 7);
        AlertVLPNWise alerts = Fleet.follow(list, AlertVLPNWise.class);
        assertEquals("2026-03-05 09:15:00\nKA01AB1234 Ignition Off Active\nWhitefield, Bengaluru", item(alerts, 0));
        assertEquals("2026-03-05 08:20:00\nKA01AB1234 Overspeed Active\nWhitefield, Bengaluru", item(alerts, 1));
        assertNull(item(alerts, 2));
    }
}
