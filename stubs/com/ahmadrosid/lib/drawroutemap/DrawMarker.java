/* Stand-in for the drawroutemap class of this name: puts one titled marker with a drawable icon on the map, not the real library. */
package com.ahmadrosid.lib.drawroutemap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class DrawMarker {
    private static final DrawMarker INSTANCE = new DrawMarker();

    /** The icon is kept as its drawable id, so the context is not needed. */
    public static DrawMarker getInstance(Context context) {
        return INSTANCE;
    }

    public void draw(GoogleMap googleMap, LatLng location, int drawableResId, String title) {
        googleMap.addMarker(new MarkerOptions().position(location).title(title)
                .icon(BitmapDescriptorFactory.fromResource(drawableResId)));
    }
}
