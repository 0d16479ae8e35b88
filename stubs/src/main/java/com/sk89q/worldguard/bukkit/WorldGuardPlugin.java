// Stand-in for WorldGuard's com.sk89q.worldguard.bukkit.WorldGuardPlugin: the plugin "WorldGuard", with one region
// manager per world.
package com.sk89q.worldguard.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.protection.managers.RegionManager;

public class WorldGuardPlugin extends JavaPlugin {
	private final Map<String, RegionManager> managers = new HashMap<String, RegionManager>();

	public RegionManager getRegionManager(World world) {
		RegionManager manager = managers.get(world.getName());
		if (manager == null)
			managers.put(world.getName(), manager = new RegionManager());
		return manager;
	}
}
