// Stand-in for the Google Maps library, which is a renderer and is not served: it draws nothing
// and only keeps what the app hands it, for tests to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    /** The markers on the map, oldest first; Marker.remove() takes one off. */
    public final List<Marker> markers = new ArrayList<Marker>();
    /** The last camera update given by moveCamera or animateCamera. */
    public CameraUpdate camera;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public final void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update;
        if (callback != null) {
            callback.onFinish();
        }
    }
}
