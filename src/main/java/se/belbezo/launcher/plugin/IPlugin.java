package se.belbezo.launcher.plugin;

/**
 * A plugin is a way to extend the existing launcher.
 */
public interface IPlugin {

	/**
	 * Called when the plugin is loaded.
	 */
	void install();
	
}
