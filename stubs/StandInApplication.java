/*
 * StartupTest matches its first printed line to confirm a launch.
 */
import se.belbezo.launcher.plugin.IPlugin;
import se.belbezo.launcher.plugin.PluginManager;

/**
 * Stand-in for the application that the launcher starts; the real one is another program, not in
 * this repo. It prints the arguments it was given, then loads the plugins and prints the class
 * name of each.
 */
public class StandInApplication {

    public static void main(String[] args) {
        System.out.println("StandInApplication started with arguments: " + String.join(" ", args));
        PluginManager.load();
        for (IPlugin plugin : PluginManager.getPlugins()) {
            System.out.println("Plugin: " + plugin.getClass().getName());
        }
    }
}
