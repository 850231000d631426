/*
 * Launches Startup in a child JVM per test through start, which adds user.home and the arguments a
 * b, then checks the files under appDir. Each test gets a fresh temporary folder, so nothing is
 * installed when it begins. The static run and java helpers are also used by CompareDateTest.
 */
package se.belbezo.launcher.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the launcher in a new JVM, as its users do, with the temporary folder as working
 * directory and user.home. The lib beside the launcher is target/lib, where the build puts the
 * stand-in application.
 */
public class StartupTest {

    static final File LOCAL_LIB = new File("target/lib");
    static final String STARTED = "StandInApplication started with arguments: a b";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File appDir;
    private File lib;

    @Before
    public void setUp() {
        appDir = new File(tmp.getRoot(), ".belbezo/launcher");
        lib = new File(appDir, "lib");
    }

    /** Runs the command, checks its exit code and returns what it printed. */
    static String run(ProcessBuilder builder, int exitCode) throws IOException, InterruptedException {
        Process process = builder.redirectErrorStream(true).start();
        // The \A delimiter makes all output one token; reading it before waitFor drains the pipe,
        // so the child cannot block while writing.
        String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        // The output is the failure message, so a wrong exit code shows what the child printed.
        assertEquals(output, exitCode, process.waitFor());
        return output;
    }

    /** A java command in dir with the launcher's classes on its class path. */
    static ProcessBuilder java(File dir, String... args) {
        // Same JRE as the tests; the class path is absolute because the child runs in dir.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                new File("target/classes").getAbsolutePath()));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).directory(dir);
    }

    private String start(String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(options));
        // Options go before the main class so the child JVM takes them as -D settings; a and b
        // follow as program arguments.
        args.addAll(Arrays.asList("-Duser.home=" + tmp.getRoot(), Startup.class.getName(), "a", "b"));
        return run(java(tmp.getRoot(), args.toArray(new String[0])), 0);
    }

    @Test
    public void installsLibAndStartupTxtThenStartsMain() throws Exception {
        tmp.newFile("startup.txt");
        String output = start();
        assertTrue(output.contains(STARTED));
        // The plugin jar of lib is found through the context class loader that Startup sets.
        assertTrue(output.contains("StandInPlugin installed"));
        assertTrue(new File(lib, "stand-in-application.jar").isFile());
        assertTrue(new File(appDir, "startup.txt").isFile());
    }

    @Test
    public void reinstallsOnlyWhenTheLibBesideTheLauncherIsNewer() throws Exception {
        start();
        File stale = new File(lib, "stale.txt");
        assertTrue(stale.createNewFile());
        start();
        // The stale file survived, so a lib that is not older than target/lib is left alone.
        assertTrue(stale.exists());

        // Ten seconds older than target/lib forces a reinstall, which must drop the stale file.
        lib.setLastModified(LOCAL_LIB.lastModified() - 10000);
        assertTrue(start().contains(STARTED));
        assertFalse(stale.exists());
    }

    @Test
    public void removesAFailedInstallAndStartsFromTheLibBesideTheLauncher() throws Exception {
        File broken = new File(LOCAL_LIB, "broken.zip");
        // Not a zip, so installing target/lib fails; the finally removes it because target/lib is
        // shared by the other tests.
        Files.write(broken.toPath(), "not a zip".getBytes());
        try {
            assertTrue(start().contains(STARTED));
            assertFalse(lib.exists());
        } finally {
            broken.delete();
        }
    }

    @Test
    public void stagedUpdateReplacesLib() throws Exception {
        start();
        File updates = new File(appDir, "updates");
        // Stages target/lib plus a marker in updates; afterwards the marker is in lib, and neither
        // updates nor full_backup is left.
        Util.copyRecursively(LOCAL_LIB, updates);
        assertTrue(new File(updates, "new.txt").createNewFile());

        assertTrue(start().contains(STARTED));
        assertTrue(new File(lib, "new.txt").exists());
        assertFalse(updates.exists());
        assertFalse(new File(appDir, "full_backup").exists());
    }

    @Test
    public void startsAMainClassThatTheInstalledLibLacksFromTheLibBesideTheLauncher() throws Exception {
        start();
        // The installed lib now lacks the main class, which must then come from target/lib.
        assertTrue(new File(lib, "stand-in-application.jar").delete());
        assertTrue(start().contains(STARTED));
    }

    @Test
    public void onMacOSXUnpacksLibZipAndTheZipsAtTheTopOfLib() throws Exception {
        File libZip = new File("target/lib.zip");
        byte[] jar = Files.readAllBytes(new File(LOCAL_LIB, "stand-in-application.jar").toPath());
        // lib.zip holds inner.zip, which holds the jar, so the check needs both levels unpacked.
        Files.write(libZip.toPath(), zip("inner.zip", zip("stand-in-application.jar", jar)));
        try {
            // The os.name override picks the Mac path and ApplicationSupportDirectory sets the
            // install root, giving tmp/launcher/lib.
            assertTrue(start("-Dos.name=Mac OS X", "-DApplicationSupportDirectory=" + tmp.getRoot()).contains(STARTED));
            assertTrue(new File(tmp.getRoot(), "launcher/lib/stand-in-application.jar").isFile());
        } finally {
            libZip.delete();
        }
    }

    @Test
    public void onOtherSystemsInstallsUnderAppData() throws Exception {
        // No user.home override here; APPDATA in the child's environment sets the install root.
        ProcessBuilder builder = java(tmp.getRoot(), "-Dos.name=Windows 10", Startup.class.getName(), "a", "b");
        builder.environment().put("APPDATA", tmp.getRoot().getPath());
        assertTrue(run(builder, 0).contains(STARTED));
        assertTrue(new File(tmp.getRoot(), "launcher/lib/stand-in-application.jar").isFile());
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of the try writes the zip's central directory before the
        // bytes are taken.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        return bytes.toByteArray();
    }
}
