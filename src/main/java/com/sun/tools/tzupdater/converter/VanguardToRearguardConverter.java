/*
 * Rewrites the africa, asia and europe tzdata source files in place, turning vanguard notation
 * into rearguard notation. convert checks the root directory and passes each file to
 * convertFileFormat. That method reads the file line by line, copies most lines unchanged and
 * hands matching lines to a section- or region-specific converter. Such a converter may read
 * further lines from the same reader before it returns the replacement text. The new content is
 * built in memory and written over the original only after reading ends. The shared cacheDublin
 * flag is set by any line that mentions Europe/Dublin and cleared by the line "# Europe"; while it
 * is set, vanguard sections are copied unconverted.
 */
package com.sun.tools.tzupdater.converter;

import com.sun.tools.tzupdater.TimezoneUpdater;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import tools.javazic.Main;

import static com.sun.tools.tzupdater.converter.Constants.*;

public class VanguardToRearguardConverter {

    /**
     * Throws RuntimeException when the path is missing or is not a directory. Otherwise it
     * converts the files named in REARGUARD_FILES in order.
     */
    public static void convert(final File dataRootDir) {

        if (!dataRootDir.exists() || !dataRootDir.isDirectory()) {
            throw new RuntimeException("Please provide correct path to tzdata root directory");
        } else {
            for (int i = 0; i < REARGUARD_FILES.length; i++) {
                File fileToConvert = new File(dataRootDir, REARGUARD_FILES[i]);
                convertFileFormat(fileToConvert);
            }
        }
    }

    private static void convertFileFormat(final File file) {
        final StringBuilder newFileContent = new StringBuilder();
        try {
            final BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line = reader.readLine();
                while (null != line) {

                    // Both flag checks run before dispatch. If a line both starts a vanguard
                    // section and mentions Dublin, that section is left unconverted.
                    if (line.contains("Europe/Dublin")) {
                        cacheDublin = true;
                    }

                    if (line.equals("# Europe")) {
                        cacheDublin = false;
                    }

                    // The vanguard test comes first, so a vanguard section in any of the files is
                    // converted whole before any per-file rule. The file-name checks keep the
                    // Morocco, Japan and Eire rewrites to africa, asia and europe respectively.
                    if (line.startsWith(VANGUARD_START) && !cacheDublin) {
                        newFileContent.append(convertVanguardSection(reader, line));
                    } else if (file.getName().equals("africa") && isMoroccoRule(line)) {
                        newFileContent.append(convertMoroccoRules(reader, line));
                    } else if (file.getName().equals("asia") && isJapanRule(line)) {
                        newFileContent.append(convertJapanRule(line)).append(LINE_SEPARATOR);
                    } else if (file.getName().equals("europe") && isEuropeRules(line)) {
                        newFileContent.append(convertEireRules(reader, line));
                    } else {
                        newFileContent.append(line).append(LINE_SEPARATOR);
                    }
                    line = reader.readLine();
                }

                // Writing happens only after the whole file has been read. If reading throws, the
                // file stays untouched.
                writeStringToFile(newFileContent.toString(), file);

            } finally {
                reader.close();
            }
        } catch (FileNotFoundException e) {
            // A missing file is only reported on stderr, and convert goes on to the next file.
            System.err.println("FileNotFoundException: " + e);
        } catch (IOException e) {
            // Catch any other IO exceptions.
            TimezoneUpdater.remove(file.getParentFile());
            Main.panic("IO error: " + e.getMessage());
        }

    }

    /**
     * Consumes a run of Morocco lines. Each line that matches MOROCCO_REGEX is rewritten and the
     * loop moves to the next line. The first line that matches the 2018 rule, contains the
     * vanguard format, or matches nothing is appended and ends the loop. The caller then reads on
     * past it.
     */
    private static StringBuilder convertMoroccoRules(final BufferedReader reader, String line) throws IOException {
        StringBuilder newLines = new StringBuilder();
        while (line != null) {
            //simple match
            if (line.matches(MOROCCO_2018_RULE)) {
                // Turns "2013 2018" into "2013 2017"; every "2018" in the line is replaced.
                newLines.append(line.replace("2018", "2017")).append(LINE_SEPARATOR);
                break;
            } else if (line.contains(MOROCCO_VAN_FORMAT)) {
                // Every "1:00" becomes "0:00", so " 1:00 Morocco +01/+00" becomes " 0:00 Morocco
                // +00/+01".
                newLines.append(line.replace(MOROCCO_VAN_FORMAT, MOROCCO_REAR_FORMAT).replace(POSITIVE_ONE, OFFSET_ZERO)).append(LINE_SEPARATOR);
                break;
            } else if (line.matches(MOROCCO_REGEX)) {
                String newLine;

                // "3:00 -1:00 -" becomes "3:00 0 -". Otherwise the last '0' character is taken as
                // the SAVE field: "2:00 0 -" becomes "2:00 1:00 -".
                if (line.contains(NEGATIVE_ONE)) {
                    newLine = line.replace(NEGATIVE_ONE, ZERO);
                } else {
                    final int zeroHour = line.lastIndexOf(ZERO);
                    final String lastPartOfZero = line.substring(zeroHour + 1);
                    final String firstPartOfZero = line.substring(0, zeroHour);

                    newLine = firstPartOfZero + POSITIVE_ONE
                            + lastPartOfZero;
                }
                newLines.append(newLine).append(LINE_SEPARATOR);
            } else {
                //default
                newLines.append(line).append(LINE_SEPARATOR);
                break;
            }

            line = reader.readLine();
        }
        return newLines;
    }

    private static boolean isMoroccoRule(final String line) {
        // MOROCCO_FORMAT only gets a zone line into convertMoroccoRules. Inside, that line is
        // recognised by its +01/+00 text.
        return line.matches(MOROCCO_2018_RULE) || line.matches(MOROCCO_REGEX) || line.matches(MOROCCO_FORMAT);
    }

    /**
     * isEuropeRules accepts exactly the marker set tested here, so one branch always runs. An Eire
     * rule line is commented out together with the next six lines. After a negative-SAVE marker,
     * one line is commented out. After a non-negative marker, three lines are uncommented. The end
     * marker is copied as is.
     */
    private static StringBuilder convertEireRules(final BufferedReader reader, final String line) throws IOException {
        final StringBuilder newLine = new StringBuilder();

        if (isEireRuleLine(line)) {
            newLine.append(commentLine(line)).append(LINE_SEPARATOR);
            for (int i = 0; i < 6; i++) {
                // The fixed counts require exactly this many rule lines to follow each marker.
                newLine.append(commentLine(reader.readLine())).append(LINE_SEPARATOR);
            }
        } else if (line.equals(NEGATIVE_SAVE_LINE) || line.equals(NEW_NEGATIVE_SAVE_LINE)) {
            newLine.append(line).append(LINE_SEPARATOR);
            newLine.append(commentLine(reader.readLine())).append(LINE_SEPARATOR);
        } else if (line.equals(NON_NEGATIVE_SAVE_LINE) || line.equals(NEW_NON_NEGATIVE_SAVE_LINE)) {
            newLine.append(line).append(LINE_SEPARATOR);
            for (int i = 0; i < 3; i++) {
                newLine.append(unCommentLine(reader.readLine())).append(LINE_SEPARATOR);
            }
        } else if (line.equals(NEW_NON_NEGATIVE_END_LINE)) {
            newLine.append(line).append(LINE_SEPARATOR);
        }

        return newLine;
    }

    private static boolean isEuropeRules(final String line) {
        return isEireRuleLine(line) || line.equals(NEGATIVE_SAVE_LINE) ||
                line.equals(NON_NEGATIVE_SAVE_LINE) ||
                line.equals(NEW_NEGATIVE_SAVE_LINE) ||
                line.equals(NEW_NON_NEGATIVE_SAVE_LINE) ||
                line.equals(NEW_NON_NEGATIVE_END_LINE);
    }

    private static boolean isEireRuleLine(final String line) {
        return line.matches(RULE_EIRE_REGEX);
    }

    private static String convertJapanRule(final String line) {
        // "Sat>=8 25:00" becomes "Sun>=9  1:00". The extra space makes up for "1:00" being one
        // character shorter than "25:00", which keeps the columns aligned.
        return line.replace(VAN_DAY, REAR_DAY).replace(TWENTY_FIVE, SPACE + POSITIVE_ONE);
    }

    private static boolean isJapanRule(final String line) {
        return line.matches(JAPAN_RULE_REGEX);
    }

    private static void writeStringToFile(final String text, final File file) {
        try {
            // Truncates and overwrites the file using the platform default charset.
            final BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            try {
                writer.write(text);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // Catch any other IO exceptions.
            TimezoneUpdater.remove(file.getParentFile());
            Main.panic("IO error: " + e.getMessage());
        }

    }

    /**
     * Starts on the vanguard start line and runs a two-flag state machine until the rearguard end
     * marker, which is appended before it stops. Vanguard lines get a '#' prefix. Rearguard lines
     * that match REARGUARD_REGEX are uncommented. Marker lines are copied. VANGUARD_END equals
     * REARGUARD_START, so the line that closes vanguard reaches the else branch and switches the
     * state to rearguard. A line that is outside both sections and is not a start marker is not
     * appended.
     */
    private static String convertVanguardSection(final BufferedReader reader, String line) throws IOException {
        StringBuilder newSection = new StringBuilder();
        boolean insideVanguard = false, insideRearguard = false;
        while (line != null) {

            if (insideVanguard && !vanguardEnd(line)) {
                newSection.append(COMMENT).append(line).append(LINE_SEPARATOR);
            } else if (insideRearguard && !rearguardEnd(line)) {
                if (line.matches(REARGUARD_REGEX)) {
                    line = unCommentLine(line);
                }
                newSection.append(line).append(LINE_SEPARATOR);
            } else if (rearguardEnd(line)) {
                newSection.append(line).append(LINE_SEPARATOR); //add end rearguard line
                break; // vanguard section is done
            } else {
                //Rearguard start
                if (rearguardStart(line)) {
                    newSection.append(line).append(LINE_SEPARATOR);
                    insideRearguard = true;
                    insideVanguard = false;
                } else if (vanguardStart(line)) { //Vanguard start
                    newSection.append(line).append(LINE_SEPARATOR);
                    insideRearguard = false;
                    insideVanguard = true;
                }
            }

            line = reader.readLine();
        }

        return newSection.toString();
    }

    private static boolean vanguardStart(final String line) {
        return line.startsWith(VANGUARD_START);
    }

    private static boolean rearguardStart(final String line) {
        return line.startsWith(REARGUARD_START);
    }

    private static boolean vanguardEnd(final String line) {
        return line.startsWith(VANGUARD_END);
    }


    private static boolean rearguardEnd(final String line) {
        return line.startsWith(REARGUARD_END);
    }

    private static String commentLine(final String line) {
        return COMMENT + line;
    }

    private static String unCommentLine(final String line) {
        // Removes every '#', not just the first, so any trailing comment in the line loses its
        // marker too.
        return line.replace(COMMENT, "");
    }

}
