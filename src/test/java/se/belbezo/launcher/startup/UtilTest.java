package se.belbezo.launcher.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The build puts the stand-in REG.EXE of stubs/ on PATH and names the registry file that it reads
 * in REGISTRY_FILE.
 */
public class UtilTest {

    private static final String KEY = "HKEY_CURRENT_USER\\Software\\Belbezo Launcher";

    /**
     * The timeout turns a hang on an undrained process pipe into a failure.
     */
    @Test(timeout = 10000)
    public void readRegistryReturnsTheValueOfANameOrNullWhenTheKeyLacksIt() throws Exception {
        Files.write(Paths.get(System.getenv("REGISTRY_FILE")),
                Collections.singletonList(KEY + "\tInstallDir\tREG_SZ\tC:\\Program Files\\Launcher"));

        assertEquals("C:\\Program Files\\Launcher", Util.readRegistry(KEY, "InstallDir"));
        // A name that the key lacks gives null, not an error.
        assertNull(Util.readRegistry(KEY, "Version"));

        // More output than a pipe holds.
        List<String> values = new ArrayList<>();
        // 5000 lines overflow a pipe buffer, and the last value is asked for, so all output must
        // be read.
        for (int i = 0; i < 5000; i++) {
            values.add(KEY + "\tValue" + i + "\tREG_SZ\t" + i);
        }
        Files.write(Paths.get(System.getenv("REGISTRY_FILE")), values);
        assertEquals("4999", Util.readRegistry(KEY, "Value4999"));
    }

    @Test
    public void readExecTextKeepsEachArgumentWholeAndGetStackTraceListsTheFramesInOrder() throws Exception {
        // The two spaces survive, so the argument reaches echo whole rather than split on spaces.
        assertEquals("a  b\n", Util.readExecText(new String[] { "echo", "a  b" }));

        Throwable e = new Throwable();
        StackTraceElement[] frames = e.getStackTrace();
        assertTrue(Util.getStackTrace(e).startsWith(frames[0] + "\n" + frames[1] + "\n"));
    }
}
