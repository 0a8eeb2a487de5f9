/*
 * STAND-IN: replaces the tzdb compiler of the Java runtime's own build, which no registry serves.
 * It takes the same arguments (-srcdir DIR -dstfile FILE [-verbose]), hands the parsing of the
 * tzdata sources and the building of the rules to threetenbp's compiler, and writes them in the
 * layout of the runtime's lib/tzdb.dat.
 */
package tools.tzdb;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.threeten.bp.zone.ZoneRules;

public class TzdbZoneRulesCompiler {

    private static final String[] SOURCES = {"africa", "antarctica", "asia", "australasia",
        "europe", "northamerica", "southamerica", "backward", "etcetera", "gmt",
        "jdk11_backward_jsr310"};

    public static void main(String[] args) {
        File srcDir = null;
        File dstFile = null;
        boolean verbose = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-srcdir")) {
                srcDir = new File(args[++i]);
            } else if (args[i].equals("-dstfile")) {
                dstFile = new File(args[++i]);
            } else if (args[i].equals("-verbose")) {
                verbose = true;
            }
        }
        try {
            compile(srcDir, dstFile, verbose);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("tzdb compiler: " + e.getCause().getMessage(), e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("tzdb compiler: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void compile(File srcDir, File dstFile, boolean verbose) throws Exception {
        String version = new String(Files.readAllBytes(new File(srcDir, "VERSION").toPath()), "UTF-8")
                .trim().replaceFirst("^tzdata", "");
        List<File> sources = new ArrayList<File>();
        for (String name : SOURCES) {
            File f = new File(srcDir, name);
            if (f.exists()) {
                sources.add(f);
            }
        }
        File leapSeconds = new File(srcDir, "leapseconds");
        leapSeconds.createNewFile();

        Class<?> c = Class.forName("org.threeten.bp.zone.TzdbZoneRulesCompiler");
        Constructor<?> ctor = c.getDeclaredConstructor(String.class, List.class, File.class, boolean.class);
        ctor.setAccessible(true);
        Object compiler = ctor.newInstance(version, sources, leapSeconds, verbose);
        accessible(c.getDeclaredMethod("compile")).invoke(compiler);
        SortedMap<String, ZoneRules> zones =
                (SortedMap<String, ZoneRules>) accessible(c.getDeclaredMethod("getZones")).invoke(compiler);
        Field linksField = c.getDeclaredField("links");
        linksField.setAccessible(true);
        Map<String, String> links = (Map<String, String>) linksField.get(compiler);

        // getZones leaves out UTC, GMT and GMT0, which the runtime needs: every Link is a region
        SortedMap<String, ZoneRules> regions = new TreeMap<String, ZoneRules>(zones);
        for (Map.Entry<String, String> link : links.entrySet()) {
            if (!regions.containsKey(link.getKey()) && zones.containsKey(link.getValue())) {
                regions.put(link.getKey(), zones.get(link.getValue()));
            }
        }
        write(dstFile, version, regions, links);
    }

    /**
     * Writes the layout of lib/tzdb.dat: the header and version, the region names, the rules
     * (equal rules once), the rule index of each region, then the aliases.
     */
    private static void write(File dstFile, String version, SortedMap<String, ZoneRules> regions,
            Map<String, String> links) throws Exception {
        Method ser = accessible(Class.forName("org.threeten.bp.zone.Ser")
                .getDeclaredMethod("write", Object.class, DataOutput.class));
        List<String> names = new ArrayList<String>(regions.keySet());
        List<ZoneRules> rules = new ArrayList<ZoneRules>(new LinkedHashSet<ZoneRules>(regions.values()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dstFile)));
        try {
            out.writeByte(1);
            out.writeUTF("TZDB");
            out.writeShort(1);
            out.writeUTF(version);
            out.writeShort(names.size());
            for (String name : names) {
                out.writeUTF(name);
            }
            out.writeShort(rules.size());
            for (ZoneRules rule : rules) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ser.invoke(null, rule, new DataOutputStream(bytes));
                out.writeShort(bytes.size());
                bytes.writeTo(out);
            }
            out.writeShort(names.size());
            for (int i = 0; i < names.size(); i++) {
                out.writeShort(i);
                out.writeShort(rules.indexOf(regions.get(names.get(i))));
            }
            List<String> aliases = new ArrayList<String>();
            for (String alias : links.keySet()) {
                if (regions.containsKey(alias) && regions.containsKey(links.get(alias))) {
                    aliases.add(alias);
                }
            }
            out.writeShort(aliases.size());
            for (String alias : aliases) {
                out.writeShort(names.indexOf(alias));
                out.writeShort(names.indexOf(links.get(alias)));
            }
        } finally {
            out.close();
        }
    }

    private static Method accessible(Method m) {
        m.setAccessible(true);
        return m;
    }
}
