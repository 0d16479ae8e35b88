// Stand-in for Bukkit 1.8.8's org.bukkit.Server, with the members the plugin calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	BukkitScheduler getScheduler();

	ScoreboardManager getScoreboardManager();

	World getWorld(String name);

	Player getPlayer(String name);

	Inventory createInventory(InventoryHolder owner, int size, String title);
}
