// Stands in for com.google.android.gms.common.api.Api.
package com.google.android.gms.common.api;

public final class Api {
}
