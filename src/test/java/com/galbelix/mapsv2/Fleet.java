package com.galbelix.mapsv2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.sun.net.httpserver.HttpServer;

import eventserver.EventServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.function.Supplier;

import org.robolectric.Robolectric;

/** Test helper: the server replacement, started once in the test JVM, and the app's own login. */
final class Fleet {
    private static HttpServer server;
    private static File data;

    /** Gives the server a fresh copy of the shipped data and a fresh memory of sent alerts. */
    static void reset() throws Exception {
        if (server == null) {
            data = File.createTempFile("fleet", ".csv");
            server = EventServer.start(0, data);
            System.setProperty("mapsv2.url1", EventServer.url(server));
        }
        Files.copy(Paths.get("stubs/eventserver/data.csv"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server.removeContext(EventServer.PATH);
        server.createContext(EventServer.PATH, new EventServer(data));
    }

    /** Makes the server close each connection without an answer, as a failed network does. */
    static void dropConnections() {
        answer(null);
    }

    /** Makes the server give this body to every request; null closes the connection instead. */
    static void answer(String body) {
        server.removeContext(EventServer.PATH);
        server.createContext(EventServer.PATH, exchange -> {
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
    }

    static void append(String line) throws Exception {
        Files.write(data.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
    }

    static void replace(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Types the credentials into Login and taps button1; Login answers on its own thread, so callers await it. */
    static Login typeAndTapLogin(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText1)).setText(user);
        ((EditText) login.findViewById(R.id.editText2)).setText(password);
        login.findViewById(R.id.button1).performClick();
        return login;
    }

    /** Logs in as the shipped demo account and opens the screen Login starts. */
    static ViewOnMap1 openMap() {
        Login login = typeAndTapLogin("demo", "demo123");
        Intent next = await(() -> shadowOf(login).getNextStartedActivity());
        return Robolectric.buildActivity(ViewOnMap1.class, next).setup().get();
    }

    /** Starts the activity the given one started last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens the vehicle list the way the map screen does. */
    static VLPNList1 openList() {
        ViewOnMap1 map = openMap();
        map.findViewById(R.id.btnVList).performClick();
        return follow(map, VLPNList1.class);
    }

    /** Taps a child row of a vehicle in the list. */
    static void tapChild(VLPNList1 list, int group, int child) {
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.listView);
        view.expandGroup(group);
        view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    static GoogleMap map(Activity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static String[] row(Activity activity, String sql) {
        SQLiteDatabase db = activity.openOrCreateDatabase("AQUILA", 0, null);
        try (Cursor c = db.rawQuery(sql, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
            return row;
        }
    }

    /** Waits for another thread's result, running the main looper meanwhile. */
    static <T> T await(Supplier<T> result) {
        long end = System.currentTimeMillis() + 10000;
        T value;
        while ((value = result.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("timed out", value);
        return value;
    }
}
