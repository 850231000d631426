package se.belbezo.launcher.startup;

import java.io.File;

/**
 * Exits with 1 only when the first file is strictly newer. Equal times, or a missing first file
 * (time 0), exit with 0.
 */
public class CompareDate {

    /** Compares two files last modification date. Exit code 1 if A is newer than B, 0 otherwise. */
    public static void main(String[] args) {
        // Both arguments are required.
        File a = new File(args[0]);
        File b = new File(args[1]);
        System.out.println("Comparing " + a + ":" + a.lastModified() );
        System.out.println("with " + b + ":" + b.lastModified() );

        if(a.lastModified() > b.lastModified() ){
            System.out.println("A last modified");
            System.exit(1);
        }else{
            System.out.println("B last modified");
            System.exit(0);
        }

    }
}
