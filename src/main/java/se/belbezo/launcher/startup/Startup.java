/*
 * Reads conf.ini into system properties, builds a per-user copy of the application's libraries,
 * and starts the class named by launcher.main through a class loader made from that copy's jars.
 * copyLibDir either applies a pending updates directory to the installed lib, or rebuilds it from
 * the lib beside the launcher jar when the installed lib is missing or older. If the main class is
 * not found in the installed lib, launch tries again with the lib beside the launcher.
 */
package se.belbezo.launcher.startup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class Startup {

    private boolean initializing;


    public boolean isInitializing() {
        return initializing;
    }


    public static void main(String[] args) throws Exception {

        Startup startup = new Startup();

        InputStream inputStream = Startup.class.getResourceAsStream("/conf.ini");
        // Must run before launch: launcher.main is read below, and Util.getApplicationDir reads
        // launcher.appname from these properties.
        System.getProperties().load(inputStream);
        inputStream.close();

        System.out.println("java.library.path=" + System.getProperty("java.library.path"));

        File libPath = new File(System.getProperty("java.library.path"));
        System.out.println("Listing files in :" + libPath);
        if(libPath.exists()) {
            for(File file : libPath.listFiles()) {
                System.out.println(file);
            }
        }

        String main = System.getProperties().getProperty("launcher.main");
        startup.launch(main, args);
    }


    public void launch(String mainClass, String[] args) throws Exception {

        File libDir = copyLibDir();

        ClassLoader classLoader;
        try {
            // First try to load from the normal lib-directory
            classLoader = createClassLoader(libDir);
            // This runs the target's main in the current thread. Only a ClassNotFoundException
            // leads to the fallback; any other failure leaves launch.
            startEcolego(classLoader, mainClass, args);
        } catch (ClassNotFoundException e) {
            // If that fails, try from the local lib-directory
            classLoader = null;
            File localLibDir = getLocalLibDir();

            // When both directories are the same, there is no retry, and launch returns without
            // starting anything.
            if(!libDir.equals(localLibDir)) {
                classLoader = createClassLoader(localLibDir);
                startEcolego(classLoader, mainClass, args);
            }
        }
    }

    /** Copy and update libraries to local data directory */
    protected File copyLibDir() {
        File applicationFile = getApplicationDir();

        if (!applicationFile.exists()) {
            applicationFile.mkdirs();
        }

        File libDir = getLibDir();
        File localLibDir = getLocalLibDir();

        System.out.println(localLibDir + " " + localLibDir.lastModified());

        System.out.println(libDir + " " + libDir.lastModified());
        // Reuse the installed lib if it is not older than the local one,
        // otherwise install it from the local lib
        if (libDir.exists() && (localLibDir.lastModified() <= libDir.lastModified())) {
            // For example, a local lib modified at 5000 ms and an installed lib at 7000 ms keep
            // the installed lib and only apply pending updates. A local lib modified at 9000 ms
            // rebuilds it.
            checkForUpdates(libDir);
        } else {
            if(!libDir.exists()) System.out.println("Fresh install");
            else System.out.println("Reinstall");

            // Copy the current startup.txt to the application directory
            File startupTxt = new File("./startup.txt");
            if (startupTxt.exists()) {
                try {
                    Util.copyFile(startupTxt, new File(applicationFile, "startup.txt"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (libDir.exists()) {
                Util.deleteRecursively(libDir);
            }

            libDir.mkdir();
            try {
                // On macOS the local lib is lib.zip, a file, so it is extracted into libDir.
                // Otherwise the directory tree is copied.
                if (localLibDir.isFile()) {
                    libDir.mkdirs();
                    Util.unzip(libDir, localLibDir);
                } else if (!Util.copyRecursively(localLibDir, libDir)) {
                    throw new IOException("Could not copy " + localLibDir);
                }


                // Zips lying directly in lib are unpacked beside themselves, into lib, and the zip
                // files stay in place.
                File[] files = libDir.listFiles(f -> f.getName().endsWith(".zip"));
                if(files!=null) {
                    for(File zipFile : files) {
                        Util.unzip(zipFile);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A half-filled lib is removed, so the lib beside the launcher is started and the
                // next start installs anew.
                Util.deleteRecursively(libDir);
            }
        }
        return libDir;
    }

    public static File getLocalLibDir() {
        File root;
        try {
            // root is the directory holding the jar or class folder that Util was loaded from.
            root = new File(Util.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getParentFile();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // The fallback is a relative path, so it resolves against the working directory.
            return new File("lib");
        }

        if (OS.isMacOSX()) {
            return new File(root, "lib.zip");
        }
        else {
            return new File(root, "lib");
        }
    }

    public File getLibDir() {
        return new File(getApplicationDir(), "lib");
    }

    public File getApplicationDir() {
        return Util.getApplicationDir();
    }

    protected void startEcolego(ClassLoader classLoader, String mainClass, String[] args)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?>[] type = { String[].class };
        Class<?> main = classLoader.loadClass(mainClass);
        Method method = main.getMethod("main", type);
        // args is wrapped in an Object array so that reflection passes it as the single String[]
        // parameter instead of spreading it.
        method.invoke(null, new Object[] { args });
    }

    protected ClassLoader createClassLoader(File libDir) throws Exception {
        List<URL> jarURLs = new ArrayList<URL>();
        File[] libFiles = libDir.listFiles();

        if(libFiles != null) {
            for (File file : libFiles) {
                // Only jars directly in libDir are added; subdirectories are not searched. A
                // missing or empty directory gives a loader with no URLs.
                if (file.getName().endsWith(".jar")) {
                    jarURLs.add(file.toURI().toURL());
                }
            }
        }

        URL[] urls = new URL[jarURLs.size()];
        jarURLs.toArray(urls);

        URLClassLoader classLoader = new URLClassLoader(urls);
        // Code that looks classes up through the thread's context loader then finds the lib
        // classes.
        Thread.currentThread().setContextClassLoader(classLoader);
        return classLoader;
    }


    /**
     * Swaps the updates directory in as the new lib. The old lib is moved to full_backup, updates
     * is renamed to lib, and the backup is deleted once that works. On failure the user is shown a
     * dialog and the method returns.
     */
    private void checkForUpdates(File libDir) {
        File updatesDir = new File(getApplicationDir(), "updates");

        if (!updatesDir.exists()) {
            return;
        }

        System.out.println("Making update");
        File backupDir = new File(getApplicationDir(), "full_backup");
        if (backupDir.exists()) {
            boolean success = Util.deleteRecursively(backupDir);
            if(!success) {
                JOptionPane.showMessageDialog(null, "Could not remove old backup directory!");
                return;
            }
        }

        boolean success = false;
        // The rename is tried up to five times, with a one-second pause after each failure.
        for (int i = 0; i < 5; i++) {
            success = libDir.renameTo(backupDir);
            if (success) {
                break;
            }
            try {
                System.out.println("Failed to rename lib-dir");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(!success){
            JOptionPane.showMessageDialog(null, "Could not perform backup!");
            return;
        }

        success = updatesDir.renameTo(libDir);
        if(!success) {
            // Put back the old directory
            backupDir.renameTo(libDir);
            JOptionPane.showMessageDialog(null, "Could not perform update, trying rollback.");
            return;
        }

        // Everything OK, remove old backup
        Util.deleteRecursively(backupDir);
    }
}
