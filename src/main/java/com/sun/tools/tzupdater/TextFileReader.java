package com.sun.tools.tzupdater;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a UTF-8 text line by line and counts the lines it has returned.
 */
class TextFileReader {

    private final BufferedReader reader;
    private int lineNo = 0;

    TextFileReader(InputStream in) throws IOException {
        reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    }

    TextFileReader(String path) throws IOException {
        this(new FileInputStream(path));
    }

    /**
     * Returns the next line, or null at the end.
     */
    String getLine() throws IOException {
        String line = reader.readLine();
        if (line != null) {
            lineNo++;
        }
        return line;
    }

    /**
     * Returns the number of the line last returned by getLine.
     */
    int getLineNo() {
        return lineNo;
    }

    void close() throws IOException {
        reader.close();
    }
}
