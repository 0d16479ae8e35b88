// Stand-in for Bukkit 1.8.8's org.bukkit.scheduler.BukkitScheduler, with the members the plugin calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
}
