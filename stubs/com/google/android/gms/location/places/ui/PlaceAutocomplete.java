/*
 * Stand-in for the Places SDK class of this name, not the real library: opens the stand-in picker
 * screen (PlaceAutocompleteActivity) and reads the place it returns.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    /** Result code for a failed pick; the Intent then carries a Status under EXTRA_STATUS. */
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_LAT = "place_lat";
    static final String EXTRA_LNG = "place_lng";
    static final String EXTRA_STATUS = "status";

    private PlaceAutocomplete() {
    }

    /** The place in a RESULT_OK Intent from the picker, or null if it carries none. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_NAME)) {
            return null;
        }
        return new Place(data.getStringExtra(EXTRA_NAME),
                new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static Status getStatus(Context context, Intent data) {
        return data.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        /**
         * The stand-in picker has a single full-screen form, so the mode does not change it.
         */
        public IntentBuilder(int mode) {
        }

        /**
         * The exceptions are those of the real SDK (no Play services); the stand-in picker is
         * part of the app and needs none, so it does not throw them.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
