/*
 * Runs CompareDate in a child JVM on two files of the temporary folder and checks its exit code.
 */
package se.belbezo.launcher.startup;

import static se.belbezo.launcher.startup.StartupTest.java;
import static se.belbezo.launcher.startup.StartupTest.run;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompareDateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exitsWithOneOnlyWhenTheFirstFileIsStrictlyNewer() throws Exception {
        File older = tmp.newFile("older");
        File newer = tmp.newFile("newer");
        // Ten seconds apart, so coarse file time stamps cannot make the two equal.
        older.setLastModified(newer.lastModified() - 10000);

        run(java(tmp.getRoot(), CompareDate.class.getName(), "newer", "older"), 1);
        // Equal times give 0, so the comparison is strict.
        run(java(tmp.getRoot(), CompareDate.class.getName(), "newer", "newer"), 0);
    }
}
