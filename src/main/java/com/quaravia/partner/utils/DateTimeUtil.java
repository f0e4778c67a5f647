/*
 * Converts between epoch milliseconds, server UTC timestamps and display strings. The FORMAT_
 * patterns feed SimpleDateFormat, and each method builds its own formatter per call, so no
 * formatter is shared between calls or threads. The ONE_ constants are unit sizes in milliseconds;
 * msToString and the two DHMS methods use them to split a length of time into days, hours, minutes
 * and seconds.
 */
package com.quaravia.partner.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {

    /**
     * The trailing Z is a quoted literal, so whatever parses this pattern must set the UTC zone
     * itself, as utcToLocal does.
     */
    public static final String FORMAT_SERVER_TIME_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String FORMAT_EEE_MMM_d_at_hhmm_a = "EEE, MMM d 'at' hh:mm a";
    public static final String FORMAT_hh_mm = "hh:mm a";
    public static final String FORMAT_MMM_dd_hh_mm_a = "MMM dd, hh:mm a";
    public static final String FORMAT_MMM_dd = "MMM dd";
    public static final String FORMAT_E_dd_MM_yyyy = "E, dd-MM-yyyy";
    public static final String FORMAT_dd_MM_yyyy = "dd/MM/yyyy";
    public static final String FORMAT_MM_yyyy = "MM/yyyy";
    public static final String FORMAT_MMM_yyyy = "MMM yyyy";
    public static final String FORMAT_MMM_dd_yyyy = "MMM dd, yyyy";


    public static final long ONE_SECOND = 1000;
    /**
     * SECONDS, MINUTES and HOURS count units per next unit; they are not sizes in milliseconds.
     */
    public static final long SECONDS = 60;

    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long MINUTES = 60;

    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long HOURS = 24;

    public static final long ONE_DAY = ONE_HOUR * 24;

    public static String getFormattedTime(long millis, String pattern) {

        // Uses the device's default time zone and locale. DateFormat.format accepts the boxed long
        // as epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(millis);
    }

    public static String getFormattedTime(long millis, String pattern, TimeZone timeZone) {

        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(timeZone);
        return format.format(millis);
    }

    public static String utcToLocal(String utcTime, String format) {

        // Parses in UTC and formats in the device zone, so 10:00:00.000Z shows as 12:00 on a UTC+2
        // device. Any parse error returns the input unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_SERVER_TIME_UTC);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf2 = new SimpleDateFormat(format);
        try {
            Date myDate = sdf.parse(utcTime);
            utcTime = sdf2.format(myDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return utcTime;
    }


    public static String localToUTC(String localTime, String format) {

        // Inverse of utcToLocal: reads localTime in the device zone and writes the server UTC
        // form. Only ParseException is caught, so a null input still throws.
        SimpleDateFormat sdfInput = new SimpleDateFormat(format);
        SimpleDateFormat sdfOutput = new SimpleDateFormat(FORMAT_SERVER_TIME_UTC);
        sdfOutput.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = sdfInput.parse(localTime);
            localTime = sdfOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return localTime;
    }


    public static String msToString(long ms) {
        // 3,725,000 ms gives 3725 s, so hours 1, mins 2 and secs 5, which prints "1:02:05". 65,000
        // ms gives "1:05", and 5,000 ms gives ":05" with a leading colon and no minutes.
        long totalSecs = ms / ONE_SECOND;
        long hours = totalSecs / 3600;
        long mins = (totalSecs / 60) % 60;
        long secs = totalSecs % 60;
        String minsString =
                (mins == 0)
                        ? "00"
                        : ((mins < 10)
                        ? "0" + mins
                        : "" + mins);

        String secsString =
                (secs == 0)
                        ? "00"
                        : ((secs < 10)
                        ? "0" + secs
                        : "" + secs);

        if (hours > 0) {

            return hours + ":" + minsString + ":" + secsString;
        } else {

            if (mins > 0)
                return mins + ":" + secsString;

            return ":" + secsString;
        }
    }


    public static String millisToLongDHMS(long duration) {
        StringBuffer res = new StringBuffer();
        // Anything under one second returns "0 second". Above that, seconds are never shown.
        if (duration >= ONE_SECOND) {
            long temp = 0;

            // 90,061,000 ms is one day, one hour, one minute and one second. Each step subtracts
            // its part and adds a comma only when at least a minute remains, giving "1 day, 1 hr,
            // 1 min".
            if (duration >= ONE_DAY) {
                temp = duration / ONE_DAY;
                if (temp > 0) {
                    duration -= temp * ONE_DAY;
                    res.append(temp).append(" day").append(temp > 1 ? "s" : "")
                            .append(duration >= ONE_MINUTE ? ", " : "");

                }
            }

            if (duration >= ONE_HOUR) {
                temp = duration / ONE_HOUR;
                if (temp > 0) {
                    duration -= temp * ONE_HOUR;
                    res.append(temp).append(" hr").append(temp > 1 ? "s" : "")
                            .append(duration >= ONE_MINUTE ? ", " : "");
                }
            }

            // Whatever is left under a minute is discarded. 30,000 ms reaches here with an empty
            // result and gives "0 min".
            temp = duration / ONE_MINUTE;
            duration -= temp * ONE_MINUTE;
            // Minutes follow a day or hour only when there are some, as the comma above says.
            if (temp > 0 || res.length() == 0) {
                res.append(temp).append(" min").append(temp > 1 ? "s" : "");
            }

            return res.toString();

        } else {
            return "0 second";
        }
    }

    public static String millisToShortDHMS(long duration) {
        String res = "";
        // 90,061,000 ms gives 90061 s, 1501 min and 25 h, so days 1, hours 1, minute 1 and second
        // 1, which prints "1d01:01:01". Under a day, the day part is left out.
        long totalSeconds = duration / ONE_SECOND;
        int second = (int) (totalSeconds % 60);
        long totalMinutes = totalSeconds / 60;
        int minute = (int) (totalMinutes % 60);
        long totalHours = totalMinutes / 60;
        int hours = (int) (totalHours % 24);
        int days = (int) (totalHours / 24);
        if (days == 0) {
            res = String.format("%02d:%02d:%02d", hours, minute, second);
        } else {
            res = String.format("%dd%02d:%02d:%02d", days, hours, minute, second);
        }
    return res;
    }

    /**
     * Shows only the largest nonzero unit: 3725 s gives "01 H", 125 s gives "02 Min", 45 s gives
     * "45 Sec" and 0 gives "00 Sec".
     */
    public static String getDurationString(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        StringBuffer time = new StringBuffer();

        if (hours != 0) {
             time.append(twoDigitString(hours) + " H");
        } else if (minutes != 0) {

            if (time.length() > 0) {
                time.append(" : " + twoDigitString(minutes) + " Min");
            } else {
                time.append(twoDigitString(minutes) + " Min");
            }
        } else {

            if (time.length() > 0) {
                time.append(" : " + twoDigitString(secs) + " Sec");
            } else {
                time.append(twoDigitString(secs) + " Sec");
            }
        }
        return time.toString();
    }

    /**
     * Same padding as CommonUtils.twoDigitString, but for int: 7 gives "07" and 0 gives "00".
     */
    public static String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }


}
