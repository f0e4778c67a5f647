/*
 * Stand-in for the drawroutemap class of this name, not the real library: no directions request
 * is made; the route is recorded on the map as a straight line from origin to destination.
 */
package com.ahmadrosid.lib.drawroutemap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

public class DrawRouteMaps {
    private static final DrawRouteMaps INSTANCE = new DrawRouteMaps();

    /** Without a network request the context is not needed. */
    public static DrawRouteMaps getInstance(Context context) {
        return INSTANCE;
    }

    public void draw(LatLng origin, LatLng destination, GoogleMap googleMap) {
        googleMap.addPolyline(new PolylineOptions().add(origin, destination));
    }
}
