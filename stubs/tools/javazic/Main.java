/*
 * STAND-IN: a plain replacement for the zi compiler of Java 7 and older runtimes, whose binary
 * format no served package writes and nothing here can read. It lists the Zone and Link names of
 * the sources, writes an empty file for each name and a ZoneInfoMappings that holds the version, so
 * that the update of a lib/zi folder runs through; the files carry no rules.
 */
package tools.javazic;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

public class Main {

    private static final String[] SOURCES = {"africa", "antarctica", "asia", "australasia",
        "europe", "northamerica", "southamerica", "backward", "etcetera", "solar87", "solar88",
        "solar89", "gmt", "jdk11_backward"};

    private final String version;
    private final String srcDir;
    private final String dstDir;

    public Main(String version, String srcDir, String dstDir) {
        this.version = version;
        this.srcDir = srcDir;
        this.dstDir = dstDir;
    }

    /**
     * Returns 0 when done, 1 when no source was found or a file could not be read or written.
     */
    public int compile() {
        Set<String> names = new TreeSet<String>();
        boolean found = false;
        try {
            for (String source : SOURCES) {
                File f = new File(srcDir, source);
                if (!f.exists()) {
                    continue;
                }
                found = true;
                BufferedReader reader = new BufferedReader(new FileReader(f));
                try {
                    for (String line; (line = reader.readLine()) != null; ) {
                        String[] fields = line.split("\\s+");
                        if (fields[0].equals("Zone") && fields.length > 1) {
                            names.add(fields[1]);
                        } else if (fields[0].equals("Link") && fields.length > 2) {
                            names.add(fields[2]);
                        }
                    }
                } finally {
                    reader.close();
                }
            }
            if (!found) {
                System.err.println("no time zone source in " + srcDir);
                return 1;
            }
            for (String name : names) {
                File f = new File(dstDir, name);
                f.getParentFile().mkdirs();
                new FileOutputStream(f).close();
            }
            byte[] id = version.getBytes("US-ASCII");
            DataOutputStream out = new DataOutputStream(
                    new FileOutputStream(new File(dstDir, "ZoneInfoMappings")));
            try {
                out.write("javazi\0".getBytes("US-ASCII"));
                out.writeByte(1);
                out.writeByte(68);
                out.writeShort(id.length);
                out.write(id);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.err.println(e);
            return 1;
        }
        return 0;
    }

    public static void panic(String msg) {
        System.err.println(msg);
        System.exit(1);
    }
}
