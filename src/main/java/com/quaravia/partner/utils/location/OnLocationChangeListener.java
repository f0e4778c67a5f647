/*
 * Callback that receives a location together with an integer error code.
 */
package com.quaravia.partner.utils.location;

import android.location.Location;

public interface OnLocationChangeListener {
    void onLocationChanged(Location locationResult, int errorCode);
}
