package com.sun.tools.tzupdater;

import java.io.PrintStream;

/**
 * Prints the progress lines while verbose, and errors always. Errors go to the stream given to
 * init, or to System.err when none was given.
 */
class Logger {

    private static boolean verbose;
    private static PrintStream out;

    static void init(boolean verbose, PrintStream out) {
        Logger.verbose = verbose;
        Logger.out = out;
    }

    static void print(String msg) {
        if (verbose) {
            stdout().print(msg);
        }
    }

    static void println(String msg) {
        if (verbose) {
            stdout().println(msg);
        }
    }

    static void println() {
        if (verbose) {
            stdout().println();
        }
    }

    static void error(String msg) {
        (out != null ? out : System.err).println(msg);
    }

    private static PrintStream stdout() {
        return out != null ? out : System.out;
    }
}
