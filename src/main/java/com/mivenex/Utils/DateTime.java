package com.mivenex.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTime {
    /**
     * Formats a time given in seconds or in milliseconds (below 10^11 it is taken as seconds).
     * In fmt, Y or y is the year, M or m the month, d the day, H the hour, i the minute and s the
     * second; "Ymd" gives yyyyMMdd. The last argument is not used.
     */
    public static String format(long time, String fmt, int reserved) {
        if (Math.abs(time) < 100000000000L)
            time *= 1000;
        StringBuilder pattern = new StringBuilder();
        for (char c : fmt.toCharArray()) {
            switch (c) {
                case 'Y': case 'y': pattern.append("yyyy"); break;
                case 'M': case 'm': pattern.append("MM"); break;
                case 'd': pattern.append("dd"); break;
                case 'H': pattern.append("HH"); break;
                case 'i': pattern.append("mm"); break;
                case 's': pattern.append("ss"); break;
                default: pattern.append('\'').append(c).append('\'');
            }
        }
        return new SimpleDateFormat(pattern.toString(), Locale.US).format(new Date(time));
    }

    /**
     * Parses text with a SimpleDateFormat pattern into seconds; 0 when it does not parse.
     */
    public static long parser(String text, String fmt) {
        try {
            return new SimpleDateFormat(fmt, Locale.US).parse(text).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
