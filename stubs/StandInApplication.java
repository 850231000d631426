/**
 * Stand-in for the application that the launcher starts; the real one is another program, not in
 * this repo. It prints the arguments it was given.
 */
public class StandInApplication {

    public static void main(String[] args) {
        System.out.println("StandInApplication started with arguments: " + String.join(" ", args));
    }
}
