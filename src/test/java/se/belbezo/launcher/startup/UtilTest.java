package se.belbezo.launcher.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;

/**
 * The build puts the stand-in REG.EXE of stubs/ on PATH and names the registry file that it reads
 * in REGISTRY_FILE.
 */
public class UtilTest {

    private static final String KEY = "HKEY_CURRENT_USER\\Software\\Belbezo Launcher";

    @Test
    public void readRegistryReturnsTheValueOfANameOrNullWhenTheKeyLacksIt() throws Exception {
        Files.write(Paths.get(System.getenv("REGISTRY_FILE")),
                Collections.singletonList(KEY + "\tInstallDir\tREG_SZ\tC:\\Program Files\\Launcher"));

        assertEquals("C:\\Program Files\\Launcher", Util.readRegistry(KEY, "InstallDir"));
        assertNull(Util.readRegistry(KEY, "Version"));
    }

    @Test
    public void readExecTextKeepsEachArgumentWholeAndGetStackTraceListsTheFramesInOrder() throws Exception {
        assertEquals("a  b\n", Util.readExecText(new String[] { "echo", "a  b" }));

        Throwable e = new Throwable();
        StackTraceElement[] frames = e.getStackTrace();
        assertTrue(Util.getStackTrace(e).startsWith(frames[0] + "\n" + frames[1] + "\n"));
    }
}
