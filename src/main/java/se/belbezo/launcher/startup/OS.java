/*
 * Reports the platform from the start of os.name, so "Mac OS X" counts as Mac; any other name is
 * neither.
 */
package se.belbezo.launcher.startup;

/**
 * Tells which operating system runs the launcher, from the os.name system property at each call.
 */
public class OS {

    public static boolean isLinux() {
        return System.getProperty("os.name").startsWith("Linux");
    }

    public static boolean isMacOSX() {
        return System.getProperty("os.name").startsWith("Mac");
    }
}
