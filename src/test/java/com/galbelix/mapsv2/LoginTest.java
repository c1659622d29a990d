/*
 * Robolectric tests of logging in and of what the map screen does with the login reply, run
 * against the local server that Fleet resets before each test. Login answers on its own thread, so
 * tests that need its result wait with Fleet.await, while the map screen finishes loading inside
 * setup(). The cases are: a stored login that skips the login screen on the next start, a wrong
 * password, no network, one marker per vehicle, credentials refused after login, an empty or
 * missing reply, and logout.
 */
package com.galbelix.mapsv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Fleet.reset();
    }

    @Test
    public void knownAccountIsStoredAndOpensTheMap() {
        Login login = Fleet.typeAndTapLogin("demo", "demo123");
        assertEquals(ViewOnMap1.class.getName(),
                Fleet.await(() -> shadowOf(login).getNextStartedActivity()).getComponent().getClassName());
        // Row id 1 of userdtls holds the stored login; status 1 marks the user as logged in, and
        // logout is later checked to reset it.
        assertArrayEquals(new String[] {"demo", "E100", "1"},
                Fleet.row(login, "select uname, entityid, status from userdtls where id = 1"));

        // a second start goes straight to the map
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // The second Login is checked right after setup without await, so its redirect must happen
        // during start-up itself.
        assertEquals(ViewOnMap1.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsToastAndStays() {
        Login login = Fleet.typeAndTapLogin("demo", "wrong");
        // await stops only on a non-null value, so the matching toast maps to true and anything
        // else to null.
        Fleet.await(() -> "Invalid Username or Password".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noConnectionShowsDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network cleared, the dialog is expected straight after the click,
        // without await.
        shadowOf(cm).setActiveNetworkInfo(null);
        Login login = Fleet.typeAndTapLogin("demo", "demo123");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No Data Connection Available.. Switch on Data", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void fleetMapHasOneMarkerPerVehicle() {
        ViewOnMap1 map = Fleet.openMap();
        assertArrayEquals(new String[] {"4"}, Fleet.row(map, "select count(*) from vpndtls"));
        assertArrayEquals(new String[] {"KA02CD5678", "Idle", "13.045", "77.62"},
                Fleet.row(map, "select vpno, vlpstat, lat, lng from vpndtls where vpid = 'V102'"));

        List<Marker> markers = Fleet.map(map).markers;
        assertEquals(4, markers.size());
        // Each title joins plate and status and each snippet gives the location; the vehicle with
        // no data gets No Data in both and the violet icon.
        String[][] expected = {
            {"KA01AB1234 Running", "Outer Ring Road, Marathahalli"},
            {"KA02CD5678 Idle", "Manyata Tech Park, Bengaluru"},
            {"KA03EF9012 No Data", "No Data"},
            {"KA04GH3456 Stop", "Silk Board, Bengaluru"}};
        int[] icons = {R.drawable.ngreen, R.drawable.nred, R.drawable.nviolet, R.drawable.nblack};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], markers.get(i).title);
            assertEquals(expected[i][1], markers.get(i).snippet);
            assertEquals(icons[i], markers.get(i).icon.resourceId);
        }
        // A tolerance of 1e-9 makes this an effectively exact check of the first vehicle's
        // latitude.
        assertEquals(12.9569, markers.get(0).position.latitude, 1e-9);
    }

    @Test
    public void refusedCredentialsSendTheUserBackToLogin() throws Exception {
        Login login = Fleet.typeAndTapLogin("demo", "demo123");
        Intent next = Fleet.await(() -> shadowOf(login).getNextStartedActivity());
        // Changing the password in the server data after login makes the map's own request fail.
        // The user should then be sent back to Login, with no markers and the progress dialog
        // closed.
        Fleet.replace("account,demo,demo123,", "account,demo,changed,");
        ViewOnMap1 map = Robolectric.buildActivity(ViewOnMap1.class, next).setup().get();
        assertEquals(Login.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Fleet.map(map).markers.isEmpty());
        assertFalse(map.mProgress.isShowing());
        // and the next start stays on Login
        assertNull(shadowOf(Robolectric.buildActivity(Login.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void mapWithoutAnswerOrVehiclesIsNotLeftLoading() {
        Login login = Fleet.typeAndTapLogin("demo", "demo123");
        Intent next = Fleet.await(() -> shadowOf(login).getNextStartedActivity());

        // A dropped connection and a reply holding only login PASS are two ways the map ends up
        // with no vehicles; in both, the progress dialog must be dismissed.
        Fleet.dropConnections();
        assertFalse(Robolectric.buildActivity(ViewOnMap1.class, next).setup().get().mProgress.isShowing());

        // a passed login whose reply holds no vehicle fields stores no vehicle
        Fleet.answer("[{\"login\":\"PASS\"}]");
        ViewOnMap1 map = Robolectric.buildActivity(ViewOnMap1.class, next).setup().get();
        assertEquals("No value found", ShadowToast.getTextOfLatestToast());
        assertTrue(Fleet.map(map).markers.isEmpty());
        assertFalse(map.mProgress.isShowing());
    }

    @Test
    public void logoutClearsStatusAndNextStartShowsLogin() {
        ViewOnMap1 map = Fleet.openMap();
        MenuItem logout = new RoboMenuItem(R.id.logout);
        map.onOptionsItemSelected(logout);
        // Logout sets the status to 0, which is why the next Login start stays on its own screen.
        assertArrayEquals(new String[] {"0"}, Fleet.row(map, "select status from userdtls where id = 1"));
        assertEquals(Login.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(Robolectric.buildActivity(Login.class).setup().get()).getNextStartedActivity());
    }
}
