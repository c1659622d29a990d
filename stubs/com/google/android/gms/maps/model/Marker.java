// Stand-in for the Google Maps library, which is a renderer and is not served: it draws nothing
// and only keeps what the app hands it, for tests to read.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    public final LatLng position;
    public final String title;
    public final String snippet;
    public BitmapDescriptor icon;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        this.map = map;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }
}
