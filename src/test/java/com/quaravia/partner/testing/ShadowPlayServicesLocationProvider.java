package com.quaravia.partner.testing;

import android.content.Context;
import android.location.Location;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;
import io.nlopez.smartlocation.location.providers.LocationManagerProvider;
import io.nlopez.smartlocation.utils.Logger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: on a phone the fused location behind this provider comes from the Google Play
 * services program, which is not installed here; the device's own location manager gives the
 * fixes instead.
 */
@Implements(LocationGooglePlayServicesProvider.class)
public class ShadowPlayServicesLocationProvider {

    private final LocationManagerProvider device = new LocationManagerProvider();

    @Implementation
    protected void init(Context context, Logger logger) {
        device.init(context, logger);
    }

    @Implementation
    protected void start(OnLocationUpdatedListener listener, LocationParams params, boolean singleUpdate) {
        device.start(listener, params, singleUpdate);
    }

    @Implementation
    protected void stop() {
        device.stop();
    }

    @Implementation
    protected Location getLastLocation() {
        return device.getLastLocation();
    }
}
