/*
 * Holds the tool's version string, which main prints on its own.
 */
package com.sun.tools.tzupdater;

class Version {

    final static String VERSION = "2.3.2-b02";

    public static void main(String[] args) {
        System.out.println(VERSION);
    }

}
