// Stand-in for the Google Maps library, which is a renderer and is not served: it draws nothing
// and only keeps what the app hands it, for tests to read.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** The drawable the icon was made from. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
