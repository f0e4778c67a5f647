/*
 * Static UI helpers with no state: a colored Snackbar, text labels for account and billing type
 * codes, distance and duration strings, zero padding, and a Google Static Maps image URL built
 * around an encoded route polyline.
 */
package com.quaravia.partner.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.quaravia.partner.R;

public class CommonUtils {

    // Show SnackbarMsg
    public static void ShowSnack(Activity oActiivty, String msg, int bgcColor, int textColor) {
        // Anchors the Snackbar on the activity's content view and recolors its own text view. Any
        // exception, such as a null activity or a missing view, is printed and swallowed, and no
        // message shows.
        try {
            Snackbar snackbar = Snackbar.make(oActiivty.getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(bgcColor);
            TextView textView = snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(textColor);
            snackbar.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Maps 0 and 1 to labels. Any other code returns null, so callers must handle null.
     */
    public static String  getAccountType(int accountType){
        String sType=null;
        switch (accountType) {
            case 0:
                sType="Saving";
                break;
            case 1:
                sType="Checking/Current";
                break;
            default:
                break;
        }
        return sType;
    }
    /**
     * Same scheme as getAccountType: 0 and 1 map to labels, and anything else gives null.
     */
    public static String getBillingType(int billingType){
        String sType=null;
        switch (billingType) {
            case 0:
                sType="Personal";
                break;
            case 1:
                sType="Company";
                break;
            default:
                break;
        }
        return sType;
    }
    public static String getDistance(long meter){

        // Divides as a double with no rounding, so 1500 m gives "1.5 Km", 1000 m gives "1.0 Km"
        // and 1234 m gives "1.234 Km".
        String distance= meter / 1000.0+" Km";
        return distance;
    }

    public static String getDurationString(long seconds) {

        // Seconds are dropped and a dot separates the fields: 3725 s gives hours 1 and minutes 2,
        // so "01.02 Hrs".
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);

        return twoDigitString(hours) + "." + twoDigitString(minutes) + " Hrs";
    }

    public static String twoDigitString(long number) {

        // Pads one-digit values: 0 gives "00", 7 gives "07" and 42 gives "42". -5 also passes the
        // second test and gives "0-5".
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    public static String getStaticMapImageUrl(String encodedPolyline) {
        // The route polyline goes into the path parameter as given, without escaping. %7C is the
        // encoded pipe that separates the style rules, and the image is fixed at zoom 15 as a
        // 680x300 PNG.
        String url="https://maps.googleapis.com/maps/api/staticmap?path=color:black%7Cweight:3%7C"+encodedPolyline+"&zoom=15&format=png&maptype=roadmap" +
                "&style=element:labels.text.fill%7Ccolor:0x7c93a3%7Clightness:-10" +
                "&style=feature:administrative.country%7Celement:geometry%7Cvisibility:on" +
                "&style=feature:administrative.country%7Celement:geometry.stroke%7Ccolor:0xa0a4a5" +
                "&style=feature:administrative.province%7Celement:geometry.stroke%7Ccolor:0x62838e" +
                "&style=feature:landscape%7Celement:geometry.fill%7Ccolor:0xdde3e3" +
                "&style=feature:landscape.man_made%7Celement:geometry.stroke%7Ccolor:0x3f4a51%7Cweight:0.30" +
                "&style=feature:poi%7Cvisibility:simplified" +
                "&style=feature:poi.attraction%7Cvisibility:on" +
                "&style=feature:poi.business%7Cvisibility:off" +
                "&style=feature:poi.government%7Cvisibility:off" +
                "&style=feature:poi.park%7Cvisibility:on" +
                "&style=feature:poi.place_of_worship%7Cvisibility:off" +
                "&style=feature:poi.school%7Cvisibility:off" +
                "&style=feature:poi.sports_complex%7Cvisibility:off" +
                "&style=feature:road%7Csaturation:-100%7Cvisibility:on" +
                "&style=feature:road%7Celement:geometry.stroke%7Cvisibility:on" +
                "&style=feature:road.arterial%7Celement:labels.icon%7Csaturation:-7%7Cinvert_lightness:true%7Clightness:3%7Cgamma:1.80%7Cweight:0.01" +
                "&style=feature:road.highway%7Celement:geometry.fill%7Ccolor:0xbbcacf" +
                "&style=feature:road.highway%7Celement:geometry.stroke%7Ccolor:0xbbcacf%7Clightness:0%7Cweight:0.50" +
                "&style=feature:road.highway%7Celement:labels%7Cvisibility:on" +
                "&style=feature:road.highway%7Celement:labels.text%7Cvisibility:on" +
                "&style=feature:road.highway.controlled_access%7Celement:geometry.fill%7Ccolor:0xffffff" +
                "&style=feature:road.highway.controlled_access%7Celement:geometry.stroke%7Ccolor:0xa9b4b8" +
                "&style=feature:transit%7Cvisibility:off" +
                "&style=feature:water%7Celement:geometry.fill%7Ccolor:0xa3c7df&size=680x300";

        return url;
    }
}
