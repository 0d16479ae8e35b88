// Stand-in for Bukkit 1.8.8's org.bukkit.plugin.PluginManager, with the members the plugin calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	Plugin getPlugin(String name);

	void registerEvents(Listener listener, Plugin plugin);
}
