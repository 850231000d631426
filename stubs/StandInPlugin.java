/*
 * StartupTest looks for its printed line.
 */
import se.belbezo.launcher.plugin.IPlugin;

/**
 * Stand-in plugin, the short example of a plugin: the build registers it in
 * META-INF/services/se.belbezo.launcher.plugin.IPlugin of target/lib/stand-in-plugin.jar.
 */
public class StandInPlugin implements IPlugin {

    @Override
    public void install() {
        System.out.println("StandInPlugin installed");
    }
}
