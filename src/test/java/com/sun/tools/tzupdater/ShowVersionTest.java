/*
 * Runs -V with HTTPS routed to a dead proxy and checks the printed tool version, the runtime's
 * tzdata version, N/A for the remote version and the network message. It then checks that -V with
 * another flag prints only the usage.
 */
package com.sun.tools.tzupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.tools.tzupdater.utils.UtilsHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;

public class ShowVersionTest {

    @Test
    public void versionOfflineThenWithAnotherFlagPrintsUsage() throws Exception {
        // the default url is reached through a proxy at a closed local port, so it fails at once
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
        // The expected runtime line comes from the tzdb.dat under the current java.home, so that
        // folder must hold one.
        String runtimeID = UtilsHelper.getTzIDFromTZDB(
                UtilsHelper.toTzdbFileName(System.getProperty("java.home")));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TimezoneUpdater(new String[] {"-V"}, new PrintStream(out, true)).run();
        String printed = out.toString();
        assertTrue(printed, printed.startsWith("tzupdater version " + Version.VERSION + "\n"
                + Messages.printf("jre.tzdata.version", runtimeID) + "\n"));
        // The remote lookup fails, so N/A is printed for the latest version, followed by the
        // IOException text.
        assertTrue(printed, printed.contains("N/A\nIOException while accessing resource: https://"));
        assertTrue(printed, printed.endsWith(Messages.printf("network.issue") + "\n"));

        ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(stdout, true));
        try {
            // With a null stream the usage goes to System.out, hence the redirect around this run.
            new TimezoneUpdater(new String[] {"-V", "-f"}, null).run();
        } finally {
            System.setOut(saved);
        }
        assertEquals(Messages.printf("usage") + "\n", stdout.toString());
    }
}
