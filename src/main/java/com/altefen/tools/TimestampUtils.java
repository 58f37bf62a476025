package com.altefen.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 dates as the servers send and take them: "yyyy-MM-dd'T'HH:mm:ss", with an optional
 * fraction of a second and an optional zone ("Z" or "+01:00"). A date without a zone is local time.
 */
public final class TimestampUtils {

    private TimestampUtils() {
    }

    public static String getISO8601StringForCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Returns null only for text that is no such date.
     */
    public static Date parseISOString(String isoString) {
        if (isoString == null) {
            return null;
        }
        String text = isoString.trim().replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        String pattern = text.length() > 19 ? "yyyy-MM-dd'T'HH:mm:ssZ" : "yyyy-MM-dd'T'HH:mm:ss";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
