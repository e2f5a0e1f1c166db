// Stand-in for Play services' Marker: a marker on the stand-in map, which draws no info window.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;

    public Marker(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
    }
}
