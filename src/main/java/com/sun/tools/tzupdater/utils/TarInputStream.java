package com.sun.tools.tzupdater.utils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the regular files of a tar archive (ustar, pax or GNU). getNextEntry moves to the next
 * file; the read methods then give its bytes, and -1 at its end. Directories, extended headers and
 * the other entry types are skipped.
 */
public class TarInputStream extends FilterInputStream {

    private static final int BLOCK_SIZE = 512;

    private final byte[] block = new byte[BLOCK_SIZE];
    /** Bytes of the current entry not read yet. */
    private long remaining = 0;
    /** Bytes after the current entry up to the next block. */
    private long padding = 0;

    public TarInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns the next regular file, or null at the end of the archive.
     */
    public TarEntry getNextEntry() throws IOException {
        while (true) {
            discard(remaining + padding);
            if (fill(block, BLOCK_SIZE) < BLOCK_SIZE || block[0] == 0) {
                // a zero block or the end of the stream ends the archive
                remaining = padding = 0;
                return null;
            }
            remaining = Long.parseLong("0" + field(124, 12).trim(), 8);
            padding = (BLOCK_SIZE - remaining % BLOCK_SIZE) % BLOCK_SIZE;
            byte type = block[156];
            if (type == '0' || type == 0) {
                String name = field(0, 100);
                String prefix = field(345, 155);
                return new TarEntry(prefix.isEmpty() ? name : prefix + "/" + name);
            }
        }
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    /**
     * Reads past n bytes of the underlying stream.
     */
    private void discard(long n) throws IOException {
        byte[] buf = new byte[BLOCK_SIZE];
        for (long left = n; left > 0; left -= BLOCK_SIZE) {
            int len = (int) Math.min(left, BLOCK_SIZE);
            if (fill(buf, len) < len) {
                throw new EOFException("truncated tar archive");
            }
        }
    }

    /**
     * Reads len bytes unless the stream ends first; returns how many were read.
     */
    private int fill(byte[] buf, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = in.read(buf, n, len - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    /**
     * The text of a header field, up to its first NUL byte.
     */
    private String field(int offset, int length) throws IOException {
        int end = offset;
        while (end < offset + length && block[end] != 0) {
            end++;
        }
        return new String(block, offset, end - offset, "UTF-8");
    }

    /**
     * A regular file of the archive.
     */
    public static class TarEntry {

        private final String name;

        TarEntry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
