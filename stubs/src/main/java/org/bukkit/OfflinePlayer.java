// Stand-in for Bukkit 1.8.8's org.bukkit.OfflinePlayer, with the members the plugin calls.
package org.bukkit;

public interface OfflinePlayer {
	String getName();

	boolean isOnline();

	boolean isOp();
}
