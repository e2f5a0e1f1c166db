// Stands in for com.google.android.gms.location.LocationSettingsRequest: what a settings check
// asks for. The stand-in's check answers for any provider, so the requests are not kept.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
