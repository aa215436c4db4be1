/*
 * Static helpers shared across the app: a layout check for multi-pane use, conversion of a
 * "yyyy-MM-dd HH:mm:ss" timestamp into a localized date-time string, dp/px scaling by screen
 * density, a Wi-Fi connectivity check, and a relative "time ago" label. getReadableTime builds on
 * the chain millisToMinutes → millisToHours → millisToDays, so each coarser unit is derived from
 * the already truncated finer one.
 */
package es.brivolor.remoteformac;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AndroidUtils {

    /**
     * True only when the device is in landscape and its smallest width is at least 600dp, so a
     * large tablet held in portrait still returns false.
     */
    public static boolean deviceSupportMultiPane(Context c) {
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                c.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String formatDateTime(Context context, String timeToFormat) {

        // Stays empty when the input is null or cannot be parsed, so callers get "" rather than an
        // exception.
        String finalDateTime = "";

        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        if (timeToFormat != null) {
            Date date = null;
            try {
                date = iso8601Format.parse(timeToFormat);
            } catch (ParseException e) {
            }
            if (date != null) {
                long when = date.getTime();
                int flags = 0;
                flags |= DateUtils.FORMAT_SHOW_TIME;
                flags |= DateUtils.FORMAT_SHOW_DATE;
                flags |= DateUtils.FORMAT_ABBREV_MONTH;
                flags |= DateUtils.FORMAT_SHOW_YEAR;

                // The default zone's offset at that instant is added to the epoch millis before
                // DateUtils formats it with time, date, abbreviated month and year.
                finalDateTime = android.text.format.DateUtils
                        .formatDateTime(context, when + TimeZone.getDefault().getOffset(when), flags);
            }
        }
        return finalDateTime;
    }

    public static float dpFromPx(final Context context, final float px) {
        // For example, 48px at density 3.0 gives 16dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    public static int millisToMinutes(long millis) {
        // Integer division truncates, so 119,999 ms gives 1 minute; the long quotient is then cast
        // to int.
        return (int)(millis / (60 * 1000));
    }

    public static int millisToHours(long millis) {
        return millisToMinutes(millis) / 60;
    }

    public static int millisToDays(long millis) {
        return millisToHours(millis) / 24;
    }

    public static String getReadableTime(long time, Resources r) {
        long current = System.currentTimeMillis();

        long diff = current - time;

        int min = millisToMinutes(diff);
        int hours = millisToHours(diff);
        int days = millisToDays(diff);

        // Traced examples: a diff of 90 minutes gives min 90, hours 1, days 0, so "hour ago"; 36
        // hours gives days 1, so "yesterday"; a time in the future gives a negative diff, so min
        // is at most 1 and the result is "just now".
        if (days == 0) {
            if (hours == 0) {
                if (min <= 1 ) {
                    return r.getString(R.string.just_now);
                } else {
                    return r.getString(R.string.minutes_ago, min);
                }
            } else {
                if (hours == 1) {
                    return r.getString(R.string.hour_ago);
                } else {
                    return r.getString(R.string.hours_ago, hours);
                }
            }
        }
        if (days == 1) {
            return r.getString(R.string.yesterday);
        }
        return r.getString(R.string.days_ago, days);
    }
}
