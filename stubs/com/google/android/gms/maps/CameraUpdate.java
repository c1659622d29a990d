// Stand-in for the Google Maps library, which is a renderer and is not served: it draws nothing
// and only keeps what the app hands it, for tests to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** What the camera is moved to; null where the update leaves it. */
    public final LatLng target;
    public final LatLngBounds bounds;
    /** The zoom level, or -1 where the update leaves it. */
    public final float zoom;

    CameraUpdate(LatLng target, LatLngBounds bounds, float zoom) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
    }
}
