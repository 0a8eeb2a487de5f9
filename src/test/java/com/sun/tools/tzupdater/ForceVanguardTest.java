/*
 * Runs the lib/zi update with the vanguard-forcing property set and expects nothing to be printed
 * on System.err.
 */
package com.sun.tools.tzupdater;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ForceVanguardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void forceVanguard() {
        // read once, when TimezoneUpdater loads; a bare -Dtzupdater.forceUseOfVanguard is true
        System.setProperty("tzupdater.forceUseOfVanguard", "");
    }

    @Test
    public void ziUpdateSkipsTheConverter() throws Exception {
        // Empty stderr differs from ZiUpdateTest, where the converter reports the file the fixture
        // lacks.
        assertEquals("", TestSupport.ziUpdate(tmp.getRoot()));
    }
}
