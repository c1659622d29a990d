/*
 * Exercises the vehicle-tracking screens under Robolectric. Each test opens the vehicle list
 * through the Fleet helper, taps a child row of one vehicle's group and follows the activity that
 * row starts. It then checks toasts, dialogs, map markers and rows read back through Fleet.row.
 * Timed screens (live tracking and route replay) are advanced by idling the main looper for a set
 * Duration, so their scheduled steps run a known number of times without real waiting.
 * Fleet.append, replace and dropConnections set up the next case between steps.
 */
package com.galbelix.mapsv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    /**
     * Runs before each test; every test then opens its own list rather than reusing one.
     */
    @Before
    public void setUp() throws Exception {
        Fleet.reset();
    }

    /**
     * Returns the newest marker, since the markers list keeps the oldest first; on an empty list
     * the index is -1 and get throws, so it is only called where a marker is expected.
     */
    private static Marker last(GoogleMap map) {
        return map.markers.get(map.markers.size() - 1);
    }

    @Test
    public void listHasOneGroupPerVehicleWithEightChildren() {
        VLPNList1 list = Fleet.openList();
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.listView)).getExpandableListAdapter();
        // One group per vehicle on the account, four here.
        assertEquals(4, adapter.getGroupCount());
        assertEquals("KA01AB1234", ((Group) adapter.getGroup(0)).mName);
        // This child order sets the indexes the other tests tap: 4 is Last Location and 5 is
        // Tracking Options.
        assertEquals(Arrays.asList("Vehicle Status : Running", "Battery Status : 12.3",
                "Last Tracked Time : 2026-03-05 09:40:00", "FuelValue : 31", "Last Location : Outer Ring Road, Marathahalli",
                "Tracking Options", "Reports", "Alerts"), ((Group) adapter.getGroup(0)).children);
        // The third vehicle (group 2) has no fixes, so its rows read No Data; later tests use it
        // as the vehicle without data.
        assertEquals("Last Tracked Time : No Data", adapter.getChild(2, 2));
    }

    @Test
    public void lastLocationShowsTheStoredPosition() {
        VLPNList1 list = Fleet.openList();
        // Second vehicle, child 4: Last Location.
        Fleet.tapChild(list, 1, 4);
        Marker marker = last(Fleet.map(Fleet.follow(list, CurrentLocation_Activity.class)));
        // The title joins the plate and the status, and an Idle vehicle gets the nred icon.
        assertEquals("KA02CD5678 Idle", marker.title);
        assertEquals("Manyata Tech Park, Bengaluru", marker.snippet);
        assertEquals(R.drawable.nred, marker.icon.resourceId);
        assertEquals(13.045, marker.position.latitude, 1e-9);
        assertEquals(77.62, marker.position.longitude, 1e-9);
    }

    @Test
    public void trackingOptionsOpenForAVehicleWithDataOnly() {
        VLPNList1 list = Fleet.openList();
        // Tracking Options on the vehicle without data shows a toast and starts no activity, which
        // the null next intent confirms.
        Fleet.tapChild(list, 2, 5);
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        Fleet.tapChild(list, 0, 5);
        TrackOptions options = Fleet.follow(list, TrackOptions.class);
        assertEquals("Vehicle Status : Running", ((TextView) options.findViewById(R.id.lblStatus)).getText().toString());
    }

    @Test
    public void liveTrackingMovesTheMarkerToTheNewestFix() throws Exception {
        VLPNList1 list = Fleet.openList();
        Fleet.tapChild(list, 0, 5);
        TrackOptions options = Fleet.follow(list, TrackOptions.class);
        options.findViewById(R.id.btnLiveTracking).performClick();
        // The click only records the intent, so the test builds the started activity itself and
        // keeps the controller to end it later.
        ActivityController<LiveTracking> controller =
                Robolectric.buildActivity(LiveTracking.class, shadowOf(options).getNextStartedActivity()).setup();
        LiveTracking live = controller.get();
        GoogleMap map = Fleet.map(live);
        // Before any new fix, the marker sits at the vehicle's latest stored fix.
        assertEquals(12.9569, last(map).position.latitude, 1e-9);

        Fleet.append("fix,V101,2026-03-05 09:50:00,12.9500,77.7100,20,1,12.2,30,Bellandur, Bengaluru");
        // Five seconds of idling lets the live update pick up the appended fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Still one marker: the update replaces the old one instead of adding another beside it.
        assertEquals(1, map.markers.size());
        assertEquals(12.95, last(map).position.latitude, 1e-9);
        assertEquals("09:50:00 Bellandur, Bengaluru", last(map).snippet);
        // The new fix is also written to the stored vehicle row as place, time of day and full
        // timestamp.
        assertArrayEquals(new String[] {"Bellandur, Bengaluru", "09:50:00", "2026-03-05 09:50:00"},
                Fleet.row(live, "select curloc, ltime, timestamp from vpndtls where vpid = 'V101'"));

        // the updates end with the screen
        controller.pause().stop().destroy();
        Fleet.append("fix,V101,2026-03-05 10:00:00,12.9400,77.7000,20,1,12.2,29,Sarjapur Road, Bengaluru");
        // Ten seconds with the screen destroyed leaves the stored place at the earlier fix, so no
        // update ran after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertArrayEquals(new String[] {"Bellandur, Bengaluru"},
                Fleet.row(live, "select curloc from vpndtls where vpid = 'V101'"));
    }

    @Test
    public void vehicleGoneFromTheStoredListOpensNothingThatCrashes() throws Exception {
        VLPNList1 list = Fleet.openList();
        Fleet.tapChild(list, 3, 5);
        // Kept so that TrackOptions can be reopened later for a vehicle the account no longer has.
        Intent options = shadowOf(list).getNextStartedActivity();
        // the map screen comes back while the list is open, and the account has lost its fourth vehicle
        Fleet.replace("vehicle,E100,V104,KA04GH3456\n", "");
        Robolectric.buildActivity(ViewOnMap1.class).setup();

        // Last Location for the removed vehicle opens the map screen but shows a toast and no
        // marker.
        Fleet.tapChild(list, 3, 4);
        CurrentLocation_Activity location = Fleet.follow(list, CurrentLocation_Activity.class);
        assertEquals("No Location Available", ShadowToast.getTextOfLatestToast());
        assertTrue(Fleet.map(location).markers.isEmpty());

        Fleet.tapChild(list, 3, 5);
        assertEquals("No value found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Replays the intent captured earlier, so TrackOptions runs for a vehicle that is no
        // longer stored.
        TrackOptions track = Robolectric.buildActivity(TrackOptions.class, options).setup().get();
        track.findViewById(R.id.btnLiveTracking).performClick();
        Fleet.follow(track, LiveTracking.class);
        assertEquals("No Location Available", ShadowToast.getTextOfLatestToast());
        // No assertion follows: the test passes as long as the timed updates for the missing
        // vehicle run without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /**
     * Opens the first vehicle's Tracking Options, fills the date and both times, and taps Route
     * Replay. It builds the started RouteReplay and returns the controller so the caller can end
     * it.
     */
    private static ActivityController<RouteReplay> replay(String date, String from, String to) {
        VLPNList1 list = Fleet.openList();
        Fleet.tapChild(list, 0, 5);
        TrackOptions options = Fleet.follow(list, TrackOptions.class);
        ((EditText) options.findViewById(R.id.txtDate)).setText(date);
        ((EditText) options.findViewById(R.id.txtFromTime)).setText(from);
        ((EditText) options.findViewById(R.id.txtToTime)).setText(to);
        options.findViewById(R.id.btnRouteReplay).performClick();
        return Robolectric.buildActivity(RouteReplay.class, shadowOf(options).getNextStartedActivity()).setup();
    }

    @Test
    public void routeReplayPlaysOneFixPerTwoSecondsAndPauses() {
        ActivityController<RouteReplay> controller = replay("2026-03-05", "08:00", "08:30");
        RouteReplay replay = controller.get();
        // Four stored fixes fall between 08:00 and 08:30 on that date.
        assertArrayEquals(new String[] {"4"}, Fleet.row(replay, "select count(*) from V101_routereplay"));
        TextView address = (TextView) replay.findViewById(R.id.lblAddress);
        GoogleMap map = Fleet.map(replay);

        // Every two seconds the next fix is shown as time and place: 08:00:00, then 08:10:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("08:00:00 MG Road, Bengaluru", address.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("08:10:00 Indiranagar, Bengaluru", address.getText().toString());
        assertEquals(12.9784, last(map).position.latitude, 1e-9);

        replay.onOptionsItemSelected(new RoboMenuItem(R.id.action_location_found));
        // After the pause item, four seconds (two steps' worth) leave the text unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("08:10:00 Indiranagar, Bengaluru", address.getText().toString());

        replay.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The refresh item resumes where the replay stopped, so the next step shows the third fix,
        // 08:20:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("08:20:00 Whitefield, Bengaluru", address.getText().toString());
        // There is one marker per fix shown so far; the second marker, no longer the newest,
        // carries the nlgreen icon.
        assertEquals(3, map.markers.size());
        assertEquals(R.drawable.nlgreen, map.markers.get(1).icon.resourceId);

        // the replay ends with the screen
        controller.pause().stop().destroy();
        // After destroy, a further two seconds brings no fourth fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("08:20:00 Whitefield, Bengaluru", address.getText().toString());
    }

    @Test
    public void routeReplayWithoutFixesOrAnswerTellsTheUser() {
        // A date with no fixes and empty times gives a dialog rather than a replay.
        replay("2026-03-01", "", "");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No Data available for the selected Date and Time", shadowOf(dialog).getMessage().toString());

        VLPNList1 list = Fleet.openList();
        Fleet.tapChild(list, 0, 5);
        TrackOptions options = Fleet.follow(list, TrackOptions.class);
        // With connections dropped, the replay screen shows a Connection fail toast and its
        // progress dialog is not showing.
        Fleet.dropConnections();
        options.findViewById(R.id.btnRouteReplay).performClick();
        RouteReplay replay = Fleet.follow(options, RouteReplay.class);
        assertEquals("Connection fail", ShadowToast.getTextOfLatestToast());
        assertFalse(replay.mProgress.isShowing());
    }
}
