// Stand-in for Play services' MarkerOptions: what a marker is made from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String title;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
