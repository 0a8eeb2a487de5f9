package com.sun.tools.tzupdater.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Finds the time zone data of a Java runtime and reads its tzdata version.
 */
public class UtilsHelper {

    /**
     * Tag of the ZoneInfoMappings record that holds the version ID.
     */
    private static final int VERSION_TAG = 68;

    /**
     * Returns the path of lib/tzdb.dat, else of jre/lib/tzdb.dat, under javaHome, or null when
     * neither exists.
     */
    public static String toTzdbFileName(String javaHome) {
        return findInLib(javaHome, "tzdb.dat", false);
    }

    /**
     * Returns the path of the directory lib/zi, else of jre/lib/zi, under javaHome, or null when
     * neither exists.
     */
    public static String toZiDirName(String javaHome) {
        return findInLib(javaHome, "zi", true);
    }

    private static String findInLib(String javaHome, String name, boolean directory) {
        String[] libs = {"lib", "jre" + File.separator + "lib"};
        for (String lib : libs) {
            File f = new File(javaHome + File.separator + lib, name);
            if (directory ? f.isDirectory() : f.isFile()) {
                return f.getPath();
            }
        }
        return null;
    }

    /**
     * Reads the version of a tzdb.dat file: byte 1, "TZDB", the version count, then the version,
     * such as "2025a", which gives "tzdata2025a".
     */
    public static String getTzIDFromTZDB(String file) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            in.readByte();
            in.readUTF();
            in.readShort();
            return "tzdata" + in.readUTF();
        } finally {
            in.close();
        }
    }

    /**
     * Reads the version ID, such as "tzdata2013c", from ziDir/ZoneInfoMappings: "javazi\0" and a
     * version byte, then records of a tag byte, a two-byte length and the data.
     */
    public static String getTzID(String ziDir) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(
                new FileInputStream(new File(ziDir, "ZoneInfoMappings"))));
        try {
            in.skipBytes(8);
            while (true) {
                int tag = in.readByte();
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                if (tag == VERSION_TAG) {
                    return new String(data, "US-ASCII");
                }
            }
        } finally {
            in.close();
        }
    }
}
