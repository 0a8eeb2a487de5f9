package com.sun.tools.tzupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.tools.tzupdater.utils.UtilsHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fixtures of the tests: tzdata tarballs made from src/test/resources/tzdata, and the update
 * of a stand-in lib/zi runtime.
 */
final class TestSupport {

    /**
     * Packs the fixture's zic files and a version file into dir/tzdataVERSION.tar.gz with tar, and
     * the given tar options, such as --format=pax.
     */
    static File tarball(File dir, String version, String... tarOptions) throws Exception {
        File src = new File(dir, "src" + version);
        src.mkdirs();
        for (File f : new File("src/test/resources/tzdata").listFiles()) {
            Files.copy(f.toPath(), new File(src, f.getName()).toPath());
        }
        Files.write(new File(src, "version").toPath(), (version + "\n").getBytes("US-ASCII"));
        File tgz = new File(dir, "tzdata" + version + ".tar.gz");
        List<String> command = new ArrayList<String>(Arrays.asList(tarOptions));
        command.addAll(0, Arrays.asList("tar", "czf", tgz.getPath()));
        command.addAll(Arrays.asList("-C", src.getPath(), "."));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return tgz;
    }

    /**
     * Updates a stand-in runtime with lib/zi at tzdata2013c to tzdata2099a, checks both folders
     * and the complete message, and returns what was printed on System.err.
     */
    static String ziUpdate(File dir) throws Exception {
        File zi = new File(dir, "jre/lib/zi");
        zi.mkdirs();
        DataOutputStream mappings = new DataOutputStream(new FileOutputStream(new File(zi, "ZoneInfoMappings")));
        mappings.write("javazi\0\1".getBytes("US-ASCII"));
        mappings.writeByte(68);
        mappings.writeUTF("tzdata2013c");
        mappings.close();
        System.setProperty("java.home", new File(dir, "jre").getPath());
        System.setProperty("java.io.tmpdir", dir.getPath());
        String url = tarball(dir, "2099a").toURI().toString();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            new TimezoneUpdater(new String[] {"-v", "-l", url}, new PrintStream(out, true)).run();
        } finally {
            System.setErr(stderr);
        }
        assertTrue(out.toString(), out.toString().contains(Messages.printf("state.complete", "tzdata2099a")));
        assertEquals("tzdata2099a", UtilsHelper.getTzID(zi.getPath()));
        assertEquals("tzdata2013c", UtilsHelper.getTzID(zi.getPath() + ".tzdata2013c"));
        return err.toString();
    }
}
