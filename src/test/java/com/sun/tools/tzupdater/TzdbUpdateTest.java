/*
 * Drives tzdb.dat updates in a runtime folder holding a copy of the JDK's file: an update to 2099a
 * that backs up the old file, refusals of the same and of an older version, a forced downgrade to
 * 2098a, and a failed rename that leaves tzdb.dat as it was. Each run's progress is captured in
 * out.
 */
package com.sun.tools.tzupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.tools.tzupdater.utils.UtilsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TzdbUpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects what a TimezoneUpdater run prints; run clears it first, so the asserts see only the
     * last run.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Test
    public void updateThenRefusalsThenForce() throws Exception {
        File lib = tmp.newFolder("jre", "lib");
        File tzdb = new File(lib, "tzdb.dat");
        String jdkTzdb = UtilsHelper.toTzdbFileName(System.getProperty("java.home"));
        String oldID = UtilsHelper.getTzIDFromTZDB(jdkTzdb);
        Files.copy(new File(jdkTzdb).toPath(), tzdb.toPath());
        // java.home now names the temporary jre, whose lib holds only the copied tzdb.dat;
        // java.io.tmpdir points into the rule's folder too.
        System.setProperty("java.home", lib.getParent());
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
        String url2099a = TestSupport.tarball(tmp.getRoot(), "2099a").toURI().toString();
        String url2098a = TestSupport.tarball(tmp.getRoot(), "2098a").toURI().toString();

        // without -v only the url line prints
        run("-l", url2099a);
        assertEquals(Messages.printf("using.url", url2099a) + "\n", out.toString());
        assertEquals("tzdata2099a", UtilsHelper.getTzIDFromTZDB(tzdb.getPath()));
        // The replaced file is kept beside tzdb.dat, named after its old version ID.
        assertEquals(oldID, UtilsHelper.getTzIDFromTZDB(lib + "/tzdb.dat." + oldID));

        refused(Messages.printf("tzdata.version.same", "tzdata2099a"), "-v", "-u", url2099a);
        // 2098a is older than the installed 2099a, so a plain -l refuses; neither refusal may
        // write a backup.
        refused(Messages.printf("tzdata.version.later", "tzdata2099a", "tzdata2098a"), "-v", "-l", url2098a);
        assertEquals("tzdata2099a", UtilsHelper.getTzIDFromTZDB(tzdb.getPath()));
        assertFalse(new File(lib, "tzdb.dat.tzdata2099a").exists());

        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(stdout, true));
        try {
            // -f forces the downgrade; the compiler's progress goes to System.out rather than to
            // out, hence the redirect.
            run("-v", "-f", "-l", url2098a);
        } finally {
            System.setOut(saved);
        }
        assertTrue(stdout.toString().contains("Compiling TZDB version 2098a"));
        assertTrue(out.toString().endsWith(Messages.printf("state.validation.complete") + "\n"
                + Messages.printf("state.complete", "tzdata2098a") + "\n"));
        assertEquals("tzdata2098a", UtilsHelper.getTzIDFromTZDB(tzdb.getPath()));
        assertEquals("tzdata2099a", UtilsHelper.getTzIDFromTZDB(lib + "/tzdb.dat.tzdata2099a"));
        // Three files: tzdb.dat, the backup of the JDK's version and the backup of 2099a.
        assertEquals(3, lib.list().length);

        // a folder at the backup name stops the rename: the run fails and tzdb.dat stays
        File bkp = new File(lib, "tzdb.dat.tzdata2098a");
        bkp.mkdir();
        // A null message is expected on the exception; the reason is printed to out instead.
        refused(null, "-f", "-l", url2099a);
        assertTrue(out.toString().endsWith(Messages.printf("error.cannot.rename", tzdb, bkp) + "\n"));
        assertEquals("tzdata2098a", UtilsHelper.getTzIDFromTZDB(tzdb.getPath()));
    }

    private void run(String... args) throws Exception {
        out.reset();
        new TimezoneUpdater(args, new PrintStream(out, true)).run();
    }

    private void refused(String message, String... args) throws Exception {
        try {
            run(args);
            fail("not refused");
        } catch (TzRuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
