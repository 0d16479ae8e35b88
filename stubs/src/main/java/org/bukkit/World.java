// Stand-in for Bukkit 1.8.8's org.bukkit.World, with the members the plugin calls.
package org.bukkit;

public interface World {
	String getName();
}
