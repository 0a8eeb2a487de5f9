/*
 * Feeds Verifier small test-data files and checks its errors, each tagged with a line number.
 * Offset mismatches and unknown zones are logged and make run return false while checking goes on;
 * a malformed line throws TzupdaterException.
 */
package com.sun.tools.tzupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerifierTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Logger writes errors here, since verify initializes it with this stream and verbose off.
     */
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    @Test
    public void mismatchesAndUnknownZonesFailAndGoOn() throws Exception {
        assertFalse(verify("America/New_York\t1500000000000\t-5:00\t0", "No/Such_Zone\t0\t0\t0",
                "UTC\t0\t0\t0"));
        // Only the first two lines produce errors, one line each; the matching UTC line adds none.
        String[] lines = errors.toString().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].endsWith(":1: the offsets of America/New_York differ from the test data"));
        assertTrue(lines[1], lines[1].endsWith(":2: time zone No/Such_Zone not found"));
    }

    @Test
    public void malformedLinesStopTheCheck() throws Exception {
        // A line with three fields fails as invalid test data, a non-numeric time as invalid data;
        // each message ends with the line's number.
        malformed(":2: invalid test data", "UTC\t0\t0\t0", "UTC\t0\t0");
        malformed(":1: invalid data", "UTC\tnoon\t0\t0");
    }

    private void malformed(String message, String... lines) throws Exception {
        try {
            verify(lines);
            fail("accepted " + Arrays.toString(lines));
        } catch (TzupdaterException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(message));
        }
    }

    private boolean verify(String... lines) throws Exception {
        Logger.init(false, new PrintStream(errors, true));
        // Returns Verifier's result; false here means some lines failed.
        return Verifier.run(write(lines).getPath(), null);
    }

    private File write(String... lines) throws Exception {
        File data = tmp.newFile();
        Files.write(data.toPath(), Arrays.asList(lines));
        return data;
    }
}
