/*
 * Mirrors a directions reply: a status string and a list of routes, each with an encoded overview
 * polyline string and its bounds.
 */
package com.quaravia.partner.net.response;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class DirectionsApiResponse {

    public String status;
    public List<Route> routes;


    public class Route {
        public OverviewPolyline overview_polyline;
        public LatLngBounds bounds;
    }

    public class OverviewPolyline {
        public String points;
    }
}
