package com.sun.tools.tzupdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a tzdata identifier. It is formed as "tzdata" followed by the version text
 * found in a tzdata directory.
 */
class DataConfiguration {
    private static final List configs = new ArrayList();
    private static DataConfiguration conf = null;
    // TZ DataFile version tzID, i.e. tzdata2009i
    private final String tzID;

    DataConfiguration(String tzID) {
        this.tzID = tzID;
    }

    static DataConfiguration getDataConfiguration(File dataDir) throws IOException {
        // Nothing here adds to configs, so this branch runs on every call and replaces conf each
        // time.
        if (configs.isEmpty()) {
            String tzID = null;
            TextFileReader reader = null;
            try {
                String line;
                // the version is read from the first line of the "version" file,
                // or from the VERSION= line of the Makefile if there is no version file
                File versionFile = new File(dataDir.getPath() + File.separator + "version");
                // A "version" file takes precedence. The Makefile is read only when that file does
                // not exist.
                if (!versionFile.exists()) {
                    // if not existing then try to find Makefile and read it
                    String makefile = dataDir.getPath() + File.separator + "Makefile";
                    File file = new File(makefile);
                    if (!file.canRead()) {
                        throw new TzupdaterException("Unable to read " + file.getPath());
                    }
                    reader = new TextFileReader(new FileInputStream(file));
                    while ((line = reader.getLine()) != null) {
                        if (line.startsWith("VERSION=")) {
                            int i = line.indexOf('=');
                            // Takes the trimmed text after the first '=', so "VERSION= 2009i"
                            // gives "tzdata2009i". Without such a line, tzID stays null.
                            tzID = "tzdata" + line.substring(i + 1, line.length()).trim();
                            break;
                        }
                    }
                } else {
                    if (!versionFile.canRead()) {
                        throw new TzupdaterException("Unable to read " + versionFile.getPath());
                    }
                    reader = new TextFileReader(new FileInputStream(versionFile));
                    // Only the first line is used, so "2009i " gives "tzdata2009i".
                    tzID = "tzdata" + reader.getLine().trim();
                }
                try {
                    conf = new DataConfiguration(tzID);
                } catch (Exception e) {
                    throw new TzupdaterException(e);
                }
            } finally {
                // reader is still null when the failure came before a file was opened.
                if (reader != null) {
                    reader.close();
                }
            }
        }
        return conf;
    }

    String getTzID(){
        return this.tzID;
    }
}
