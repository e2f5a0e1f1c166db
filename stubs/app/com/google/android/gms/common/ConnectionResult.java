// Stands in for com.google.android.gms.common.ConnectionResult (Google Play services): the
// availability answer. Play services are always there in this stand-in.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
