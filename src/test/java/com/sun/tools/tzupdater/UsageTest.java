/*
 * Checks that an unknown flag makes the constructor throw after printing the flag error and the
 * usage, that -v alone makes run print the usage, and that Version.main prints the version string.
 */
package com.sun.tools.tzupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UsageTest {

    @Test
    public void unknownFlagThenUsageErrorPrintUsage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The constructor itself rejects -x, before any run.
            new TimezoneUpdater(new String[] {"-x"}, new PrintStream(out, true));
            fail("-x accepted");
        } catch (TzRuntimeException expected) {
        }
        String usage = Messages.printf("usage");
        assertTrue(usage.contains("--location") && usage.contains("--force") && usage.contains("--version"));
        assertEquals(Messages.printf("unknown.flag", "-x") + "\n" + usage + "\n", out.toString());

        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(stdout, true));
        try {
            // -v without an update is a usage error
            new TimezoneUpdater(new String[] {"-v"}, null).run();
            Version.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        // The usage comes from the -v run with its null stream, and the version line from
        // Version.main.
        assertEquals(usage + "\n" + "2.3.2-b02\n", stdout.toString());
    }
}
