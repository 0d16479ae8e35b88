// Stand-in for Bukkit 1.8.8's org.bukkit.event.HandlerList: unregistering goes to the stand-in server,
// which keeps the handlers.
package org.bukkit.event;

import org.bukkit.Bukkit;

import standin.StandInServer;

public class HandlerList {
	public static void unregisterAll(Listener listener) {
		((StandInServer) Bukkit.getServer()).unregisterAll(listener);
	}
}
