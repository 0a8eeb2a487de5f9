/*
 * Builds gzip tarballs with the system tar in pax and ustar formats and reads them back through
 * TarInputStream. It checks entry names, the skipping of directories and extended headers, the
 * skipping of unread bytes, byte contents and the end of the archive.
 */
package com.sun.tools.tzupdater.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TarInputStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheRegularFilesOfAPaxArchive() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "sub").mkdir();
        // 1500 bytes fill three 512-byte blocks, 1500 = 2 * 512 + 476, so 36 bytes of padding
        // follow that getNextEntry must also skip.
        byte[] big = new byte[1500];
        for (int i = 0; i < big.length; i++) {
            // Byte i holds i mod 256, so the first two reads give 0 and 1.
            big[i] = (byte) i;
        }
        Files.write(new File(src, "sub/big").toPath(), big);
        Files.write(new File(src, "version").toPath(), "2099a\n".getBytes("US-ASCII"));

        // pax: an extended header before each entry, and the directory sub/
        TarInputStream tar = open(src, "pax", "sub", "version");
        try {
            assertEquals("sub/big", tar.getNextEntry().getName());
            // the unread rest of an entry is skipped
            assertEquals(0, tar.read());
            assertEquals(1, tar.read());
            // The remaining 1498 bytes and the padding are discarded before the next header is
            // read.
            assertEquals("version", tar.getNextEntry().getName());
            assertArrayEquals("2099a\n".getBytes("US-ASCII"), readAll(tar));
            // The zero block at the end of the archive gives null.
            assertNull(tar.getNextEntry());
        } finally {
            tar.close();
        }
    }

    @Test
    public void joinsTheUstarPrefixAndName() throws Exception {
        // The path runs past the 100-byte name field, so tar splits it into prefix and name, which
        // getNextEntry joins with a slash.
        String dir = "a-folder-whose-name-is-long-enough-that-the-path-of-a-file-in-it-needs-the-prefix";
        File file = new File(tmp.newFolder("src", dir), "a-file-with-a-name-of-some-length");
        Files.write(file.toPath(), new byte[0]);
        TarInputStream tar = open(file.getParentFile().getParentFile(), "ustar", dir);
        try {
            assertEquals(dir + "/" + file.getName(), tar.getNextEntry().getName());
            // An empty file has size 0, so read returns -1 at once.
            assertEquals(-1, tar.read());
            assertNull(tar.getNextEntry());
        } finally {
            tar.close();
        }
    }

    private TarInputStream open(File dir, String format, String... files) throws Exception {
        File tgz = tmp.newFile();
        // -C makes the listed names relative to dir, and those relative names are what the entry
        // names are compared against.
        String[] command = {"tar", "czf", tgz.getPath(), "--format=" + format, "-C", dir.getPath()};
        String[] all = new String[command.length + files.length];
        System.arraycopy(command, 0, all, 0, command.length);
        System.arraycopy(files, 0, all, command.length, files.length);
        assertEquals(0, new ProcessBuilder(all).inheritIO().start().waitFor());
        return new TarInputStream(new GZIPInputStream(new FileInputStream(tgz)));
    }

    private static byte[] readAll(TarInputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[100];
        // Reads until -1, which marks the end of the current entry, not of the archive.
        for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
