/*
 * Process-wide mutable globals, both null until some code assigns them.
 */
package com.quaravia.partner.utils;

import android.location.Location;

public class Constants {

    public static Location globalLocation = null;
    public static String globalDToken = null;
}
