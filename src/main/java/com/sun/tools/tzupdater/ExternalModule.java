/*
 * Downloads a tzdata archive, unpacks it next to itself, adds bundled legacy zone files, writes a
 * VERSION marker and compiles the text sources into binary rule files, including a zip of zic
 * output. Every method is static and works on paths given by the caller, so the caller sets the
 * order. Extraction needs the archive to sit inside the directory that receives its entries.
 * compileToZiBinary needs its output directory to exist without a "zi" subdirectory.
 * compileTestFiles records the zone IDs the runtime reports, for later checks.
 */
package com.sun.tools.tzupdater;

import com.sun.tools.tzupdater.utils.TarInputStream;
import com.sun.tools.tzupdater.utils.TestDataGenerator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tools.javazic.Main;
import tools.tzdb.TzdbZoneRulesCompiler;

/**
 * ExternalModule handles downloading, extracting and compiling the time zone data.
 *
 */
class ExternalModule {

    static String tmpPath;
    static final String SHA512_SITE = "https://javadl-esd-secure.oracle.com/update/tzupdater/";

    /**
     * Will download the file from location "url" and saved into a file named "destPath" locally.
     *
     * @param url the url of the file to download
     * @param destPath the path and name to give to the downloaded file
     * @param quiet if true we won't log messages
     * @return the destPath
     * @throws IOException if the file is not found or the streams cannot be closed
     */
    protected static String downloadFile(String url, String destPath, boolean quiet)
            throws IOException {
        // Declared outside the try so the finally block can close whichever streams were opened.
        // protocol starts as "" so the timeout message still has a value if parsing fails first.
        InputStream input = null;
        OutputStream output = null;
        String protocol = "";

        try {
            URL u = new URL(url);
            protocol = u.getProtocol();

            // Only http, https and file URLs pass. Any other scheme, for example "ftp", raises
            // TzRuntimeException naming that scheme.
            if (!protocol.equals("http") && !protocol.equals("https") &&
                    !protocol.equals("file")) {
                throw new TzRuntimeException(
                        Messages.printf("unsupported.protocol", protocol));
            } else {
                // The 20,000 ms limit bounds only establishing the connection. Reads use the
                // connection's default timeout.
                URLConnection urlConnection = u.openConnection();
                //wait at most 20 seconds to connect
                urlConnection.setConnectTimeout(20 * 1000);
                //read data file
                input = new BufferedInputStream(urlConnection.getInputStream());
                output = new FileOutputStream(destPath);
                byte[] buffer = new byte[1024];
                int read;
                // Copies in chunks of up to 1024 bytes and writes only the count actually read, so
                // a short final chunk is written exactly.
                while ((read = input.read(buffer, 0, 1024)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
        } catch (FileNotFoundException e) {
            // Rethrown unchanged so callers can tell a missing resource from other I/O failures.
            // This catch must stay ahead of the IOException catch because it is a subclass.
            throw e;
        } catch (MalformedURLException e) {
            throw new TzRuntimeException(Messages.printf("bad.url", url), e);
        } catch (IOException e) {
            // Quiet mode reports the version as "N/A", logs the network notice and throws a bare
            // TzupdaterException. Verbose mode separates timeouts and unreachable hosts from other
            // download errors.
            if (quiet) {
                Logger.println(Messages.printf("tool.tzdata.version", "N/A\nIOException while accessing resource: " + url));
                Logger.println(Messages.printf("network.issue"));
                throw new TzupdaterException();
            } else {
                if (e instanceof SocketTimeoutException || e instanceof NoRouteToHostException) {
                    Logger.println(Messages.printf("network.issue"));
                    throw new TzRuntimeException(Messages.printf("network.issue.short", protocol), e);
                }
                throw new TzRuntimeException(Messages.printf("download.error", url), e);
            }
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
        // The success message is logged only when quiet is false.
        if (!quiet) {
            Logger.println("Downloaded file to " + destPath);
        }
        return destPath;
    }

    /**
     *  Will extract the files from .tar.gz archive
     *
     * @param dataFile the file to extract
     * @throws IOException if the archive cannot be read or the files cannot be written
     */
    protected static void extractFiles(String dataFile)
            throws IOException {
        InputStream input = null;
        // The destination is the archive's parent path up to the last separator, so
        // "/tmp/x/tz.tar.gz" extracts into "/tmp/x". A name with no separator makes substring(0,
        // -1) throw StringIndexOutOfBoundsException.
        String dstDir = dataFile.substring(0, dataFile.lastIndexOf(File.separator));
        File source = new File(dataFile);
        if (!source.canRead()) {
            throw new IOException("Cannot read " + dataFile);
        }
        try {
            input = new FileInputStream(source);
            // The gzip stream gets an 8192-byte (0x2000) buffer, and the tar reader sits on top of
            // it.
            TarInputStream tarInput = new TarInputStream(new GZIPInputStream(input, 0x2000));
            // Entry data is read through this buffered wrapper, while entries are advanced through
            // tarInput. Reassigning input makes the finally block close the whole chain.
            input = new BufferedInputStream(tarInput);
            TarInputStream.TarEntry entry = null;
            OutputStream output = null;
            byte[] buffer = new byte[0x2000];
            // Canonicalized once so every entry path is checked against the same resolved base.
            String basePath = new File(dstDir).getCanonicalPath();
            while ((entry = tarInput.getNextEntry()) != null) {
                try {
                    // Each entry is written to a file checked by resolveEntry and overwrites any
                    // existing file of that name.
                    output = new FileOutputStream(resolveEntry(basePath, entry.getName()));
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
            }
            // Runs only after every entry is extracted, so bundled legacy files replace archive
            // files with the same names.
            copyLegacyFiles(dstDir);
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Canonicalizes base plus entry name, which removes ".." and links, and then requires the
     * result to start with the base followed by a separator. With base "/d", entry "../e" gives
     * "/e" and fails, and a sibling such as "/dx/f" also fails.
     */
    private static File resolveEntry(String basePath, String name) throws IOException {
        File target = new File(basePath, name).getCanonicalFile();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.getPath().startsWith(prefix)) {
            throw new IOException("Archive entry outside of target directory: " + name);
        }
        return target;
    }

    /**
     * Copies six classpath resources under /data/legacy/ into dir, overwriting files there. A
     * missing resource yields a null stream and a NullPointerException at read.
     */
    private static void copyLegacyFiles(String dir) throws IOException {
        final String LEGACY_FILES[] = {"gmt",
            "jdk11_backward",
            "jdk11_backward_jsr310",
            "solar87",
            "solar88",
            "solar89"};
        byte[] buffer = new byte[0x2000];
        InputStream in = null;
        OutputStream out = null;

        // in and out are reused across iterations. Each pass closes them in finally before the
        // next resource opens.
        for (String f : LEGACY_FILES) {
            try {
                in = ExternalModule.class.getResourceAsStream("/data/legacy/" + f);
                out = new FileOutputStream(new File(dir, f));
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            }
        }
    }

    /* Writes the given version string to a file called VERSION in the given directory
     *
     */
    protected static void createVersionFile(String jdkPath, String version) throws IOException {
        OutputStream output = null;
        try {
            // Writes the version bytes exactly as given, with no trailing newline, replacing any
            // existing VERSION file.
            output = new FileOutputStream(new File(jdkPath, "VERSION"));
            output.write(version.getBytes("UTF-8"));
        } catch (IOException e) {
            // The IOException is turned into an unchecked RuntimeException whose message embeds
            // the original exception text.
            throw new RuntimeException("Issue while extracting " + e);
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }

    /*
     * Compile the given tzdb text database file into a binary file,
     * sending arguments to the zoneinfo JSR-310 compiler
     */
    protected static void compileToJSRBinary(String inFile, String outFile) {
        String[] args;
        // Verbose mode only appends "-verbose". The source directory and destination file are
        // passed as "-srcdir" and "-dstfile".
        if (TimezoneUpdater.getVerboseFlag()) {
            args = new String[]{"-srcdir", inFile, "-dstfile", outFile, "-verbose"};
        } else {
            args = new String[]{"-srcdir", inFile, "-dstfile", outFile};
        }
        TzdbZoneRulesCompiler.main(args);
    }

    /*
     * Compile the given tzdb text database file into a binary file,
     * sending arguments to the zic compiler
     */
    protected static void compileToZiBinary(String inFile, String outFile) throws IOException {
        // mkdir fails if "zi" already exists or outFile is missing, so a second run into the same
        // directory throws.
        String tmpZi = outFile + File.separator + "zi";
        File tmp = new File(tmpZi);
        if (!tmp.mkdir()) {
            throw new TzupdaterException("Problem creating temp directory " + tmp);
        }

        // A nonzero status from the compiler is treated as failure, before any zip is written.
        int ret = new Main(inFile, outFile, tmpZi).compile();
        if (ret != 0) {
            throw new TzupdaterException("Problem during compileToZiBinary");
        }
        // The files compiled into "zi" are packed into dynamic_tzdata.zip beside it. Entry names
        // are relative to "zi".
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(
                    new File(outFile, "dynamic_tzdata.zip"))));
            prepareZipFile(tmpZi, out, "");
        } catch (IOException ioe) {
            throw new TzupdaterException("Problem while creating rules in zip file " + ioe);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Walks the folder recursively and builds entry names from the accumulated prefix, so a file b
     * inside directory a becomes "a/b". Directories get their own entry ending in "/". A
     * non-directory input makes list() return null and the loop throw.
     */
    private static void prepareZipFile(String inputFolder, ZipOutputStream out, String prefix)
            throws IOException {
        File f = new File(inputFolder);
        String[] files = f.list();
        byte[] buf = new byte[0x2000];
        FileInputStream in = null;
        for (String o : files) {
            File fil = new File(f, o);
            if (fil.isDirectory()) {
                out.putNextEntry(new ZipEntry(prefix + o + "/"));
                prepareZipFile(fil.getPath(), out, prefix + fil.getName() + "/");
            } else {
                in = new FileInputStream(fil);
                try {
                    out.putNextEntry(new ZipEntry(prefix + fil.getName()));
                    for (int len = in.read(buf); len != -1; len = in.read(buf)) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // Closing the entry in finally ends each zip entry even when a read fails, so
                    // the next putNextEntry starts cleanly.
                    out.closeEntry();
                    in.close();
                }
            }
        }

    }

    /*
     * Generates serialized data files containing information about the
     * zones present after the tzdb upgrade, used in verification testing
     */
    protected static void compileTestFiles(String path) throws IOException {
        new TestDataGenerator(path);
        // Clean up internal time zone caches
        if (!TimezoneUpdater.isJSR310()) {
            Verifier.clearTzCaches();
        }
        // Record the available zone IDs
        TestDataGenerator.dumpIDs(TimeZone.getAvailableIDs());
    }
}
