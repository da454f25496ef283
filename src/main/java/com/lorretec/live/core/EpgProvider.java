package com.lorretec.live.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the EPG providers. The date keys of the epg table, the cloud EPG archive names and the
 * EPG requests all use dateFormat.
 */
public abstract class EpgProvider {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Parses the date key and returns the programs of that day, or null when the date cannot be
     * parsed.
     */
    public String fetchProgram(String date, String serviceId) {
        Date day;
        try {
            // The key must match yyyy-MM-dd. The result is midnight of that day in the default
            // time zone.
            day = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable key gives null, which is the same result as a day without programs.
            return null;
        }
        return getPrograms(day, serviceId);
    }

    /**
     * Returns one "HH:mm|name" line per program, or null.
     */
    public abstract String getPrograms(Date date, String serviceId);
}
