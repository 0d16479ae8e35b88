// Stand-in for Bukkit 1.8.8's org.bukkit.event.player.PlayerLoginEvent, with the members the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
	public PlayerLoginEvent(Player player) {
		super(player);
	}
}
