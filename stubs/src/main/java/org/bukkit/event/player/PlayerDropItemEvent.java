// Stand-in for Bukkit 1.8.8's org.bukkit.event.player.PlayerDropItemEvent, with the members the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {
	public PlayerDropItemEvent(Player player) {
		super(player);
	}
}
