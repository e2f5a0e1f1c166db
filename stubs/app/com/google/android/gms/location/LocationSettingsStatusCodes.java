// Stands in for com.google.android.gms.location.LocationSettingsStatusCodes: the codes of a
// settings check's status.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
