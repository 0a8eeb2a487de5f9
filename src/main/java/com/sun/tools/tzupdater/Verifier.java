/*
 * Checks the time zone data the runtime now loads against a test file of tab-separated lines: zone
 * ID, epoch milliseconds, expected standard offset and expected DST offset. Unless running on JSR
 * 310, it first clears cached zone data by nulling runtime-internal static fields through
 * reflection. Mismatches are logged and make run return false. Malformed lines stop the loop, and
 * the error is thrown only after the reader is closed.
 */
package com.sun.tools.tzupdater;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import sun.util.calendar.ZoneInfo;
import sun.util.calendar.ZoneInfoFile;

/**
 * A class that verifies the integrity of the java.util.TimeZone after the update
 *
 */
class Verifier {

    /**
     * Verifies the time zones against the test data
     *
     * @param dd path of the test data file
     * @param toSkip list of timezones to ignore
     *
     * @return false if there is a failure
     */
    static boolean run(String dd, List toSkip) throws IOException {
        boolean result = true;
        if (!(TimezoneUpdater.isJSR310())) {
            clearTzCaches();
        }

        TextFileReader tfr = new TextFileReader(dd);
        String msg = null;
        try {
            for (String line; (line = tfr.getLine()) != null;) {
                // Fields are split on runs of tabs; any line without exactly four fields stops the
                // run with a format error.
                String[] fields = line.split("\t+");
                if (fields.length != 4) {
                    msg = dd + ":" + tfr.getLineNo() + ": invalid test data";
                    break;
                }
                String id = fields[0];
                if ((toSkip != null) && toSkip.contains(id)) {
                    continue;
                }

                TimeZone tz = TimeZone.getTimeZone(id);
                // TimeZone.getTimeZone falls back to GMT for unknown IDs, so a differing ID means
                // the zone is missing from the data.
                if (!tz.getID().equals(fields[0])) {
                    // tz not found
                    Logger.error(Messages.printf("test.tz.not.found", dd, tfr.getLineNo(), fields[0]));
                    result = false;
                    continue;
                }

                GregorianCalendar gc = new GregorianCalendar(tz);
                int offset = 0;
                int dstOffset = 0;
                try {
                    // A malformed number stops the loop; the error is thrown after the reader is
                    // closed.
                    gc.setTimeInMillis(Long.parseLong(fields[1]));
                    offset = parseOffset(fields[2]);
                    dstOffset = parseOffset(fields[3]);
                } catch (NumberFormatException nfe) {
                    msg = dd + ":" + tfr.getLineNo() + ": invalid data";
                    break;
                }
                // Both the raw offset and the DST saving in force at that instant must match.
                if ((gc.get(Calendar.ZONE_OFFSET) != offset) ||
                        (gc.get(Calendar.DST_OFFSET) != dstOffset)) {
                    // test failed
                    Logger.error(Messages.printf("test.failed", dd, tfr.getLineNo(), tz.getID()));
                    result = false;
                }
            }
        } finally {
            tfr.close();
        }
        if (msg != null) {
            throw new TzupdaterException(msg);
        }
        return result;
    }

    /**
     * Clears the cached time zone data via reflection
     */
    public static void clearTzCaches() {
        // Each row is a class followed by the names of static fields to set to null; absent fields
        // are skipped, and any other failure becomes a TzupdaterException.
        Object[][] objects = {
            {ZoneInfo.class, "aliasTable"},
            {ZoneInfoFile.class, "zoneInfoObjects", "zoneInfoMappings"},
        };

        try {
            for (Object[] o : objects) {
                Class c = (Class) o[0];
                for (int i = 1; i < o.length; i++) {
                    try {
                        Field f = c.getDeclaredField((String) o[i]);
                        f.setAccessible(true);
                        // just null them all out
                        f.set(null, null);
                    } catch (NoSuchFieldException nsme) {
                        // ignore since lots of fields won't be present
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("clearTzCaches failed: " + e);
            throw new TzupdaterException("clearTzCache failed", e);
        }
    }

    /**
     * Converts [-]h:mm[:ss] to milliseconds. For -5:30: 5*60 = 300, then (300+30)*60 = 19800
     * seconds; there is no second colon, so the result is -19800000.
     */
    private static int parseOffset(String offset) {
        // simply a fast parser for the offset string
        int msec = 0;
        if (offset.equals("0")) {
            return msec;
        }

        int index = 0;
        int signum = 1;
        if (offset.charAt(index) == '-') {
            signum = -1;
            index++;
        }

        // hh
        int hh = parseInt(offset, index);
        msec += hh * 60;
        // mm
        index = offset.indexOf(':', index) + 1;
        msec = (msec + parseInt(offset, index)) * 60;
        // ss;
        index = offset.indexOf(':', index);
        if (index >= 0) {
            index += 1;
            msec = msec + parseInt(offset, index);
        }
        msec *= 1000 * signum;
        return msec;
    }

    /**
     * Reads decimal digits from pos until a non-digit or the end; if there are no digits, it
     * returns 0.
     */
    private static int parseInt(String str, int pos) {
        int i = 0;
        int max = str.length();
        while (pos < max) {
            char c = str.charAt(pos);
            if (c < '0' || c > '9') {
                break;
            }
            i = i * 10 + (c - '0');
            pos++;
        }
        return i;
    }
}
