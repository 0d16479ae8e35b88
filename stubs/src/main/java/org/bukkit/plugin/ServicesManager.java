// Stand-in for Bukkit 1.8.8's org.bukkit.plugin.ServicesManager, with the members the plugin calls.
package org.bukkit.plugin;

public interface ServicesManager {
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
