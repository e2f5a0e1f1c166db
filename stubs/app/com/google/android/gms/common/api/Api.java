// Stands in for com.google.android.gms.common.api.Api: names a service a GoogleApiClient is built
// with (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {
}
