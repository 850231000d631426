/*
 * Finds IPlugin implementations once through the ServiceLoader, calls install on each as it is
 * found, and keeps them in a read-only list. Call load before either getPlugins, because the list
 * is set only there. All three methods lock the class, so a call made during a load waits for it
 * to finish.
 */
package se.belbezo.launcher.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Loads and manages plugins.
 */
public class PluginManager {
	
	private static final AtomicBoolean loaded = new AtomicBoolean(false);
	private static List<IPlugin> plugins;
	
	/** Loads all plugins. */
	public static synchronized void load() {
		if (!loaded.get()) {
			ServiceLoader<IPlugin> serviceLoader = ServiceLoader.load(IPlugin.class);
			List<IPlugin> allPlugins = new ArrayList<IPlugin>();
			for (IPlugin plugin : serviceLoader) {
				allPlugins.add(plugin);
				plugin.install();
			}
			plugins = Collections.unmodifiableList(allPlugins);
			loaded.set(true);
		}
	}
	
	public static synchronized List<IPlugin> getPlugins() {
		return plugins;
	}
	
	public static synchronized <T extends IPlugin> List<T> getPlugins(Class<T> type) {
		// The filter keeps only instances of type, so the cast to T holds for every element
		// returned.
		return plugins.stream().filter(p -> type.isAssignableFrom(p.getClass())).map(p -> (T)p).collect(Collectors.toList());
	}
	
	
}
