// Stand-in for Bukkit 1.8.8's org.bukkit.event.player.PlayerQuitEvent, with the members the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
	public PlayerQuitEvent(Player player) {
		super(player);
	}
}
