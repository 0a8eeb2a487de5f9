package com.sun.tools.tzupdater.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;

/**
 * Writes the test data that Verifier checks java.util.TimeZone against, taken from java.time:
 * per zone a line at 1900-01-01T00:00Z and one at each transition before 2037, as
 * "ID TAB UTC millis TAB raw offset TAB DST offset", offsets as [-]h:mm[:ss] or 0.
 */
public class TestDataGenerator {

    private static final Instant START = Instant.parse("1900-01-01T00:00:00Z");
    private static final Instant END = Instant.parse("2037-01-01T00:00:00Z");

    private static String path;

    /**
     * Records the file that dumpIDs writes.
     */
    public TestDataGenerator(String path) {
        TestDataGenerator.path = path;
    }

    /**
     * Writes the test data of every ID that java.time knows; the others are left out.
     */
    public static void dumpIDs(String[] ids) throws IOException {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
        try {
            for (String id : ids) {
                ZoneRules rules;
                try {
                    rules = ZoneId.of(id, ZoneId.SHORT_IDS).getRules();
                } catch (DateTimeException e) {
                    continue;
                }
                for (Instant t = START; t != null && t.isBefore(END); ) {
                    out.println(id + "\t" + t.toEpochMilli()
                            + "\t" + toOffset(rules.getStandardOffset(t).getTotalSeconds())
                            + "\t" + toOffset((int) rules.getDaylightSavings(t).getSeconds()));
                    ZoneOffsetTransition next = rules.nextTransition(t);
                    t = (next == null) ? null : next.getInstant();
                }
            }
        } finally {
            out.close();
        }
    }

    private static String toOffset(int seconds) {
        if (seconds == 0) {
            return "0";
        }
        int abs = Math.abs(seconds);
        String offset = (seconds < 0 ? "-" : "") + abs / 3600 + ":" + String.format("%02d", abs / 60 % 60);
        return (abs % 60 == 0) ? offset : offset + ":" + String.format("%02d", abs % 60);
    }
}
