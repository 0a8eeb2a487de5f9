/*
 * Holds the literal strings and regular expressions the converter uses to find and rewrite lines
 * of tzdata source files. Small pieces such as SPACES_OR_TABS, POSITIVE_ONE and RULE_START are
 * joined into larger patterns, so changing one piece changes every pattern built from it. It also
 * holds the mutable flag cacheDublin. The converter sets and clears this flag while it scans a
 * file, and reads it to decide whether a vanguard section gets converted.
 */
package com.sun.tools.tzupdater.converter;

class Constants {

    static final String LINE_SEPARATOR = System.getProperty("line.separator");
    static final String COMMENT = "#";
    static final String SPACE = " ";
    static final String ZERO = "0";
    static final String OFFSET_ZERO = ZERO + ":00";
    static final String POSITIVE_ONE = "1:00";
    static final String NEGATIVE_ONE = "-" + POSITIVE_ONE;
    private static final String POSITIVE_TWO = "2:00";
    private static final String POSITIVE_THREE = "3:00";

    //Regex
    private static final String ANYTHING = ".*";
    private static final String ANYTHING_NON_GREEDY = ".*?";
    private static final String OR = "|";
    /**
     * \s already matches tabs, so this matches any run of one or more whitespace characters.
     */
    private static final String SPACES_OR_TABS = "(\\s+|\\t+)";
    private static final String RULE_START = "^Rule";
    /**
     * Matches a four-digit year from 1900 to 1999, e.g. 1971.
     */
    private static final String YEAR_19 = "[1][9]\\d{2}";

    static final String[] REARGUARD_FILES = new String[]{"africa", "asia", "europe"};
    static final String VANGUARD_START = "# Vanguard section";
    static final String VANGUARD_END = "# Rearguard section"; //this is not a mistake. The vanguard section ends with the start of the rearguard section
    static final String REARGUARD_START = "# Rearguard section";
    static final String REARGUARD_END = "# End of rearguard";
    /**
     * RULE_REGEX matches a commented Rule line: '#', an optional space, 'Rule', then four or more
     * spaces or one or more tabs. ZONE_REGEX matches a commented continuation line indented by at
     * least 12 spaces or 3 tabs before an offset such as 1:00.
     */
    private static final String RULE_REGEX = "^#(\\s?Rule(\\s{4,}|\\t+)).*";
    private static final String ZONE_REGEX = "^#(\\s{12,}|\\t{3,})[0-9]:\\d+.*";
    /**
     * The converter uncomments rearguard lines that match either alternative.
     */
    static final String REARGUARD_REGEX = RULE_REGEX + OR + ZONE_REGEX;

    //Morocco
    static final String MOROCCO_VAN_FORMAT = "+01/+00";
    private static final String MOROCCO_VAN_FORMAT_REGEX = "\\+01/\\+00";
    static final String MOROCCO_REAR_FORMAT = "+00/+01";
    private static final String MOROCCO = "Morocco";
    private static final String MOROCCO_RULE = RULE_START + SPACES_OR_TABS + MOROCCO;
    /**
     * Matches a Morocco rule whose FROM and TO years are 2013 and 2018, e.g. "Rule Morocco 2013
     * 2018 ...".
     */
    static final String MOROCCO_2018_RULE = RULE_START + SPACES_OR_TABS + MOROCCO + SPACES_OR_TABS + "2013" + SPACES_OR_TABS + "2018" + ANYTHING;
    private static final String NEGATIVE_DST_REGEX = POSITIVE_THREE + SPACES_OR_TABS + NEGATIVE_ONE + ANYTHING;
    private static final String NEGATIVE_ST_REGEX = POSITIVE_TWO + SPACES_OR_TABS + ZERO + ANYTHING;
    /**
     * The line must contain either "3:00 -1:00" or "2:00 0", each followed by anything.
     */
    private static final String MOROCCO_LAST_GROUP = "(" + NEGATIVE_DST_REGEX + OR + NEGATIVE_ST_REGEX + ")";
    static final String MOROCCO_REGEX = RULE_START + SPACES_OR_TABS + MOROCCO + ANYTHING_NON_GREEDY + MOROCCO_LAST_GROUP;
    /**
     * Matches an indented zone line with offset 1:00, rule Morocco and format +01/+00.
     */
    static final String MOROCCO_FORMAT = "^(\\s+|\\t+)\\s?" + POSITIVE_ONE + SPACES_OR_TABS + MOROCCO + SPACES_OR_TABS + MOROCCO_VAN_FORMAT_REGEX;

    //Vanguard to rearguard conversion constants
    static final String VAN_DAY = "Sat>=8";
    static final String REAR_DAY = "Sun>=9";
    static final String TWENTY_FIVE = "25:00";
    static final String NEGATIVE_SAVE_LINE = "# The next line is for when negative SAVE values are used.";
    static final String NON_NEGATIVE_SAVE_LINE = "# These three lines are for when SAVE values are always nonnegative.";
    static final String NEW_NEGATIVE_SAVE_LINE = "# Vanguard section, for zic and other parsers that support negative DST.";
    static final String NEW_NON_NEGATIVE_SAVE_LINE = "# Rearguard section, for parsers lacking negative DST; see ziguard.awk.";
    static final String NEW_NON_NEGATIVE_END_LINE = "# End of rearguard section.";
    /**
     * Static and not final, so its value carries over between calls and between files.
     */
    static boolean cacheDublin = false;

    //-------- Japan Constants --------
    static final String JAPAN_RULE_REGEX = RULE_START + SPACES_OR_TABS + ANYTHING_NON_GREEDY + VAN_DAY + SPACES_OR_TABS + TWENTY_FIVE + ANYTHING;

    //-------- Ireland Constants --------
    private static final String EIRE = "Eire";
    static final String RULE_EIRE_REGEX = RULE_START + SPACES_OR_TABS + EIRE + SPACES_OR_TABS + YEAR_19 + ANYTHING;

}
