/*
 * Parses command-line flags into static state, then updates a JRE's time zone data in place from a
 * downloaded tzdata archive. run first reads the installed data version from either the tzdb.dat
 * file or the zi directory. It then downloads and extracts the archive into a unique temporary
 * directory and compiles it to the matching binary form. It refuses an equal or older version
 * unless forced, swaps the new data in through backup renames, and verifies the result against
 * compiled test data. The constructor must run before run, since it sets the flags and initialises
 * the Logger, and the temporary directory is removed in a finally block.
 */
package com.sun.tools.tzupdater;

import com.sun.tools.tzupdater.converter.VanguardToRearguardConverter;
import com.sun.tools.tzupdater.utils.UtilsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class that processes the arguments, global-related printing and performs
 * the time zone data update for these arguments.
 *
 */
public class TimezoneUpdater {

    private static final String TZDATA_FILE = "dynamic_tzdata.zip";
    private static final String COMPAT_SUFFIX = ".compat";
    private static final String TEST_SUFFIX = ".test";
    private static final String SCRIPT_NAME = "pkg_resolve.sh";
    private static final String TZDB_RESOURCE_PATH = "/data/tzdb.dat";
    private static final String DEFAULT_URL = "https://www.iana.org/time-zones/repository/tzdata-latest.tar.gz";
    /**
     * Read once at class load, so the property must be set before the tool starts.
     */
    private static final boolean IS_FORCE_USE_OF_VANGUARD = forceUseOfVanguard();

    private final String vendor = System.getProperty("java.vendor");
    private final String jreVersion = System.getProperty("java.version");
    private final String javaHome = System.getProperty("java.home");
    private final String osName = System.getProperty("os.name");


    /**
     * Static state written by the constructor and run and read by the static accessors that other
     * classes use; currentID starts empty and holds the installed data version once run has read
     * it.
     */
    private static String currentID = "";
    private static boolean helpOnly;
    private static boolean showVersionOnly;
    private static boolean performUpdate;
    private static boolean forceUpdate;
    private static boolean jsr310;
    private static boolean verbose;
    private static String url = DEFAULT_URL;
    /**
     * Working directory for the download, conversion and compiled output, removed in run's finally
     * block.
     */
    private static File tmpDynamicDir = null;

    public TimezoneUpdater(String[] argv, PrintStream out) {
        int i = 0;
        if (argv.length == 0) {
            helpOnly = true;
        }
        // Verbose is found in a pre-pass so that a -v placed after -V, where the main loop stops,
        // is still counted.
        for(String arg : argv) {
            if (arg.equals("-v")||arg.equals("--verbose")){
                verbose = true;
                break;
            }
        }
        while (i < argv.length) {
            String arg = argv[i];
            // -h stops parsing at once, so later flags, even unknown ones, are not checked.
            if (arg.equals("-h") || arg.equals("--help")) {
                helpOnly = true;
                return;
            }
            else if (arg.equals("-V") || arg.equals("--version")) {
                // -V must be the only argument; with anything else, such as -V -v, usage is shown
                // instead.
                if (argv.length > 1) {
                    helpOnly = true;
                } else {
                    showVersionOnly = true;
                }
                break;
            }
            else if (arg.equals("-f") || arg.equals("--force")) {
                performUpdate = true;
                forceUpdate = true;
            }
            else if (arg.equals("-v") || arg.equals("--verbose")) {
            }
            else if (arg.equals("-l") || arg.equals("--location") ||
                    arg.equals("-u") || arg.equals("--update")) {
                // The next argument is taken as the URL only if it exists and does not start with
                // '-'; for example -u -f keeps the default URL and still sets force.
                if (i != argv.length - 1 && !argv[i + 1].startsWith("-")) {
                    url = argv[i + 1];
                    i+=1;
                }
                performUpdate = true;
            }
            else {
                // Logger is initialised here because the final init at the end of the constructor
                // is never reached on this path.
                Logger.init(true, out);
                Logger.error(Messages.printf("unknown.flag", arg));
                Logger.error(Messages.printf("usage", arg));
                throw new TzRuntimeException();
            }
            ++i;
        }
        // Version mode cannot be combined with an update, and -v without -l, -u or -f is treated
        // as a request for help.
        if ((performUpdate && showVersionOnly) || (!performUpdate && verbose)) {
            helpOnly = true;
        }
        // Version mode turns verbose on so the Logger prints the version lines in run.
        if (showVersionOnly) {
            verbose = true;
        }
        if (performUpdate && !helpOnly) {
            // Logger is forced on so the URL line always prints. The line below then
            // re-initialises it with the real verbose setting.
            Logger.init(true, out);
            Logger.println(Messages.printf("using.url", url));
        }
        Logger.init(verbose, out);
    }

    public void run() throws IOException {
        /* First check if the user asked for help */
        if (helpOnly) {
            System.out.println(Messages.printf("usage"));
            return;
        }
        // Version mode skips the JRE property lines and prints only the tool and data versions.
        if (!showVersionOnly) {
            Logger.println(Messages.printf("java.home", javaHome));
            Logger.println(Messages.printf("java.vendor", vendor));
            Logger.println(Messages.printf("java.version", jreVersion));
        }
        Logger.println("tzupdater version " + Version.VERSION);

        try {
            String ziFile = null;
            // A non-null tzdb file name marks a JSR 310 runtime; otherwise the zi directory must
            // exist or the run ends.
            String jsrFile = UtilsHelper.toTzdbFileName(javaHome);
            if (jsrFile != null) {
                jsr310 = true;
            }
            if (! isJSR310()) {
                /* Find the zi dir */
                ziFile = UtilsHelper.toZiDirName(javaHome);
                if (ziFile == null) {
                    throw new TzRuntimeException(Messages.printf("no.zi"));
                }
                currentID = UtilsHelper.getTzID(ziFile);
            } else {
                currentID = UtilsHelper.getTzIDFromTZDB(jsrFile);
            }
            Logger.println(Messages.printf("jre.tzdata.version", currentID));

            // The temp directory is created before the download so every intermediate file lands
            // in one place that the finally block deletes.
            tmpDynamicDir = getTempDir(System.getProperty("java.io.tmpdir"));
            // In version mode the download still happens so the downloaded data version can be
            // printed.
            ExternalModule.extractFiles(ExternalModule.downloadFile(url,
                    tmpDynamicDir + File.separator + "tzdata.tar.gz", showVersionOnly));

            /* Convert the vanguard data to rearguard unless running on
             * JSR310 or the use of vanguard data is forced.
             */
            if (!isJSR310() && !IS_FORCE_USE_OF_VANGUARD) {
                VanguardToRearguardConverter.convert(tmpDynamicDir);
            }
            // The configuration read from the extracted files supplies the version of the
            // downloaded data.
            DataConfiguration dc = DataConfiguration.getDataConfiguration(tmpDynamicDir);
            String dynamicTzVersion = dc.getTzID();
            Logger.println(Messages.printf("tool.tzdata.version", dynamicTzVersion));

            // Version mode stops here, after printing both versions and before anything in the JRE
            // is changed.
            if (showVersionOnly) {
                return;
            }
            /* Store the version of tzdata as name of a file */
            ExternalModule.createVersionFile(tmpDynamicDir.getPath(), dynamicTzVersion);
            if (isJSR310()) {
                // The JSR 310 output is written next to the installed tzdb file with a .dynamic
                // suffix, which updateTzDB later renames into place.
                ExternalModule.compileToJSRBinary(tmpDynamicDir.getPath(), jsrFile + ".dynamic");
            } else {
                ExternalModule.compileToZiBinary(dynamicTzVersion, tmpDynamicDir.getPath());
            }

            // The version check runs after compiling but before any rename, so a refused update
            // leaves only temporary files behind, and the finally block deletes them.
            checkIfSameVersion(dynamicTzVersion);

            if (!isJSR310()) {
                update(ziFile, currentID, dc);
            } else {
                updateTzDB(jsrFile + ".dynamic");
            }

            // Test data are compiled after the swap, so verification runs against the newly
            // installed data.
            ExternalModule.compileTestFiles(tmpDynamicDir + File.separator + "tzdata.test.dynamic");
            verify(dc, tmpDynamicDir + File.separator + "tzdata.test.dynamic");
            Logger.println(Messages.printf("state.complete", dynamicTzVersion));
        } catch (TzupdaterException ex) {
            if (!showVersionOnly)
                throw ex;
        }  finally {
            remove(tmpDynamicDir);
            // On JSR 310 the .dynamic file is deleted if the rename into place did not consume it.
            if (isJSR310()) {
                File tzdb = new File(UtilsHelper.toTzdbFileName(javaHome) + ".dynamic");
                if (tzdb.exists()) {
                    tzdb.delete();
                }
            }
        }
    }

    /**
     * Replaces the zi directory with two renames: the old directory moves to a backup named after
     * currentID, then the extracted directory takes its place. If the second rename fails, the
     * backup is renamed back and the run still ends with an exception.
     */
    private void update(String ziFile, String currentID, DataConfiguration dc) throws IOException {
        String newID = dc.getTzID();
        File zi = new File(ziFile);
        File ziParent = zi.getParentFile();
        // The renames need write access to the parent of the zi directory, so this is checked
        // before anything is extracted.
        if (!ziParent.canWrite()) {
            throw new TzRuntimeException(Messages.printf("not.writable", ziParent.getAbsolutePath()));
        }

        // A unique sibling name, such as zi.2024b or zi.2024b_1 when that exists, keeps earlier
        // directories intact.
        File newZi = getUniqueFile(ziFile, newID);

        try {
            extract(newZi, tmpDynamicDir + File.separator + TZDATA_FILE);
        } catch (IOException ex) {
            // A partial extraction is deleted so no half-filled directory is left beside the zi
            // directory.
            remove(newZi);
            throw ex;
        }
        File bkp = getUniqueFile(ziFile, currentID);

        /* rename the current zi dir to the backup name, then the extracted dir to the zi dir */
        Logger.println(Messages.printf("state.renaming", zi.getPath(), bkp.getPath()));
        if (!zi.renameTo(bkp)) {
            // Nothing in the JRE has changed yet, so removing the extracted copy is enough to
            // undo.
            remove(newZi);
            Logger.println(Messages.printf("state.failed"));
            throw new TzRuntimeException(Messages.printf("error.cannot.rename", zi, bkp));
        }
        Logger.println(Messages.printf("state.renaming", newZi.getPath(), zi.getPath()));
        if (!newZi.renameTo(zi)) {
            Logger.println(Messages.printf("state.failed"));
            Logger.error(Messages.printf("error.cannot.rename", newZi, zi));

            Logger.print(Messages.printf("state.restoring"));
            // The original data is restored; if even that rename fails, the zi directory is
            // missing and the error names it.
            if (!bkp.renameTo(zi)) {
                Logger.println();
                throw new TzRuntimeException(Messages.printf("error.cannot.restore", zi));
            } else {
                remove(newZi);
                throw new TzRuntimeException(Messages.printf("state.done"));
            }
        }
    }

    /**
     * Moves tzdb.dat to tzdb.dat.<currentID> and moves the compiled file in its place. An error is
     * logged, the backup is moved back if tzdb.dat was already moved, and the run ends.
     */
    private void updateTzDB(String tzDbFile) {
        File dirTemp = null;
        try {
            // Get the location of old files
            File libDir = new File(javaHome, "lib");
            // Newer layouts keep lib directly under java.home, older ones under java.home/jre/lib.
            if (!libDir.exists()) {
                libDir = new File(javaHome + File.separator +
                                 "jre" + File.separator + 
                                 "lib");
            }
            // A scratch directory is created in lib first; if that mkdir fails, the run ends
            // before tzdb.dat is touched.
            dirTemp = getTempDir(libDir.getAbsolutePath());

            File jsr310dat = new File(libDir, "tzdb.dat");

            // get backup name
            File bkp = new File(libDir, "tzdb.dat." + currentID);
            /* rename old dat to <dat>.<currentID>*/
            Logger.println(Messages.printf("state.renaming", jsr310dat.getPath(), bkp.getPath()));
            if (!jsr310dat.renameTo(bkp)) {
                Logger.println(Messages.printf("state.failed"));
                throw new TzRuntimeException(Messages.printf("error.cannot.rename", jsr310dat, bkp));
            }
            File tmp = new File(tzDbFile);
            /* rename tzdb.cur.dynamic to tzdb.dat in order to effect the updates*/
            Logger.println(Messages.printf("state.renaming", tmp.getPath(), jsr310dat.getPath()));
            if (!tmp.renameTo(jsr310dat)) {
                Logger.println(Messages.printf("state.failed"));
                // The original file is put back before failing so the runtime keeps working data.
                bkp.renameTo(jsr310dat);
                throw new TzRuntimeException(Messages.printf("error.cannot.rename", tmp, jsr310dat));
            }
        } catch (Exception ex) {
            String msg = ex.getMessage();
            if (msg != null) {
                Logger.error(msg);
            }
            throw new TzRuntimeException();
        } finally {
            remove(dirTemp);
        }
    }

    /**
     * Unless forced, compares version IDs as strings. An installed 2024a against a new 2024b gives
     * a negative result and the update proceeds. Equal IDs, or an installed ID that sorts later,
     * end the run.
     */
    private void checkIfSameVersion(String newID) {
        if (!forceUpdate) {
            int temp = currentID.compareTo(newID);
            if (0 == temp) {
                throw new TzRuntimeException(Messages.printf("tzdata.version.same", newID));
            } else if (0 < temp) {
                throw new TzRuntimeException(Messages.printf("tzdata.version.later", currentID, newID));
            }
        }
    }

    /**
     * Opens the zip at fn, unpacks it into dd, and closes the zip even when extraction fails.
     */
    private void extract(File dd, String fn) throws IOException {
        ZipFile zf = null;
        try {
            zf = new ZipFile(new File(fn));
            extractFromZipFile(dd, zf);
        } finally {
            if (zf != null) {
                zf.close();
            }
        }
    }

    private void extractFromZipFile(File dd, ZipFile zf) throws IOException {
        int BUFSIZE = 8192;
        InputStream in = null;
        Logger.print(Messages.printf("state.extracting"));
        // dd must not already exist, since mkdirs returns false for an existing directory and that
        // aborts extraction.
        if (!dd.mkdirs()) {
            Logger.println(Messages.printf("state.failed"));
            throw new IOException(Messages.printf("error.cannot.mkdir", dd));
        }
        // Directory entries are collected so their times can be set after all files are written.
        List<ZipEntry> l = new ArrayList<ZipEntry>(64);
        byte[] buf = new byte[BUFSIZE];
        for (Enumeration<?> i = zf.entries(); i.hasMoreElements(); ) {
            ZipEntry e = (ZipEntry) i.nextElement();
            File f = new File(dd, e.getName());
            // Entries whose canonical path falls outside dd, for example names containing ../, are
            // rejected.
            if (!isWithinDir(dd, f)) {
                Logger.println(Messages.printf("state.failed"));
                throw new IOException("invalid entry name: " + e.getName());
            }
            if (e.isDirectory()) {
                if (!f.mkdirs()) {
                    Logger.println(Messages.printf("state.failed"));
                    throw new IOException(Messages.printf("error.cannot.mkdir", f));
                }
                l.add(e);
            } else {
                OutputStream os = null;
                try {
                    os = new FileOutputStream(f);
                    in = zf.getInputStream(e);
                    // The entry's declared size bounds how many bytes are copied.
                    copy(in, os, e.getSize(), buf);
                } catch (FileNotFoundException fnf) {
                    Logger.println(Messages.printf("state.failed"));
                    throw fnf;
                } finally {
                    if (os != null) {
                        os.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                }
                // These File calls are guarded against NoSuchMethodError for runtimes that lack
                // them; each file gets the entry time and is then made read-only.
                try {
                    f.setWritable(true, true);
                } catch (NoSuchMethodError nsme) {}
                f.setLastModified(e.getTime());
                f.setReadOnly();
                try {
                    f.setExecutable(false);
                } catch (NoSuchMethodError nsme) {}
            }
        }
        /* Need to process the directories after closing the files they contain */
        for (ZipEntry e : l) {
            File f = new File(dd, e.getName());
            try {
                f.setWritable(true, true);
            } catch (NoSuchMethodError nsme) {}
            f.setLastModified(e.getTime());
        }
        Logger.println(Messages.printf("state.done"));
    }

    /**
     * Compares canonical paths with a separator appended to the base: for base /a/b, /a/b and
     * /a/b/x are accepted, while /a/bc/x is rejected.
     */
    private static boolean isWithinDir(File dir, File f) throws IOException {
        String base = dir.getCanonicalPath();
        String path = f.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Copies a classpath resource into dd under the same relative name, creating the parent
     * directory when the name has a directory level.
     */
    private void extractFile(File dd, String fileName) throws IOException {
        InputStream in = getClass().getResourceAsStream(fileName);
        if (in == null) {
            throw new TzupdaterException(fileName + " not found in bundle");
        }
        Logger.print(Messages.printf("state.extracting"));
        int BUFSIZE = 8192;
        byte[] buf = new byte[BUFSIZE];

        //Copy the resource from the jar
        File outFile = new File(dd, fileName);
        Logger.println("Creating: " + dd + File.separator    + ": " + fileName);
        OutputStream os = null;

        try {
            // For /pkg_resolve.sh the slash is at position 0, so no directory is made.
            int sep = fileName.lastIndexOf('/');
            // is there a directory level? (slash at pos 0 is ignored)
            if (sep  > 0) {
                File dir  = new File(outFile.getParent());
                // mkdirs returning false, including when the directory already exists, aborts the
                // copy.
                if (!dir.mkdirs()) {
                    Logger.error("Failed to make dir " + dir.getAbsolutePath());
                    throw new IOException("cannot make directory " + dir.getAbsolutePath());
                } else {
                    Logger.println("Need to make dir " + dir.getAbsolutePath());
                }
            }
            os = new FileOutputStream(outFile);
            copy(in, os, buf);
            Logger.println(Messages.printf("state.done"));
        } catch (FileNotFoundException fnf) {
            Logger.error(Messages.printf("state.failed"));
            throw fnf;
        } finally {
            if (os != null) {
                os.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Runs Verifier on the compiled test file dd and, only if every check passes, runs the package
     * database step.
     */
    private void verify(DataConfiguration dc, String dd) throws IOException {
        // Null means no time zone is skipped.
        List<String> toSkip = null;
        Logger.println(Messages.printf("state.validating", dc.getTzID()));

        // run the verification
        if (!Verifier.run(dd, toSkip)) {
            Logger.println();
            throw new TzRuntimeException(Messages.printf("state.validation.failed"));
        }
        Logger.println(Messages.printf("state.validation.complete"));
        correctPackageDB();
    }

    /**
     * Copies at most n bytes and stops early if the stream ends; for n of 20000 and an 8192-byte
     * buffer, it reads 8192, 8192 and then 3616 bytes.
     */
    private void copy(InputStream in, OutputStream out, long n, byte[] buf) throws IOException {

        while (n > 0) {
            int sz =  in.read(buf, 0, Math.min((int) n, buf.length));
            if (sz <= 0) {
                break;
            }
            out.write(buf, 0, sz);
            n -= sz;
        }
    }

    /**
     * Deletes f depth-first so each directory is emptied before its own delete; null or missing
     * paths are ignored.
     */
    public static void remove(File f) {
        if ((f == null) || !f.exists()) {
            return;
        }
        File[] children = f.listFiles();
        for (File child : children) {
            if (child.isDirectory()) {
                remove(child);
            } else {
                child.delete();
            }
        }
        f.delete();
    }

    /**
     * Copies while the stream reports available bytes, capping each read at the smaller of that
     * count and the buffer size.
     */
    private void copy(InputStream in, OutputStream out, byte[] buf) throws IOException {
        while (in.available() > 0) {
            int sz = in.read(buf, 0, (in.available() > buf.length) ? buf.length : in.available());
            if (sz <= 0) {
                break;
            }
            out.write(buf, 0, sz);
        }
    }

    /**
     * Returns fn.ext if no such file exists, otherwise the first free name among fn.ext_1,
     * fn.ext_2 and so on; nothing is created, so callers create the file themselves.
     */
    private static File getUniqueFile(String fn, String ext) {
        File f = new File(fn + "." + ext);
        if (f.exists()) {
            int i = 1;
            do {
                f = new File(fn + "." + ext + "_" + i++);
            } while (f.exists());
        }
        return f;
    }

    /**
     * On SunOS only, unpacks the bundled pkg_resolve.sh into a scratch directory under lib and
     * runs it with ksh on the java binary path, echoing its output. Failures are logged and not
     * rethrown, so verify still completes.
     */
    void correctPackageDB() throws IOException {
        /* Only needed on Solaris */
        if (!(osName.toLowerCase().startsWith("sunos"))) {
            return;
        }
        File dirTemp = null;
        Process proc=null;
        InputStreamReader isr=null;
        BufferedReader br=null;

        try {
            // Get the location of old files
            File libDir = new File(javaHome, "lib");
            if (!libDir.exists()) {
                libDir = new File(javaHome + File.separator +
                                 "jre" + File.separator + 
                                 "lib");
            }
            dirTemp = getTempDir(libDir.getAbsolutePath());
            // extract the packaging script pkg_resolve.sh to temp directory -
            extractFile(dirTemp, "/" + SCRIPT_NAME);

            File binDir = new File(javaHome, "bin");
            if (!binDir.exists()) {
                binDir = new File(javaHome + File.separator + "jre" + File.separator + "bin");
            }

            /* Run the script pkg_resolve.sh on the java binary
            pkg_resolve.sh [java location]
             */
            proc = Runtime.getRuntime().exec("/bin/ksh " + dirTemp.getAbsolutePath() + "/" + SCRIPT_NAME + " " + binDir+File.separator+"java");
            InputStream inputstream = proc.getInputStream();
            isr = new InputStreamReader(inputstream);
            br = new BufferedReader(isr);
            String line;
            // Output is read to the end before waitFor, so the child cannot stall on a full output
            // pipe.
            while ((line = br.readLine()) != null) {
                System.out.println(line);
            }
            try {
                if (proc.waitFor() != 0) {
                    System.err.println("exit value = " + proc.exitValue());
                }
            } catch (InterruptedException e) {
                System.err.println(e);
            }
        } catch (Exception ex) {
            String msg = ex.getMessage();
            if (msg != null) {
                Logger.error(msg);
            }
        } finally {
            if (isr!=null) isr.close();
            if (br!=null) br.close();
            remove(dirTemp);
        }
    }

    /**
     * Creates a new directory named tz.tmp, or tz.tmp_1 and so on, under path; failing to create
     * it ends the run.
     */
    private static File getTempDir(String path) {
        File f = getUniqueFile(path + File.separator + "tz", "tmp");
        if (!f.mkdir()) {
            throw new TzRuntimeException(Messages.printf("nocreate.tempdir", f.getAbsolutePath()));
        }
        return f;
    }

    /**
     * Return true if verbose is requested.
     */
    static boolean getVerboseFlag() {
        // Version mode sets verbose internally but still reports false here.
        return (verbose && (!showVersionOnly));
    }

    /**
     * Return true if running in JSR310.
     */
    static boolean isJSR310() {
        return jsr310;
    }

    /**
     * Return true if the system property "tzupdater.forceUseOfVanguard" is set.
     */
    private static boolean forceUseOfVanguard() {
        // The property is read inside doPrivileged so the read runs with this class's own
        // permissions when a security manager is installed.
        String force = AccessController.doPrivileged(new PrivilegedAction<String>() {
            @Override
            public String run() {
                return System.getProperty("tzupdater.forceUseOfVanguard");
            }
        });

        if (force == null) {
            return false;
        }

        // A present but empty value, as from -Dtzupdater.forceUseOfVanguard, counts as true;
        // otherwise only a case-insensitive true counts.
        return (force.isEmpty()) || Boolean.parseBoolean(force);
    }

    public static void main(String[] argv) {
        try {
            new TimezoneUpdater(argv, null).run();
        } catch (TzupdaterException ex) {
            throw (ex);
        } catch (Exception ex) {
           String msg = ex.getMessage();
           Throwable cause = ex.getCause();
           // The message is logged for a TzRuntimeException, or for an exception whose cause is
           // some other type. Other non-TzRuntimeException failures are logged by their toString.
           // A TzRuntimeException with no message logs nothing here.
           if ((msg != null) &&
                    (((cause != null) && !(cause instanceof TzRuntimeException)) ||
                    (ex instanceof TzRuntimeException))) {
                Logger.error(msg);
            } else if (!(ex instanceof TzRuntimeException)) {
                Logger.error(ex.toString());
           }
           // Verbose mode rethrows instead of exiting, which keeps the stack trace.
           if (verbose) {
               throw new TzRuntimeException(ex);
           } else {
               System.exit(1);
           }
        }
    }
}
