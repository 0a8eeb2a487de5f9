/*
 * Runs the lib/zi update through TestSupport, which itself asserts that the update completes, and
 * checks that the converter's error went to System.err.
 */
package com.sun.tools.tzupdater;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZiUpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ziUpdateConvertsToRearguard() throws Exception {
        // the fixture has no africa: the converter reports it
        String err = TestSupport.ziUpdate(tmp.getRoot());
        assertTrue(err, err.contains("FileNotFoundException") && err.contains("africa"));
    }
}
