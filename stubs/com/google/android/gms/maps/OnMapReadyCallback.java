/* Stand-in for the Google Maps SDK interface of this name, not the real library. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
