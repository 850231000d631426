package se.belbezo.launcher.startup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {

    /**
     * Reads the registry and returns the value in query.
     *
     * @param path
     *            example {@code HKEY_...\\<PATH>}
     * @param key
     *            example {@code REG_SZ}
     * @return example {@code C:\\<SomeValue>}
     * @throws Exception
     */
    public static String readRegistry(String path, String key) throws Exception {
        // Only standard output of REG.EXE is read.
        String text = Util.readExecText( "REG.EXE QUERY \"" + path + "\"" );

        StringTokenizer tokenizer = new StringTokenizer(text, "\n\t");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            // Returns the second token after the first token equal to key after trimming. Throws
            // NoSuchElementException if fewer than two tokens follow it. Returns null if no token
            // matches.
            if (token.trim().equals(key)) {
                tokenizer.nextToken();
                return tokenizer.nextToken().trim();
            }
        }

        return null;
    }


    /**
     * Gets the stack trace from a Throwable as a String.
     *
     * @param e
     *            The Throwable to be examined
     * @return The stack trace elements of the Throwable, one per line
     */
    public static String getStackTrace(final Throwable e) {
        StringBuilder buffer = new StringBuilder();
        StackTraceElement[] t = e.getStackTrace();

        for (StackTraceElement element : t) {
            buffer.append(element.toString()).append("\n");
        }

        return buffer.toString();

    }

    private static String readText(InputStream inputStream)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder text = new StringBuilder();
        String line = null;

        // Every line, including the last, ends with "\n". Both the reader and the stream are
        // closed.
        while ((line = reader.readLine()) != null) {
            text.append(line);
            text.append("\n");
        }
        reader.close();
        inputStream.close();

        return text.toString();
    }


    public static String readExecText(String command) throws IOException, InterruptedException {

        Process proc = Runtime.getRuntime().exec(command);
        String text = readText(proc.getInputStream());
        proc.waitFor();

        return text;
    }

    public static String readExecText(String[] command) throws IOException, InterruptedException {

        // Reads standard output while the process runs, so a full pipe cannot block it.
        Process proc = Runtime.getRuntime().exec(command);
        String text = readText(proc.getInputStream());
        proc.waitFor();

        return text;
    }


    public static File getApplicationDir() {
        String appName = System.getProperty("launcher.appname");
        // Linux uses ~/.belbezo/<appName>, macOS the ApplicationSupportDirectory system property,
        // and every other system APPDATA.
        if (OS.isLinux()) {
            return new File(System.getProperty("user.home"), ".belbezo/" + appName);
        }
        if(OS.isMacOSX()) {
            return new File(System.getProperty("ApplicationSupportDirectory"), appName);
        }
        return new File(getAppDataFile(), appName);
    }


    /**
     * @return The directory given by the APPDATA environment variable.
     */
    public static File getAppDataFile() {
        // APPDATA must be set, since new File(null) throws NullPointerException.
        String appDir = System.getenv("APPDATA");

        return new File(appDir);
    }


    /** Deletes directory recursively, returns true if done */
    public static boolean deleteRecursively(File root) {

        boolean success = true;

        // list() is null for a plain file or a missing root, so only root.delete() is tried.
        String[] files = root.list();
        if(files != null) {
            for (String name : files) {
                File file = new File(root, name);

                if (file.isFile()) {
                    success &= file.delete();
                } else {
                    success &= deleteRecursively(file);
                }

                // Stops at the first failure and leaves the remaining entries in place.
                if (!success) {
                    System.out.println("Could not delete file " + file);
                    return false;
                }
            }
        }
        // The directory itself can only be deleted once it is empty, so it is deleted last.
        return root.delete();
    }


    /** Copies a single file to a new location */
    public static void copyFile(File source, File target) throws IOException {

        // An existing target is overwritten.
        try (FileInputStream fis = new FileInputStream(source);
                FileOutputStream fos = new FileOutputStream(target)) {

            FileChannel sourceChannel = fis.getChannel();
            FileChannel destinationChannel = fos.getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);

            fos.flush();
        }
    }


    public static void unzip(File zipFile) throws IOException {
        // Extracts into the directory that holds the zip file.
        unzip(zipFile.getParentFile(), zipFile);
    }


    /** Unpack a zip-file into specified directory */
    public static void unzip(File dir, File file) throws IOException {

        ZipFile zipFile = new ZipFile(file);

        ZipEntry entry = null;

        // Process each entry
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        while (e.hasMoreElements()) {
            try {
                entry = e.nextElement();
                // Build the target file of the entry
                String name = entry.getName().replace('\\', '/');
                File entryFile = new File(dir, name);
                if (entry.isDirectory()) {
                    // If the entry is a directory, make the directory
                    if (!entryFile.exists()) {
                        entryFile.mkdirs();
                    }
                } else {
                    // If the entry is a file, extract it
                    // Make sure the directory structure is in place
                    if (!entryFile.getParentFile().exists()) {
                        entryFile.getParentFile().mkdirs();
                    }
                    try (ReadableByteChannel sourceChannel = Channels.newChannel(zipFile.getInputStream(entry));
                            FileOutputStream fos = new FileOutputStream(entryFile)) {
                        FileChannel destinationChannel = fos.getChannel();

                        destinationChannel.transferFrom(sourceChannel, 0, entry.getSize());
                    }
                }
            } catch (IOException ex) {
                zipFile.close();
                throw new IOException("Failed to extract zip: " + ( entry != null ? entry.getName() : "" ), ex);
            }
        }
        zipFile.close();
    }

    public static boolean copyRecursively(File sourceDir, File targetDir) throws IOException {
        boolean success = true;
        if (!targetDir.exists()) {
            // If the target cannot be created, returns false without copying anything.
            success = targetDir.mkdirs();
        }
        File[] files = sourceDir.listFiles();
        if (success && files != null) {
            for (File file : files) {
                File targetFile = new File(targetDir, file.getName());

                if (file.isFile()) {
                    // A failed file copy throws IOException instead of returning false.
                    copyFile(file, targetFile);
                } else {
                    success &= copyRecursively(file, targetFile);
                }
                if (success == false) {
                    System.out.println("Could not copy file " + file);
                    return false;
                }

            }
        }
        return success;
    }

}
