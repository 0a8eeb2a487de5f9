/*
 * Checks that downloadFile rejects an unsupported protocol, a malformed URL and a refused
 * connection with formatted messages, and reports a missing file URL as FileNotFoundException. It
 * also checks that an update run against a runtime folder without time zone data fails with the
 * no.zi message.
 */
package com.sun.tools.tzupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadErrorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadErrors() throws Exception {
        String dest = new File(tmp.getRoot(), "tzdata.tar.gz").getPath();
        // Binding to port 0 and closing at once yields a local port that nothing listens on, so
        // the request to it is refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/tzdata.tar.gz";
        downloadFails(Messages.printf("unsupported.protocol", "ftp"), "ftp://127.0.0.1/tzdata.tar.gz", dest);
        downloadFails(Messages.printf("bad.url", ":bad"), ":bad", dest);
        downloadFails(Messages.printf("download.error", closed), closed, dest);
        // A missing file URL fails with FileNotFoundException rather than TzRuntimeException.
        try {
            ExternalModule.downloadFile(new File(tmp.getRoot(), "none.tar.gz").toURI().toString(), dest, false);
            fail("missing file downloaded");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void runtimeWithoutTimeZoneData() throws Exception {
        // The empty jre folder holds neither tzdb.dat nor zi, so the run is expected to fail with
        // no.zi rather than with a download error for the absent tarball.
        System.setProperty("java.home", tmp.newFolder("jre").getPath());
        try {
            new TimezoneUpdater(new String[] {"-l", "file:///none.tar.gz"},
                    new PrintStream(new ByteArrayOutputStream())).run();
            fail("no time zone data accepted");
        } catch (TzRuntimeException e) {
            assertEquals(Messages.printf("no.zi"), e.getMessage());
        }
    }

    /**
     * Expects downloadFile to throw TzRuntimeException whose message equals the given formatted
     * text.
     */
    private static void downloadFails(String message, String url, String dest) throws Exception {
        try {
            ExternalModule.downloadFile(url, dest, false);
            fail(url + " downloaded");
        } catch (TzRuntimeException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
