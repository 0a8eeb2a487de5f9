/*
 * Writes vanguard-style africa, asia and europe files into a folder, converts them in place and
 * compares the result line by line. The expected output swaps which lines of each vanguard or
 * rearguard section are commented, turns Morocco's negative saving positive, moves Japan's 25:00
 * rule to the next day and comments out the Eire rules.
 */
package com.sun.tools.tzupdater.converter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VanguardToRearguardConverterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertsAfricaAsiaAndEurope() throws Exception {
        // Namibia's rule is already split into sections; Morocco's rules and zone line carry no
        // sections and must be rewritten.
        write("africa",
                "# Vanguard section, for zic and other parsers that support negative DST.",
                "Rule\tNamibia\t1994\tonly\t-\tMar\t21\t0:00\t-1:00\tWAT",
                "# Rearguard section, for parsers lacking negative DST; see ziguard.awk.",
                "#Rule\tNamibia\t1994\tonly\t-\tMar\t21\t0:00\t0\tWAT",
                "# End of rearguard section.",
                "Rule\tMorocco\t2013\t2018\t-\tOct\tlastSun\t 3:00\t0\t-",
                "Rule\tMorocco\t2019\tonly\t-\tMay\t 5\t 3:00\t-1:00\t-",
                "Rule\tMorocco\t2019\tonly\t-\tJun\t 9\t 2:00\t0\t-",
                "# Zone",
                "\t\t\t 1:00\tMorocco\t+01/+00");
        // Sat>=8 at 25:00 falls on the following Sunday at 1:00, which is how the expected line
        // reads.
        write("asia", "Rule\tJapan\t1948\t1951\t-\tSep\tSat>=8\t25:00\t0\tS");
        // Seven Eire rules for 1970 to 1976, each with a -1:00 saving.
        String[] eire = new String[7];
        for (int i = 0; i < eire.length; i++) {
            eire[i] = "Rule\tEire\t197" + i + "\tonly\t-\tOct\t31\t 2:00u\t-1:00\t-";
        }
        // Dublin keeps its LMT line; its two sections hold the vanguard and rearguard forms of the
        // same period.
        List<String> dublin = Arrays.asList(
                "Zone\tEurope/Dublin\t-0:25:21 -\tLMT\t1880 Aug  2",
                "# Vanguard section, for zic and other parsers that support negative DST.",
                "\t\t\t 1:00\tEire\tIST/GMT",
                "# Rearguard section, for parsers lacking negative DST; see ziguard.awk.",
                "#\t\t\t 1:00\t-\tIST\t1971 Oct 31  2:00u",
                "#\t\t\t 0:00\tGB-Eire\tGMT/IST\t1996",
                "#\t\t\t 0:00\tEU\tGMT/IST",
                "# End of rearguard section.");
        List<String> europe = new ArrayList<String>(Arrays.asList(eire));
        europe.addAll(dublin);
        write("europe", europe.toArray(new String[0]));

        VanguardToRearguardConverter.convert(tmp.getRoot());

        // Morocco's 2013 to 2018 October rule ends at 2017 instead, May's -1:00 becomes 0, June's
        // 0 becomes 1:00, and the zone's 1:00 +01/+00 becomes 0:00 +00/+01.
        assertEquals(Arrays.asList(
                "# Vanguard section, for zic and other parsers that support negative DST.",
                "#Rule\tNamibia\t1994\tonly\t-\tMar\t21\t0:00\t-1:00\tWAT",
                "# Rearguard section, for parsers lacking negative DST; see ziguard.awk.",
                "Rule\tNamibia\t1994\tonly\t-\tMar\t21\t0:00\t0\tWAT",
                "# End of rearguard section.",
                "Rule\tMorocco\t2013\t2017\t-\tOct\tlastSun\t 3:00\t0\t-",
                "Rule\tMorocco\t2019\tonly\t-\tMay\t 5\t 3:00\t0\t-",
                "Rule\tMorocco\t2019\tonly\t-\tJun\t 9\t 2:00\t1:00\t-",
                "# Zone",
                "\t\t\t 0:00\tMorocco\t+00/+01"), read("africa"));
        assertEquals(Arrays.asList("Rule\tJapan\t1948\t1951\t-\tSep\tSun>=9\t 1:00\t0\tS"), read("asia"));
        europe = read("europe");
        // Each Eire rule is expected at its own index, prefixed with #.
        for (int i = 0; i < eire.length; i++) {
            assertEquals("#" + eire[i], europe.get(i));
        }
        // After the rules, Dublin's vanguard line is commented and its rearguard lines are live.
        assertEquals(Arrays.asList(
                "Zone\tEurope/Dublin\t-0:25:21 -\tLMT\t1880 Aug  2",
                "# Vanguard section, for zic and other parsers that support negative DST.",
                "#\t\t\t 1:00\tEire\tIST/GMT",
                "# Rearguard section, for parsers lacking negative DST; see ziguard.awk.",
                "\t\t\t 1:00\t-\tIST\t1971 Oct 31  2:00u",
                "\t\t\t 0:00\tGB-Eire\tGMT/IST\t1996",
                "\t\t\t 0:00\tEU\tGMT/IST",
                "# End of rearguard section."), europe.subList(eire.length, europe.size()));
    }

    /**
     * Files.write ends each line with a separator, so read returns the same list.
     */
    private void write(String name, String... lines) throws Exception {
        Files.write(new File(tmp.getRoot(), name).toPath(), Arrays.asList(lines));
    }

    private List<String> read(String name) throws Exception {
        return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
    }
}
