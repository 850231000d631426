/*
 * Checks that loading plugin providers twice installs each once, and that lookup by type returns
 * only that type.
 */
package se.belbezo.launcher.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * The providers are registered in META-INF/services of the test class path.
 */
public class PluginManagerTest {

	public static class Counted implements IPlugin {
		/**
		 * Static, so it counts installs across all instances for the whole test JVM.
		 */
		static int installs;

		@Override
		public void install() {
			installs++;
		}
	}

	public static class Other implements IPlugin {
		@Override
		public void install() {
		}
	}

	@Test
	public void loadInstallsEachProviderOnceAndListsItByType() {
		PluginManager.load();
		// A second load must not install again, so the count below stays one.
		PluginManager.load();

		assertEquals(1, Counted.installs);
		assertEquals(2, PluginManager.getPlugins().size());
		List<Counted> counted = PluginManager.getPlugins(Counted.class);
		assertEquals(1, counted.size());
		assertTrue(counted.get(0) instanceof Counted);
	}
}
