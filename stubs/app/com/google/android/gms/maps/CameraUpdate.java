// Stand-in for Play services' CameraUpdate: a camera move, which the stand-in map does not draw.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
